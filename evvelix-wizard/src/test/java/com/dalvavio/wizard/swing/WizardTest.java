/*
 * Drives the Swing install wizard end to end and checks the files it writes. Most tests open the
 * wizard in this JVM through Main.main, find its dialog by title, type into fields found by page
 * class and index, and press buttons by label. The tests then read aop.xml and the start scripts
 * from a per-test install folder. The static install() helper runs one complete wizard in a child
 * JVM and caches that folder. tracesAnApplicationFromTheInstallFolder uses the cached install to
 * trace a demo application in another child JVM.
 */
package com.dalvavio.wizard.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.evvelix.aspect.JoinPointMap;
import com.evvelix.aspect.StackJoinPoint;
import com.evvelix.aspect.TraceTest;

import evvtest.TraceDriver;

/**
 * Runs the wizard as Main starts it: in this JVM where it stays open, in a child JVM where it
 * ends the program.
 */
public class WizardTest {
    /**
     * The dialog is looked up by this exact string, including the double space, so it has to match
     * the wizard's title.
     */
    static final String TITLE = "EvveLix  Swing wizard to generate trace files";

    /**
     * Static so it outlives JUnit's new instance per test; install() fills it once, and both tests
     * that call install() share one child-JVM run.
     */
    private static File installed;

    private JDialog dialog;

    /**
     * An "install" folder that does not exist yet, inside a fresh temp directory, so each in-JVM
     * test writes to a path of its own.
     */
    private File folder;

    @Before
    public void startWizard() throws Exception {
        // Only the parent is created; the wizard makes the install folder itself, and
        // keepsTheUserOnThePageWithBadInput relies on nothing being in it beforehand.
        folder = new File(Files.createTempDirectory("evvelix").toFile(), "install");
        Main.main(new String[0]);
        dialog = (JDialog) TraceDriver.waitForWindow(TITLE);
    }

    @After
    public void hideWizard() {
        dialog.setVisible(false);
    }

    private void click(String button) throws Exception {
        TraceDriver.click(WizardDriver.button(dialog, button));
    }

    private void fillInstallPage(String mainClass) {
        WizardDriver.field(dialog, InstallPanel.class, 0).setText(mainClass);
        WizardDriver.field(dialog, InstallPanel.class, 1).setText(folder.getPath());
    }

    private void include(String packageName) {
        WizardDriver.field(dialog, AspectPanel.class, 0).setText(packageName);
    }

    /**
     * Clicks Next expecting a message box and checks only its start, since some messages carry
     * more text after it. The named page must still be showing, which proves the wizard did not
     * move on.
     */
    private void assertRefused(String message, Class page) throws Exception {
        String shown = TraceDriver.clickForMessage(WizardDriver.button(dialog, "Next >"));
        assertTrue(shown, shown.startsWith(message));
        assertTrue(WizardDriver.showing(dialog, page));
    }

