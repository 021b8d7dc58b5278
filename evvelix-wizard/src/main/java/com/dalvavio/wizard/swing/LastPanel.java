/*
 * Builds the final wizard page: a gray title bar above one column of fourteen message labels
 * separated by spacer labels. setMessages first blanks every label, then fills them from an
 * application-type character and an install path. The 'J' and 'E' branches set the same six rows
 * with different wording, while rows 1, 11, 12, 13 and 14 are set whatever the type. The install
 * folder kept by the setter and getter is separate state that setMessages does not read.
 */
package com.dalvavio.wizard.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

/**
 * This is the last panel in the wizard dialog. It displays few details to
 * user before completing the process.
 */
public class LastPanel extends JPanel {
    /**
    * This is a serializable class, below is the standard ID private member
    */
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor - initializes all the member variables
     * of the class and also prepares the panel to be seen.
     */
    public LastPanel() {
        // Field initializers run before the constructor body, so the message labels that
        // getContentPanel adds already exist here.
        contentPanel = getContentPanel();
        contentPanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
            // getImageIcon returns null, so the check below skips setIcon and the east side of the
            // title bar holds an empty label.
            ImageIcon imageIcon = getImageIcon();
        titlePanel = new JPanel();
        textLabel = new JLabel();
        iconLabel = new JLabel();
        separator = new JSeparator();
        setLayout(new BorderLayout());
        titlePanel.setLayout(new BorderLayout());
        titlePanel.setBackground(Color.gray);
        // The gray background is painted only because the label is made opaque a few lines further
        // down.
        textLabel.setBackground(Color.gray);
        textLabel.setFont(new Font("MS Sans Serif", Font.BOLD, 12));
        textLabel.setText("Final Steps - You may leave this dialog open to refer back");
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
        // The wrapper has the default FlowLayout, so the content keeps its preferred size at the
        // west edge instead of being stretched.
        JPanel panel = new JPanel();
        panel.add(contentPanel, BorderLayout.NORTH);
        add(panel, BorderLayout.WEST);
    }

    /**
     * Returns the panel that contains all the components(contents).
     * @return the content panel of the wizard.
     */
    protected JPanel getContentPanel() {
        JPanel panel = new JPanel();
        // Zero rows with one column means one row per added component, all of equal height: 14
        // message labels plus 3 spacer labels give 17 rows.
        panel.setLayout(new GridLayout(0, 1));
        panel.add(message1);
        panel.add(message2);
        panel.add(message3);
        panel.add(message4);
        panel.add(message5);
        panel.add(new JLabel(" "));
        panel.add(message6);
        panel.add(message7);
        panel.add(message8);
        panel.add(message9);
        panel.add(message10);
        panel.add(new JLabel(" "));
        panel.add(message11);
        panel.add(new JLabel(" "));
        panel.add(message12);
        panel.add(message13);
        panel.add(message14);
        return panel;
    }

