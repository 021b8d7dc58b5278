package com.dalvavio.wizard.swing;

import com.belrezo.wizard.WizardPanelDescriptor;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Descriptor for the panel which collects aspect details from the user.
 */
public class AspectPanelDescriptor extends WizardPanelDescriptor 
{
	/**
	 * Set by displayingPanel and cleared by aboutToHidePanel. Validation and installing run only
	 * while this is true.
	 */
	private boolean isDisplaying = false;
    /**
     * Identifier to be used for referring to this panel later.
     * 
     */
	public final static String IDENTIFIER = "ASPECT_PANEL";
    /**
     * System property name that the generated start script passes with -D when tracing on multiple
     * nodes.
     */
    private final static String NODE_AGENT_PORT_VM_ARG = "com.evvelix.agent.port";

	public AspectPanelDescriptor() {
		super(IDENTIFIER, new AspectPanel());
	}
	
	/**
	 * Assumes the wizard is an AspectWizard and that the component registered under the last
	 * panel's identifier is a LastPanel; otherwise the casts throw.
	 */
	LastPanel getLastPanel() {
		return (LastPanel) ((AspectWizard) getWizard()).getPanelDescriptor(LastPanelDescriptor.IDENTIFIER).
				getPanelComponent();
	}
	
	/**
	 * Runs the install in a fixed order: aop.xml first, then the jars, then the start script. An
	 * Eclipse plug-in gets a shortcut instead of a bat file. On an IOException the user sees the
	 * message and false keeps the wizard here; files written before the failure are left in place.
	 */
	private boolean process() {
		String sep = File.separator;
		String filename = "start_with_evvelix.bat";
		InstallPanel installPanel = WizardUtil.getInstallPanel((AspectWizard) getWizard());
		String installFolder = installPanel.getInstallFolder();
		try {
			generateAspect();
			copyJars();
			// Eclipse is checked before the JRE choice, so JRE 1.4 never applies here.
			// InstallPanel also forces 1.5 when Eclipse is chosen.
			if (installPanel.isEclipseApp()) {
				WizardUtil.generateEclipseShortcut(installFolder);
				return true;
			}
			String mainClass = installPanel.getMainClassName();
			// The 1.4 template takes only two placeholders. submitPage rejects multi-node tracing
			// with JRE 1.4, so the node agent argument is never needed on this path.
			if (installPanel.isJRE1_4()) {
				WizardUtil.replaceStrings(InstallPanelDescriptor.class.getResourceAsStream("/install/start_with_evvelix_14.bat"), installFolder + sep + filename, new String[]{"@INSTALL_HOME@", "@MAIN_CLASS@"}, new String[]{installFolder, mainClass});
				return true;
			}
			AspectPanel panel = (AspectPanel) getPanelComponent();
			// Stays empty unless tracing multiple nodes, so the placeholder is replaced by
			// nothing. With port 9000 it becomes " -Dcom.evvelix.agent.port=9000".
			String nodeAgentPortArg = "";
			if (panel.getTracingMultiNodes()) {
				nodeAgentPortArg = " -D" + NODE_AGENT_PORT_VM_ARG + '=' + panel.getNodeAgentPort();
			}
			WizardUtil.replaceStrings(InstallPanelDescriptor.class.getResourceAsStream("/install/" + filename), installFolder + sep + filename, new String[]{"@INSTALL_HOME@", "@MAIN_CLASS@", "@JVM_ARG_NODE_AGENT_PORT@"}, new String[]{installFolder, mainClass, nodeAgentPortArg});
			return true;
		}
		catch (IOException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(getPanelComponent(), "EvveLix could not be installed: " + ex.getMessage());
			return false;
		}
	}
	
	/**
	 * Validates and processes this panel if it is being displayed, then
	 * proceeds to the last page. Stays on this panel if validation or installing fails.
	 */
	public Object getNextPanelDescriptor() {
        // Starts true, so moving on while the panel is not displayed skips validation and
        // installing.
        boolean success = true;
		// process runs only after submitPage passes, so invalid input never writes files.
		if(isDisplaying) {
			success = submitPage();
			if(success) {
				success = process();
            }
		}
        if(success)
		{
			// The last panel is refilled on every successful move, so it reflects the current
			// install folder and application type.
			LastPanel lastPanel = getLastPanel();
			InstallPanel installPanel = WizardUtil.getInstallPanel((AspectWizard) getWizard());
			String installFolder = installPanel.getInstallFolder();
			lastPanel.setInstallFolder(installFolder);
			if(installPanel.isEclipseApp())
			{
				// 'E' and 'J' are the only codes LastPanel.setMessages recognises.
				lastPanel.setMessages('E', installFolder);
			} else
			{
				lastPanel.setMessages('J', installFolder);
			}
			return LastPanelDescriptor.IDENTIFIER;
		} else
		{
            // Returning this panel's own identifier keeps the wizard on it.
            return IDENTIFIER;
        }
	}
	
