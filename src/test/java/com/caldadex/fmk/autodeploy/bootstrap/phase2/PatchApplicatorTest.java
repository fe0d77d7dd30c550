/*
 * Drives phase 2 through the main methods of SkinnierPatchApplicator and
 * VerifyOnlyPatchApplicator. Each receives the descriptor text and the staging, cache and log
 * folder paths. Every test gets three fresh temporary folders from folders(), and descriptor()
 * lists the staged files with MD5 hashes the way phase 1 hands them over. The tests cover a full
 * apply, an apply refused because staging no longer matches, and a verify-only run on a cache that
 * does not match.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapperException;
import com.caldadex.fmk.autodeploy.bootstrap.common.SyncUtils;
import com.caldadex.fmk.autodeploy.bootstrap.common.bare.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Phase 2 with the arguments CreditSystemFacade gives: descriptor, staging, cache, log folder.
 */
public class PatchApplicatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File staging, cache, logs;

    @Before
    public void folders() throws IOException {
        staging = tmp.newFolder("staging");
        cache = tmp.newFolder("cache");
        logs = tmp.newFolder("logs");
    }

    private static void write(File dir, String name, String content) throws IOException {
        Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The descriptor of the staged files, as phase 1 hands it over. */
    private String descriptor(String... names) throws IOException {
        // No newlines are added; the text must equal the cache.xml that the apply writes into the
        // cache.
        StringBuilder xml = new StringBuilder("<cache hash-algorithm=\"MD5\">");
        for (String name : names) {
            File file = new File(staging, name);
            // The size and hash are taken at call time, so rewriting a staged file afterwards
            // makes it disagree with the descriptor.
            xml.append("<file name=\"").append(name).append("\" size=\"").append(file.length())
               .append("\" hash=\"").append(SyncUtils.computeHash(file, "MD5")).append("\"/>");
        }
        return xml.append("</cache>").toString();
    }

    private String[] args(String descriptor) {
        // The argument order the main methods expect: descriptor, staging, cache, logs.
        return new String[] {descriptor, staging.getPath(), cache.getPath(), logs.getPath()};
    }

    @Test
    public void applyReplacesChangedAddsNewAndRemovesUnlisted() throws Exception {
        write(staging, "app.datup", "app v2");
        write(staging, "new.txt", "new");
        write(staging, "p2-1.jar", "phase 2");
        // The staged names map to cache names as the assertions show: app.datup becomes app.dat,
        // lib.datp.gz is unzipped to lib.dat, new.txt keeps its name, and p2-1.jar does not reach
        // the cache.
        try (GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(staging, "lib.datp.gz")))) {
            gz.write("library".getBytes(StandardCharsets.UTF_8));
        }
        write(cache, "app.dat", "app v1");
        write(cache, "stale.dat", "gone");
        String descriptor = descriptor("app.datup", "new.txt", "p2-1.jar", "lib.datp.gz");

        // Collects the parameters of the syncFinished event so the update and removal counts can
        // be checked.
        final Map<String, Object> finished = new HashMap<String, Object>();
        ProgressListener listener = (event, params) -> {
            if ("syncFinished".equals(event)) finished.putAll(params);
        };
        // The listener goes on the static Dispatcher, so it is removed in finally so that it
        // cannot receive events from other tests.
        ProgressListener.Dispatcher.addListener(listener);
        try {
            SkinnierPatchApplicator.main(args(descriptor));
        } finally {
            ProgressListener.Dispatcher.removeListener(listener);
        }

        assertEquals("app v2", read(cache, "app.dat"));
        assertEquals("new", read(cache, "new.txt"));
        assertEquals("library", read(cache, "lib.dat"));
        assertFalse(new File(cache, "stale.dat").exists());
        assertFalse(new File(cache, "p2-1.jar").exists());
        assertEquals(descriptor, read(cache, "cache.xml"));
        // 3 fits app.dat, new.txt and lib.dat, with p2-1.jar not counted. 1 fits the deleted
        // stale.dat.
        assertEquals(3, finished.get("filesUpdated"));
        assertEquals(1, finished.get("filesRemoved"));

        // the cache now matches, so a failover run accepts it
        VerifyOnlyPatchApplicator.main(args(descriptor));
    }

    @Test
    public void applyLeavesTheCacheAloneWhenStagingDoesNotMatch() throws Exception {
        write(staging, "app.datup", "app v2");
        String descriptor = descriptor("app.datup");
        // The file is rewritten after the descriptor was built, with the same length but other
        // bytes, so the staged file no longer matches its hash.
        write(staging, "app.datup", "app v3");
        write(cache, "app.dat", "app v1");
        try {
            SkinnierPatchApplicator.main(args(descriptor));
            fail();
        } catch (BootstrapperException e) {
            // The cache still holds v1 and no cache.xml was written, so the mismatch was found
            // before anything in the cache changed.
            assertEquals("app v1", read(cache, "app.dat"));
            assertFalse(new File(cache, "cache.xml").exists());
        }
    }

    @Test
    public void verifyOnlyFailsOnACacheThatDoesNotMatchAndChangesNothing() throws Exception {
        write(staging, "app.datup", "app v2");
        write(staging, "other.txt", "other");
        String descriptor = descriptor("app.datup", "other.txt");
        write(cache, "app.dat", "app v1");
        // The cache has a different app.dat, no other.txt, and an unlisted extra.dat.
        write(cache, "extra.dat", "extra");
        try {
            VerifyOnlyPatchApplicator.main(args(descriptor));
            fail();
        } catch (IOException e) {
            // The message lists the files by their cache names (app.dat rather than app.datup):
            // the changed one and the missing one. The unlisted extra.dat is not in the list, and
            // it stays on disk.
            assertTrue(e.getMessage(), e.getMessage().contains("[app.dat, other.txt]"));
        }
        assertEquals("app v1", read(cache, "app.dat"));
        assertTrue(new File(cache, "extra.dat").exists());
    }
}
