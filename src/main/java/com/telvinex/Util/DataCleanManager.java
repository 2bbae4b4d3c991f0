/*
 * Measures and empties the app's internal cache directory, plus its external cache directory when
 * the Context returns one. Both public methods walk the same list from getCacheDirs. One sums file
 * sizes recursively and formats the total. The other deletes everything inside each directory but
 * keeps the directories themselves.
 */
package com.telvinex.Util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用缓存（内部缓存目录，含WebView缓存，及外部缓存目录）的大小统计与清除
 */
public class DataCleanManager {

    public static String getMyApplicationCatchSize(Context context) {
        long size = 0;
        for (File dir : getCacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return getFormatSize(size);
    }

    public static void cleanMyApplicationData(Context context) {
        for (File dir : getCacheDirs(context)) {
            deleteContents(dir);
        }
    }

    private static List<File> getCacheDirs(Context context) {
        List<File> dirs = new ArrayList<File>();
        dirs.add(context.getCacheDir());
        File externalCache = context.getExternalCacheDir();
        // getExternalCacheDir can return null when external storage is unavailable, so it is added
        // only when present.
        if (externalCache != null) dirs.add(externalCache);
        return dirs;
    }

    private static long getFolderSize(File file) {
        if (file.isFile()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is not a directory or cannot be read, and then
        // nothing is deleted.
        if (files == null) return;
        for (File f : files) {
            // Subdirectories are emptied first because File.delete fails on a directory that still
            // has contents.
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }

    private static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches GB. For example,
        // 1,572,864 bytes becomes 1536 and then 1.5, printed as 1.5MB. Zero bytes prints 0.0B.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return BigDecimal.valueOf(size).setScale(1, RoundingMode.HALF_UP).toPlainString() + units[i];
    }
}
