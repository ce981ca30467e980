/*
 * Tests FileUtils' size formatting and its recursive size and delete, then CacheUtil's total and
 * clearing across the internal and external cache folders. The file helper creates the folder and
 * writes a zero-filled file of the given length, so every expected size is just the sum of those
 * lengths.
 */
package com.bellemex.freecar.uniplugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bellemex.freecar.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

public class FileUtilsTest extends AppTest {

    private static File file(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), new byte[bytes]).toFile();
    }

    @Test
    public void formatSizeStepsAtEach1024() {
        // Below 1024 bytes the result is 0KB. Each unit starts only at a full 1024 of the one
        // below, so 1024*1024-1 bytes still reads 1024.00KB, with two decimals, not 1.00MB.
        assertEquals("0KB", FileUtils.formatSize(1023));
        assertEquals("1.50KB", FileUtils.formatSize(1536));
        assertEquals("1024.00KB", FileUtils.formatSize(1024 * 1024 - 1));
        assertEquals("1.00MB", FileUtils.formatSize(1024 * 1024));
        assertEquals("2.50GB", FileUtils.formatSize(2.5 * (1 << 30)));
        assertEquals("1.00TB", FileUtils.formatSize(1024.0 * (1 << 30)));
    }

    @Test
    public void sizeAndDeleteWalkTheTree() throws Exception {
        File root = new File(app().getFilesDir(), "tree");
        file(root, "a", 3);
        file(new File(root, "sub"), "b", 5);
        // 3 bytes in a plus 5 in sub/b make 8, so nested folders are counted.
        assertEquals(8, FileUtils.getSize(root));
        assertEquals(0, FileUtils.getSize(null));
        assertTrue(FileUtils.delete(root));
        assertFalse(root.exists());
        assertFalse(FileUtils.delete(null));
    }

    @Test
    public void clearAllCacheEmptiesBothCacheFolders() throws Exception {
        File inner = file(new File(app().getCacheDir(), "img"), "a", 1536);
        File outer = file(app().getExternalCacheDir(), "b", 1024);
        assertEquals("1.50KB", CacheUtil.getTotalCacheSize());   // the external cache counts only while mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1536 internal plus 1024 external bytes make 2560, read as 2.50KB once the mounted
        // external folder counts.
        assertEquals("2.50KB", CacheUtil.getTotalCacheSize());
        CacheUtil.clearAllCache();
        assertFalse(inner.exists() || outer.exists());
        assertEquals("0KB", CacheUtil.getTotalCacheSize());
    }
}
