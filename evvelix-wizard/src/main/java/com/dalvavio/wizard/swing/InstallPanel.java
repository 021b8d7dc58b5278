package com.dalvavio.wizard.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * InstallPanel first panel that offers the application type choice
 * (J2SE application or Eclipse plugin), the main class name, the JRE
 * version choice (1.5 and above or 1.4) and the folder for copying
 * EvveLix jar files.
 */
public class InstallPanel extends JPanel implements ItemListener {

    /**
     * This is a serializable class, below is the standard ID private member
     */
    private static final long serialVersionUID = 1L;

    /**
     * Returns the install folder name for copying EvveLix jar files.
     * @return the install folder.
     */
    public String getInstallFolder() {
        // Raw, untrimmed field text; InstallPanelDescriptor.validateFolder checks it.
        return installFolderFld.getText();
    }

    /**
     * Returns the main class name.
     * @return the name of the main class.
     */
    public String getMainClassName() {
        return mainClassNameFld.getText();
    }

    /**
     * Moves the focus to the install folder field.
     */
    public void focusInstallFolder() {
        installFolderFld.requestFocus();
    }

    /**
     * Moves the focus to the main class name field.
     */
    public void focusMainClassNameField() {
        mainClassNameFld.requestFocus();
    }

    /**
     * Returns the second radio button current status.
     * @return true if second radio button is selected.
     */
    public boolean isJRE1_4() {
        // Both JRE buttons share one group, so false means "1.5 and above" is selected.
        return jre1_4.isSelected();
    }

    /**
     * Returns the radio button current status.
     * @return true if J2SE radio button is selected.
     */
    public boolean isJ2SEApp() {
        // j2seApp starts selected and shares a group with eclipseApp, so exactly one of the two is
        // always selected.
        return j2seApp.isSelected();
    }

    /**
     * Returns the radio button current status.
     * @return true if Eclipse plugin radio button is selected.
     */
    public boolean isEclipseApp() {
        return eclipseApp.isSelected();
    }

