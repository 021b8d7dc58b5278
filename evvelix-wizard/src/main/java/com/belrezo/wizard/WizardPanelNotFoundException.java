package com.belrezo.wizard;

/**
 * Exception thrown when an identifier to wizard mapping cannot be found.
 * 
 */

public class WizardPanelNotFoundException extends RuntimeException {

	/**
	 * Throwable is Serializable; a fixed ID keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = 1L;
}