	/**
	 * Generates the aspect configuration in the Install_Home/aspect/META-INF folder.
	 * Uses WizardUtil.generateAOPXml(...) method for generating the file.
	 */
	private void generateAspect() throws IOException {
		AspectPanel aspectPanel = (AspectPanel) getPanelComponent();
		// Empty unless "public only" is ticked; that string is passed on as the methods argument.
		String methods = "";
		if(aspectPanel.isPublicOnly()) {
			methods = "public";
        }
		InstallPanel installPanel = WizardUtil.getInstallPanel((AspectWizard) getWizard());
		String appType = installPanel.isEclipseApp() ? InstallConstants.ECLIPSE_APP : InstallConstants.J2SE_APP;
		// Resolves to <install folder>/<ASPECT_FOLDER>/META-INF. LastPanel shows the same path
		// plus aop.xml, so the two must stay in step.
		String META_INF = installPanel.getInstallFolder() + File.separator + 
			InstallConstants.ASPECT_FOLDER + File.separator + "META-INF";
		WizardUtil.generateAOPXml(appType, installPanel.getMainClassName(),
				aspectPanel.getIncludedPackages(), aspectPanel.getExcludedPackages(),  
				methods, META_INF, aspectPanel.getCaptureContext(), aspectPanel.getCaptureSql(), aspectPanel.getSelectedDB());
	}
	
	/**
	 * Copies the jars required for EvveLix aspect from the jar to the 
	 * install folder. This funciton uses WizardUtil.copyFile function
	 * for copying.
	 */
	private void copyJars() throws IOException {
		InstallPanel installPanel = WizardUtil.getInstallPanel((AspectWizard) getWizard());
        String jars[] = new String[0];
		// JRE 1.4 gets three jars; every other choice gets two.
		if(installPanel.isJRE1_4()) {
			jars = new String[] { InstallConstants.AJ_PRE_PROCESSOR_JAR, InstallConstants.AW_CORE_JAR, InstallConstants.AW_AJ_JAR };
		}else {
			jars = new String[] { InstallConstants.EVVELIX_ASPECT_JAR, InstallConstants.ASPECTJWEAVER_JAR };
        }
		for(int i=0; i<jars.length; i++) {
			WizardUtil.copyFile(InstallPanelDescriptor.class.getResourceAsStream("/install/" + jars[i]), installPanel.getInstallFolder() + File.separator + jars[i]);
		}
		// For 1.4 the 1.4 builds are copied under the 1.5 jar names, so the installed file names
		// are the same for both JRE choices.
		if(installPanel.isJRE1_4()) {
			WizardUtil.copyFile(InstallPanelDescriptor.class.getResourceAsStream("/install/" + InstallConstants.EVVELIX_ASPECT_JAR_14), installPanel.getInstallFolder() + File.separator + InstallConstants.EVVELIX_ASPECT_JAR);
			WizardUtil.copyFile(InstallPanelDescriptor.class.getResourceAsStream("/install/" + InstallConstants.ASPECTJWEAVER_JAR_164), installPanel.getInstallFolder() + File.separator + InstallConstants.ASPECTJWEAVER_JAR);
		}
	}
	
	/**
	 * Marks this panel as being displayed, so that moving on validates it.
	 */
	public void displayingPanel() {
		isDisplaying = true;
	}
	
	public Object getBackPanelDescriptor() {
		return InstallPanelDescriptor.IDENTIFIER;
	}
	
	public void aboutToHidePanel() {
		isDisplaying = false;
	}
	
	/**
	 * Returns true if all packages in the argument are null or empty 
	 * string; false otherwise.
	 */
	private boolean allPacksEmpty(String packages[]) {
		// Null and zero-length entries both count as empty. An array of length zero also returns
		// true.
		for(int i=0; i<packages.length; i++) {
			if(packages[i] != null &&
					packages[i].length() > 0) {
				return false;
			}
		}
		return true;
	}
	
