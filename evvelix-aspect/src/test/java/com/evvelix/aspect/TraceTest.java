/*
 * Runs TraceDriver once for the whole class, in a child JVM with the AspectJ load-time weaver, and
 * then checks the trace files it left. The checks cover captured argument values and SQL text, the
 * second trace holding only what ran after Start Tracing, JoinPointMap's readers and splitter, and
 * the window's messages. The last two tests drive JoinPointMap and the window inside the test JVM
 * itself.
 */
package com.evvelix.aspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evvelix.swing.SwingStartStop;

import evvtest.TraceDriver;

/**
 * Traces demo.App under the weaver with the data aspect and Capture SQL (Derby), as in the
 * aop.xml in data-aspect, and reads the traces back. Runs in target/test-run.
 */
public class TraceTest {
    /**
     * This is the java launcher of the running JRE, so the child runs on the same Java.
     */
    public static final String JAVA = System.getProperty("java.home") + "/bin/java";

    private static String output;

    @BeforeClass
    public static void traceApplication() throws Exception {
        // Makes sure the folder of the first trace name, c:/CallTrace1212, exists before the child
        // writes there.
        new File("c:").mkdirs();
        String weaver = org.aspectj.weaver.loadtime.Agent.class.getProtectionDomain().getCodeSource()
                .getLocation().getPath();
        String aspectFolder = new File(TraceTest.class.getResource("/data-aspect").toURI()).getPath();
        // The child gets the test class path plus the data-aspect folder, so it finds the aspects
        // and their aop.xml. Its arguments are the two trace names and an in-memory Derby URL that
        // creates its database.
        output = run(new String[] { JAVA, "-javaagent:" + weaver, "-cp",
                System.getProperty("java.class.path") + File.pathSeparator + aspectFolder,
                "evvtest.TraceDriver", "c:/CallTrace1212", "second", "jdbc:derby:memory:evv;create=true" });
    }

