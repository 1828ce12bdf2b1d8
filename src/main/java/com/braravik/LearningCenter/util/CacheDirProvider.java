/*
 * Chooses the app's cache directory and measures a directory tree in megabytes by summing file
 * lengths recursively.
 */
package com.braravik.LearningCenter.util;

import com.braravik.LearningCenter.main.Application;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存目录
 */
public class CacheDirProvider {

    /** 应用缓存目录 (外部存储可用时取外部的) */
    public static File getCacheDir() {
        File dir = Application.instance().getExternalCacheDir();
        // When external storage is unavailable getExternalCacheDir gives null, so the internal
        // cache is the fallback.
        return dir != null ? dir : Application.instance().getCacheDir();
    }

    /** 目录下所有文件的大小, 单位 M, 保留 scale 位小数 */
    public static double getDirSize(String path, int scale) {
        // For example, 1,572,864 bytes / 1024 / 1024 = 1.5, which gives 1.5 at scale 1 and 2 at
        // scale 0 with half-up rounding.
        return new BigDecimal(sizeOf(new File(path)) / 1024.0 / 1024.0).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or an unreadable path, and such a path counts its
        // own length.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
