/*
 * Holds shared string constants: jar file names, the two application-type keys and the name of the
 * aspect subfolder.
 */
package com.dalvavio.wizard.swing;

/**
 * This class is used as 'Constants' for all classes.
 */
public class InstallConstants {

    //class constants
    public static final String ASPECTJWEAVER_JAR =  "aspectjweaver.jar";
    public static final String ASPECTJWEAVER_JAR_164 =  "aspectjweaver164.jar";
    public static final String AJ_PRE_PROCESSOR_JAR = "AjPreProcessor.jar";
    public static final String AW_CORE_JAR = "aspectwerkz-core-2.0.jar";
    public static final String AW_AJ_JAR = "awaj-boot.jar";
    public static final String WAS_AW_AJ_JAR = "java14Adapter.jar";
    public static final String EVVELIX_ASPECT_JAR = "EvveLixAspect.jar";
    public static final String EVVELIX_ASPECT_JAR_14 = "EvveLixAspect14.jar";
    public static final String EVVELIX = "evvelix";

    //For eclipse plugin creation
    public static final String J2SE_APP = "j2se";
    /**
     * ASPECT_FOLDER below names the subfolder of the install path that LastPanel reports as
     * holding META-INF/aop.xml.
     */
    public static final String ECLIPSE_APP = "eclipse";

    //aspect folder
    public static final String ASPECT_FOLDER = "aspect";
}
