/*
 * Provides the app's external storage folder, turns picked-file Uris into file system paths, and
 * empties folders. Document Uris are routed by provider authority either to a direct path or to a
 * MediaStore query; plain content and file Uris are handled after that.
 */
package com.brilanex.heartbeat.app.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * 应用文件目录与选图路径
 */
public class FileUtil {
    /**
     * 应用在外部存储的目录，以"/"结尾
     */
    public static String YCHAT_DIR = Environment.getExternalStorageDirectory().getPath() + "/ychat/";

    /**
     * 选图返回的Uri转文件路径(文档Uri、content://、file://)；取不到返回null
     */
    public static String getPathAbove19(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "kind:rest", and the part before the colon selects the volume
            // or media kind. For example, "primary:Pictures/a.jpg" becomes the external storage
            // root plus "/Pictures/a.jpg".
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // Download document ids are parsed as a numeric row id and appended to the public
                // downloads Uri.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                // Picks the MediaStore table from the id's prefix; anything other than video or
                // audio is queried as images, using the part after the colon as _id.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            // Documents from other providers, and external storage ids on non-primary volumes,
            // give null.
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path, and a null cursor from query is
        // skipped by the check below.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; its DATA column holds the file path.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // 没有这一列或无权读取
        }
        return null;
    }

    /**
     * 删除目录下的所有文件(目录本身保留)
     */
    public static void deleteFiles(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are emptied first because File.delete fails on a non-empty folder;
                // the next line then deletes the subfolder itself, while the top folder is kept.
                deleteFiles(file.getPath());
            }
            file.delete();
        }
    }
}
