/*
 * Both public methods walk the same two roots: the internal cache dir always, and the external one
 * only when externalCacheDir finds storage mounted. getTotalCacheSize sums file lengths
 * recursively and turns the byte count into text through getFormatSize. clearAllCache deletes
 * depth-first, so each directory is empty before its own delete. Neither method removes the cache
 * roots themselves.
 */
package com.jalmevio.tt.link.Utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's caches: the internal cache dir and, when external storage is
 * mounted, the external cache dir. Sizes read like "0K", "12.5KB", "3.21MB", "1.5GB".
 */
public class DataCleanManager {

    private DataCleanManager() {
    }

    /**
     * 缓存大小（内部缓存 + 外部缓存）
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        File external = externalCacheDir(context);
        if (external != null) {
            size += getFolderSize(external);
        }
        return getFormatSize(size);
    }

    /**
     * 清空缓存目录里的内容（目录本身保留）
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        File external = externalCacheDir(context);
        if (external != null) {
            deleteContents(external);
        }
    }

    /**
     * Returns null when external storage is not mounted, and both callers then have nothing to add
     * or clear.
     */
    private static File externalCacheDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalCacheDir();
        }
        return null;
    }

    /**
     * Only file lengths are counted; a directory adds nothing of its own. A missing path counts as
     * 0, and a directory whose listFiles returns null counts as empty.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * A plain file passed here returns at once, and the caller deletes it. Children are emptied
     * before delete() because File.delete only removes an empty directory; the boolean it returns
     * is not looked at.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * 字节数格式化：不足 1KB 为 "0K"，其余最多两位小数
     */
    private static String getFormatSize(double size) {
        // Worked example: 1,572,864 bytes gives 1536 KB, then 1.5 MB. The GB value is below 1, so
        // the result is "1.5MB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return format(gigaByte) + "GB";
        }
        return format(teraBytes) + "TB";
    }

    private static String format(double value) {
        // Going through Double.toString keeps the decimal as printed, so 2.675 rounds HALF_UP to
        // 2.68. stripTrailingZeros with toPlainString turns 1.50 into "1.5" and 2.00 into "2".
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}
