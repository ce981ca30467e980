/*
 * Runs DownloadUtil against the stub server through a Listener that records every callback and
 * then blocks until a file arrives or a failure is reported. A good wgt must arrive as a readable
 * zip with a manifest, its last progress value must be 100, and its reported name must drop the
 * .wgt suffix. A name that climbs out of the target folder must fail without writing there. A
 * missing file must also fail.
 */
package com.bellemex.freecar.uniplugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.StubServer;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

public class DownloadUtilTest extends AppTest {

    static class Listener implements DownloadUtil.OnDownloadListener {
        /**
         * Callbacks may come from a download thread, so the progress list is copy-on-write and the
         * result fields are volatile.
         */
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        volatile File file;
        volatile String name;
        volatile boolean failed;

        public void onDownloadSuccess(File file, String name) {
            this.name = name;
            this.file = file;
        }

        public void onDownloading(int progress) {
            this.progress.add(progress);
        }

        public void onDownloadFailed() {
            failed = true;
        }

        Listener download(String name) {
            return download(StubServer.baseUrl() + "files/__UNI__AF84BE1.wgt", name);
        }

        Listener download(String url, String name) {
            DownloadUtil.get().download(app(), url, app().getExternalCacheDir().getPath(), name, this);
            // Returns only once success or failure has been reported, so callers can assert
            // straight away.
            waitFor(() -> file != null || failed);
            return this;
        }
    }

    @Test
    public void downloadsWithProgressTo100AndRefusesANameLeavingItsFolder() throws Exception {
        Listener ok = new Listener().download("__UNI__AF84BE1.wgt");
        assertEquals("__UNI__AF84BE1", ok.name);
        assertEquals(100, (int) ok.progress.get(ok.progress.size() - 1));
        try (ZipFile wgt = new ZipFile(ok.file)) {
            assertNotNull(wgt.getEntry("manifest.json"));
        }
        Listener bad = new Listener().download("../x");
        assertTrue(bad.failed);
        // ok.file lies directly in the external cache folder, so its grandparent is where "../x"
        // would resolve; no x may appear there.
        assertFalse(new File(ok.file.getParentFile().getParentFile(), "x").exists());
        Listener missing = new Listener().download(StubServer.baseUrl() + "files/__UNI__0000000.wgt", "__UNI__0000000.wgt");
        assertTrue(missing.failed);   // the server's 404 page is no wgt
    }
}
