package com.belrezo.wizard;

import java.awt.Component;

/**
 * Describes one page of a <code>Wizard</code>: the component shown, and the identifiers of the
 * pages before and after it. The wizard calls the page's callbacks as it shows and hides the
 * page; subclasses override those they need.
 * 
 */
public class WizardPanelDescriptor {

	/**
	 * Identifier returned by getNextPanelDescriptor() on the last page: Next finishes the wizard.
	 */
	public static final String FINISH = "FINISH";

	private Object identifier;

	private Component panel;

	private Wizard wizard;

	public WizardPanelDescriptor(Object identifier, Component panel) {
		this.identifier = identifier;
		this.panel = panel;
	}

	public final Component getPanelComponent() {
		return panel;
	}

	public final Wizard getWizard() {
		return wizard;
	}

	/**
	 * Package-private so that only registerWizardPanel sets it; null until the page is registered.
	 */
	void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	/**
	 * Returns the identifier of the page that Next shows, FINISH, or null if Next is disabled.
	 */
	public Object getNextPanelDescriptor() {
		// By default Next is disabled.
		return null;
	}

	/**
	 * Returns the identifier of the page that Back shows, or null if Back is disabled.
	 */
	public Object getBackPanelDescriptor() {
		return null;
	}

	/**
	 * Called before the page is shown and before its Back and Next identifiers are read.
	 */
	public void aboutToDisplayPanel() {
	}

	/**
	 * Called after the page is shown and the buttons are set.
	 */
	public void displayingPanel() {
	}

	/**
	 * Called on the page being left, before the next page's callbacks.
	 */
	public void aboutToHidePanel() {
	}
}
