package com.dalvavio.wizard.swing;

import com.belrezo.wizard.Wizard;
import com.belrezo.wizard.WizardPanelDescriptor;

import java.awt.event.WindowEvent;
import java.util.HashMap;

/**
 * Overriding wizard implementation to generate trace file. It allows
 * the programmer to register and maintain one or more panel
 * descriptors during the wizard users traversal of the wizard.
 * Registration is done by specifying an identifier that uniquely
 * identifies the panel and the panel descriptor to be displayed
 * when the panel is requested.
 */
public class AspectWizard extends Wizard {

    /**
     * Constructor - initializes the hashmap for maintaining panel descriptors.
     */
    public AspectWizard() {
        panelDescriptors = new HashMap();
    }

    /**
     * Registers the panel descriptor.
     * @param identifier  Unique identifier for the panel being registered.
     * @param panel  Panel descriptor to be registered.
     */
    public void registerWizardPanel(Object identifier,
                WizardPanelDescriptor panel) {
        super.registerWizardPanel(identifier, panel);
        // Also kept in this map so getPanelDescriptor can find it; registering the same identifier
        // again replaces the earlier descriptor.
        panelDescriptors.put(identifier, panel);
    }

    /**
     * Gets the panel descriptor with an associated identifier.
     * @param identifier The panel identifier to for which wizard
     * panel descriptor to be retrieved.
     * @return the wizard panel descriptor for the identifier.
     */
    public WizardPanelDescriptor getPanelDescriptor(Object identifier) {
        // Returns null for an identifier that was never registered.
        return (WizardPanelDescriptor) panelDescriptors.get(identifier);
  }

    /**
     * Overriding the 'close(int exitCode)' method to end the application.
     * @param exitCode  status code.
     */
    public void close(int exitCode) {
        super.close(exitCode);
        // Ends the JVM with status 0 whatever exitCode holds, after super.close has run so the
        // base wizard finishes its own shutdown first.
        System.exit(0);
    }

    /**
     * Overriding the 'windowClosing(WindowEvent event)' method to end the application.
     * @param event  WindowEvent.
     */
    public void windowClosing(WindowEvent event) {
        super.windowClosing(event);
        // Closing the window also ends the JVM, after the base handler has run.
        System.exit(0);
    }
    
    //Stores panel descriptor
    private HashMap panelDescriptors;
}
