/*
 * Shows gift store toasts with a custom view: white centered text on an optional background
 * drawable, placed near the top at full width by default. Every overload drops null or empty text
 * and forwards to the seven-argument show. That method uses the caller's application context and
 * moves to the main thread when needed before makeToast builds and shows the toast.
 */
package com.lorlabex.giftstore.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.giftstore.utils.ScaleHelper;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;

/**
 * 礼包商店使用的自定义样式 toast
 */
public class ToastView {

    public static void show(Context context, CharSequence text) {
        // The defaults are top gravity at full width, a short duration, no drawable, and sizes of
        // 0, which makeToast turns into match parent and wrap content.
        if (TextUtils.isEmpty(text)) return;
        show(context, text, Gravity.TOP | Gravity.FILL_HORIZONTAL, Toast.LENGTH_SHORT, 0, 0, 0);
    }

    public static void show(Context context, CharSequence text, int drawableId) {
        if (TextUtils.isEmpty(text)) return;
        show(context, text, Gravity.TOP | Gravity.FILL_HORIZONTAL, Toast.LENGTH_SHORT, drawableId, 0, 0);
    }

    public static void show(Context context, final CharSequence text, int duration, int drawableId) {
        if (TextUtils.isEmpty(text)) return;
        show(context, text, Gravity.TOP | Gravity.FILL_HORIZONTAL, duration, drawableId, 0, 0);
    }

    public static void show(Context context, final CharSequence text, int duration, int drawableId, int textLayoutWidth, int textLayoutHeight) {
        if (TextUtils.isEmpty(text)) return;
        show(context, text, Gravity.TOP | Gravity.FILL_HORIZONTAL, duration, drawableId, textLayoutWidth, textLayoutHeight);
    }

    public static void show(Context context, final CharSequence text, final int gravity, final int duration, final int drawableId, final int textLayoutWidth, final int textLayoutHeight) {
        if (TextUtils.isEmpty(text)) return;

        // context must not be null. Only its application context is passed on.
        final Context appContext = context.getApplicationContext();

        // On the main thread the toast is built right away. From any other thread, the build is
        // handed to ThreadUtil.runOnUI.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(appContext, text, gravity, duration, drawableId, textLayoutWidth, textLayoutHeight);
        } else {
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    makeToast(appContext, text, gravity, duration, drawableId, textLayoutWidth, textLayoutHeight);
                }
            });
        }
    }

    private static void makeToast(Context context, final CharSequence text, final int gravity, final int duration, final int drawableId, int textLayoutWidth, int textLayoutHeight) {
        Toast toast = new Toast(context);
        RelativeLayout parent = new RelativeLayout(context);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // The text size is a scaled value of 36, given in pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleHelper.realSizeF(36));
        int padH = UIUtil.dp2px(context, 7);
        // The horizontal padding is ten times the vertical padding. If dp2px gives 14 pixels for
        // 7dp, padW is 14 * 2 * 5 = 140.
        int padW = padH * 2 * 5;
        textView.setPadding(padW, padH, padW, padH);

        // Only a positive id is applied, so 0 means the text has no background.
        if (drawableId > 0) {
            textView.setBackgroundResource(drawableId);
        }
        // A width of 0 means match parent and a height of 0 means wrap content. Any other value,
        // including the negative ViewGroup constants, is used as given.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                textLayoutWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : textLayoutWidth,
                textLayoutHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : textLayoutHeight
        );
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textParams);
        parent.addView(textView);
        toast.setView(parent);
        // The toast is offset from the gravity edge by a seventh of the screen height, for example
        // 300 pixels on a 2100-pixel screen.
        toast.setGravity(gravity, 0, UIUtil.scHeight() / 7);
        toast.setDuration(duration);
        textView.setText(text);
        toast.show();
    }
}
