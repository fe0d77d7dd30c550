/*
 * Gathers the JVM-wide set-up and Swing helpers of the phase 1 tests. The static block fills the
 * env and log properties before any test runs; settings() and home() read from
 * BasicResourceManager.INSTANCE, and startServer() aims the client's host override at a running
 * update server. A login runs on a daemon thread from inBackground while the test thread polls the
 * windows with waitFor. Every Swing read or write goes through edt, so it happens on the event
 * dispatch thread.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import static org.junit.Assert.fail;

import com.caldadex.fmk.autodeploy.bootstrap.common.BasicResourceManager;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.Downloader;
import com.caldadex.ts.credit.client.autodeploy.phase1.P1CreditLoginAndConnectionSettings;
import com.caldadex.ts.credit.client.autodeploy.phase1.gui.Phase1LoginFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import stubs.server.UpdateServer;

/**
 * Shared set-up of the phase 1 tests: env "local" with the client home in a temporary folder (unless
 * the client already started in this JVM), the stand-in server, and Swing look-ups.
 */
public final class Phase1Fixture {

	static {
		// Each property is set only when absent, so a value from the command line, or one set
		// earlier in the JVM, wins.
		if (System.getProperty("env") == null) {
			System.setProperty("env", "local");
		}
		if (System.getProperty("log") == null) {
			System.setProperty("log", tempDir("cmhome").getPath());
		}
	}

	private Phase1Fixture() {
	}

	/**
	 * The checked IOException is wrapped so that field initializers and the static block can call
	 * this; deleteOnExit removes the folder only if it is empty by then.
	 */
	public static File tempDir(String prefix) {
		try {
			File dir = Files.createTempDirectory(prefix).toFile();
			dir.deleteOnExit();
			return dir;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static P1CreditLoginAndConnectionSettings settings() {
		return (P1CreditLoginAndConnectionSettings) BasicResourceManager.INSTANCE.getLoginAndConnectionSettings();
	}

	public static String home() {
		return BasicResourceManager.INSTANCE.getHomefolder();
	}

	/** Starts the stand-in server on a free port with its own copy of the users file and points the client at it. */
	public static UpdateServer startServer() throws IOException {
		// Port 0 asks for any free port, so the override uses getPort(), the port actually bound;
		// the payload folder sits beside the copied users file.
		File dir = tempDir("cmserver");
		File users = new File(dir, "users.properties");
		Files.copy(Paths.get("stubs/server/users.properties"), users.toPath());
		UpdateServer server = UpdateServer.start(0, new File(dir, "payload"), users);
		pointAt(server.getPort());
		return server;
	}

	/** The host override of Connection Settings. */
	public static void pointAt(int port) {
		settings().setHostOverride(true, "127.0.0.1:" + port);
	}

	/** Runs the call on a daemon thread, as the bootstrapper's main thread would. */
	public static <T> FutureTask<T> inBackground(Callable<T> call) {
		FutureTask<T> task = new FutureTask<>(call);
		Thread thread = new Thread(task, "test-bootstrapper");
		// As a daemon, the thread cannot keep the JVM alive if a login stays blocked; the result
		// or the failure comes from the task's get().
		thread.setDaemon(true);
		thread.start();
		return task;
	}

	public static FutureTask<Downloader> startLogin(CreditSystemFacade facade) {
		return inBackground(() -> facade.initBootStrapperAndLogin(new String[0]));
	}

	public static Phase1LoginFrame waitForFrame() {
		Phase1LoginFrame[] found = new Phase1LoginFrame[1];
		waitFor("login window", () -> {
			// The lambda cannot assign a local, hence the one-element array; when several login
			// frames are showing, the last one in getFrames order is kept.
			for (Frame f : Frame.getFrames()) {
				if (f instanceof Phase1LoginFrame && f.isShowing()) {
					found[0] = (Phase1LoginFrame) f;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	public static JDialog waitForDialog(String title) {
		JDialog[] found = new JDialog[1];
		waitFor("dialog " + title, () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					found[0] = (JDialog) w;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	public static void disposeWindows() {
		edt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		// This empty call returns only after the events queued during disposal have run.
		edt(() -> { });
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		// Depth-first: a component is tested before its children and the first match wins; the
		// result is null when nothing under root matches.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test((T) c)) {
				return (T) c;
			}
			if (c instanceof Container) {
				T inner = find((Container) c, type, test);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	public static <T extends Component> T named(Container root, Class<T> type, String name) {
		T c = find(root, type, x -> name.equals(x.getName()));
		if (c == null) {
			fail("no " + name);
		}
		return c;
	}

	public static String text(Container root, String name) {
		String[] text = new String[1];
		edt(() -> text[0] = named(root, JTextComponent.class, name).getText());
		return text[0];
	}

	public static void type(Container root, String user, String password) {
		edt(() -> {
			named(root, JTextComponent.class, "username").setText(user);
			named(root, JTextComponent.class, "password").setText(password);
		});
	}

	public static void edt(Runnable r) {
		try {
			// invokeAndWait throws if it is called on the event dispatch thread, so such calls run
			// directly; off that thread, anything r throws, assertion failures included, arrives
			// wrapped in a RuntimeException.
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeAndWait(r);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 50 ms for up to 30 s; the condition is checked before the deadline, so it
		// gets one last check once time is up.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			boolean[] ok = new boolean[1];
			edt(() -> ok[0] = condition.getAsBoolean());
			if (ok[0]) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
