/*
 * Hands out unique view ids for Android layouts built in code.
 */
package com.lorlabex.tools;

import android.view.View;

public final class VTools {

    /**
     * A unique view id, so RelativeLayout rules can anchor to the view.
     */
    public static int getId() {
        return View.generateViewId();
    }
}