    /**
     * Gives implementation for item state changed.
     * @param evt  that contains item changed.
     */
    public void itemStateChanged(ItemEvent evt) {
        // Only eclipseApp has this listener, so DESELECTED means J2SE was chosen and SELECTED
        // means Eclipse was chosen. The class name field is cleared both ways because it switches
        // between main class and plug-in activator.
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            jre1_4.setEnabled(true);
            jre1_5.setEnabled(true);
            mainClassLabel.setText(mainClassLabelText);
            mainClassDescLabel.setText(mainClassLabelDesc);
            mainClassNameFld.setEnabled(true);
            mainClassNameFld.setText("");
            mainClassNameFld.requestFocus();
        } else {
            // 1.5 is selected before 1.4 is disabled, so the disabled button never stays the
            // selection. Switching back to J2SE re-enables 1.4 but leaves 1.5 selected.
            jre1_5.setSelected(true);
            jre1_4.setEnabled(false);
            mainClassLabel.setText(pluginActivatorLabelText);
            mainClassDescLabel.setText(pluginActivatorLabelDesc);
            mainClassNameFld.setText("");
            mainClassNameFld.setEnabled(true);
            mainClassNameFld.requestFocus();
        }
    }

    /**
     * Constructor - initializes all the member variables
     * of the class and also prepares the panel to be seen.
     */
     public InstallPanel() {
        // The labels must exist before getContentPanel adds them; adding a null component throws.
        mainClassLabel = new JLabel();
        mainClassDescLabel = new JLabel();
        // getContentPanel also creates the radio buttons that the rest of the constructor uses.
        contentPanel = getContentPanel();
        contentPanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
            ImageIcon imageIcon = getImageIcon();
        titlePanel = new JPanel();
        textLabel = new JLabel();
        iconLabel = new JLabel();
        separator = new JSeparator();
        setLayout(new BorderLayout());
        titlePanel.setLayout(new BorderLayout());
        titlePanel.setBackground(Color.gray);
        mainClassLabel.setText(mainClassLabelText);
        mainClassDescLabel.setText(mainClassLabelDesc);
        textLabel.setBackground(Color.gray);
        textLabel.setFont(new Font("MS Sans Serif", Font.BOLD, 12));
        textLabel.setText("Install EvveLix");
        textLabel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        textLabel.setOpaque(true);
        iconLabel.setBackground(Color.gray);
        if (imageIcon != null) {
            iconLabel.setIcon(imageIcon);
        }
        titlePanel.add(textLabel, BorderLayout.CENTER);
        titlePanel.add(iconLabel, BorderLayout.EAST);
        titlePanel.add(separator, BorderLayout.SOUTH);
        add(titlePanel, BorderLayout.NORTH);
        JPanel panel = new JPanel();
        // The wrapper's default FlowLayout ignores the NORTH constraint. It keeps the content at
        // its preferred size instead of stretched by the outer layout.
        panel.add(contentPanel, BorderLayout.NORTH);
        add(panel, BorderLayout.WEST);
        // The listener is added after the initial J2SE selection, so construction fires no item
        // event.
        eclipseApp.addItemListener(this);
    }

    /**
     * Returns the action command of the selected JRE version radio button.
     * @return java version.
     */
    public String getRadioButtonSelected() {
            // Gives "1.5" or "1.4". 1.5 is preselected, so the group always has a selection.
            return jreVersionGroup.getSelection().getActionCommand();
    }

    /**
     * Returns the panel that contains all the components(contents).
     * @return the content panel of the wizard.
     */
    private JPanel getContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JPanel jreVersionPanel = new JPanel();
        jreVersionPanel.setLayout(new GridLayout(1, 0));
        jreVersionGroup = new ButtonGroup();
        jre1_5 = new JRadioButton();
        jre1_4 = new JRadioButton();
        jreVersionPanel.add(new JLabel("JRE Version"));
        jre1_5.setText("JRE 1.5 and above");
        jre1_5.setActionCommand("1.5");
        jreVersionGroup.add(jre1_5);
        jreVersionPanel.add(jre1_5);
        jre1_5.setSelected(true);
        jre1_4.setText("JRE 1.4");
        jre1_4.setActionCommand("1.4");
        jreVersionGroup.add(jre1_4);
        jreVersionPanel.add(jre1_4);
        JPanel appTypePanel = new JPanel();
        appTypePanel.setLayout(new GridLayout(1, 0));
        appTypeGroup = new ButtonGroup();
        j2seApp = new JRadioButton();
        eclipseApp = new JRadioButton();
        j2seApp.setSelected(true);
        appTypePanel.add(new JLabel("Application Type"));
        j2seApp.setText("J2SE Application");
        appTypeGroup.add(j2seApp);
        appTypePanel.add(j2seApp);
        eclipseApp.setText("Eclipse Plugin");
        appTypeGroup.add(eclipseApp);
        appTypePanel.add(eclipseApp);

        //create install folder panel
        final JPanel installFolderPanel = new JPanel();
        installFolderPanel.setLayout(new BorderLayout());
        installFolderPanel.add(new JLabel("Folder to Copy EvveLix Jars:"), BorderLayout.WEST);
        // installFolderFld and mainClassNameFld are initialised with the fields, which runs before
        // the constructor body calls this method.
        installFolderPanel.add(installFolderFld, BorderLayout.CENTER);
        JButton browseButton = new JButton("Browse");
        browseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JFileChooser chooser = new JFileChooser();
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    if (chooser.showOpenDialog(installFolderPanel) == JFileChooser.APPROVE_OPTION) {
                        // An absolute path chosen here is still rejected later if it contains a
                        // space.
                        installFolderFld.setText(chooser.getSelectedFile().getAbsolutePath());
                    }
                }
        });
        installFolderPanel.add(browseButton, BorderLayout.EAST);

        JPanel mainClassPanel = new JPanel();
        mainClassPanel.setLayout(new BorderLayout());
        mainClassPanel.add(mainClassLabel, BorderLayout.WEST);
        mainClassPanel.add(mainClassNameFld, BorderLayout.CENTER);
        mainClassPanel.add(mainClassDescLabel, BorderLayout.SOUTH);

        panel.add(appTypePanel);
        panel.add(mainClassPanel);
        panel.add(new JLabel("   "));
        panel.add(jreVersionPanel);
        panel.add(new JLabel("   "));
        panel.add(installFolderPanel);
        return panel;
    }

    /**
     * Returns the icon.
     * @return the image icon.
     */
    private ImageIcon getImageIcon() {
        // Always null, so no icon is ever set.
        return null;
    }

    private JPanel contentPanel;

    private JLabel iconLabel;

    private JSeparator separator;

    private JLabel textLabel;

    private JPanel titlePanel;

    private JRadioButton jre1_4, jre1_5;

    private ButtonGroup jreVersionGroup;

    private JRadioButton j2seApp, eclipseApp;

    private ButtonGroup appTypeGroup;

    private JTextField installFolderFld = new JTextField(30);

    private JTextField mainClassNameFld = new JTextField(30);

    private JLabel mainClassLabel;

    private JLabel mainClassDescLabel;

    private final static String mainClassLabelText = "Main class :";

    private final static String pluginActivatorLabelText = "Plugin activator class :";

    private final static String mainClassLabelDesc = "Enter the fully qualified name of main class";

    private final static String pluginActivatorLabelDesc = "Enter the fully qualified name of activator class(Subclass of org.eclipse.core.runtime.Plugin)";
}
