/*
 * One static helper that applies a layout direction to the current Activity's content view.
 */
package com.lorlabex.giftstore.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorlabex.tools.KGTools;

public class LayoutDirectionUtil {

    /**
     * Sets the layout direction (View.LAYOUT_DIRECTION_LTR = 0, RTL = 1) of the host Activity's
     * content view, which the store's windows are added to and inherit it from. Runs on the UI
     * thread.
     */
    public static void setLayoutDirection(final int direction) {
        final Activity activity = KGTools.getActivity();
        // With no Activity nothing happens, and the direction is not kept for later.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looked up when the runnable runs on the UI thread, not at call time.
                ViewGroup contentView = KGTools.getActivityContentView(activity);
                if (contentView != null) {
                    contentView.setLayoutDirection(direction);
                }
            }
        });
    }
}
