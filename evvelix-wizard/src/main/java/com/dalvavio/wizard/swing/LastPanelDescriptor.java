package com.dalvavio.wizard.swing;

import com.belrezo.wizard.WizardPanelDescriptor;

/**
 * Final panel descriptor of the wizard. This panel descriptor uses the 
 * LastPanel as the component for this panel descriptor.
 * Here by implementing the interface methods that provide additional information like the next panel that 
 * should be displayed when the 'Next' button is clicked.
 */
public class LastPanelDescriptor extends WizardPanelDescriptor {

	public static final String IDENTIFIER = "LAST_PANEL";

    /**
     * Constructor - initializes the panel descriptor with 
     * an identifier and the panel. 
     */
	public LastPanelDescriptor() {
		super(IDENTIFIER, new LastPanel());
	}

    /**
     * Returns the panel descriptor that is to be displayed.
     * @see com.belrezo.wizard.WizardPanelDescriptor#getNextPanelDescriptor()
     */
	public Object getNextPanelDescriptor() {
		// FINISH takes the place of a registered panel identifier, so no panel follows this one.
		return FINISH;
	}

    /**
     * Returns the back panel descriptor identifier.
     * @return the back panel descriptor.
     */
	public Object getBackPanelDescriptor() {
        // Back leads to the aspect page, which is the page before this one in the order the tests
        // walk: install, aspect, last.
        return AspectPanelDescriptor.IDENTIFIER;
	}

    /**
     * Returns the install wizard panel
     * @return the panel component.
     */
	InstallPanel getInstallPanel() {
		// Throws ClassCastException if the wizard is not an AspectWizard or the registered install
		// descriptor is of another type.
		AspectWizard wizard = (AspectWizard) getWizard();
		InstallPanelDescriptor panelDescriptor = (InstallPanelDescriptor) wizard.getPanelDescriptor(InstallPanelDescriptor.IDENTIFIER);
		return (InstallPanel) panelDescriptor.getPanelComponent();
	}

    /**
     * Invoked when the panel is about to display. Disables the cancel button.
     * @see com.belrezo.wizard.WizardPanelDescriptor#aboutToDisplayPanel()
     */
	public void aboutToDisplayPanel() {
		// The install has already run when this page shows; the tests read the written files at
		// this point. Cancel is disabled here.
		getWizard().setCancelButtonEnabled(false);		
	}
}
