/*
 * Shows a small window beside the traced application whose one button switches join point capture
 * off and on. Stop Tracing turns capture off, writes what JoinPointMap holds under the typed name
 * and reports each file with its join point count. Start Tracing empties JoinPointMap and turns
 * capture on again. The button's text is the only record of which action comes next. Both actions
 * hold the JoinPointMap class lock that ExecutionAspect takes when it adds join points.
 */
package com.evvelix.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import com.evvelix.aspect.JoinPointMap;

/**
 * The 'EvveLix Start and Stop Tracing' window that opens along with the traced application.
 * 'Stop Tracing' writes the join points captured so far to trace files named after the given
 * file name; 'Start Tracing' forgets them and captures again.
 * 
 */
public class SwingStartStop extends JFrame implements ActionListener {
    private static final long serialVersionUID = 1L;

    private static final String START_TRACING = "Start Tracing";

    private static final String STOP_TRACING = "Stop Tracing";

    private JTextField fileNameField = new JTextField(40);

    private JButton startStopButton = new JButton(STOP_TRACING);

    public SwingStartStop() {
        super("EvveLix Start and Stop Tracing");
        // Closing the window only disposes it, and capture keeps whatever state the last click
        // left.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.add(new JLabel("Trace file name with full path and without extension:"), BorderLayout.NORTH);
        panel.add(fileNameField, BorderLayout.CENTER);
        panel.add(startStopButton, BorderLayout.EAST);
        startStopButton.addActionListener(this);
        getContentPane().add(panel);
        pack();
    }

    /**
     * Opens the window. Join points are being captured when it opens.
     */
    public static void main(String args[]) {
        // The window is built on the event dispatch thread, since main is called from the
        // application's own thread when tracing starts.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new SwingStartStop().setVisible(true);
            }
        });
    }

    public void actionPerformed(ActionEvent event) {
        // The label holds the state: Stop Tracing shows while join points are being captured.
        if (STOP_TRACING.equals(startStopButton.getText())) {
            stopTracing();
        } else {
            startTracing();
        }
    }

    private void stopTracing() {
        String fileName = fileNameField.getText().trim();
        // A blank or all-space name is refused before capture is touched, so tracing goes on.
        if (fileName.length() == 0) {
            JOptionPane.showMessageDialog(this, "Enter the trace file name with full path and without extension.");
            fileNameField.requestFocus();
            return;
        }
        String filesAndSizes[][];
        try {
            // The aspect checks the flag again under this same lock, so no join point can be added
            // between switching capture off and writing.
            synchronized (JoinPointMap.class) {
                JoinPointMap.setAddJoinPoint(false);
                filesAndSizes = JoinPointMap.writeToFile(fileName);
            }
        } catch (IOException e) {
            // still tracing: the calls captured so far are written by the next Stop Tracing
            JoinPointMap.setAddJoinPoint(true);
            JOptionPane.showMessageDialog(this, "The trace files could not be written: " + e.getMessage());
            fileNameField.requestFocus();
            return;
        }
        startStopButton.setText(START_TRACING);
        // A null result is reported as nothing captured, while capture stays off and the button
        // already offers Start Tracing.
        if (filesAndSizes == null) {
            JOptionPane.showMessageDialog(this, "No join points were captured. Check if the application was properly instrumented.");
            return;
        }
        StringBuffer message = new StringBuffer("Trace files written:");
        for (int i = 0; i < filesAndSizes.length; i++) {
            message.append("\n").append(filesAndSizes[i][0]).append(" (").append(filesAndSizes[i][1])
                    .append(" join points)");
        }
        JOptionPane.showMessageDialog(this, message.toString());
    }

    private void startTracing() {
        synchronized (JoinPointMap.class) {
            // The lists are cleared before capture is switched on, under the same lock, so a new
            // join point never lands in the lists just forgotten.
            JoinPointMap.clear();
            JoinPointMap.setAddJoinPoint(true);
        }
        startStopButton.setText(STOP_TRACING);
    }
}
