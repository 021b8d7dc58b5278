package com.dalvavio.wizard.swing;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import evvtest.TraceDriver;

/**
 * Runs the wizard as Main starts it and ends it as a user would. Arguments: "cancel", "close",
 * or "finish MAIN_CLASS FOLDER PACKAGE", which prints the last page's steps before Finish.
 * Exits with 1 if the wizard has not ended the program 30 seconds later.
 */
public class WizardDriver {

    /**
     * Main.main returns at once because the dialog is non-modal.
     */
    public static void main(String args[]) throws Exception {
        Main.main(new String[0]);
        JDialog dialog = (JDialog) TraceDriver.waitForWindow(WizardTest.TITLE);
        // args[0] is required. With no arguments this throws ArrayIndexOutOfBoundsException.
        if (args[0].equals("cancel")) {
            TraceDriver.click(button(dialog, "Cancel"));
        } else if (args[0].equals("close")) {
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        } else {
            // On the install page, field 0 holds the main class and field 1 holds the install
            // folder, by text field order.
            field(dialog, InstallPanel.class, 0).setText(args[1]);
            field(dialog, InstallPanel.class, 1).setText(args[2]);
            TraceDriver.click(button(dialog, "Next >"));
            field(dialog, AspectPanel.class, 0).setText(args[3]);
            // Selects non-public methods as well, instead of the default public-only visibility.
            TraceDriver.click(button(dialog, "All Methods"));
            TraceDriver.click(button(dialog, "Next >"));
            ArrayList labels = TraceDriver.findAll(page(dialog, LastPanel.class), JLabel.class, null);
            for (int i = 0; i < labels.size(); i++) {
                System.out.println(((JLabel) labels.get(i)).getText());
            }
            TraceDriver.click(button(dialog, "Finish"));
        }
        // A wizard that ended the program has already exited with 0 through Main's window
        // listener. Exit code 1 therefore means it did not end.
        Thread.sleep(30000);
        System.exit(1);
    }

    static Container page(Container dialog, Class page) {
        return (Container) TraceDriver.find(dialog, page, null);
    }

    static JTextField field(Container dialog, Class page, int index) {
        return (JTextField) TraceDriver.findAll(page(dialog, page), JTextField.class, null).get(index);
    }

    static AbstractButton button(Container dialog, String text) {
        return (AbstractButton) TraceDriver.find(dialog, AbstractButton.class, text);
    }

    static boolean showing(Container dialog, Class page) {
        return page(dialog, page).isShowing();
    }
}
