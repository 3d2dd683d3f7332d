/*
 * Turns an image source into a Bitmap in two steps. load() fetches the raw bytes from assets or
 * from the disk cache, downloading through ImgCache when the file is missing. decode() makes a
 * bounds-only pass to choose a power-of-two sample size, then decodes at that size. Request calls
 * both on loader threads.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads image bytes from their source and decodes them, sampled down to about the requested size. */
public class ImgDecoder {

    static final String ASSET_SCHEME = "android_asset://";

    /** Decodes an asset path given without the scheme, e.g. {@code "kg-gift-store/x.png"}; null on failure. */
    public Bitmap decodeFromAssets(String assetPath, BitmapFactory.Options opts, int reqW, int reqH) {
        try {
            return decode(readAsset(assetPath), opts, reqW, reqH);
        } catch (Exception e) {
            KGLog.w(Request.TAG, "decodeFromAssets failed: " + assetPath, e);
            return null;
        }
    }

    /** Samples by powers of two while the image stays at least reqW x reqH (no bound when either is not positive). */
    Bitmap decode(byte[] data, BitmapFactory.Options opts, int reqW, int reqH) {
        if (opts == null) {
            opts = new BitmapFactory.Options();
        }
        // The first pass reads only the dimensions into opts; a caller's Options object is changed
        // here and then reused for the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        // Example: a 1000x800 image with reqW=reqH=200 goes to sample 2 (500x400), then to 4
        // (250x200), and stops there because 125x100 would be too small. Bytes that are not an
        // image leave outWidth at -1, so sample stays 1 and the second decode returns null.
        while (reqW > 0 && reqH > 0 && opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /** Bytes of an asset uri; otherwise of the disk file {@code md5(key)}, downloaded from the uri first when missing. */
    byte[] load(String uri, String key) throws IOException {
        if (uri.startsWith(ASSET_SCHEME)) {
            return readAsset(uri.substring(ASSET_SCHEME.length()));
        }
        File file = new File(ImgLoader.getCache().getDiskCacheDir(), KGTools.md5(key));
        // A missing or zero-length file is downloaded again rather than decoded.
        if (!file.isFile() || file.length() == 0) {
            ImgLoader.getCache().download(uri, file);
        }
        return readFile(file);
    }

    private static byte[] readAsset(String path) throws IOException {
        return readAll(KGTools.getAppContext().getAssets().open(path));
    }

    static byte[] readFile(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails.
            KGTools.closeIO(in);
        }
    }
}