    /***
     * Validates the input on this panel. Shows a message and returns false
     * if the input is not valid; returns true otherwise.
     */
    boolean submitPage() {
    	AspectPanel aspectPanel = (AspectPanel) getPanelComponent();
    	JTextField includeFields[] = aspectPanel.getIncludedFields();
    	String includedPackages[] = aspectPanel.getIncludedPackages();
    	String excludedPackages[] = aspectPanel.getExcludedPackages();
    	
        // Focuses the first include field, so the panel must supply at least one.
        if(allPacksEmpty(includedPackages)) {
    		JOptionPane.showMessageDialog(aspectPanel, "At least one package must be included.");
    		includeFields[0].requestFocus();
    		return false;
    	}
        
    	/*
    	 * Validate if the root of any package is same as root of any other
    	 * selected package. In that case, no package should be a sub-string
    	 * of another package.
    	 * 
    	 * For example, if root of p1 is same as root of p2, then p1 must not
    	 * start with p2 and p2 must not start with p1. Because if any of p1 or p2
    	 * starts with another, it'll mean that p1 is a sub-package of p2
    	 * or vice versa and both of them will be redundantly included.
    	 */
    	for(int i=0; i<includedPackages.length; i++) {
    		// Each list is checked only against itself; an included package is never compared with
    		// an excluded one.
    		if(!validatePackage(includedPackages[i], includedPackages)) {
    			JOptionPane.showMessageDialog(aspectPanel, "Including/excluding a package will include/exclude its sub-packages also. \n" +
    				"Change the packages so that no two packages have same parent package.");
    			return false;
    		}
    	}
    	for(int i=0; i<excludedPackages.length; i++) {
    		if(!validatePackage(excludedPackages[i], excludedPackages)) {
    			JOptionPane.showMessageDialog(aspectPanel, "Including/excluding a package will include/exclude its sub-packages also. \n" +
        				"Change the packages so that no two packages have same parent package.");
    			return false;
    		}
    	}
    	
    	// A database type is required only when capturing SQL; an empty string means none was
    	// selected.
    	if(aspectPanel.getCaptureSql() && 
    	   "".equals(aspectPanel.getSelectedDB())) {
    		JOptionPane.showMessageDialog(aspectPanel, "Please select the type of database.");
    		return false;
    	}
    	
    	// Checks run in order (application type, JRE, then port), so the port is probed only for a
    	// J2SE app on 1.5 or above.
    	if(aspectPanel.getTracingMultiNodes()) {
    		String nodeAgentPort = "";
    		InstallPanel installPanel = WizardUtil.getInstallPanel((AspectWizard) getWizard());
    		if(!installPanel.isJ2SEApp()) {
    			JOptionPane.showMessageDialog(aspectPanel, "Capturing call trace on multiple Java VMs is not supported for Eclipse plugins");
    			return false;
    		}
    		if(installPanel.isJRE1_4()) {
    			JOptionPane.showMessageDialog(aspectPanel, "Capturing call trace on multiple Java VMs is not supported for JRE 1.4");
    			return false;
    		}
    		if(!isAgentPortValid(aspectPanel.getNodeAgentPort())) {
    			JOptionPane.showMessageDialog(aspectPanel, "Failed to start EvveLix node agent at port " + 
        				aspectPanel.getNodeAgentPort() + ". Enter a valid port number which is not already in use.");
    			return false;
    		}
    	}
        return true;
   }
    
    /**
     * Checks if node agent can be started at given port.
     */
    private boolean isAgentPortValid(String str) {
		// Text that does not parse as an int gives false.
		boolean retVal = true;
		int port = -1;
		try {
			port = Integer.parseInt(str);
		}
		catch (Exception ex) {
			//Probably not a number
			retVal = false;
		}
		
		if (retVal && (port>0)) {
			ServerSocket socket = null;
			try {
				// Binding fails if the port is in use or outside 0..65535; for example 70000
				// throws and counts as invalid.
				socket = new ServerSocket(port);
			}
			catch (Exception ex) {
				retVal = false;
			}
			finally {
				// The probe socket is closed again so the port is free when the node agent starts.
				try {
					if (socket != null) {
						socket.close();
					}					
				}
				catch (Exception ex) {
					//can't do anything
				}
			}			
		}
		return retVal;
    }
    
    /**
     * Returns true if both packages have the same root package, i.e. the
     * same part before the first dot; false otherwise.
     */
    private boolean ofSameRootPackage(String str1, String str2) {
    	// The root is the text before the first dot: "com.a.b" gives "com". Text with no dot is
    	// its own root.
    	String package1 = null;
    	if(str1.indexOf('.') != -1) {
    		package1 = str1.substring(0, str1.indexOf('.'));
    	} else {
    		package1 = str1;
    	}
    	
    	String package2 = null;
    	if(str2.indexOf('.') != -1) {
    		package2 = str2.substring(0, str2.indexOf('.'));
    	} else {
    		package2 = str2;
    	}
    	return package1.equals(package2);
    }
    
    /**
     * Validates if one package is not a sub-String of any package in the array.
     * No two packages in the array should have same root package. But if
     * two packages have same root package, then one of them should not be a
     * sub-string of the other. 
     */
    private boolean validatePackage(String str, String packages[]) {
    	// Every entry equal to str is left out, so duplicates of str are never compared with it.
    	ArrayList other = new ArrayList();
    	for(int i=0; i<packages.length; i++) {
    		if(!str.equals(packages[i])) {
    			other.add(packages[i]);
    		}
    	}
    	boolean retValue = true;
    	for(int i=0; i<other.size(); i++) {
    		String elem = (String) other.get(i);
    		// Uses a plain prefix test. "com.a" and "com.a.b" are rejected, "com.a" and "com.ab"
    		// are rejected too, and "com.a" and "com.b" pass.
    		if(ofSameRootPackage(str, elem) && 
    		   (str.startsWith(elem) || elem.startsWith(str))) {
    			retValue = false;
    			break;
    		}
    	}
    	return retValue;
    }
}
