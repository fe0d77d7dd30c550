/*
 * Starts the nested Child class in a fresh JVM under different system properties, then inspects
 * its combined stdout and stderr. In one case it also reads what a loopback socket receives.
 * Normal mode routes System.out through a logger, applies gfi.loglevel levels and sends serialized
 * events to gfi.loghost. Test mode writes to a given file, and library mode only sets the
 * com.caldadex level.
 */
package com.caldadex.ana.utils.logging;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Logging set-up is JVM-wide, so each case runs {@link Child} in a JVM of its own.
 */
public class LogConfiguratorTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void normalModeRedirectsStdStreamsAppliesLevelsAndLogsRemotely() throws Exception
    {
        // Port 0 lets the system pick a free port; binding to loopback with a backlog of 1 keeps
        // the listener local and to a single connection.
        try (ServerSocket logHost = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            ExecutorService ex = Executors.newSingleThreadExecutor();
            // Collects everything the child sends until the connection reaches end of stream, on
            // another thread so that runChild can run meanwhile.
            Future<byte[]> received = ex.submit(new Callable<byte[]>() {
                public byte[] call() throws Exception
                {
                    try (Socket s = logHost.accept(); InputStream in = s.getInputStream()) {
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        in.transferTo(buf);
                        return buf.toByteArray();
                    }
                }
            });
            String out = runChild("-Dgfi.loghost=localhost:" + logHost.getLocalPort(),
                "-Dgfi.loglevel.test.quiet=error");
            // Waits at most 30 seconds for the remote bytes before any assertion runs.
            byte[] remote = received.get(30, TimeUnit.SECONDS);
            ex.shutdown();

            // System.out goes through the logger "System.out", so the line gets the layout
            assertTrue(out, out.matches("(?s).*I \\S+  printed - \\[main\\] System.out.*"));
            assertFalse(out, out.contains("quiet info"));
            assertTrue(out, out.contains("quiet error"));
            assertTrue(out, out.contains("redirected=true"));
            // serialized log events, as a log host listening on 4560 reads them
            assertEquals((byte) 0xac, remote[0]);
            assertEquals((byte) 0xed, remote[1]);
            assertTrue(new String(remote, "ISO-8859-1").contains("remote hello"));
        }
    }

    @Test
    public void testModeLogsToTheGivenFile() throws Exception
    {
        File log = new File(tmp.getRoot(), "test.log");
        String out = runChild("-Dgfi.log.mode=" + LogConfigurator.TEST_MODE, "-Dtest.file=" + log);
        String written = new String(Files.readAllBytes(log.toPath()));
        assertTrue(written, written.contains("remote hello - [main] test.any"));
        assertFalse(out, out.contains("remote hello"));
    }

    @Test
    public void libraryModeOnlySetsTheLibraryLoggerLevel() throws Exception
    {
        String out = runChild("-Dgfi.log.mode=" + LogConfigurator.LIBRARY_MODE, "-Dgfi.library.loglevel=warn");
        assertTrue(out, out.contains("com.caldadex=WARN redirected=false"));
    }

    private static String runChild(String... props) throws Exception
    {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "-Dlog4j.shutdownHookEnabled=false"));
        cmd.addAll(Arrays.asList(props));
        cmd.add(Child.class.getName());
        // Stderr is merged into the output so that messages written there are searched too. The
        // output is drained before waitFor, so a full pipe cannot stall the child.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        p.getInputStream().transferTo(buf);
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        return buf.toString();
    }

    public static class Child
    {
        public static void main(String[] args)
        {
            // Only test mode passes an explicit target, the file named by the test.file property.
            int mode = LogConfigurator.extractLogModeFromProperties();
            if (mode == LogConfigurator.TEST_MODE) {
                LogConfigurator.init(mode, System.getProperty("test.file"));
            } else {
                LogConfigurator.init();
            }
            System.out.println("printed");
            LogManager.getLogger("test.quiet").info("quiet info");
            LogManager.getLogger("test.quiet").error("quiet error");
            LogManager.getLogger("test.any").info("remote hello");
            // Prints through the saved real stdout, so this line bypasses the logger. Comparing
            // System.out with it shows whether redirection took place.
            LoggerOutStream.realStdOut__.println("com.caldadex=" + LogManager.getLogger("com.caldadex").getLevel()
                + " redirected=" + (System.out != LoggerOutStream.realStdOut__));
        }
    }
}
