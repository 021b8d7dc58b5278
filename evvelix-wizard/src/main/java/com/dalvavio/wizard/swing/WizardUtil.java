/*
 * Produces the files an install wizard writes out for load-time weaving with AspectJ: an aop.xml
 * descriptor, an Eclipse launch batch file and text files copied with placeholders replaced.
 * generateAOPXml builds the XML through generateAOPXmlString, writes it and keeps no state between
 * calls. generateAOPXmlString relies on getAOPXmlExcludesPointcut and addDatabaseDriverToIncludes,
 * and both get the JDBC driver package from getDatabaseDriverPackage.
 */
package com.dalvavio.wizard.swing;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class WizardUtil {

	/**
	 * The private constructor stops instantiation, since every member is static.
	 */
	private WizardUtil(){}
	
	static InstallPanel getInstallPanel(AspectWizard wizard){
		// The cast throws ClassCastException unless the descriptor registered under
		// InstallPanelDescriptor.IDENTIFIER returns an InstallPanel component.
		return (InstallPanel)wizard.getPanelDescriptor(InstallPanelDescriptor.IDENTIFIER).getPanelComponent();
	}
	
	static String getDatabaseDriverPackage(String selectedDatabase){
		// A selection matching none of the five constants returns this empty string, which the
		// include loop in generateAOPXmlString later skips because its length is 0.
		String databaseDriverPackage="";
		if(AspectPanel.ORACLE.equals(selectedDatabase)){
			databaseDriverPackage = "oracle.jdbc";
		}else if(AspectPanel.DB2.equals(selectedDatabase)){
			databaseDriverPackage = "COM.ibm.db2.jdbc.app";
		}else if(AspectPanel.MYSQL.equals(selectedDatabase)){
			databaseDriverPackage = "com.mysql.jdbc";
		}else if(AspectPanel.POSTGRESQL.equals(selectedDatabase)){
			databaseDriverPackage = "org.postgresql";
		}else if(AspectPanel.DERBY.equals(selectedDatabase)){
			databaseDriverPackage = "org.apache.derby";
		}
		return databaseDriverPackage;
	}
	
	static String getAOPXmlExcludesPointcut(String selectedDatabase){
		String databaseDriverPackage = getDatabaseDriverPackage(selectedDatabase);
		// For a selection mapped to "org.postgresql", the expression reads execution(*
		// org.postgresql..*.*(..)) || execution(org.postgresql..*.new(..)), covering its methods
		// and constructors.
		return "<pointcut name=\"excludedPointcut\" expression=\"execution(* "+databaseDriverPackage
		+"..*.*(..)) || execution("+databaseDriverPackage+"..*.new(..))\"/>";
	}
	
	static String[] addDatabaseDriverToIncludes(String[] includes, String selectedDatabase){
		// The result is a new array one slot longer, with the driver package appended last and the
		// caller's array left unchanged.
		String[] newIncludes = new String[includes.length+1];
		System.arraycopy(includes, 0, newIncludes, 0, includes.length);
		newIncludes[includes.length] = getDatabaseDriverPackage(selectedDatabase);
		return newIncludes;
	}
	
	static String generateAOPXmlString(String applicationType,
									 String applicationMainClass,
									 String[] userPackages,
									 String[] userExcludePackages,
									 String methodVisibility,    //public or all
									 boolean withData,
									 boolean areJDBCDriversExcluded,
									 String selectedDatabase){
		// Every application type other than J2SE_APP is handled as a plugin.
		boolean isJ2SE = applicationType.equals(InstallConstants.J2SE_APP);
		String aspectName = isJ2SE?"J2SEAspect":"PluginAspect";
		String aspectQualifiedName = "com.evvelix.inst."+aspectName;
		String parentAspect = "com.evvelix.aspect.J2SEExecutionAspect";
		if(withData){
			parentAspect = "com.evvelix.aspect.J2SEExecutionDataAspect";
		}
		StringBuffer xml = new StringBuffer("<aspectj>\n\t<aspects>");
			xml.append("\n\t\t<concrete-aspect name=\"" + aspectQualifiedName + "\" extends=\"" + parentAspect + "\">");
				String methodVisibilityModifier = "";
				// Only the exact value "public" limits the pointcut, and any other value matches
				// methods of every visibility.
				if("public".equals(methodVisibility)){
					methodVisibilityModifier = "public ";
				}
				xml.append("\n\t\t\t<pointcut name=\"anyExecution\" expression=\"execution(" + methodVisibilityModifier + "* *.*(..)) || execution(" + methodVisibilityModifier + "*.new(..))\"/>");
				// J2SE applications hook the main method, while plugins hook the static
				// initialization of the given class.
				if(isJ2SE){
					xml.append("\n\t\t\t<pointcut name=\"beforeMain\" expression=\"execution(public static void " + applicationMainClass + ".main(String[]))\"/>");
				}else{
					xml.append("\n\t\t\t<pointcut name=\"beforeMain\" expression=\"staticinitialization("+applicationMainClass+")\"/>");
				}
				
				// The driver package goes into excludedPointcut and is also added to the weaver
				// includes. Reassigning userPackages changes only this method's local reference.
				if(areJDBCDriversExcluded){
					xml.append("\n\t\t\t").append(getAOPXmlExcludesPointcut(selectedDatabase));
					userPackages = addDatabaseDriverToIncludes(userPackages,selectedDatabase);
				}
			xml.append("\n\t\t</concrete-aspect>");
		xml.append("\n\t</aspects>");
		xml.append("\n\t<weaver options=\"-proceedOnError \">");
			// Each non-empty entry becomes a pattern for that package and its subpackages, for
			// example "com.acme" turns into "com.acme..*".
			for(int i=0;i<userPackages.length;i++){
				if(userPackages[i] != null && userPackages[i].length() != 0){
					xml.append("\n\t\t<include within=\""+userPackages[i]+"..*\"/>");
				}
			}
			// The main class is always included by its exact name, whatever the package lists
			// contain.
			xml.append("\n\t\t<include within=\"" + applicationMainClass + "\"/>");
			for (int i = 0; i < userExcludePackages.length; i++) {
				if(userExcludePackages[i] != null && userExcludePackages[i].length() != 0){
					xml.append("\n\t\t<exclude within=\"" + userExcludePackages[i] + "..*\"/>");
				}
			}
			// These two fixed excludes cover types whose names end in ObjectFactory or CGLIB.
			xml.append("\n\t\t<exclude within=\"*ObjectFactory\"/>");
			xml.append("\n\t\t<exclude within=\"*..*CGLIB\"/>");
		xml.append("\n\t</weaver>");
		xml.append("\n</aspectj>");
		return xml.toString();
	}
	
	public static void generateAOPXml(String applicationType,
									 String applicationMainClass,
									 String[] userPackages,
									 String[] userExcludePackages,
									 String methodVisibility,    //public or all
									 String metaInfPath,
									 boolean withData,
									 boolean areJDBCDriversExcluded,
									 String selectedDatabase) throws IOException{
		String FS = File.separator;
		String aopXmlString = generateAOPXmlString(applicationType, applicationMainClass, userPackages, userExcludePackages, methodVisibility, withData, areJDBCDriversExcluded,selectedDatabase);
		(new File(metaInfPath)).mkdirs();
		String aopXmlFile = metaInfPath + FS + "aop.xml";
		// Any existing aop.xml at this path is overwritten.
		FileWriter fileWriter = new FileWriter(aopXmlFile);
		fileWriter.write(aopXmlString);
		fileWriter.close();
	}
	
	public static void copyFile(InputStream in, String dst) throws IOException {
		OutputStream out = new FileOutputStream(dst);
        // Transfer bytes from in to out
        byte[] buf = new byte[4096];
        int len;
        // read returns -1 only at end of stream, which ends the loop.
        while ((len = in.read(buf)) >= 0) {
            out.write(buf, 0, len);
        }
        out.close();
        // The method closes the caller's input stream, so that stream cannot be used after this
        // call.
        in.close();
	}
	
	public static void generateEclipseShortcut(String installPath) throws IOException{
		String FS = File.separator;
		String batchFileText = "";
		// The <<ECLIPSE_ROOT>> and <<JAVA_HOME>> markers and the backslashes are written as they
		// stand, while the install paths use File.separator.
		batchFileText += "<<ECLIPSE_ROOT>>\\eclipse\\eclipse.exe -vm <<JAVA_HOME>>\\bin\\javaw.exe -dev ";
		// The -dev argument gets a comma-separated list of the aspect folder, the aspect jar and
		// the weaver jar.
		batchFileText += (installPath+File.separator+InstallConstants.ASPECT_FOLDER+","+installPath+FS+InstallConstants.EVVELIX_ASPECT_JAR+","+installPath+FS+InstallConstants.ASPECTJWEAVER_JAR);
		batchFileText += " -vmargs -javaagent:"+installPath+FS+InstallConstants.ASPECTJWEAVER_JAR+" -Xms128M -Xmx800M";
		FileWriter fileWriter = new FileWriter(installPath+FS+"eclipseShortcut.bat");
		fileWriter.write(batchFileText);
		fileWriter.flush();
		fileWriter.close();
	}
	
	public static void replaceStrings(InputStream sourceFileStream, String destinationFileName,String[] origin, String[] replace) throws IOException{
		BufferedReader sourceFileReader = new BufferedReader(new InputStreamReader(sourceFileStream));
		BufferedWriter destinationFileWriter = new BufferedWriter(new FileWriter(destinationFileName));
		String inputLine = null;
		// Because the file is copied line by line, every output line, the last included, ends with
		// the platform line separator.
		while((inputLine = sourceFileReader.readLine()) != null){
			for (int i = 0; i < origin.length; i++) {
				// Pairs are applied in array order, each working on the result of the previous
				// one, so replace needs at least origin.length entries.
				inputLine = replace(inputLine, origin[i], replace[i]);
			}
			destinationFileWriter.write(inputLine);
			destinationFileWriter.newLine();
		}
		sourceFileReader.close();
		destinationFileWriter.close();
	}

	private static String replace(String source, String replaceFieldWith, String replaceWith){
		// Only the first occurrence is replaced, so replace("a-b-c", "-", "+") gives "a+b-c". An
		// empty search string matches at index 0 and inserts the replacement at the front.
		int index = source.indexOf(replaceFieldWith);
		if(index == -1){
			return source;
		}
		StringBuffer strBuf = new StringBuffer(source);
		strBuf.delete(index, index+replaceFieldWith.length());
		strBuf.insert(index, replaceWith);
		return strBuf.toString();
	}

}
