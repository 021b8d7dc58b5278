package com.belrezo.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A wizard dialog that shows its registered pages one at a time, with Back, Next and Cancel
 * buttons. Each page is registered under an identifier with a <code>WizardPanelDescriptor</code>,
 * which names the pages that Back and Next lead to.
 * 
 */
public class Wizard extends WindowAdapter implements ActionListener {

	/**
	 * Passed to close, which does not use it.
	 */
	private static final int FINISH_RETURN_CODE = 0;

	private static final int CANCEL_RETURN_CODE = 1;

	private static final int CLOSED_RETURN_CODE = 2;

	private JDialog dialog = new JDialog();

	private CardLayout cardLayout = new CardLayout();

	private JPanel cardPanel = new JPanel(cardLayout);

	private JButton backButton = new JButton("< Back");

	private JButton nextButton = new JButton("Next >");

	private JButton cancelButton = new JButton("Cancel");

	private HashMap panelDescriptors = new HashMap();

	private WizardPanelDescriptor currentPanel;

	public Wizard() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(backButton);
		buttonPanel.add(nextButton);
		buttonPanel.add(cancelButton);
		backButton.addActionListener(this);
		nextButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(new JSeparator(), BorderLayout.NORTH);
		southPanel.add(buttonPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(cardPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(southPanel, BorderLayout.SOUTH);
		// Closing the window then goes only through windowClosing and close.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(this);
	}

	public JDialog getDialog() {
		return dialog;
	}

	public void registerWizardPanel(Object identifier, WizardPanelDescriptor panel) {
		// The card name is the identifier's string form, so identifiers with equal strings would
		// share a card while staying apart in the map.
		cardPanel.add(panel.getPanelComponent(), String.valueOf(identifier));
		panel.setWizard(this);
		panelDescriptors.put(identifier, panel);
	}

	/**
	 * Shows the page registered under the identifier.
	 * 
	 * @throws WizardPanelNotFoundException if no page is registered under it.
	 */
	public void setCurrentPanel(Object identifier) {
		WizardPanelDescriptor panel = (WizardPanelDescriptor) panelDescriptors.get(identifier);
		// Also thrown for null unless a page was registered under null.
		if (panel == null) {
			throw new WizardPanelNotFoundException();
		}
		if (currentPanel != null) {
			// The old page hears that it is hiding before the new one is told anything.
			currentPanel.aboutToHidePanel();
		}
		currentPanel = panel;
		// Called before the Back and Next identifiers are read, so the page may set them here.
		panel.aboutToDisplayPanel();
		cardLayout.show(cardPanel, String.valueOf(identifier));
		backButton.setEnabled(panel.getBackPanelDescriptor() != null);
		Object next = panel.getNextPanelDescriptor();
		nextButton.setEnabled(next != null);
		// A page should not be registered under "FINISH", since Next would finish instead of
		// showing it.
		nextButton.setText(WizardPanelDescriptor.FINISH.equals(next) ? "Finish" : "Next >");
		// only now may the page validate itself when asked for the next page
		panel.displayingPanel();
	}

	public void setCancelButtonEnabled(boolean enabled) {
		cancelButton.setEnabled(enabled);
	}

	/**
	 * Closes the wizard's dialog.
	 * 
	 * @param returnCode how the wizard ended: finished, cancelled or closed.
	 */
	public void close(int returnCode) {
		dialog.dispose();
	}

	public void actionPerformed(ActionEvent event) {
		// Any source other than Cancel or Back is taken as Next.
		if (event.getSource() == cancelButton) {
			close(CANCEL_RETURN_CODE);
		} else if (event.getSource() == backButton) {
			setCurrentPanel(currentPanel.getBackPanelDescriptor());
		} else {
			// Read again on each click, so a page may change its next page while shown.
			Object next = currentPanel.getNextPanelDescriptor();
			if (WizardPanelDescriptor.FINISH.equals(next)) {
				close(FINISH_RETURN_CODE);
			} else {
				setCurrentPanel(next);
			}
		}
	}

	public void windowClosing(WindowEvent event) {
		close(CLOSED_RETURN_CODE);
	}
}
