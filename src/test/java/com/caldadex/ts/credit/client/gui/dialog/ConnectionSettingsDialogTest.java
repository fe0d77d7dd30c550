/*
 * Drives the connection settings dialog on the event dispatch thread and checks what it writes to
 * connection.properties in a temporary home. The single test walks through OK, which saves every
 * edited field, and Reset, which loads the saved values back into the fields. It then tries
 * Cancel, which leaves prefs unchanged, and finally an OK with an emptied BAS URL.
 */
package com.caldadex.ts.credit.client.gui.dialog;

import static com.caldadex.ts.credit.client.autodeploy.common.Phase1Fixture.*;
import static org.junit.Assert.*;

import com.caldadex.ana.utils.crypto.CryptoManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.Utility;
import com.caldadex.ts.credit.client.autodeploy.common.ClientResourceManager;
import com.caldadex.ts.credit.client.autodeploy.common.CreditLoginAndConnectionSettingsWithJmsConf;
import com.caldadex.ts.credit.client.autostart.CommandBasedBasicWinRegistryManipulatorImpl;
import com.caldadex.ts.credit.theme.CreditThemeLoader;

import java.io.File;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPasswordField;

import org.junit.After;
import org.junit.Test;

/**
 * OK, Reset and Cancel of the connection settings dialog over a connection.properties of its own.
 */
public class ConnectionSettingsDialogTest {

	/**
	 * Each test instance gets its own folder, so no saved file is shared between tests.
	 */
	private final File home = tempDir("cmconn");
	private CreditLoginAndConnectionSettingsWithJmsConf prefs;
	private ConnectionSettingsDialog dialog;

	@After
	public void close() {
		prefs.setProxyType((byte) 0); // the proxy settings are JVM-wide
		disposeWindows();
	}

	/**
	 * The file is read anew on each call, so the result shows what the last OK wrote.
	 */
	private Properties saved() throws Exception {
		return Utility.loadPropertiesFromFile(new File(home, "connection.properties"));
	}

	@Test
	public void okSavesResetReloadsAndCancelDiscards() throws Exception {
		prefs = new CreditLoginAndConnectionSettingsWithJmsConf(home.getPath(), ClientResourceManager.getInstance().getConfig());
		edt(() -> {
			dialog = new ConnectionSettingsDialog(new JFrame(), prefs, CommandBasedBasicWinRegistryManipulatorImpl.FACTORY,
					home.getPath(), CreditThemeLoader.getInstance().getThemeByName("CreditMatch"));
			dialog.loadConnPreferences();
			assertTrue(dialog.defaultProxy.isSelected());
			assertEquals("127.0.0.1:18080", dialog.customJmsHostTxtField.getText());
			dialog.customProxy.setSelected(true);
			dialog.httpProxyHost.setText("127.0.0.1");
			dialog.httpProxyPort.setText("3128");
			// A find that matches anything takes the first component of that type in depth-first
			// order; a JPasswordField is not a JFormattedTextField, so this find cannot land on
			// the password field.
			find(dialog, JFormattedTextField.class, c -> true).setText("proxyuser");
			find(dialog, JPasswordField.class, c -> true).setText("proxypass");
			dialog.hostOverride.setSelected(true);
			dialog.customJmsHostTxtField.setText("127.0.0.1:18081");
			dialog.basOverride.setSelected(true);
			dialog.basTxtField.setText("http://127.0.0.1:18082/bas");
			dialog.ratesPacEnabled.setSelected(true);
			dialog.ratesPacUrlField.setText("http://127.0.0.1:18080/proxy.pac");
			dialog.submitButton.doClick();
		});
		Properties p = saved();
		assertEquals("2", p.getProperty("gfi.credit.conn.proxy.type"));
		assertEquals("127.0.0.1", p.getProperty("gfi.credit.conn.proxy.host"));
		assertEquals("3128", p.getProperty("gfi.credit.conn.proxy.port"));
		assertEquals("proxyuser", p.getProperty("connection.proxyauth.user"));
		// The password is not stored as typed and reads back only through CryptoManager.
		assertEquals("proxypass", CryptoManager.getInstance().decrypt(p.getProperty("connection.proxyauth.password"), (byte) 5));
		assertEquals("true", p.getProperty("gfi.credit.conn.jms.override"));
		assertEquals("127.0.0.1:18081", p.getProperty("gfi.credit.conn.jms.host"));
		assertEquals("http://127.0.0.1:18082/bas", p.getProperty("gfi.credit.bas.url"));
		assertEquals("http://127.0.0.1:18080/proxy.pac", p.getProperty("gfi.credit.rates.pac.url"));

		edt(() -> {
			dialog.httpProxyHost.setText("changed");
			// Reset replaces the unsaved host with the saved one; Cancel then hides the dialog,
			// and the BAS edit never reaches prefs.
			find(dialog, AbstractButton.class, b -> "Reset".equals(b.getText())).doClick();
			assertEquals("127.0.0.1", dialog.httpProxyHost.getText());
			dialog.basTxtField.setText("http://127.0.0.1:1/other");
			dialog.cancelButton.doClick();
			assertFalse(dialog.isVisible());
		});
		assertEquals("http://127.0.0.1:18082/bas", prefs.getBASUrlOverride());

		// an emptied BAS URL keeps the override on and drops the URL
		edt(() -> {
			// Reloading first starts this edit from the saved state rather than from the cancelled
			// one.
			dialog.loadConnPreferences();
			dialog.basTxtField.setText("");
			dialog.submitButton.doClick();
		});
		assertEquals("true", saved().getProperty("gfi.credit.bas.override"));
		assertNull(saved().getProperty("gfi.credit.bas.url"));
	}
}
