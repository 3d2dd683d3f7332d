/*
 * Two independent static helpers: one gives a ViewGroup a layout animation that brings its
 * children in from below, and the other returns a resized bitmap.
 */
package com.lorlabex.giftstore.impl.util;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

/**
 * Has only static methods and holds no state.
 */
public class AnimationUtil {

    /**
     * The children of parentView rise from one own height below into place while fading in, over
     * 300 ms, when the view is first laid out. Call it before the view is shown.
     */
    public static void setBelowAnimation(ViewGroup parentView) {
        TranslateAnimation tranAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);

        // The true argument makes both animations share the set's interpolator, and setDuration on
        // the set applies 300 ms to both.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(tranAnim);
        set.addAnimation(aa);
        set.setDuration(300);

        LayoutAnimationController controller = new LayoutAnimationController(set);
        // ORDER_NORMAL with zero delay starts every child's animation at the same moment rather
        // than one after another.
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0f);
        parentView.setLayoutAnimation(controller);
    }

    /**
     * A copy of src scaled to newWidth x newHeight pixels. A null src, or a size below 1, returns
     * src as it is.
     */
    public static Bitmap changeBitmapSize(Bitmap src, int newWidth, int newHeight) {
        if (src == null || newWidth <= 0 || newHeight <= 0) {
            return src;
        }
        // The true filter turns on bilinear smoothing. Example: 200 x 100 to 100 x 50 halves each
        // side.
        return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }
}
