/*
 * Shows a short text message as a toast near the top of the screen, using a custom white-text view
 * with an optional background resource. The shorter overloads fill in defaults and all reach the
 * five-argument show, which moves the work to the main thread when it is called from another
 * thread.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.giftstore.utils.ScaleHelper;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;

public class ToastView {

    public static void show(Context context, CharSequence tip) {
        if (TextUtils.isEmpty(tip)) return;
        show(context, tip, Gravity.TOP | Gravity.FILL_HORIZONTAL, Toast.LENGTH_SHORT, 0);
    }

    public static void show(Context context, CharSequence tip, int rid) {
        if (TextUtils.isEmpty(tip)) return;
        show(context, tip, Gravity.TOP | Gravity.FILL_HORIZONTAL, Toast.LENGTH_SHORT, rid);
    }

    public static void show(Context context, final CharSequence tip, final int duration, int rid) {
        if (TextUtils.isEmpty(tip)) return;
        show(context, tip, Gravity.TOP | Gravity.FILL_HORIZONTAL, duration, rid);
    }


    /**
     * A null or empty tip shows nothing. The toast is built on the application context rather than
     * the caller's, and off the main thread it is built through ThreadUtil.runOnUI.
     */
    public static void show(Context context, final CharSequence tip, final int gravity, final int duration, final int rid) {
        if (TextUtils.isEmpty(tip)) return;
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper())
            ToastView.makeToast(appContext, tip, gravity, duration, rid);
        else ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    ToastView.makeToast(appContext, tip, gravity, duration, rid);
                }
            });
    }

    private static void makeToast(Context context, final CharSequence tip, final int gravity, final int duration, final int rid) {
        final Toast toast = new Toast(context);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleHelper.realSizeF(36f));
        int padding = UIUtil.dp2px(context, 7f);
        // Horizontal padding is ten times the vertical: 7 dp at density 2 gives 14 pixels top and
        // bottom and 140 on each side.
        textView.setPadding(padding * 10, padding, padding * 10, padding);
        // A rid of zero or below leaves the text with no background.
        if (rid > 0) textView.setBackgroundResource(rid);
        ViewGroup.LayoutParams tvParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(tvParams);
        toast.setView(textView);
        // The toast is offset by a seventh of the screen height from the gravity edge, 200 pixels
        // on a 1400-pixel screen.
        toast.setGravity(gravity, 0, UIUtil.scHeight() / 7);
        toast.setDuration(duration);
        textView.setText(tip);
        toast.show();
    }
}
