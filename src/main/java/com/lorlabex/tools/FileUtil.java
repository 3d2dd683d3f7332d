/*
 * File helpers for a cache subdirectory, a fresh empty file, and null-tolerant existence and
 * delete checks. Only createFile reports failure by exception; the others log or return false.
 */
package com.lorlabex.tools;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class FileUtil {

    /**
     * The private directory dirName under the app's cache directory, created if needed.
     */
    public static File getFilesCacheDir(Context context, String dirName) {
        File dir = new File(context.getCacheDir(), dirName);
        // A failed mkdirs is only logged and the File is returned anyway, so callers must cope
        // with a directory that may not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            KGLog.w("sdk-log-FileUtil", "getFilesCacheDir: mkdirs failed: " + dir);
        }
        return dir;
    }

    /**
     * Makes sure dir exists and that file is a new, empty file.
     */
    public static boolean createFile(File dir, File file) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("mkdirs failed: " + dir);
        }
        // An old file is deleted first because createNewFile returns false for a path that already
        // exists.
        if (file.exists() && !file.delete()) {
            throw new IOException("delete failed: " + file);
        }
        return file.createNewFile();
    }

    public static boolean isExistsFile(File file) {
        // Gives false for null, for a directory and for a missing path.
        return file != null && file.isFile();
    }

    /**
     * Quiet, null-safe delete of a file or an empty directory.
     */
    public static boolean delete(File file) {
        // Exceptions such as SecurityException become false, as does a non-empty directory that
        // delete refuses.
        try {
            return file != null && file.delete();
        }
        catch (Exception e) {
            return false;
        }
    }
}
