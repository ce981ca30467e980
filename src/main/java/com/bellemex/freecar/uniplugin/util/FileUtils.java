/*
 * Walks folder trees depth first, either to delete them or to total their file lengths, and turns
 * a byte total into a short string in 1024-based units.
 */
package com.bellemex.freecar.uniplugin.util;

import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class FileUtils {
    /**
     * Children are deleted first because File.delete fails on a non-empty folder. The first
     * failure stops the walk and returns false, and a null path also returns false.
     */
    public static boolean delete(final File path) {
        if (path == null) {
            return false;
        }
        if (path.isDirectory()) {
            for (String file : path.list()) {
                boolean success = delete(new File(path, file));
                if (!success) {
                    return false;
                }
            }
        }
        return path.delete();
    }

    /**
     * Any exception, such as a null folder or an unreadable listing, is swallowed and the total
     * gathered so far is returned, so a null folder gives 0.
     */
    public static long getSize(File folder) {
        long foldersize = 0;
        try {
            for (File file : folder.listFiles()) {
                if (file.isDirectory()) {
                    foldersize += getSize(file);
                } else {
                    foldersize += file.length();
                }
            }
        } catch (Exception e) {
        }
        return foldersize;
    }

    /**
     * Each step divides by 1024 and rounds half up to two places: 1536 bytes gives 1.50KB, 1048576
     * gives 1.00MB, and anything under 1024 bytes gives 0KB.
     */
    public static String formatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(kiloByte));
            return result
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(megaByte));
            return result
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result = new BigDecimal(Double.toString(gigaByte));
            return result
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result = new BigDecimal(teraBytes);
        return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    public static boolean isSDCardAlive() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
