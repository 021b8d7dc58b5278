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
        return mnjInstallFolder.getText();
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
        mnjInstallFolder.requestFocus();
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
        return jre1_4.isSelected();
    }

    /**
     * Returns the radio button current status.
     * @return true if J2SE radio button is selected.
     */
    public boolean isJ2SEApp() {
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
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            jre1_4.setEnabled(true);
            jre1_5.setEnabled(true);
            mainClassLabel.setText(mainClassLabelText);
            mainClassDescLabel.setText(mainClassLabelDesc);
            mainClassNameFld.setEnabled(true);
            mainClassNameFld.setText("");
            mainClassNameFld.requestFocus();
        } else {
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
        mainClassLabel = new JLabel();
        mainClassDescLabel = new JLabel();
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
        textLabel.setFont(new Font("MS Sans Serif", 1, 12));
        textLabel.setText("Install EvveLix");
        textLabel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        textLabel.setOpaque(true);
        iconLabel.setBackground(Color.gray);
        if (imageIcon != null) {
            iconLabel.setIcon(imageIcon);
        }
        titlePanel.add(textLabel, "Center");
        titlePanel.add(iconLabel, "East");
        titlePanel.add(separator, "South");
        add(titlePanel, "North");
        JPanel panel1 = new JPanel();
        panel1.add(contentPanel, "North");
        add(panel1, "West");
        eclipseApp.addItemListener(this);
    }

    /**
     * Returns the action command of the selected JRE version radio button.
     * @return java version.
     */
    public String getRadioButtonSelected() {
            return jreVersionGroup.getSelection().getActionCommand();
    }

    /**
     * Returns the panel that contains all the components(contents).
     * @return the content panel of the wizard.
     */
    private JPanel getContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, 1));
        JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayout(1, 0));
        jreVersionGroup = new ButtonGroup();
        jre1_5 = new JRadioButton();
        jre1_4 = new JRadioButton();
        panel1.add(new JLabel("JRE Version"));
        jre1_5.setText("JRE 1.5 and above");
        jre1_5.setActionCommand("1.5");
        jreVersionGroup.add(jre1_5);
        panel1.add(jre1_5);
        jre1_5.setSelected(true);
        jre1_4.setText("JRE 1.4");
        jre1_4.setActionCommand("1.4");
        jreVersionGroup.add(jre1_4);
        panel1.add(jre1_4);
        JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayout(1, 0));
        appTypeGroup = new ButtonGroup();
        j2seApp = new JRadioButton();
        eclipseApp = new JRadioButton();
        j2seApp.setSelected(true);
        panel2.add(new JLabel("Application Type"));
        j2seApp.setText("J2SE Application");
        appTypeGroup.add(j2seApp);
        panel2.add(j2seApp);
        eclipseApp.setText("Eclipse Plugin");
        appTypeGroup.add(eclipseApp);
        panel2.add(eclipseApp);

        //create install folder panel
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new BorderLayout());
        panel3.add(new JLabel("Folder to Copy EvveLix Jars:"), "West");
        panel3.add(mnjInstallFolder, "Center");
        JButton browseButton = new JButton("Browse");
        browseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JFileChooser chooser = new JFileChooser();
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    if (chooser.showOpenDialog(panel3) == JFileChooser.APPROVE_OPTION) {
                        mnjInstallFolder.setText(chooser.getSelectedFile().getAbsolutePath());
                    }
                }
        });
        panel3.add(browseButton, "East");

        JPanel panel4 = new JPanel();
        panel4.setLayout(new BorderLayout());
        panel4.add(mainClassLabel, "West");
        panel4.add(mainClassNameFld, "Center");
        panel4.add(mainClassDescLabel, "South");

        panel.add(panel2);
        panel.add(panel4);
        panel.add(new JLabel("   "));
        panel.add(panel1);
        panel.add(new JLabel("   "));
        panel.add(panel3);
        return panel;
    }

    /**
     * Returns the icon.
     * @return the image icon.
     */
    private ImageIcon getImageIcon() {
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

    private JTextField mnjInstallFolder = new JTextField(30);

    private JTextField mainClassNameFld = new JTextField(30);

    private JLabel mainClassLabel;

    private JLabel mainClassDescLabel;

    private final static String mainClassLabelText = "Main class :";

    private final static String pluginActivatorLabelText = "Plugin activator class :";

    private final static String mainClassLabelDesc = "Enter the fully qualified name of main class";

    private final static String pluginActivatorLabelDesc = "Enter the fully qualified name of activator class(Subclass of org.eclipse.core.runtime.Plugin)";
}
