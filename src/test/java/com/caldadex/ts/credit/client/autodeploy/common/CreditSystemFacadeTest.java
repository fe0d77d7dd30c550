/*
 * Drives phase 1 login through CreditSystemFacade against one UpdateServer started for the whole
 * class. The helpers (startLogin, waitForFrame, type, text, named, find, edt, waitFor, settings,
 * home, pointAt) come from Phase1Fixture by static import. A typical test calls startLogin, which
 * returns a FutureTask<Downloader>, waits for the Phase1LoginFrame, fills in and clicks controls
 * on the Swing event thread, then waits on the future or on text in the window. The password
 * property and the saved auto-login password are cleared before each test and windows are disposed
 * after it. Tests that point the client at another port point it back in finally.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import static com.caldadex.ts.credit.client.autodeploy.common.Phase1Fixture.*;
import static org.junit.Assert.*;

import com.caldadex.ana.utils.collections.Pair;
import com.caldadex.ana.utils.crypto.CryptoManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapperState;
import com.caldadex.fmk.autodeploy.bootstrap.common.FileSource;
import com.caldadex.fmk.autodeploy.bootstrap.common.Utility;
import com.caldadex.fmk.autodeploy.bootstrap.common.system.SystemFacadeFactory;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.Downloader;
import com.caldadex.ts.credit.client.autodeploy.phase1.P1CreditLoginAndConnectionSettings;
import com.caldadex.ts.credit.client.autodeploy.phase1.gui.Phase1LoginFrame;
import com.caldadex.ts.credit.client.autodeploy.phase1.gui.Phase1LoginModel;

import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.UpdateServer;

/**
 * The phase 1 jobs through CreditSystemFacade, its login window and the stand-in server.
 */
public class CreditSystemFacadeTest {

	private static UpdateServer server;
	/**
	 * JUnit creates a new test instance for each test, so every test gets its own facade.
	 */
	private final CreditSystemFacade facade = new CreditSystemFacade();

