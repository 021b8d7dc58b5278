package com.dalvavio.wizard.swing;

import com.belrezo.wizard.WizardPanelDescriptor;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Panel descriptor that prompts users for the application details and install folder.
 * This panel descriptor uses the InstallPanel as the component for this panel
 * descriptor. Here by implementing the interface methods that provide
 * additional information like the next panel that should be displayed
 * when the 'Next' button is clicked. This implementation validates the
 * entered values and returns the appropriate panel descriptor.
 */
public class InstallPanelDescriptor extends WizardPanelDescriptor {

    /**
     * Constructor - initializes the panel descriptor with 
     * an identifier and the panel. 
     */
    public InstallPanelDescriptor() {
        super(IDENTIFIER, new InstallPanel());
    }

    /**
     * Returns the panel descriptor that is to be displayed.
     * @see com.belrezo.wizard.WizardPanelDescriptor#getNextPanelDescriptor()
     */
    public Object getNextPanelDescriptor() {
        // Starts true, so Next skips validation when the panel is not displayed.
        boolean success = true;
        if (isDisplaying) {
            success = submitPage();
        }
        return success?AspectPanelDescriptor.IDENTIFIER:IDENTIFIER;
    }

    /**
     * Method that gets invoked when the panel is displayed.
     * @see com.belrezo.wizard.WizardPanelDescriptor#displayingPanel()
     */
    public void displayingPanel() {
        isDisplaying = true;
    }

    /**
     * Returns the back panel descriptor identifier.
     * @return the back panel descriptor.
     */
    public Object getBackPanelDescriptor() {
        // No panel comes before this first panel.
        return null;
    }

    /**
     * Method that gets invoked when the panel is about to hide.
     * @see com.belrezo.wizard.WizardPanelDescriptor#aboutToHidePanel()
     */
    public void aboutToHidePanel() {
        isDisplaying = false;
    }

    /**
     * Validates the main class name and the install folder.
     * This is called when the user presses next button.
     * @return true if the entered values are valid. false, otherwise.
     */
    boolean submitPage() {
        InstallPanel panel = (InstallPanel) getPanelComponent();

        String mainClassName = panel.getMainClassName();
        // Whitespace-only counts as empty. The message names the activator class for an Eclipse
        // plug-in.
        if (mainClassName == null || mainClassName.trim().length() == 0) {
            if (!panel.isEclipseApp()) {
                JOptionPane.showMessageDialog(panel, "Main class name cannot be empty.");
            }
            else {
                JOptionPane.showMessageDialog(panel, "Plug-in activator class name cannot be empty.");
            }
            panel.focusMainClassNameField();
            return false;
        }

        String installFolder = panel.getInstallFolder();
        // validateFolder repeats the null check and adds the empty-text check.
        if (installFolder != null) {
            return validateFolder();
        }

        return true;
    }

    /**
     * Does basic installation folder name validation.
     * The folder name must not be empty or contain spaces.
     * If the folder does not exist, the wizard tries to create it.
     * @return true if folder name is valid. false, otherwise.
     */
    boolean validateFolder() {
        InstallPanel panel = (InstallPanel) getPanelComponent();
        String installFolder = panel.getInstallFolder();
        if (installFolder == null || installFolder.trim().length() == 0) {
            JOptionPane.showMessageDialog(panel, "Installation folder cannot be empty.");
            panel.focusInstallFolder();
            return false;
        }

        // Any space is rejected; "C:\Program Files\app" fails here.
        if (installFolder.indexOf(' ') != -1) {
            JOptionPane.showMessageDialog(panel, "Installation folder cannot have spaces.");
            panel.focusInstallFolder();
            return false;
        }

        // An existing directory is accepted as is. An existing plain file goes on to mkdirs, which
        // fails and shows the message.
        if (new File(installFolder).exists() && new File(installFolder).isDirectory()) {
            return true;
        }

        // folder does not exist, create it
        if (!new File(installFolder).mkdirs()) {
            JOptionPane.showMessageDialog(panel, "Installation folder could not be created. " + "Please create the folder before proceeding.");
            panel.focusInstallFolder();
            return false;
        }

        return true;
    }

    // flag to indicate if the Descriptor is currently displaying
    private boolean isDisplaying = false;

    // identifier used to remember this panel
    public static final String IDENTIFIER = "INSTALL_PANEL";
}
