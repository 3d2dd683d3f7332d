/*
 * Static entry point for a short text toast on a chosen background drawable; it only forwards to
 * ToastView.show and cannot be instantiated.
 */
package com.lorlabex.tools.widget;

import android.content.Context;

import com.lorlabex.giftstore.views.ToastView;

/**
 * Short toast of text on the given background drawable; the styled toast is ToastView's.
 */
public final class IToast {

    private IToast() {
    }

    public static void show(Context context, CharSequence text, int bgDrawableId) {
        ToastView.show(context, text, bgDrawableId);
    }
}
