/*
 * Runs UrlDownloader's phase 1 sync against an in-process HttpServer on a free loopback port. The
 * server serves files from a temporary "served" folder under /clients/user/bob/ and counts the
 * requests for each file name. Each sync test writes the served files, builds a cache.xml from
 * their current sizes and CRC32 hashes, prepares staging and calls syncStage through downloader().
 * That helper wires a ConnectionManager with no URL or host override, an HTTP fetcher and a
 * DownloaderUrlSource for login bob, and it switches the prepacked snapshot off so every file has
 * to come from the server. The last test checks how JrIOUtils.copyStream classifies a read failure
 * and how BootstrapperStateMatrix turns it into a message.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.caldadex.ana.utils.io.JrIOUtils;
import com.caldadex.core.msg.MsgCode;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapperException;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapperState;
import com.caldadex.fmk.autodeploy.bootstrap.common.FolderFileSource;
import com.caldadex.fmk.autodeploy.bootstrap.common.LoginAndConnectionSettings;
import com.caldadex.fmk.autodeploy.bootstrap.common.SyncUtils;
import com.caldadex.ts.credit.client.autodeploy.common.DownloaderUrlSource;
import com.caldadex.ts.credit.client.autodeploy.phase1.BootstrapperStateMatrix;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Phase 1 sync of a staging folder from a local HTTP server, as the launcher runs it.
 */
