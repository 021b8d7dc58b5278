package demo;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * The small application that the tests trace.
 */
public class App {

    public static void main(String args[]) throws Exception {
        // The thread is named "worker" so its trace file ends in "_worker.ser".
        Thread worker = new Thread(new Runnable() {
            public void run() {
                new Order("worker").total(1);
            }
        }, "worker");
        worker.start();
        // Joining first makes all of the worker's calls finish before main's total(2).
        worker.join();
        new Order("main").total(2);
    }

    /**
     * A further action, begun before whenStarted runs; with a database URL it runs SQL too.
     */
    public static void action(String databaseUrl, Runnable whenStarted) throws Exception {
        // Runs before anything else, so this call of action itself began before tracing started.
        whenStarted.run();
        if (databaseUrl != null) {
            Connection connection = DriverManager.getConnection(databaseUrl);
            connection.createStatement().execute("CREATE TABLE ORDERS (N INT)");
            // Only preparing is traced; the statement is closed without being run.
            connection.prepareStatement("INSERT INTO ORDERS VALUES (?)").close();
            connection.close();
        }
        // "again" has 5 characters, so this returns 15.
        new Order("again").total(3);
    }
}