    /** Runs a command to its end; returns what it printed. */
    public static String run(String command[]) throws Exception {
        // Standard error is merged in, and the output is read to its end before waitFor, so a full
        // pipe cannot stall the child.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            printed.write(b);
        }
        assertEquals(printed.toString(), 0, process.waitFor());
        return printed.toString();
    }

    /** The first call or return whose long name holds the given text. */
    public static StackJoinPoint find(List trace, String name, boolean isReturn) {
        for (int i = 0; i < trace.size(); i++) {
            StackJoinPoint jp = (StackJoinPoint) trace.get(i);
            // This matches a substring of the long name, so "demo.Order.total(int)" finds "public
            // int demo.Order.total(int)"; it returns null when nothing matches.
            if (jp.isReturnCall() == isReturn && jp.getCallSignature().getLongName().indexOf(name) != -1) {
                return jp;
            }
        }
        return null;
    }

    /** Asserts that each call of the trace that has returned has its return in the trace. */
    public static void assertReturnsInTrace(List trace) {
        for (int i = 0; i < trace.size(); i++) {
            StackJoinPoint jp = (StackJoinPoint) trace.get(i);
            // Returns pass at once. A call passes if it never returned or if its return sits later
            // in the list; otherwise indexOf gives -1 or an earlier index and the check fails.
            assertTrue(jp.isReturnCall() || jp.getMatchingJoinPoint() == null
                    || trace.indexOf(jp.getMatchingJoinPoint()) > i);
        }
    }

    @Test
    public void capturesArgumentValuesAndSql() {
        ArrayList first = JoinPointMap.loadTraceFile("c:/CallTrace1212_main.ser");
        assertEquals("[2]", Arrays.toString(find(first, "demo.Order.total(int)", false).getCallSignature()
                .getArgumentValues()));
        ArrayList second = JoinPointMap.loadTraceFile("second_main.ser");
        assertEquals("CREATE TABLE ORDERS (N INT)", find(second, "EmbedStatement.execute(java.lang.String)", false)
                .getCallSignature().getArgumentValues()[0]);
        // A return is looked up here: it reuses its call's signature, so it carries the SQL text
        // too.
        assertEquals("INSERT INTO ORDERS VALUES (?)", find(second, "prepareStatement(java.lang.String)", true)
                .getCallSignature().getArgumentValues()[0]);
        for (int i = 0; i < second.size(); i++) {
            String name = ((StackJoinPoint) second.get(i)).getCallSignature().getLongName();
            // Every join point of the second trace must be demo code or an SQL execute or prepare.
            assertTrue(name, name.indexOf("demo.") != -1 || name.indexOf(".execute") != -1
                    || name.indexOf(".prepare") != -1);
        }
    }

    @Test
    public void capturesOnlyWhatRunsAfterStartTracing() {
        // The child printed the Stop Tracing message. The worker thread ended before Start
        // Tracing, so no file exists for it.
        assertTrue(output, output.indexOf("second_main.ser (") != -1);
        assertFalse(output, output.indexOf("second_worker.ser") != -1);
        ArrayList second = JoinPointMap.loadTraceFile("second_main.ser");
        assertNull(find(second, "demo.App.main", false));
        // begun before Start Tracing: its return is not recorded either
        assertNull(find(second, "demo.App.action", true));
        assertEquals("[3]", Arrays.toString(find(second, "demo.Order.total(int)", false).getCallSignature()
                .getArgumentValues()));
        for (int i = 0; i < second.size(); i++) {
            StackJoinPoint jp = (StackJoinPoint) second.get(i);
            // Each call here has a matching return and each return has none, so every call in the
            // second trace returned before Stop Tracing.
            assertTrue(jp.isReturnCall() != (jp.getMatchingJoinPoint() != null));
        }
        assertReturnsInTrace(second);
    }

    @Test
    public void readsTracesBack() throws Exception {
        String trace = "c:/CallTrace1212_main.ser";
        List classes = Arrays.asList(JoinPointMap.getClassesInScenario(trace));
        assertTrue(classes.toString(), classes.containsAll(Arrays.asList("demo.App", "demo.Order")));
        assertTrue(((List) JoinPointMap.getClassesAndMethodsInScenario(trace).get("demo.Order"))
                .contains("int demo.Order.price()"));

        String second = new File("second_main.ser").getAbsolutePath();
        int size = JoinPointMap.loadTraceFile(second).size();
        // The chunks are read back as 1_second_main.ser, 2_second_main.ser and so on. (size + 3) /
        // 4 rounds up, so 10 join points give 3 chunks.
        JoinPointMap.splitJPFile(second, 4);
        for (int chunk = 1; chunk <= (size + 3) / 4; chunk++) {
            ArrayList jpList = JoinPointMap.loadTraceFile(chunk + "_second_main.ser");
            assertFalse(jpList.isEmpty());
            assertReturnsInTrace(jpList);
        }

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is caught here and restored in finally, so later tests print as usual.
        System.setOut(new PrintStream(printed));
        try {
            JoinPointMap.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().indexOf("demo.Order\n\t\tpublic demo.Order(java.lang.String)") != -1);
    }

    @Test
    public void tellsWhyNoTraceWasWritten() throws Exception {
        // After clearing, the first Stop Tracing with a name finds nothing captured.
        JoinPointMap.clear();
        SwingStartStop.main(new String[0]);
        JButton button = (JButton) TraceDriver.find(TraceDriver.waitForWindow("EvveLix Start and Stop Tracing"),
                JButton.class, "Stop Tracing");
        assertTrue(TraceDriver.clickForMessage(button).startsWith("Enter the trace file name"));
        assertEquals("Stop Tracing", button.getText());
        JTextField fileName = (JTextField) TraceDriver.find(button.getParent(), JTextField.class, null);
        fileName.setText("nothing");
        assertTrue(TraceDriver.clickForMessage(button).startsWith("No join points were captured"));
        assertEquals("Start Tracing", button.getText());
        TraceDriver.click(button);
        // Giving the map a thread list makes the next Stop Tracing go on to writing, which fails
        // on the missing folder.
        JoinPointMap.get(1, "main");
        fileName.setText("missing/trace");
        assertTrue(TraceDriver.clickForMessage(button).startsWith("The trace files could not be written"));
        assertEquals("Stop Tracing", button.getText());
        assertTrue(JoinPointMap.getAddJoinPoint());
    }

    @Test
    public void refusesATraceFileHoldingAnotherClass() throws Exception {
        ArrayList jpList = new ArrayList();
        // A File is serializable but is not a join point, so reading this file back gives an empty
        // list.
        jpList.add(new File("c:"));
        JoinPointMap.writeToFile("other.ser", jpList);
        assertTrue(JoinPointMap.loadTraceFile("other.ser").isEmpty());
    }
}