public class UrlDownloaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private File served;
    /**
     * Maps each requested file name to its request count. Access is synchronized because the
     * handler runs on the server's threads while the test reads the map.
     */
    private final Map<String, Integer> requests = new HashMap<String, Integer>();

    @Before
    public void startServer() throws Exception {
        served = tmp.newFolder("served");
        // Port 0 lets the system pick a free port. The test reads that port back in downloader().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // clients/user/<login>/<name>?query, as DownloaderUrlSource builds it
        server.createContext("/clients/user/bob/", exchange -> {
            // The name is everything after the prefix, so a request for cache.xml maps to
            // served/cache.xml.
            String name = exchange.getRequestURI().getPath().substring("/clients/user/bob/".length());
            synchronized (requests) {
                // merge adds 1 for each request, so a file that was never fetched has no entry and
                // get returns null.
                requests.merge(name, 1, Integer::sum);
            }
            File file = new File(served, name);
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "Not found".getBytes();
            // In HttpServer a length of 0 means a chunked body of any size and -1 means no body,
            // so an empty file is sent with -1. A missing file gets 404 with a short text body.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            // Closing the response body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(String name, String content) throws Exception {
        File file = new File(served, name);
        // Creates parent folders so that names containing subfolders can be served too.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** cache.xml listing the served files as they are now. */
    private String serveCacheXml(String... names) throws Exception {
        StringBuilder xml = new StringBuilder("<cache hash-algorithm=\"CRC32\">\n");
        for (String name : names) {
            File file = new File(served, name);
            // The size and hash are read at call time, so rewriting a served file afterwards makes
            // it disagree with the listing.
            xml.append("  <file name=\"").append(name).append("\" size=\"").append(file.length())
               .append("\" hash=\"").append(SyncUtils.computeHash(file, "CRC32")).append("\"/>\n");
        }
        String result = xml.append("</cache>\n").toString();
        // cache.xml itself is served so that the downloader can fetch it as the descriptor. Its
        // text is returned so it can be compared with syncStage's result.
        serve("cache.xml", result);
        return result;
    }

    private UrlDownloader downloader(File staging) {
        // The override returns NO_OVERRIDE, so the base URL set below is used without an external
        // URL or host override.
        ConnectionManager connectionManager = new ConnectionManager() {
            @Override
            protected LoginAndConnectionSettings getLoginAndConnectionSettings() {
                return NO_OVERRIDE;
            }
        };
        connectionManager.setBaseURL(url("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
        UrlDownloader downloader = new UrlDownloader(new FolderFileSource(staging.getPath()),
            new HttpBasedResourceFetcherImpl(connectionManager), new DownloaderUrlSource("bob", "7"));
        // With the snapshot unavailable, nothing is primed from the class path, so staging holds
        // only what the test wrote plus what is downloaded.
        downloader.setPrepackedSnapshot(PrepackedSnapshot.UNAVAILABLE);
        return downloader;
    }

    @Test
    public void syncDownloadsWhatChangedAndRemovesWhatIsNoLongerListed() throws Exception {
        serve("app.datup", "application v2");
        serve("cache.properties", "cp.given=x");
        serve("util.jar", "utility");
        String cacheXml = serveCacheXml("app.datup", "cache.properties", "util.jar");

        File staging = tmp.newFolder("staging");
        // "application v1" has the same length as the served "application v2", so only the hash
        // tells them apart.
        Files.write(new File(staging, "app.datup").toPath(), "application v1".getBytes(StandardCharsets.UTF_8));
        // An identical copy of cache.properties; the test checks below that it is never requested.
        Files.copy(new File(served, "cache.properties").toPath(), new File(staging, "cache.properties").toPath());
        // old.dat is not listed in cache.xml, so the sync has to delete it.
        Files.write(new File(staging, "old.dat").toPath(), new byte[] {1});

        UrlDownloader downloader = downloader(staging);
        assertEquals(cacheXml, downloader.syncStage());

        for (String name : new String[] {"app.datup", "cache.properties", "util.jar"}) {
            assertArrayEquals(name, Files.readAllBytes(new File(served, name).toPath()),
                Files.readAllBytes(new File(staging, name).toPath()));
        }
        assertFalse(new File(staging, "old.dat").exists());
        Downloader.SyncStats stats = downloader.getSyncStats();
        // A count of 2 fits app.datup (changed) and util.jar (absent from staging).
        // cache.properties is not counted, and neither is the cache.xml descriptor.
        assertEquals(2, stats.downloadCount);
        assertEquals(1, stats.filesRemovedCount);
        assertEquals(null, requests.get("cache.properties"));
    }

    @Test
    public void missingCacheDescriptorFailsWithItsOwnState() throws Exception {
        try {
            // The served folder is empty, so the request for cache.xml gets a 404.
            downloader(tmp.newFolder("staging")).syncStage();
            fail();
        } catch (BootstrapperException e) {
            assertEquals(BootstrapperState.failedToDownloadCacheDescriptor, e.getState());
            // BootstrapperStateMatrix shows its own message for a 404
            assertEquals(404, ((JrIOUtils.MoreDetailedIOException) e.getCause()).getCode());
        }
    }

    @Test
    public void downloadedFileNotMatchingItsHashFailsAsAFileDownload() throws Exception {
        serve("app.datup", "application v2");
        serveCacheXml("app.datup");
        // "application v3" has the same length as v2, so the listed size still matches and only
        // the hash check can catch the change.
        serve("app.datup", "application v3"); // same size, other bytes
        File staging = tmp.newFolder("staging");
        try {
            downloader(staging).syncStage();
            fail();
        } catch (BootstrapperException e) {
            // The hash mismatch is reported under failedToDownloadFile.
            assertEquals(BootstrapperState.failedToDownloadFile, e.getState());
        }
    }

    @Test
    public void readFailureAfterAWriteIsNotReportedAsAWriteFailure() throws Exception {
        // A stream over a single byte. The first read returns that byte and the second throws, so
        // the failure comes after one chunk has already been written.
        ByteArrayInputStream failsOnSecondRead = new ByteArrayInputStream(new byte[] {1}) {
            private int reads;

            @Override
            public int read(byte[] b) throws IOException {
                if (++reads == 2) {
                    throw new IOException("connection reset");
                }
                return super.read(b);
            }
        };
        try {
            JrIOUtils.copyStream(failsOnSecondRead, new ByteArrayOutputStream(), 1);
            fail();
        } catch (IOException e) {
            // The failure happened while reading, so it must not be classed as
            // IOExceptionWhileWriting. The matrix then maps failedToDownloadFile to the plain
            // sync-stage-file-failed message.
            assertFalse(e instanceof JrIOUtils.IOExceptionWhileWriting);
            assertEquals(MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_SYNC_STAGE_FILE_FAILED),
                new BootstrapperStateMatrix(false).resolveErrorState(BootstrapperState.failedToDownloadFile, e));
        }
    }

    /**
     * Wraps the checked exception of new URL so the helper can be used inside an expression.
     */
    private static URL url(String s) {
        try {
            return new URL(s);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Every override flag is false, every value is null, and configureProxy does nothing.
     */
    private static final LoginAndConnectionSettings NO_OVERRIDE = new LoginAndConnectionSettings() {
        public boolean getShouldOverrideExternalURL() { return false; }
        public String getOverrideExternalURL() { return null; }
        public boolean getShouldOverrideHost() { return false; }
        public String getOverrideHost() { return null; }
        public void configureProxy() { }
        public String getProperty(String key) { return null; }
    };
}
