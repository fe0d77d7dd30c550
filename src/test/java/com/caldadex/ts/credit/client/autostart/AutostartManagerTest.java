/*
 * Checks that AutostartManager writes and removes its Run value through registry commands rerouted
 * to the REG script in stubs/bin, which keeps the values in a file per test instance. The os.name
 * property is switched to pick the Windows path, and restore() puts it back after each test,
 * together with the relaunch executable property.
 */
package com.caldadex.ts.credit.client.autostart;

import static org.junit.Assert.*;

import com.caldadex.ts.credit.client.autodeploy.common.Phase1Fixture;
import com.caldadex.ts.credit.client.autodeploy.phase3.CreditInstallationServices;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Autostart through the Run registry key, with the REG stand-in of stubs/bin keeping the values in a
 * file of the test.
 */
public class AutostartManagerTest {

	private static final String LAUNCH = "/opt/cm/start-client.sh \"-Dtheme=Credit Match\"";
	private final String osName = System.getProperty("os.name");
	private final File store = new File(Phase1Fixture.tempDir("cmreg"), "registry");

	/**
	 * Each command keeps its arguments but has its program swapped: a 5-entry command becomes 7
	 * entries, which are env, REG_STORE=<store>, the script's absolute path, and then the 4
	 * original arguments.
	 */
	private final BasicWinRegistryManipulator.Factory reg = key -> new CommandBasedBasicWinRegistryManipulatorImpl(key) {
		private String[] stub(String[] command) {
			String[] c = new String[command.length + 2];
			c[0] = "env";
			c[1] = "REG_STORE=" + store;
			c[2] = new File("stubs/bin/REG").getAbsolutePath();
			System.arraycopy(command, 1, c, 3, command.length - 1);
			return c;
		}

		@Override
		protected String[] getGetValueCommand(String value) {
			return stub(super.getGetValueCommand(value));
		}

		@Override
		protected String[] getUpdateValueCommand(String value, String data) {
			return stub(super.getUpdateValueCommand(value, data));
		}

		@Override
		protected String[] getDeleteValueCommand(String value) {
			return stub(super.getDeleteValueCommand(value));
		}
	};

	@After
	public void restore() {
		System.setProperty("os.name", osName);
		System.clearProperty("bootsrapper.relaunch.executable");
	}

	@Test
	public void enableWritesTheLaunchCommandAndDisableRemovesIt() throws Exception {
		// Loading the class here, before os.name is switched, ties its choice to the real system,
		// so it can still start the script.
		Class.forName("java.lang.ProcessImpl"); // takes its launch mechanism from os.name
		System.setProperty("os.name", "Windows 10");
		System.setProperty("bootsrapper.relaunch.executable", LAUNCH);
		AutostartManager manager = new AutostartManager(new CreditInstallationServices(null, store.getParent()), reg, "GFI CreditMatch");
		assertFalse(manager.readCurrentAutoStartStatus());
		manager.enableAutoStart();
		assertTrue(manager.readCurrentAutoStartStatus());
		assertFalse(manager.currentAutoStartStatusRequiresCorrection());
		// The store then holds a single tab-separated line: the key path with HKCU put before
		// Software, the value name, and the launch command with its quotes intact.
		assertEquals(Arrays.asList(RegistryRunWrapper.REG_KEY_PATH.replace("Software", "HKCU\\Software") + "\tGFI CreditMatch\t" + LAUNCH),
				Files.readAllLines(store.toPath(), StandardCharsets.UTF_8));
		manager.disableAutoStart();
		assertFalse(manager.readCurrentAutoStartStatus());
	}

	@Test(expected = AutostartManager.AutostartUnavailableException.class)
	public void offWindowsAutostartIsUnavailable() throws Exception {
		System.setProperty("os.name", "Linux");
		new AutostartManager(null, reg, "GFI CreditMatch").readCurrentAutoStartStatus();
	}
}
