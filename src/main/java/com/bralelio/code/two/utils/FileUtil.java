package com.bralelio.code.two.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * File-system helper. Paths are plain strings; only copyFile reports failures, the others print
 * them and go on.
 */
public class FileUtil {

    /**
     * The external storage root, without a trailing "/".
     */
    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void makeDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates missing parents. Its result is not checked.
            dir.mkdirs();
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file; missing parent folders are created.
     */
    public static void writeFile(String path, String text) {
        try {
            FileUtils.writeStringToFile(new File(path), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file's text (UTF-8), or "" when it is missing or unreadable.
     */
    public static String readFile(String path) {
        File file = new File(path);
        // A folder also fails isFile, so a folder's path reads as "".
        if (!file.isFile()) {
            return "";
        }
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Adds the absolute paths of the folder's direct children (files and folders) to out.
     */
    public static void listDir(String dir, ArrayList<String> out) {
        File[] children = new File(dir).listFiles();
        // listFiles returns null for a path that is not a folder or cannot be read; then out is
        // left unchanged. The order of children is not defined.
        if (children == null) {
            return;
        }
        for (File child : children) {
            out.add(child.getAbsolutePath());
        }
    }

    public static boolean isFile(String path) {
        return new File(path).isFile();
    }

    public static boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    public static boolean isExistFile(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(String path) {
        // A missing path or a failed delete is ignored.
        FileUtils.deleteQuietly(new File(path));
    }

    /**
     * Copies src to dst, replacing dst; missing parent folders of dst are created.
     */
    public static void copyFile(String src, String dst) throws IOException {
        FileUtils.copyFile(new File(src), new File(dst));
    }

    /**
     * A readable file path for a picked Uri: the path of a file:// Uri; for a content:// Uri the
     * MediaStore file when it can be read, otherwise a copy of its content in the cache folder.
     * Returns null when the Uri cannot be read.
     */
    public static String convertUriToFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        // The DATA column may be missing, or may point to a file this app cannot read; either case
        // falls through to copying.
        String data = queryColumn(resolver, uri, MediaStore.MediaColumns.DATA);
        if (data != null && new File(data).canRead()) {
            return data;
        }
        String name = queryColumn(resolver, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // getName drops any folder parts of the name, so the copy stays in the cache folder. A
        // later pick with the same name overwrites it.
        File copy = new File(context.getCacheDir(), new File(name == null ? "picked" : name).getName());
        try (InputStream in = resolver.openInputStream(uri)) {
            // A provider may return no stream; that counts as unreadable.
            if (in == null) {
                return null;
            }
            FileUtils.copyInputStreamToFile(in, copy);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // A half-written copy is removed, so a failed pick leaves nothing behind.
            copy.delete();
            return null;
        }
    }

    private static String queryColumn(ContentResolver resolver, Uri uri, String column) {
        // The provider may return no cursor or throw for a column it does not serve; either case
        // gives null.
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex returns -1 when the column is absent.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // The provider does not serve this column.
        }
        return null;
    }
}
