/*
 * Shows a single loading icon, 64 design units square, centred in the view, and spins it only
 * while the view is attached. The animation is created in onAttached and cleared in onDetached, so
 * each attachment starts a fresh rotation and nothing keeps running after removal.
 */
package com.lorlabex.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

/**
 * Spinning loading icon in the middle of the view. Laid over a window while it loads, it takes
 * the taps meant for the window below; callers hide it with GONE.
 */
@SuppressLint("ViewConstructor")
public class KGLoadingView extends KGViewGroup {

    /**
     * Shared by the constructor, which loads it, and the attach and detach hooks, which start and
     * stop its rotation.
     */
    private final ImageView iv_loading;

    /**
     * scale is the design-to-screen factor; the icon is 64 design units.
     */
    public static KGLoadingView create(float scale) {
        return new KGLoadingView(KGTools.getActivity(), scale);
    }

    private KGLoadingView(Context context, float scale) {
        super(context);
        setClickable(true);
        // Example: at scale 1.5 the icon is 96 px square, and the image is loaded at that same
        // size.
        int size = (int) (64 * scale);
        iv_loading = new ImageView(context);
        iv_loading.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(iv_loading, params);
        ImgLoader.load("android_asset://kg-sdk-webview/loading.png").size(size).into(iv_loading);
    }

    @Override
    protected void onAttached() {
        // The rotation pivots on the icon's own centre (0.5 of its width and height). It is
        // linear, so the speed is even, and takes one second per turn, repeating without end.
        Animation anim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(1000);
        iv_loading.startAnimation(anim);
    }

    @Override
    protected void onDetached() {
        // Clearing stops the endlessly repeating rotation; the next onAttached builds a new one.
        iv_loading.clearAnimation();
    }
}
