/*
 * Builds a wizard page that collects instrumentation settings: three include and three exclude
 * package fields, a public-or-all method scope, call-context capture, SQL capture with a database
 * type, and multi-VM tracing with a node agent port. The constructor builds a gray title bar, then
 * calls getContentPanel, which creates every widget the public getters read, so those getters work
 * only on a constructed panel. Item listeners chain the enabled states: the context checkbox
 * enables the SQL checkbox, the SQL checkbox enables the database buttons, and the multi-VM
 * checkbox enables the port field. Package getters read the fields at call time and drop blank
 * entries through getArray.
 */
package com.dalvavio.wizard.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class AspectPanel extends JPanel {
	private static final long serialVersionUID = 1;
	public static final String NO_DATABASE = "No database";
	/**
	 * These five labels serve both as the radio button texts and as the values getSelectedDB
	 * returns.
	 */
	public static final String ORACLE = "Oracle";
	public static final String DB2 = "DB2";
	public static final String MYSQL = "MySQL";
	public static final String POSTGRESQL = "PostgreSQL";
	public static final String DERBY = "Derby";

	/**
	 * Groups the two scope buttons so at most one is selected; public is preselected in
	 * getContentPanel, so one is always selected.
	 */
	private ButtonGroup m_methodScopeGroup;

	private JRadioButton m_allMethodsRadioButton;

	private JRadioButton m_publicMethodsRadioButton;

	private JPanel m_contentPanel;
	private JLabel m_iconLabel;
	private JSeparator m_separator;
	private JLabel m_textLabel;
	private JPanel m_titlePanel;
	/**
	 * Fixed at three include and three exclude fields; getIncludedFields and getExcludedFields
	 * return them in this order.
	 */
	private JTextField m_include1;
	private JTextField m_include2;
	private JTextField m_include3;
	private JTextField m_exclude1;
	private JTextField m_exclude2;
	private JTextField m_exclude3;
	private JCheckBox m_captureContext;
	private JCheckBox m_captureSql;
	private JCheckBox m_tracingMultiNodes;
	private JTextField m_nodeAgentPort;
	
	/**
	 * Initialized with the field, before the constructor body runs, so it already exists when
	 * getContentPanel fills it and when enableDbOptions walks its children.
	 */
	private JPanel dbOptionsPanel = new JPanel();
	
	/**
	 * No database button is preselected, so until the user picks one getSelectedDB returns an
	 * empty string.
	 */
	private ButtonGroup dbTypeGroup;
	private JRadioButton oracle;
	private JRadioButton db2;
	private JRadioButton mysql;
	private JRadioButton postgresql;
	private JRadioButton derby;
	
	/**
	 * Returns packages that have non-null, non-empty string in them, out of
	 * the packages given in the argument. It is guaranteed that the array in
	 * the return value is not null and does not have null or empty string.
	 * Sequence of packages in the returned array is same as the sequence
	 * in the array in the argument.
	 */
	private String[] getArray(String[] packages) {
		// Keeps input order and skips null and zero-length entries, e.g. {"com.a", "", null} gives
		// {"com.a"}. The argument array itself must not be null.
		ArrayList retValue = new ArrayList();
		for (int ii = 0; ii < packages.length; ii++) {
			if (packages[ii] != null && packages[ii].length() > 0) {
				retValue.add(packages[ii]);
			}
		}
		// Passing a String[] of exact size makes toArray return a String[], so the cast holds.
		return (String[]) retValue.toArray(new String[retValue.size()]);
	}
	
	/**
	 * Returns include field in this panel.
	 */
	public JTextField[] getIncludedFields() {
		// A new array is built on each call, but it holds the panel's own field objects, so
		// callers can focus or edit them directly.
		return new JTextField[] {m_include1, m_include2, m_include3};
	}
	
	/**
	 * Returns exclude fields in this panel.
	 */
	public JTextField[] getExcludedFields() {
		return new JTextField[] {m_exclude1, m_exclude2, m_exclude3};
	}
	
	/**
	 * Returns the fully qualified included packages specified in this panel.
	 * Included package string will not contain null or empty strings.
	 * 
	 * This method never returns null. In case none o the packages is specified,
	 * this method will return empty array.
	 */
	public String[] getIncludedPackages() {
		// Texts are read now, so the result reflects whatever the fields hold at the moment of the
		// call.
		return getArray(new String[] {m_include1.getText(), m_include2.getText(),
				m_include3.getText()});
	}
	
	/**
	 * Returns the fully qualified excluded packages specified in this panel.
	 * Excluded package string will not contain null or empty strings.
	 * 
	 * This method never returns null. In case none o the packages is specified,
	 * this method will return empty array.
	 */
	public String[] getExcludedPackages() {
		return getArray(new String[] {m_exclude1.getText(), m_exclude2.getText(),
				m_exclude3.getText()});
	}
	/**
	 * Returns true if public methods only should be instrumented; false otherwise.
	 */
	public boolean isPublicOnly() {
		// False only when "All Methods" is chosen, because the scope group always has exactly one
		// selected button.
		return m_publicMethodsRadioButton.isSelected();
	}
	/**
	 * Creates a new <code>AspectPanel</code> with a gray title bar
	 * ("Generate Aspect") above the aspect options.
	 */
	@SuppressWarnings("serial")
	public AspectPanel() {
		// Must come first: getContentPanel creates every input field the getters rely on.
		this.m_contentPanel = getContentPanel();
		this.m_contentPanel.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
		// getImageIcon yields null, so the icon label below stays empty but is still placed on the
		// east side of the title bar.
		ImageIcon icon = getImageIcon();

		m_titlePanel = new JPanel();
		m_textLabel = new JLabel();
		m_iconLabel = new JLabel();
		m_separator = new JSeparator();

		setLayout(new BorderLayout());

		m_titlePanel.setLayout(new BorderLayout());
		m_titlePanel.setBackground(Color.gray);
		m_textLabel.setBackground(Color.gray);
		m_textLabel.setFont(new Font("MS Sans Serif", Font.BOLD, 12));
		m_textLabel.setText("Generate Aspect");
		m_textLabel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
		// JLabel is non-opaque by default, so without this the gray background would not be
		// painted.
		m_textLabel.setOpaque(true);
		m_iconLabel.setBackground(Color.gray);

		if (icon != null) {
			m_iconLabel.setIcon(icon);
		}
		m_titlePanel.add(m_textLabel, BorderLayout.CENTER);
		m_titlePanel.add(m_iconLabel, BorderLayout.EAST);
		m_titlePanel.add(m_separator, BorderLayout.SOUTH);
		add(m_titlePanel, BorderLayout.NORTH);

		JPanel content = new JPanel();
		// This wrapper keeps JPanel's default FlowLayout, which sizes the options panel to its
		// preferred size; placed WEST, the whole block hugs the left edge.
		content.add(this.m_contentPanel, BorderLayout.NORTH);
		add(content, BorderLayout.WEST);
	}

	public String getRadioButtonSelected() {
		// Returns "public" or "all", the action commands set in getContentPanel; getSelection is
		// not null because one scope button is preselected.
		return m_methodScopeGroup.getSelection().getActionCommand();
	}

	/**
	 * Returns true if method call context should be captured; false otherwise.
	 */
	public boolean getCaptureContext() {
		return m_captureContext.isSelected();
	}
	/**
	 * Returns true if SQL should be captured; false otherwise.
	 */
	public boolean getCaptureSql() {
		return m_captureSql.isSelected();
	}
	
	/**
	 * Returns true if tracing support of mutiple JVM should be included; false otherwise.
	 */
	public boolean getTracingMultiNodes() {
		return m_tracingMultiNodes.isSelected();
	}
	
	/**
	 * Returns the NodeAgent port as provided by the user.
	 */	
	public String getNodeAgentPort() {
		return m_nodeAgentPort.getText();
	}
	
	/**
	 * Returns the selected database type, or an empty string if none is selected.
	 */
    public String getSelectedDB(){
       // The buttons share one group, so at most one test succeeds. The empty string returned when
       // none is selected is the case the descriptor checks to demand a database choice.
       if(oracle.isSelected()){
          return ORACLE;
       }
       if(db2.isSelected()){
          return DB2;
       }
       if(mysql.isSelected()){
          return MYSQL;
       }
       if(postgresql.isSelected()){
          return POSTGRESQL;
       }
       if(derby.isSelected()){
          return DERBY;
       }
       return "";
    }
    
	/**
	 * Builds the package scope block in CENTER and the other options in SOUTH, assigning every
	 * input field and wiring the enable and disable listeners.
	 */
	private JPanel getContentPanel() {
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());
		JPanel pkgScope = new JPanel();
		pkgScope.setBorder(BorderFactory.createTitledBorder("Package Scope"));
		pkgScope.setLayout(new BoxLayout(pkgScope, BoxLayout.Y_AXIS));

		JPanel warning = new JPanel(new FlowLayout(FlowLayout.LEFT));
		warning.add(new JLabel("Do not specify a too broad scope like com. Limit it"+
		" to your application like com.evvelix.diagram.", JLabel.LEFT));
		pkgScope.add(warning);
		
		JPanel includedPkgPanel = new JPanel();
		TitledBorder titledBorder = BorderFactory.createTitledBorder("Include Packages");
		String desc = "Includes all the classes under the specified packages "
				+ "and their sub-packages for instrumenting.";
		String mandatoryInfo = "At least one package name must be given.";
		includedPkgPanel.setBorder(titledBorder);
		includedPkgPanel.setLayout(new BoxLayout(includedPkgPanel, BoxLayout.Y_AXIS));
		JPanel descPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel mandatoryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		descPanel.add(new JLabel(desc, JLabel.LEFT));
		mandatoryPanel.add(new JLabel(mandatoryInfo, JLabel.LEFT));
		includedPkgPanel.add(descPanel);
		includedPkgPanel.add(mandatoryPanel);
		
		// The 40-column argument only sets the preferred width; it does not limit the length of
		// the text.
		m_include1 = new JTextField(40);
		JPanel includePkg1Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		includePkg1Panel.add(new JLabel("Package 1"));
		includePkg1Panel.add(m_include1);
		includedPkgPanel.add(includePkg1Panel);
				
		m_include2 = new JTextField(40);
		JPanel includePkg2Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		includePkg2Panel.add(new JLabel("Package 2"));
		includePkg2Panel.add(m_include2);
		includedPkgPanel.add(includePkg2Panel);

		m_include3 = new JTextField(40);
		JPanel includePkg3Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		includePkg3Panel.add(new JLabel("Package 3"));
		includePkg3Panel.add(m_include3);		
		includedPkgPanel.add(includePkg3Panel);

		JPanel excludedPkgPanel = new JPanel();
		titledBorder = BorderFactory.createTitledBorder("Exclude Packages");
		desc = "Excludes all the classes under the specified packages and "
				+ "their sub-packages for instrumenting.";
		// Red title sets the exclude block apart from the include block.
		titledBorder.setTitleColor(new Color(255, 0, 0));
		excludedPkgPanel.setBorder(titledBorder);
		excludedPkgPanel.setLayout(new BoxLayout(excludedPkgPanel, BoxLayout.Y_AXIS));
		JPanel descPkg3Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		descPkg3Panel.add(new JLabel(desc));
		excludedPkgPanel.add(descPkg3Panel);
		
		m_exclude1 = new JTextField(40);
		JPanel excludePkg1Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		excludePkg1Panel.add(new JLabel("Package 1"));
		excludePkg1Panel.add(m_exclude1);
		excludedPkgPanel.add(excludePkg1Panel);
		
		m_exclude2 = new JTextField(40);
		JPanel excludePkg2Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		excludePkg2Panel.add(new JLabel("Package 2"));
		excludePkg2Panel.add(m_exclude2);
		excludedPkgPanel.add(excludePkg2Panel);

		m_exclude3 = new JTextField(40);
		JPanel excludePkg3Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		excludePkg3Panel.add(new JLabel("Package 3"));
		excludePkg3Panel.add(m_exclude3);		
		excludedPkgPanel.add(excludePkg3Panel);
		
		pkgScope.add(includedPkgPanel);
		pkgScope.add(excludedPkgPanel);
		
		JPanel otherOptions = new JPanel();
		otherOptions.setBorder(BorderFactory.createTitledBorder("Other Options"));
		otherOptions.setLayout(new BoxLayout(otherOptions, BoxLayout.Y_AXIS));
				
		JPanel methodScope = new JPanel(new FlowLayout(FlowLayout.LEFT));
		methodScope.add(new JLabel("Capture "));
		
		m_publicMethodsRadioButton = new JRadioButton();
		m_allMethodsRadioButton = new JRadioButton();
		// Preselecting public keeps the group's selection non-null for getRadioButtonSelected.
		m_publicMethodsRadioButton.setSelected(true);
		m_methodScopeGroup = new ButtonGroup();
		m_publicMethodsRadioButton.setText("Public Methods Only");
		m_publicMethodsRadioButton.setActionCommand("public");
		m_methodScopeGroup.add(m_publicMethodsRadioButton);
		methodScope.add(m_publicMethodsRadioButton);
		m_allMethodsRadioButton.setText("All Methods");
		m_allMethodsRadioButton.setActionCommand("all");
		m_methodScopeGroup.add(m_allMethodsRadioButton);
		methodScope.add(m_allMethodsRadioButton);
		otherOptions.add(methodScope);
		
		m_captureContext = new JCheckBox("Capture method call context data");
		m_captureContext.setSelected(false);
		JPanel captureDataPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		captureDataPanel.add(m_captureContext);
		
		otherOptions.add(captureDataPanel);
		
		// This listener reads m_captureSql, which is assigned a few statements later; it runs only
		// on later state changes, by which time the field is set.
		m_captureContext.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					m_captureSql.setEnabled(true);
				}
				else if (event.getStateChange() == ItemEvent.DESELECTED) {
					m_captureSql.setEnabled(false);
				}
			}
		});
		
		m_captureSql = new JCheckBox("Capture SQL");
		m_captureSql.setSelected(false);
		// Starts disabled to match the unchecked context box; it becomes usable only after context
		// capture is selected.
		m_captureSql.setEnabled(false);
		JPanel subCaptureDataPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		subCaptureDataPanel.add(m_captureSql);
		
		otherOptions.add(subCaptureDataPanel);
		
		// Selecting SQL capture turns on the database choices and deselecting turns them off.
		m_captureSql.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					enableDbOptions(true);
				}
				else if (event.getStateChange() == ItemEvent.DESELECTED) {
					enableDbOptions(false);
				}
			}
		});
		
		dbTypeGroup = new ButtonGroup();
		oracle = new JRadioButton();
		db2 = new JRadioButton();
		mysql = new JRadioButton();
		postgresql = new JRadioButton();
		derby = new JRadioButton();
		
        dbTypeGroup.add(oracle);
        dbTypeGroup.add(db2);
        dbTypeGroup.add(mysql);
        dbTypeGroup.add(postgresql);
        dbTypeGroup.add(derby);
        
		oracle.setText(ORACLE);
        db2.setText(DB2);
        mysql.setText(MYSQL);
        postgresql.setText(POSTGRESQL);
        derby.setText(DERBY);
        
		// One row of five equal cells, one per database button.
		dbOptionsPanel.setLayout(new GridLayout(1, 5));
    
        dbOptionsPanel.add(oracle);
		dbOptionsPanel.add(db2);
		dbOptionsPanel.add(mysql);
		dbOptionsPanel.add(postgresql);
		dbOptionsPanel.add(derby);

		// Added to the SQL checkbox's row, so the database choices appear beside "Capture SQL".
		subCaptureDataPanel.add(dbOptionsPanel);

        // Starts with the database buttons disabled, because SQL capture starts unchecked.
        enableDbOptions(false);

		JPanel nodeAgentPanel = new JPanel();
		nodeAgentPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		m_tracingMultiNodes = new JCheckBox("Capturing call trace on multiple Java VMs.");
		m_tracingMultiNodes.setSelected(false);
		nodeAgentPanel.add(m_tracingMultiNodes);
		nodeAgentPanel.add(new JLabel("The port for node agent:"));
		m_nodeAgentPort = new JTextField(5);
		// Stays disabled until multi-VM tracing is checked; getNodeAgentPort still returns its
		// text either way.
		m_nodeAgentPort.setEnabled(false);
		nodeAgentPanel.add(m_nodeAgentPort);

		// Keeps the port field's enabled state in step with the multi-VM checkbox.
		m_tracingMultiNodes.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					m_nodeAgentPort.setEnabled(true);
				}
				else if (event.getStateChange() == ItemEvent.DESELECTED) {
					m_nodeAgentPort.setEnabled(false);
				}
			}
		});
		
		otherOptions.add(nodeAgentPanel);
		
		content.add(pkgScope, BorderLayout.CENTER);
		content.add(otherOptions, BorderLayout.SOUTH);
		return content;
	}
	
	/*
	 * Used to enable or disable DB connection options on the basis of 
	 * selection of the capture DB connection option.
	 */
	private void enableDbOptions(final boolean isEnabled){
       // Walks every child of dbOptionsPanel, which holds only the five database buttons; only the
       // enabled state changes, and the group's selection is kept.
       for(int i=0; i<dbOptionsPanel.getComponentCount(); i++){
       	   dbOptionsPanel.getComponent(i).setEnabled(isEnabled);
       }	
	}
	
	private ImageIcon getImageIcon() {
		// No icon is supplied, so the constructor skips setting one.
		return null;
	}
}
