/*
 * Clears and measures the app's cache folders. The internal folder is always included, and the
 * external one only while external storage is mounted.
 */
package com.bellemex.freecar.uniplugin.util;

import com.bellemex.freecar.uniplugin.app;

public class CacheUtil {
    /**
     * Deletion results are ignored, so a clear that only partly succeeds goes unreported.
     */
    public static void clearAllCache() {
        FileUtils.delete(app.getInstance().getCacheDir());
        if (FileUtils.isSDCardAlive()) {
            FileUtils.delete(app.getInstance().getExternalCacheDir());
        }
    }

    public static String getTotalCacheSize() {
        long cacheSize = FileUtils.getSize(app.getInstance().getCacheDir());
        if (FileUtils.isSDCardAlive()) {
            cacheSize += FileUtils.getSize(app.getInstance().getExternalCacheDir());
        }
        return FileUtils.formatSize(cacheSize);
    }
}