	@BeforeClass
	public static void startServer() throws Exception {
		server = Phase1Fixture.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshStart() {
		System.clearProperty("password");
		settings().setUserAutoLoginPassword(null);
	}

	@After
	public void closeWindows() {
		disposeWindows();
	}

	private static void click(Phase1LoginFrame f, String button) {
		// The click runs on the Swing event thread through edt.
		edt(() -> named(f, AbstractButton.class, button).doClick());
	}

	private static boolean showsLabel(Phase1LoginFrame f, String text) {
		// isShowing leaves out labels that exist but are not visible.
		return find(f, JLabel.class, l -> text.equals(l.getText()) && l.isShowing()) != null;
	}

	@Test
	public void startShowsTheLoginWindowOfTheConfiguredFacade() {
		assertTrue(SystemFacadeFactory.get() instanceof CreditSystemFacade);
		// The logon strategy class detected from the settings must produce the HTTP
		// implementation.
		assertTrue(new LogonStrategyFactory(LogonStrategyFactory.detectClassName(settings())).createLogonStrategy(null) instanceof HttpLogonStrategyImpl);
		startLogin(facade);
		Phase1LoginFrame f = waitForFrame();
		assertEquals("CreditMatch local", f.getTitle());
		assertTrue(named(f, AbstractButton.class, "Login").isEnabled());
	}

	@Test
	public void missingUserNameOrPasswordIsReported() {
		startLogin(facade);
		Phase1LoginFrame f = waitForFrame();
		type(f, "", "");
		click(f, "Login");
		assertEquals("Username is missing", text(f, "errorText"));
		// A password of a single space counts as missing.
		type(f, "demo", " ");
		click(f, "Login");
		assertEquals("Password is missing", text(f, "errorText"));
	}

	@Test
	public void rightLoginSavesThePasswordAndGoesOnToTheSync() throws Exception {
		FutureTask<Downloader> login = startLogin(facade);
		Phase1LoginFrame f = waitForFrame();
		// The auto-login box is ticked before logging in, so the password is saved.
		edt(() -> named(f, JCheckBox.class, "Auto-login on this PC").setSelected(true));
		type(f, "demo", "demo");
		click(f, "Login");
		assertNotNull(login.get(30, TimeUnit.SECONDS));
		// A successful login sets FileSource's default suffix.
		assertEquals("u.1001", FileSource.getDefaultSuffix());
		waitFor("updating text", () -> showsLabel(f, "Logged in. Checking for updates..."));
		// The saved password is stored encrypted in connection.properties under home, and
		// decrypting it gives back the typed password.
		String saved = Utility.loadPropertiesFromFile(new File(home(), "connection.properties")).getProperty("connection.password");
		assertEquals("demo", CryptoManager.getInstance().decrypt(saved, (byte) 5));
	}

	@Test
	public void savedPasswordLogsInByItself() throws Exception {
		// With a saved login name and password the future completes without anyone using the
		// window.
		settings().setUserLoginName("demo");
		settings().setUserAutoLoginPassword("demo");
		assertNotNull(startLogin(facade).get(30, TimeUnit.SECONDS));
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() {
		startLogin(facade);
		Phase1LoginFrame f = waitForFrame();
		type(f, "demo", "wrong");
		click(f, "Login");
		waitFor("error", () -> UpdateServer.FAILED_LOGIN_MESSAGE.equals(text(f, "errorText")));
		// After a failed login the password field is cleared.
		assertEquals("", text(f, "password"));
	}

	@Test
	public void unreachableServerIsReported() throws Exception {
		int port;
		// Opening and then closing a ServerSocket yields a port on which nothing listens.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		pointAt(port);
		try {
			startLogin(facade);
			Phase1LoginFrame f = waitForFrame();
			type(f, "demo", "demo");
			click(f, "Login");
			waitFor("error", () -> text(f, "errorText").startsWith("The server cannot be reached."));
		} finally {
			// Points the client back at the shared server so later tests reach it.
			pointAt(server.getPort());
		}
	}

	@Test
	public void passwordResetGetsATemporaryPasswordThatLogsIn() throws Exception {
		// A separate server keeps the shared one's password unchanged for the other tests. finally
		// stops it and points the client back at the shared server.
		UpdateServer resetting = Phase1Fixture.startServer(); // the reset changes the password in its users file
		PrintStream out = System.out;
		try {
			FutureTask<Downloader> login = startLogin(facade);
			Phase1LoginFrame f = waitForFrame();
			type(f, "demo", "");
			ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();
			// The server prints the temporary password to standard output, so output is captured
			// here with autoflush on.
			System.setOut(new PrintStream(serverOutput, true));
			// the Reset click ends in a modal message, so it is queued
			SwingUtilities.invokeLater(() -> named(f, AbstractButton.class, "Reset").doClick());
			// Waits for the message dialog and disposes of it on the event thread, which lets the
			// queued Reset click finish.
			edt(waitForDialog("CreditMatch Login")::dispose);
			System.setOut(out);
			// Looks for twenty lowercase hex characters standing as a separate word in the
			// captured output.
			Matcher token = Pattern.compile("\\b[0-9a-f]{20}\\b").matcher(serverOutput.toString());
			assertTrue(serverOutput.toString(), token.find());
			type(f, "demo", token.group());
			click(f, "Login");
			assertNotNull(login.get(30, TimeUnit.SECONDS));
		} finally {
			System.setOut(out);
			resetting.stop();
			pointAt(server.getPort());
		}
	}

	@Test
	public void restartTokenLogsInWithoutTyping() throws Exception {
		RestartTokenManager tokens = settings().getRestartTokenManager();
		// Stores a relaunch login as a new start of the application would find it.
		assertTrue(tokens.storeAutorelaunchWithPassword("demo", "demo"));
		// a new start: new settings over the same home, sharing the one token manager of the process
		P1CreditLoginAndConnectionSettings relaunched = new P1CreditLoginAndConnectionSettings(home(), ClientResourceManager.getInstance().getConfig()) {
			@Override
			protected RestartTokenManager getRestartTokenManager() {
				return tokens;
			}
		};
		Phase1LoginModel model = new Phase1LoginModel(new HttpLogonStrategyImpl(null), relaunched, "1.0");
		new Phase1LoginFrame(model, relaunched);
		// createAndWaitForUserResponse blocks until the user is known, so it runs in the
		// background while the test waits with a time limit.
		Pair<String, String> user = inBackground(() -> model.createAndWaitForUserResponse(true)).get(30, TimeUnit.SECONDS);
		assertEquals("1001", user.getFirst());
		assertEquals("demo", user.getSecond());
		assertTrue(relaunched.isFromRelaunch());
		// No restart.token.* files remain in home after the token has been used.
		assertEquals(0, new File(home()).list((d, n) -> n.startsWith("restart.token.")).length);
	}

	@Test
	public void progressAndFatalErrorAreShownInTheWindow() throws Exception {
		FutureTask<Downloader> login = startLogin(facade);
		Phase1LoginFrame f = waitForFrame();
		type(f, "demo", "demo");
		click(f, "Login");
		login.get(30, TimeUnit.SECONDS);
		facade.showProgress();
		facade.setProgressText("Downloading files");
		facade.getProgressMonitor().setProgress(42);
		// The test waits until the text label and a progress bar at 42 are both shown.
		waitFor("progress", () -> showsLabel(f, "Downloading files") && find(f, JProgressBar.class, b -> b.getValue() == 42) != null);
		// A fatal failure with no cause shows a message that begins with the fixed text for
		// failedToSyncCache.
		facade.showFatalFailureNotification(BootstrapperState.failedToSyncCache, null);
		waitFor("fatal error", () -> text(f, "errorText").startsWith("The application cannot start: The downloaded update could not be applied.\n"));
	}

	@Test
	public void answeringNoToExitKeepsTheWindowWorking() {
		startLogin(facade);
		Phase1LoginFrame f = waitForFrame();
		// The closing event is queued because it opens a modal confirmation, which would block a
		// call made on the event thread.
		SwingUtilities.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
		edt(() -> find(waitForDialog("Confirmation"), JButton.class, b -> "No".equals(b.getText())).doClick());
		edt(() -> { }); // lets the closing event finish
		edt(() -> { });
		// After No, the window still takes progress text, so it was neither closed nor frozen.
		facade.setProgressText("Still here");
		waitFor("progress text after No", () -> find(f, JLabel.class, l -> "Still here".equals(l.getText())) != null);
	}
}
