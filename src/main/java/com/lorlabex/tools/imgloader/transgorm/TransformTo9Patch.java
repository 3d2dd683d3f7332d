/*
 * Builds a NinePatchDrawable from a plain bitmap. Subclasses give the stretch spans for each axis,
 * clamp() cleans them, regions() counts the resulting cells, and toDrawable() writes everything
 * into a nine-patch chunk and sets a target density from scale. Request.apply calls toDrawable on
 * the UI thread.
 */
package com.lorlabex.tools.imgloader.transgorm;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Turns a loaded bitmap into a nine-patch background. The divs are {start, end} pixel spans of the bitmap that
 * stretch (like NinePatch xDivs/yDivs); the fixed parts are drawn at {@code scale} times their bitmap size.
 */
public abstract class TransformTo9Patch {

    /**
     * Written as the colour entry of every region.
     */
    private static final int NO_COLOR = 0x00000001;
    private final float scale;

    public TransformTo9Patch(float scale) {
        this.scale = scale;
    }

    public abstract int[] getDivX(int bmpWidth);

    public abstract int[] getDivY(int bmpHeight);

    public Drawable toDrawable(Resources res, Bitmap bitmap) {
        int[] xDivs = clamp(getDivX(bitmap.getWidth()), bitmap.getWidth());
        int[] yDivs = clamp(getDivY(bitmap.getHeight()), bitmap.getHeight());
        // One colour entry per cell. For example, xDivs {10, 20} on a 30-pixel width give 3
        // columns, and a single full-height y span gives 1 row, so there are 3 colours.
        int colors = regions(xDivs, bitmap.getWidth()) * regions(yDivs, bitmap.getHeight());
        // serialized Res_png_9patch: counts, div/padding/colour offsets, then the divs and one NO_COLOR per region
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors)).order(ByteOrder.nativeOrder());
        chunk.put((byte) 1).put((byte) xDivs.length).put((byte) yDivs.length).put((byte) colors);
        for (int i = 0; i < 7; i++) {
            chunk.putInt(0);
        }
        for (int x : xDivs) {
            chunk.putInt(x);
        }
        for (int y : yDivs) {
            chunk.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            chunk.putInt(NO_COLOR);
        }
        // The empty Rect gives the drawable no content padding.
        NinePatchDrawable drawable = new NinePatchDrawable(res, bitmap, chunk.array(), new Rect(), null);
        int density = bitmap.getDensity() > 0 ? bitmap.getDensity() : DisplayMetrics.DENSITY_DEFAULT;
        // Example: a bitmap density of 320 and a scale of 2 give a target density of 640, so the
        // fixed parts draw at twice their bitmap size. A bitmap density of 0 counts as the default
        // of 160.
        drawable.setTargetDensity(Math.max(1, Math.round(density * scale)));
        return drawable;
    }

    /** Keeps the increasing, non-empty spans inside 0..size; the whole axis stretches when none is left. */
    private static int[] clamp(int[] divs, int size) {
        // An odd trailing value is dropped by & ~1. Example with size 45: {10, 5, 20, 40, 30, 50}
        // keeps {20, 40} and {40, 45}; the reversed first span is skipped, and the last span's end
        // is cut to 45.
        int[] out = new int[divs == null ? 0 : divs.length & ~1];
        int n = 0, last = 0;
        for (int i = 0; i < out.length; i += 2) {
            int start = Math.max(last, Math.min(divs[i], size)), end = Math.min(divs[i + 1], size);
            if (start < end) {
                out[n++] = start;
                out[n++] = end;
                last = end;
            }
        }
        return n == 0 ? new int[]{0, size} : Arrays.copyOf(out, n);
    }

    private static int regions(int[] divs, int size) {
        int count = 0, left = 0;
        for (int edge : divs) {
            if (edge > left) {
                count++;
            }
            left = edge;
        }
        // Counts the non-empty gaps between consecutive edges plus the part after the last edge;
        // for {10, 20} on size 30 that gives 3.
        return size > left ? count + 1 : count;
    }
}
