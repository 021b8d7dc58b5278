package com.dalvavio.wizard.swing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Entry point for the generate trace file wizard.
 */
public class Main {

    /**
     * Main method which gets invoked by the JVM to run the application.
     * This method is responsible for creating and displaying the
     * wizard dialog.
     * @param args arguments
     */
  public static void main(String[] args) {
    // create wizard
    AspectWizard wizard = new AspectWizard();
    // Must stay equal to WizardTest.TITLE, which the tests use to find this window.
    wizard.getDialog().setTitle("EvveLix  Swing wizard to generate trace files");

	// register paths
	wizard.registerWizardPanel(AspectPanelDescriptor.IDENTIFIER, new AspectPanelDescriptor());
    wizard.registerWizardPanel(InstallPanelDescriptor.IDENTIFIER, new InstallPanelDescriptor());
	wizard.registerWizardPanel(LastPanelDescriptor.IDENTIFIER, new LastPanelDescriptor());

	// specify the first panel of the wizard
	wizard.setCurrentPanel(InstallPanelDescriptor.IDENTIFIER);

    // show wizard
      JDialog dialog = wizard.getDialog();
      // Closing the dialog ends the JVM. The cancel and close runs of WizardDriver rely on this to
      // exit before their 30-second timeout.
      dialog.addWindowListener(new WindowAdapter() {
                               public void windowClosed(WindowEvent e) {
                                   System.exit(0);
                               }
                               });
      // Non-modal, so main returns at once and a caller in the same JVM can go on to drive the
      // dialog.
      dialog.setModal(false);
      dialog.pack();
      dialog.show();
  }
}
