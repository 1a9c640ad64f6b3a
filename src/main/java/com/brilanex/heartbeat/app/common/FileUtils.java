/*
 * File helpers with no shared state: size formatting, resolving a Uri to a File, stripping
 * extensions, and measuring or emptying the internal and external cache directories.
 * getTotalCacheSize adds up both directories recursively through getFolderSize and formats the
 * total with getFormatSize. clearAllCache hands the deletion to FileUtil.deleteFiles.
 */
package com.brilanex.heartbeat.app.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.brilanex.heartbeat.app.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * 文件工具：大小格式化、Uri转文件、缓存大小与清理
 */
public class FileUtils {

    /**
     * 字节数格式化，如 1536 -> "1.50KB"
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int i = 0;
        // Division stops at TB, so larger sizes show a TB value above 1024. Example: 5242880
        // divides twice to 5.0, giving "5.00MB"; 500 stays at i=0 and prints "500B" with no
        // decimals.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        if (i == 0) {
            return (long) size + units[0];
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }

    /**
     * file:// 直接取文件；content:// 复制到缓存目录后返回副本。失败返回null
     */
    public static File uriToFile(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // The path is not checked for existence here.
            return new File(uri.getPath());
        }
        // Schemes other than file and content, such as http, give null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // The copy sits in the cache directory, so clearAllCache removes it and getTotalCacheSize
        // counts it.
        File out = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out;
        } catch (Exception e) {
            // A copy that fails partway through is left in the cache directory.
            return null;
        }
    }

    /**
     * 去掉扩展名，如 "a.b.jpg" -> "a.b"
     */
    public static String getFileNameNoEx(String filename) {
        if (filename == null) {
            return null;
        }
        int dot = filename.lastIndexOf('.');
        // With dot > 0, names such as ".nomedia" are kept whole, and names without a dot come back
        // unchanged.
        return dot > 0 ? filename.substring(0, dot) : filename;
    }

    /**
     * 内部和外部缓存目录的总大小(格式化后)
     */
    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable; getFolderSize
        // counts that as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    /**
     * 清空内部和外部缓存目录
     */
    public static void clearAllCache(Context context) {
        for (File dir : new File[]{context.getCacheDir(), context.getExternalCacheDir()}) {
            if (dir != null) {
                FileUtil.deleteFiles(dir.getPath());
            }
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
