/*
 * Blocking overlay with a loading spinner that removes itself after a timeout. showAndAutoClose
 * puts it on screen through KGTools and arms the timer, resetCloseTime re-arms it while it is
 * shown, and leaving the window cancels any pending close.
 */
package com.lorlabex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

/**
 * Full-screen loading mask window. It takes every touch, so nothing below it can be used until it
 * closes (through KGWindowManager or after its timeout).
 */
@SuppressLint("ViewConstructor")
public class KGMaskView extends KGViewGroup {

    /**
     * A single Runnable instance, so removeCallbacks finds and cancels the close posted earlier; a
     * fresh lambda on each call would never match it.
     */
    private final Runnable closeTask = this::closeCurrentWindow;

    public KGMaskView(Context context) {
        super(context);
        setClickable(true);
        setBackgroundColor(UIUtil.getColor(context, "kg_tools__translucent"));
        KGLoadingView loadingView = KGLoadingView.create(UIUtil.calculateScale(new int[]{1280, 720}));
        loadingView.setIsAddToWindowManager(false);
        addView(loadingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the mask and closes it after the given seconds.
     */
    public void showAndAutoClose(long seconds) {
        KGTools.showKGView(this);
        resetCloseTime(seconds);
    }

    /**
     * Restarts the timeout: the mask now closes the given seconds from now.
     */
    public void resetCloseTime(long seconds) {
        removeCallbacks(closeTask);
        // Seconds become milliseconds, so 3 closes the mask 3000 ms later; removing first keeps at
        // most one close pending.
        postDelayed(closeTask, seconds * 1000L);
    }

    @Override
    protected void onDetached() {
        // Cancels the pending close so a timer from this showing cannot remove the mask after it
        // is shown again.
        removeCallbacks(closeTask);
    }
}
