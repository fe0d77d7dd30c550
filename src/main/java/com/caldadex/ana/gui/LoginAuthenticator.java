/*
 * Supplies credentials for java.net authentication requests by asking the user in a modal Swing
 * dialog. When the networking layer asks for a password, getPasswordAuthentication passes the
 * request's scheme, prompt, site and a subclass-supplied parent window and cancel label to
 * loginDialog. loginDialog returns the typed user name and password, or null if the user did not
 * pick "Log In". Subclasses must give the parent component, and may override the cancel hook, the
 * cancel button text and how the prompt is turned into a display name.
 */
package com.caldadex.ana.gui;

import java.awt.Component;
import java.awt.GridLayout;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LoginAuthenticator extends Authenticator
{
	/**
	 * Set as the component name of each dialog built here, so other code can find the window by
	 * name.
	 */
	public static final String DIALOG_NAME = "BasicProxy-LoginAuthenticator-Dialog";

	private static final Logger logger = LoggerFactory.getLogger(LoginAuthenticator.class);

	/**
	 * Blocks until the dialog is dismissed; a null site makes site.getHostName() throw, which
	 * reaches the caller as an exception.
	 */
	static PasswordAuthentication loginDialog(String type, String resource, InetAddress site, Component parent, String cancelMessage)
	throws Exception
	{
		Component resourceLabel = new JLabel("Login on");
		Component resourceLabelVal = new JLabel(resource);

		Component siteLabel = new JLabel("Site");
		Component siteLabelVal = new JLabel(site.getHostName());

		JTextField user = new JTextField(12);
		Component userLabel = new JLabel("User name:");
		JPasswordField password = new JPasswordField(12);
		Component passwordLabel = new JLabel("Password:");
		Component typeLabel = new JLabel("Scheme: ");
		Component typeLabelVal = new JLabel(type);

		JPanel panel = new JPanel();
		// Five rows of two columns; the add calls below fill it row by row, so each label lands
		// beside its value.
		panel.setLayout(new GridLayout(5, 2, 2, 2));
		panel.add(resourceLabel);
		panel.add(resourceLabelVal);
		panel.add(siteLabel);
		panel.add(siteLabelVal);
		panel.add(userLabel);
		panel.add(user);
		panel.add(passwordLabel);
		panel.add(password);
		panel.add(typeLabel);
		panel.add(typeLabelVal);

		// The options array replaces the YES/NO buttons with "Log In" and the cancel text, and
		// "Log In" is the initially selected button.
		JOptionPane pane =
		new JOptionPane
		(
				panel,
				JOptionPane.PLAIN_MESSAGE,
				JOptionPane.YES_NO_OPTION,
				UIManager.getIcon("OptionPane.questionIcon"),
				new String[]
				{
						"Log In", cancelMessage
				},
				"Log In"
		);

		JDialog dialog = pane.createDialog(parent, "Authentication Required");
		dialog.setName(DIALOG_NAME);
		logger.info("Showing Proxy Authentication Request dialog");
		// createDialog builds a modal dialog, so this call returns only after the user presses a
		// button or closes the window.
		dialog.setVisible(true);
		Object o = pane.getValue();
		logger.info("Dismissed Proxy Authentication Request dialog: " + o);
		// Closing the window or choosing the cancel button leaves a value other than "Log In", and
		// null is returned.
		if (!"Log In".equals(o))
			return null;
		else
			return new PasswordAuthentication(user.getText(), password.getPassword());
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		try
		{
			PasswordAuthentication ret = loginDialog
			(
					getRequestingScheme(),
					getNameFor(getRequestingPrompt()),
					getRequestingSite(),
					getParent(),
					getCancelMessage()
			);

			// A null result means the user declined, so the cancel hook runs before null goes back
			// to the networking code.
			if (ret == null)
				cancel();
			return ret;
		}
		catch (Exception ignore)
		{
			logger.warn("Could not show Proxy Authentication Request dialog", ignore);
		}

		// Reached only when the dialog could not be built or shown; the base Authenticator answer
		// is used instead.
		return super.getPasswordAuthentication();
	}

	protected abstract Component getParent();
	protected void cancel() {}
	/**
	 * Text of the second dialog button, which the result check treats as declining.
	 */
	protected String getCancelMessage() {return "Cancel";}
	/**
	 * Maps the requesting prompt to the text shown after "Login on"; by default the prompt is
	 * shown unchanged.
	 */
	protected String getNameFor(String realm) {return realm;}
}
