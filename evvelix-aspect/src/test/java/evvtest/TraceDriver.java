package evvtest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Runs demo.App under the weaver as a user would: the application traced from main, Stop Tracing
 * to the first name; Start Tracing while a further action runs, Stop Tracing to the second name.
 * Prints the messages shown. Arguments: first name, second name, database URL (optional).
 */
public class TraceDriver {

    public static void main(String args[]) throws Exception {
        demo.App.main(new String[0]);
        // App never opens this window itself; it is waited for by title.
        Window window = waitForWindow("EvveLix Start and Stop Tracing");
        // The only button on the window, found first in layout order.
        final JButton button = (JButton) find(window, JButton.class, null);
        JTextField fileName = (JTextField) find(window, JTextField.class, null);
        fileName.setText(args[0]);
        // Stops tracing and writes under the first name. The message goes to standard output,
        // which TraceTest reads.
        System.out.println(clickForMessage(button));
        fileName.setText(args[1]);
        // Start Tracing is clicked from inside action, so action's call entry precedes tracing
        // while its body is traced.
        demo.App.action(args.length > 2 ? args[2] : null, new Runnable() {
            public void run() {
                try {
                    click(button);
                } catch (Exception e) {
                    // Runnable.run cannot throw checked exceptions.
                    throw new RuntimeException(e);
                }
            }
        });
        System.out.println(clickForMessage(button));
        // The Swing window would keep the JVM alive; TraceTest waits for the exit and expects code
        // 0.
        System.exit(0);
    }

    /** All components of a type, in the order they are laid out, with the given text if not null. */
    public static ArrayList findAll(Container root, Class type, String text) {
        ArrayList found = new ArrayList();
        Component children[] = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]) && (text == null || text.equals(children[i] instanceof JLabel
                    ? ((JLabel) children[i]).getText() : ((AbstractButton) children[i]).getText()))) {
                found.add(children[i]);
            }
            if (children[i] instanceof Container) {
                found.addAll(findAll((Container) children[i], type, text));
            }
        }
        return found;
    }

    public static Component find(Container root, Class type, String text) {
        // Throws IndexOutOfBoundsException when nothing matches.
        return (Component) findAll(root, type, text).get(0);
    }

    public static Window waitForWindow(String title) throws Exception {
        // Polls 200 times, 100 ms apart, so it gives up after about 20 seconds.
        for (int tries = 0; tries < 200; tries++) {
            Window windows[] = Window.getWindows();
            for (int i = windows.length - 1; i >= 0; i--) {
                String windowTitle = windows[i] instanceof Dialog ? ((Dialog) windows[i]).getTitle()
                        : windows[i] instanceof Frame ? ((Frame) windows[i]).getTitle() : null;
                // A null title means a JOptionPane message dialog, whose default title is
                // "Message". Windows not showing, such as disposed dialogs, are skipped.
                if (windows[i].isShowing() && (title == null ? "Message" : title).equals(windowTitle)) {
                    return windows[i];
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("No window " + title);
    }

    public static void click(final AbstractButton button) throws Exception {
        // Returns once the click has been handled. It must not be called on the event dispatch
        // thread, where invokeAndWait throws.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Clicks a button that shows a message, and closes the message; returns its text. */
    public static String clickForMessage(final AbstractButton button) throws Exception {
        // invokeLater, because the modal message blocks doClick until closed; waiting here would
        // hang.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        Window message = waitForWindow(null);
        String text = String.valueOf(((JOptionPane) find(message, JOptionPane.class, null)).getMessage());
        message.dispose();
        // Lets the click handler, blocked until the message closed, finish before returning, so
        // the button text is up to date.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        return text;
    }
}
