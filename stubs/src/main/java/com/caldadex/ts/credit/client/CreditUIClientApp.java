/*
 * Stands in for the downloaded client application, which is not part of this code.
 * The build packs this class alone into its own jar; the stand-in update server serves that jar
 * as the payload, so the bootstrapper loads it from the downloaded cache, never from its own
 * class path. It closes the bootstrapper's login frame and opens one window that shows the
 * arguments it got, the user, and the folder it was loaded from.
 */
package com.caldadex.ts.credit.client;

import com.caldadex.fmk.autodeploy.bootstrap.common.bare.ClassLoaderUtils;
import com.caldadex.fmk.autodeploy.bootstrap.phase0.OriginsExposer;
import com.caldadex.ts.credit.client.autodeploy.common.BootstrapClientSharedConsts;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class CreditUIClientApp {

	public static final String FRAME_NAME = "CreditUIClientAppFrame";

	public static void main(String[] args) throws Exception {
		final String text = describe(args);
		System.out.println(text);
		final AtomicReference<JFrame> frame = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			BootstrapClientSharedConsts.disposeOfFakeLoginFrameIfExists();
			frame.set(show(text));
		});
		// handed back to a caller that launched this main synchronously
		ClassLoaderUtils.RETURN_VALUE.set(frame.get());
	}

	private static JFrame show(String text) {
		JFrame f = new JFrame("Credit client (stand-in application)");
		f.setName(FRAME_NAME);
		f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		JLabel title = new JLabel("Logged in. The stand-in client application is running.");
		title.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		area.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));
		f.getContentPane().add(title, BorderLayout.NORTH);
		f.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
		f.pack();
		f.setLocationRelativeTo(null);
		f.setVisible(true);
		return f;
	}

	static String describe(String[] args) {
		StringBuilder sb = new StringBuilder();
		sb.append("Arguments:             ").append(Arrays.toString(args)).append('\n');
		sb.append("autolaunch:            ").append(System.getProperty("autolaunch")).append('\n');
		sb.append("User:                  ").append(System.getProperty("credit.bootstrapper.launch.user")).append('\n');
		CodeSource cs = CreditUIClientApp.class.getProtectionDomain().getCodeSource();
		URL location = cs != null ? cs.getLocation() : null;
		String folder;
		try {
			folder = location != null ? new File(location.toURI()).getParent() : null;
		} catch (Exception e) {
			folder = String.valueOf(location);
		}
		sb.append("Loaded from:           ").append(folder).append('\n');
		sb.append("Code source:           ").append(location).append('\n');
		sb.append("Class loader:          ").append(CreditUIClientApp.class.getClassLoader()).append('\n');
		sb.append("Phase 0 ran:           ").append(OriginsExposer.hasPhase0Happened()).append('\n');
		for (Map.Entry<String, Object> e : new TreeMap<>(OriginsExposer.getDataFromAncestors()).entrySet()) {
			sb.append(String.format("%-23s", e.getKey() + ":")).append(e.getValue()).append('\n');
		}
		return sb.toString();
	}
}
