package com.lorlabex.giftstore.utils;

import android.view.ViewGroup;

import com.lorlabex.tools.KGTools;

/**
 * Scale is fixed at the first use after the content view has been laid out, from its size against
 * 1920x1080. The smaller ratio wins: 2400x1080 gives min(1.25, 1.0) = 1.0.
 */
public class ScaleHelper {
    private static float scale;

    private static float scale() {
        if (scale == 0) {
            ViewGroup root = KGTools.getActivityContentView(KGTools.getActivity());
            scale = Math.min(root.getWidth() * 1.0f / 1920, root.getHeight() * 1.0f / 1080);
        }
        return scale;
    }

    public static int realSize(float size) {
        // Truncates toward zero: scale 0.75 and size 15 give 11.
        return (int) (scale() * size);
    }

    public static float realSizeF(float size) {
        return scale() * size;
    }

    public static float getScale() {
        return scale();
    }
}
