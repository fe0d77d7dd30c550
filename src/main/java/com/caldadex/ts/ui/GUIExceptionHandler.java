/*
 * Sends each throwable passed to handle either to a registered IExceptionHandler or, when none is
 * set or it throws an Exception, to a fallback that prints the stack trace to standard error. init
 * registers this class under the sun.awt.exception.handler system property and can install a
 * handler in the same call. The dialog handler from createDialogHandler logs every throwable but
 * goes further only for Errors. The first Error claims the shared dialogShown flag and gets a
 * modal message chosen by error type, and then the process exits with status 1 unless isTest is
 * set.
 */
package com.caldadex.ts.ui;

import com.caldadex.core.msg.MsgCode;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Gentle reminder, this is only wired up if the JVM acually calls it ...
 *
 */
public class GUIExceptionHandler {
	private static IExceptionHandler exceptionHandler;

	/**
	 * When true, kill returns without calling System.exit, so the dialog path can run in tests
	 * without ending the JVM.
	 */
	static boolean isTest = false;

	final static SynchronizedBoolean dialogShown = new SynchronizedBoolean(false);

	/**
	 * This method is extra fail-safe, but should definitely NOT throw any
	 * exceptions
	 *
	 * @param t
	 */
	public void handle(Throwable t) {
		// This can only be called on the EDT
		if (exceptionHandler == null) {
			defaultHandle(t);
		} else {
			try {
				exceptionHandler.handleException(t);
			} catch (Exception e) {
				// Only Exceptions from the registered handler are caught here; an Error it throws
				// leaves this method.
				defaultHandle(t);
			}
		}
	}

	public static void init() {
		System.setProperty("sun.awt.exception.handler", GUIExceptionHandler.class.getName());
	}

	public static void init(IExceptionHandler handler) {
		init();
		setExceptionHandler(handler);
	}

	public static void setExceptionHandler(IExceptionHandler handler) {
		exceptionHandler = handler;
	}

	public static IExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	private static void defaultHandle(Throwable t) {
		try {
			System.err.println("Unhandled exception on thread " + Thread.currentThread());
			t.printStackTrace();
		} catch (Throwable e) {
		}
	}

	public static IExceptionHandler createDialogHandler(String title, Component parentComponent) {
		return new OptionPaneExceptionHandler(parentComponent, title);
	}

	static class OptionPaneExceptionHandler implements IExceptionHandler {
		private final Component parentComponent;
		private final String title;

		String genericErrorMsg;
		String noClassDefFoundErrorMsg;
		String outOfMemoryErrorMsg;

		Properties exceptionMessages = new Properties();

		public OptionPaneExceptionHandler(Component parentComponent, String title) {
			this.parentComponent = parentComponent;
			this.title = title;
			readMessages();
		}

		void readMessages() {
			genericErrorMsg = MsgCode.resolveMsg(MsgCode.GUIEXCEPTIONHANDLER_ERROR);
			noClassDefFoundErrorMsg = MsgCode.resolveMsg(MsgCode.GUIEXCEPTIONHANDLER_DRIVE_NOT_ACCESSIBLE);
			outOfMemoryErrorMsg = MsgCode.resolveMsg(MsgCode.GUIEXCEPTIONHANDLER_OUT_OF_MEMORY);
		}


		public void handleException(Throwable t) {
			GUIExceptionHandler.defaultHandle(t);
			if (t instanceof Error) { // Only handle errors
				// commit(false, true) sets the flag only if it is still false, so while one dialog
				// is pending any further Errors are logged but get no dialog.
				if (dialogShown.commit(false, true)) {
					guiHandleAndKill(t);
				}
			}
		}

		private void guiHandleAndKill(Throwable t) {
			try {
				String message = genericErrorMsg;

				if (t instanceof NoClassDefFoundError) {
					message = noClassDefFoundErrorMsg;
				} else if (t instanceof OutOfMemoryError) {
					message = outOfMemoryErrorMsg;
				}
		
				guiHandle(message, t);
				dialogShown.set(false);
			} catch (Throwable e) {
				// DON'T LET ANY EXCEPTIONS GET THROWN FROM HERE
				System.err.println("Exception in exception handler! " + e);
			} finally {
				// Runs even when building or showing the dialog fails, so the process still exits
				// after the first Error.
				kill();
			}
		}

		void kill() {
			if (!isTest) {
				System.exit(1);
			}
		}

		void guiHandle(String message, Throwable t) {
			try {
				showDialog(message, t, parentComponent);
			} catch (Throwable e) {
				// Try another component

				showDialog(message, t, null);
			}
		}

		private void showDialog(String message, Throwable t, Component parent) {
			// The resolved text is used as a MessageFormat pattern, and t.toString() fills
			// argument {0} when the pattern has one.
			message = MessageFormat.format(message, t.toString());
			JOptionPane pane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE);
			JDialog dialog = pane.createDialog(parent, this.title);
			dialog.setAlwaysOnTop(true);
			dialog.setModal(true);
			dialog.setVisible(true);
			dialog.dispose();			
		}
	}
}