    /**
     * Decodes with the platform default charset.
     */
    private static String read(File folder, String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder, name).toPath()));
    }

    /**
     * The command is split on single spaces, so the class path, the folder and every argument must
     * be free of spaces.
     */
    private static String runWizard(String args) throws Exception {
        return TraceTest.run((TraceTest.JAVA + " -cp " + System.getProperty("java.class.path")
                + " com.dalvavio.wizard.swing.WizardDriver " + args).split(" "));
    }

    /**
     * Runs the wizard to the end once with main class demo.App, package demo and a temp folder,
     * then reuses that folder. The output must list the start step naming start_with_evvelix.bat
     * under that folder.
     */
    private static File install() throws Exception {
        if (installed == null) {
            File folder = new File(Files.createTempDirectory("evvelix").toFile(), "install");
            String steps = runWizard("finish demo.App " + folder + " demo");
            assertTrue(steps, steps.indexOf("1. Start your application with " + folder + "/start_with_evvelix.bat") != -1);
            installed = folder;
        }
        return installed;
    }

    @Test
    public void installsForAJ2SEApplication() throws Exception {
        File folder = install();
        assertTrue(new File(folder, "EvveLixAspect.jar").isFile());
        assertTrue(new File(folder, "aspectjweaver.jar").isFile());
        // With no choices beyond the defaults, the J2SE execution aspect is the one extended.
        assertTrue(read(folder, "aspect/META-INF/aop.xml").indexOf("extends=\"com.evvelix.aspect.J2SEExecutionAspect\"") != -1);
        String script = read(folder, "start_with_evvelix.bat");
        // The "\n" makes the check cover the whole set line, so a longer value fails.
        assertTrue(script, script.indexOf("set EVVELIX_HOME=" + folder + "\n") != -1);
        assertTrue(script, script.indexOf("set MAIN_CLASS=demo.App\n") != -1);
    }

    @Test
    public void tracesAnApplicationFromTheInstallFolder() throws Exception {
        File folder = install();
        // A path prefix; the traced run writes _main.ser, _worker.ser and _AllThreads.ser beside
        // it.
        String trace = new File(Files.createTempDirectory("evvelix").toFile(), "CallTrace").getPath();
        // The code location of evvtest.TraceDriver becomes the application class path of the
        // traced JVM.
        String application = TraceDriver.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        TraceTest.run(new String[] { TraceTest.JAVA, "-javaagent:" + folder + "/aspectjweaver.jar", "-cp",
                application + ":" + folder + "/aspect:" + folder + "/EvveLixAspect.jar", "evvtest.TraceDriver",
                trace, trace + "2" });
        ArrayList main = JoinPointMap.loadTraceFile(trace + "_main.ser");
        ArrayList worker = JoinPointMap.loadTraceFile(trace + "_worker.ser");
        // The all-threads file must hold exactly the main and worker entries together.
        assertEquals(main.size() + worker.size(), JoinPointMap.loadTraceFile(trace + "_AllThreads.ser").size());
        assertTrue(TraceTest.find(worker, "demo.App.1.run()", false) == worker.get(0));
        StackJoinPoint total = TraceTest.find(main, "demo.Order.total(int)", false);
        StackJoinPoint price = TraceTest.find(main, "demo.Order.price()", false);
        assertEquals("demo.App", total.getThisClass());
        assertEquals("demo.Order", price.getThisClass());
        assertEquals("demo.Order", price.getTargetClass());
        // total's entry comes before price's and price's matching entry comes before total's, so
        // price runs nested inside total.
        assertTrue(main.indexOf(total) < main.indexOf(price));
        assertTrue(main.indexOf(price.getMatchingJoinPoint()) < main.indexOf(total.getMatchingJoinPoint()));
        assertEquals("demo.App", total.getMatchingJoinPoint().getTargetClass());
        TraceTest.assertReturnsInTrace(main);
        assertTrue(TraceTest.find(main, "demo.App.main", true) == main.get(main.size() - 1));
    }

    @Test
    public void installsForAnEclipsePlugin() throws Exception {
        // Choosing Eclipse Plugin must select JRE 1.5 and disable JRE 1.4, and the first field's
        // label changes to the plug-in wording.
        click("Eclipse Plugin");
        assertTrue(WizardDriver.button(dialog, "JRE 1.5 and above").isSelected());
        assertFalse(WizardDriver.button(dialog, "JRE 1.4").isEnabled());
        TraceDriver.find(dialog, JLabel.class, "Plugin activator class :");
        fillInstallPage("org.demo.Activator");
        click("Next >");
        include("org.demo");
        click("Next >");
        assertTrue(WizardDriver.showing(dialog, LastPanel.class));
        // The activator class is turned into a staticinitialization pointcut, and
        // eclipseShortcut.bat is written instead of the start script.
        assertTrue(read(folder, "aspect/META-INF/aop.xml").indexOf("staticinitialization(org.demo.Activator)") != -1);
        assertTrue(read(folder, "eclipseShortcut.bat").indexOf("-javaagent:" + folder + "/aspectjweaver.jar") != -1);
        assertFalse(new File(folder, "start_with_evvelix.bat").exists());
    }

    @Test
    public void installsForJRE14() throws Exception {
        click("JRE 1.4");
        assertEquals("1.4", ((InstallPanel) WizardDriver.page(dialog, InstallPanel.class)).getRadioButtonSelected());
        fillInstallPage("demo.App");
        click("Next >");
        include("demo");
        click("Next >");
        String jars[] = { "AjPreProcessor.jar", "aspectwerkz-core-2.0.jar", "awaj-boot.jar", "EvveLixAspect.jar" };
        for (int i = 0; i < jars.length; i++) {
            assertTrue(jars[i], new File(folder, jars[i]).isFile());
        }
        // The installed aspectjweaver.jar must have the same length as the bundled 1.6.4 weaver
        // resource.
        File weaver14 = new File(InstallPanelDescriptor.class.getResource("/install/aspectjweaver164.jar").toURI());
        assertEquals(weaver14.length(), new File(folder, "aspectjweaver.jar").length());
        String script = read(folder, "start_with_evvelix.bat");
        assertTrue(script, script.indexOf("-Daspectwerkz.classloader.preprocessor=ajpreprocessor.AjPreProcessor") != -1);
        assertTrue(script, script.indexOf("set MAIN_CLASS=demo.App\n") != -1);
    }

    @Test
    public void writesTheAspectOptions() throws Exception {
        fillInstallPage("demo.App");
        click("Next >");
        include("demo");
        assertEquals("public", ((AspectPanel) WizardDriver.page(dialog, AspectPanel.class)).getRadioButtonSelected());
        WizardDriver.field(dialog, AspectPanel.class, 3).setText("demo.internal");
        click("Capture method call context data");
        click("Capture SQL");
        click("Derby");
        click("Capturing call trace on multiple Java VMs.");
        // Binds port 0 to get a free port number and closes it again, so the wizard can start its
        // node agent on that port.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        WizardDriver.field(dialog, AspectPanel.class, 6).setText(String.valueOf(socket.getLocalPort()));
        click("Next >");
        String aop = read(folder, "aspect/META-INF/aop.xml");
        assertTrue(aop, aop.indexOf("extends=\"com.evvelix.aspect.J2SEExecutionDataAspect\"") != -1);
        // The default "public" choice read at 164 becomes the public-only execution pointcut.
        assertTrue(aop, aop.indexOf("\"anyExecution\" expression=\"execution(public * *.*(..))") != -1);
        // Selecting Derby both excludes Derby's methods from the pointcut and weaves within
        // org.apache.derby.
        assertTrue(aop, aop.indexOf("\"excludedPointcut\" expression=\"execution(* org.apache.derby..*.*(..))") != -1);
        assertTrue(aop, aop.indexOf("<include within=\"org.apache.derby..*\"/>") != -1);
        assertTrue(aop, aop.indexOf("<exclude within=\"demo.internal..*\"/>") != -1);
        assertTrue(read(folder, "start_with_evvelix.bat").indexOf("set NODE_AGENT_PORT_ARG= -Dcom.evvelix.agent.port="
                + socket.getLocalPort() + "\n") != -1);
    }

    @Test
    public void keepsTheUserOnThePageWithBadInput() throws Exception {
        // Each refusal is fixed in turn, so the messages must appear in this order: main class,
        // activator class, folder, spaces in folder.
        assertRefused("Main class name cannot be empty.", InstallPanel.class);
        click("Eclipse Plugin");
        assertRefused("Plug-in activator class name cannot be empty.", InstallPanel.class);
        WizardDriver.field(dialog, InstallPanel.class, 0).setText("org.demo.Activator");
        assertRefused("Installation folder cannot be empty.", InstallPanel.class);
        WizardDriver.field(dialog, InstallPanel.class, 1).setText(folder + " 2");
        assertRefused("Installation folder cannot have spaces.", InstallPanel.class);
        fillInstallPage("org.demo.Activator");
        click("Next >");
        assertRefused("At least one package must be included.", AspectPanel.class);
        include("demo");
        // Fields 4 and 5 hold demo.model.test and demo.model, one inside the other, which the
        // wizard refuses; field 5 is then cleared.
        WizardDriver.field(dialog, AspectPanel.class, 4).setText("demo.model.test");
        WizardDriver.field(dialog, AspectPanel.class, 5).setText("demo.model");
        assertRefused("Including/excluding a package will include/exclude its sub-packages", AspectPanel.class);
        WizardDriver.field(dialog, AspectPanel.class, 5).setText("");
        click("Capture method call context data");
        click("Capture SQL");
        assertRefused("Please select the type of database.", AspectPanel.class);
        // Clicking Capture SQL a second time unticks it, which clears the database refusal.
        click("Capture SQL");
        click("Capturing call trace on multiple Java VMs.");
        assertRefused("Capturing call trace on multiple Java VMs is not supported for Eclipse plugins", AspectPanel.class);
        // The multiple-VMs tick stays set when going back, so after switching to a J2SE JRE 1.4
        // install the wizard refuses it for that reason.
        click("< Back");
        click("J2SE Application");
        click("JRE 1.4");
        fillInstallPage("demo.App");
        click("Next >");
        assertRefused("Capturing call trace on multiple Java VMs is not supported for JRE 1.4", AspectPanel.class);
        click("< Back");
        click("JRE 1.5 and above");
        click("Next >");
        // A port that is not a number gives the same failure text as a busy port.
        WizardDriver.field(dialog, AspectPanel.class, 6).setText("port");
        assertRefused("Failed to start EvveLix node agent at port port.", AspectPanel.class);
        // Kept open while Next is pressed so the wizard cannot bind this port.
        ServerSocket taken = new ServerSocket(0);
        WizardDriver.field(dialog, AspectPanel.class, 6).setText(String.valueOf(taken.getLocalPort()));
        assertRefused("Failed to start EvveLix node agent at port " + taken.getLocalPort() + ".", AspectPanel.class);
        taken.close();
        // The refusals so far must not have written the aspect folder. A plain file named "aspect"
        // then takes its place, so with multiple VMs unticked the install itself fails.
        assertFalse(new File(folder, "aspect").exists());
        new File(folder, "aspect").createNewFile();
        click("Capturing call trace on multiple Java VMs.");
        assertRefused("EvveLix could not be installed:", AspectPanel.class);
    }

    @Test
    public void goesBackAndEndsOnCancelAndClosing() throws Exception {
        fillInstallPage("demo.App");
        click("Next >");
        click("< Back");
        assertTrue(WizardDriver.showing(dialog, InstallPanel.class));
        // Back is disabled on the first page, and the typed main class survives the round trip.
        assertFalse(WizardDriver.button(dialog, "< Back").isEnabled());
        assertEquals("demo.App", WizardDriver.field(dialog, InstallPanel.class, 0).getText());
        // Cancel and close are run in child JVMs; their output is not checked.
        runWizard("cancel");
        runWizard("close");
    }
}
