/*
 * Holds the loader's two caches. The first is an in-memory LruCache of decoded bitmaps, which
 * Request fills and reads through get and put. The second is one disk directory whose files
 * ImgDecoder.load reads and fills through download. The directory is looked up lazily on first
 * use. Each download goes into a per-thread temporary file that is then renamed into place, so a
 * reader sees either no file or a whole one.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Memory LRU of decoded bitmaps plus the flat disk cache directory (files named {@code KGTools.md5(key)}). */
public class ImgCache {

    /**
     * Capacity is counted in bytes, because sizeOf returns each bitmap's byte count. It is one
     * eighth of the maximum heap (for example 64 MB for a 512 MB heap), capped at
     * Integer.MAX_VALUE for the int cast.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private File diskDir;

    /** Drops the references only: other windows may still show these bitmaps, so nothing is recycled. */
    public void clearAllMemoryCache() {
        memory.evictAll();
    }

    Bitmap get(String key) {
        return memory.get(key);
    }

    void put(String key, Bitmap bitmap) {
        memory.put(key, bitmap);
    }

    /** The disk-cache file of that (already hashed) name, or null when there is none. */
    public File findFileFromDisk(String md5Name) {
        if (md5Name == null || md5Name.isEmpty()) {
            return null;
        }
        File file = new File(getDiskCacheDir(), md5Name);
        return file.isFile() ? file : null;
    }

    /** The existing directory of the disk cache. */
    public synchronized File getDiskCacheDir() {
        // Synchronized lazy init, so the directory is looked up only once even when several loader
        // threads ask for it at the same time.
        if (diskDir == null) {
            diskDir = FileUtil.getFilesCacheDir(KGTools.getAppContext(), "kg_img_cache");
        }
        return diskDir;
    }

    /** Downloads the url into a temporary file that is renamed to {@code file}, so readers never see half a file. */
    void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The thread id in the name stops two threads that download the same file from writing
        // into one temporary file.
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 throws, so nothing is written and the caller's failure
            // handling takes over.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Closed before the rename so that all bytes are written first; the later closeIO
            // covers the failure paths.
            out.close();
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed: " + file);
            }
        } finally {
            KGTools.closeIO(in, out);
            conn.disconnect();
            // After a successful rename the temporary file no longer exists; after a failure this
            // removes the partial download.
            tmp.delete();
        }
    }
}
