/*
 * Stands in for a Windows machine when the client's Windows-only autostart (a value under the
 * Run registry key, written with REG) is tried elsewhere, together with the REG stand-in of
 * stubs/bin (first on PATH). The client checks os.name, but a JVM started with
 * -Dos.name="Windows 10" off Windows cannot start processes, open sockets, lock files or set up
 * AWT fonts, as they pick their implementation from os.name. This main sets them up under the real
 * name first (using each once), then sets os.name to -Dstubs.os.name (default "Windows 10") and
 * runs the main class given as first argument with the other arguments:
 *
 *   java -cp ... stubs.windows.AsWindows com.caldadex.fmk.autodeploy.bootstrap.phase1.BootstrapLauncher
 */
package stubs.windows;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class AsWindows {

	public static void main(String[] args) throws Throwable {
		if (args.length == 0) {
			System.err.println("usage: AsWindows <main class> [arguments]");
			System.exit(2);
		}
		Class.forName("java.lang.ProcessImpl");
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket socket = new Socket(server.getInetAddress(), server.getLocalPort())) {
			socket.getOutputStream().flush();
		}
		File file = File.createTempFile("as-windows", ".lock");
		try (FileChannel channel = new RandomAccessFile(file, "rw").getChannel()) {
			channel.tryLock().release();
		} finally {
			file.delete();
		}
		if (!GraphicsEnvironment.isHeadless()) {
			new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(new Font(Font.DIALOG, Font.PLAIN, 12));
		}
		System.setProperty("os.name", System.getProperty("stubs.os.name", "Windows 10"));
		try {
			Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
