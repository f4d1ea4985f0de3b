package com.qualalia.hdvideodownloader.untils;

import android.content.Context;

import com.qualalia.hdvideodownloader.Web;

import java.io.File;

import es.dmoral.toasty.Toasty;

/**
 * Measures and empties the app's internal and external cache dirs. The dirs themselves are kept;
 * only what is inside them goes.
 */
public class UtilClearCache {
    /**
     * For example "12.5 KB"; "0 bytes" when both dirs are empty.
     */
    public static String getReadableCacheSize(Context context) {
        return Web.formatFileSize(cacheSize(context));
    }

    /**
     * Runs on the calling thread and ends with a toast saying how much was freed.
     */
    public static void clearCache(Context context) {
        long before = cacheSize(context);
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        // The size is taken before deleting so the toast can tell an already empty cache from a
        // cleared one.
        if (before <= 0) {
            Toasty.info(context, "Cache is already clean").show();
        } else {
            // Anything written into the cache while it is being cleared could leave it larger than
            // before, so a negative figure is shown as 0.
            long freed = Math.max(0, before - cacheSize(context));
            Toasty.success(context, "Cache cleaned: " + Web.formatFileSize(freed) + " freed").show();
        }
    }

    private static long cacheSize(Context context) {
        // The external cache dir is null when shared storage is not available.
        return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
    }

    /**
     * Sums file lengths only; a directory adds nothing of its own, and one that cannot be listed
     * counts as empty.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) return 0;
        if (!file.isDirectory()) return file.length();
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    private static void deleteContents(File dir) {
        // A null dir, such as a missing external cache, or one that cannot be listed leaves
        // nothing to do.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // A directory is emptied first because File.delete fails on one that still has
            // entries.
            if (child.isDirectory()) deleteContents(child);
            child.delete();
        }
    }
}
