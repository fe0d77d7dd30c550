/*
 * Checks base mode of phase 1. BaseDownloader fills an empty staging folder from a snapshot packed
 * as class-path resources, and syncStage returns the cache descriptor text. The order of calls is:
 * wrap staging in a FolderFileSource, set the prepacked snapshot, call syncStage, then read
 * getSyncStats.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldadex.ana.utils.io.JrIOUtils;
import com.caldadex.fmk.autodeploy.bootstrap.common.FolderFileSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Base mode (-Duse.base=true): staging is filled from the prepacked snapshot on the class path,
 * with no HTTP.
 */
public class BaseDownloaderTest {

    /**
     * The resource path has no leading slash. The cache.xml lookup below adds "/" because
     * Class.getResourceAsStream treats a name without one as relative to the class's package.
     */
    private static final String SNAPSHOT = "com/caldadex/fmk/autodeploy/bootstrap/phase1/snapshot";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void syncFillsEmptyStagingFromThePrepackedSnapshot() throws Exception {
        File staging = tmp.newFolder("staging");
        BaseDownloader downloader = new BaseDownloader(new FolderFileSource(staging.getPath()));
        downloader.setPrepackedSnapshot(new JarBasedPrepackedSnapshotImpl(SNAPSHOT));

        // The returned descriptor is compared with the packed cache.xml after its newlines are
        // removed.
        String descriptor = downloader.syncStage();

        // read line by line, without the line terminators
        assertEquals(JrIOUtils.readAll(getClass().getResourceAsStream("/" + SNAPSHOT + "/cache.xml"), "UTF-8")
            .replace("\n", ""), descriptor);
        assertEquals("base app v1\n",
            new String(Files.readAllBytes(new File(staging, "app.datup").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(staging, "cache.properties").isFile());
        // primed with everything listed, then trimmed to what cache.xml names
        assertFalse(new File(staging, "cache.xml").exists());
        // fullDownload is expected because staging started empty. One removed file is consistent
        // with cache.xml being dropped after priming. downloadSize is 0 because nothing came over
        // the network.
        Downloader.SyncStats stats = downloader.getSyncStats();
        assertTrue(stats.fullDownload);
        assertEquals(1, stats.filesRemovedCount);
        assertEquals(0, stats.downloadSize);
    }
}