    /**
     * Sets the files location in the last panel.
     * @param appType  'J' for a J2SE application, 'E' for an Eclipse plug-in.
     * @param installPath  specifying the install folder.
     */
    public void setMessages(char appType, String installPath) {
        // Blanking first matters when appType is neither 'J' nor 'E'. The branch-specific rows
        // then show a space instead of text left over from an earlier call.
        clearAllMessages();

        String fileSeparator = File.separator;

        // This row is set for any appType, including values that match neither branch.
        message1.setText("EvveLix jar files are copied to " + installPath);
        // Only rows 3, 5, 6, 8, 9 and 10 differ by type, and rows 2, 4 and 7 are never given text
        // here, so they stay as one-space blank rows.
        if (appType == 'J') {
            message3.setText("The aspect that instruments the application is located at " + installPath + fileSeparator + 
                                InstallConstants.ASPECT_FOLDER + fileSeparator 
                                + "META-INF" + fileSeparator + "aop.xml");

            message5.setText("1. Start your application with " + installPath + fileSeparator + "start_with_evvelix.bat");
            message6.setText("2. Set APPLICATION_CLASSPATH variable in the above bat file to your application classpath.");
            message8.setText("3. When your application starts, 'EvveLix Start and Stop Tracing' Swing window opens along with it.");
            message9.setText("Enter trace file name with full path and without extension and click 'Stop Tracing' button.");
            message10.setText("The method call trace up to the point of starting the application will be logged to the given file.");
        } else if (appType == 'E') {
            message3.setText("The aspect that instruments the plug-in is located at " + installPath + fileSeparator + 
                    InstallConstants.ASPECT_FOLDER + fileSeparator  
                    + "META-INF" + fileSeparator + "aop.xml");

            message5.setText("1. Restart Eclipse with " + installPath + fileSeparator + "eclipseShortcut.bat");
            message6.setText("2. Replace <<ECLIPSE_ROOT>> with Eclipse root folder. Replace <<JAVA_HOME>> with JDK 1.5 or above.");
            message8.setText("3. When a plug-in, whose classes are instrumented, is activated, a 'Start and Stop Tracing' window");
            message9.setText("opens. Enter trace file name with full path and without extension and click 'Stop Tracing' button.");
            message10.setText("The method call trace up to the point of activating the plug-in is logged to the given file.");
        }

        // Steps 4 and 5 are common to both application types.
        message11.setText("4. Copy the trace file into an Eclipse project and open to view the UML diagrams.");
        
        message12.setText("5. Once 'Stop Tracing' is clicked, the button is reset to 'Start Tracing'. Before performing an action");
        message13.setText("for which trace file is needed, click 'Start Tracing', perform the action and click 'Stop Tracing'");
        message14.setText("to generate a new trace file.");
    }

    /**
     * Every label is reset to a single space, matching the field initializers, so each row keeps
     * non-empty text and a line's height.
     */
    private void clearAllMessages() {
        message1.setText(" ");
        message2.setText(" ");
        message3.setText(" ");
        message4.setText(" ");
        message5.setText(" ");
        message6.setText(" ");
        message7.setText(" ");
        message8.setText(" ");
        message9.setText(" ");
        message10.setText(" ");
        message11.setText(" ");
        message12.setText(" ");
        message13.setText(" ");
        message14.setText(" ");
    }
    
    /**
     * Returns the icon.
     * @return the image icon.
     */
    private ImageIcon getImageIcon() {
        return null;
    }

    /**
     * Returns the install folder.
     * @return the install folder name.
     */
    public String getInstallFolder() {
        // Returns whatever setInstallFolder last stored, or null if it was never called.
        return this.installFolder;
    }
    
    /**
     * Sets the install folder for copying EvveLix jar files.
     * @param folder  name of the folder to be copied into.
     */
    public void setInstallFolder(String folder) {
        installFolder = folder;
    }

    private JPanel contentPanel;

    private JLabel iconLabel;

    private JSeparator separator;

    private JLabel textLabel;

    private JPanel titlePanel;

    /**
     * Kept only through setInstallFolder and getInstallFolder; setMessages takes the path as its
     * own argument.
     */
    private String installFolder;

    /**
     * The labels appear top to bottom in number order; message2, message4 and message7 only ever
     * hold a space.
     */
    private JLabel message1 = new JLabel(" ");

    private JLabel message2 = new JLabel(" ");

    private JLabel message3 = new JLabel(" ");

    private JLabel message4 = new JLabel(" ");

    private JLabel message5 = new JLabel(" ");

    private JLabel message6 = new JLabel(" ");

    private JLabel message7 = new JLabel(" ");

    private JLabel message8 = new JLabel(" ");

    private JLabel message9 = new JLabel(" ");

    private JLabel message10 = new JLabel(" ");

    private JLabel message11 = new JLabel(" ");

    private JLabel message12 = new JLabel(" ");

    private JLabel message13 = new JLabel(" ");

    private JLabel message14 = new JLabel(" ");
}
