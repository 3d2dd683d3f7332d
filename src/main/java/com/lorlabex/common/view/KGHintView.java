/*
 * Builds a centred modal dialog entirely in code: a fixed-size background image, a single-line
 * title, a message of up to three lines, a close button at the top right and two buttons below the
 * message. Every size is a design unit multiplied by one scale factor through realSize, so the
 * layout keeps its proportions on any screen. Callers get an instance from create(), chain
 * setters, and then call show(), which hands the view to KGTools.showKGView. The text setters fit
 * text into the width and height of the layout params the constructor gave each view, so they
 * depend on the constructor having run.
 */
package com.lorlabex.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

/**
 * Modal hint dialog built by chained setters: title, message, two buttons and a close button, on
 * a dimmed backdrop. The close button closes the dialog unless a close listener is set.
 */
@SuppressLint("ViewConstructor")
public class KGHintView extends KGViewGroup {

    /**
     * Design-unit-to-pixel factor, fixed at construction; realSize and every text size use it.
     */
    private final float scale;
    private final TextView tv_title;
    private final TextView tv_message;
    private final TextView tv_first;
    private final TextView tv_second;
    /**
     * Null means the close button closes the window itself. The tap handler reads this field at
     * tap time, so it may be set at any point before the tap.
     */
    private OnKGClickListener<KGHintView> mCloseListener;

    /**
     * The constructor is private, so every dialog is made here, with the activity from KGTools as
     * its context.
     */
    public static KGHintView create() {
        return new KGHintView(KGTools.getActivity());
    }

    private KGHintView(Context context) {
        super(context);
        scale = UIUtil.calculateScale(new int[]{1280, 720});
        setBackgroundColor(UIUtil.getColor(context, "kg_tools__transparent_150"));
        // Taps on the backdrop stay in the dialog.
        setClickable(true);

        // 596 design units; the title width and the side margins of the two buttons are derived
        // from it.
        int windowWidth = realSize(596);
        ImageView iv_window_bg = new ImageView(context);
        // The background gets an id so that the title, the close button and both buttons can align
        // to it with RelativeLayout rules.
        iv_window_bg.setId(VTools.getId());
        iv_window_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(windowWidth, realSize(349));
        bgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(iv_window_bg, bgParams);
        // The image is loaded at the exact pixel size of the background's params, so FIT_XY does
        // not stretch it further.
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_hint_bg.png").size(bgParams.width, bgParams.height).into(iv_window_bg);

        // The title leaves a button-sized square on each side, clear of the close button.
        int buttonSize = realSize(60);
        tv_title = createTextView(context, 25, Color.parseColor("#FFFFFFE3"));
        tv_title.setSingleLine();
        // Example: with a 596-unit window and 60-unit buttons, the title is 596 - 2 * 60 = 476
        // units wide and one button (60) high.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(windowWidth - buttonSize * 2, buttonSize);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Aligning the title to the top of the background puts it in the same top band as the
        // close button.
        titleParams.addRule(RelativeLayout.ALIGN_TOP, iv_window_bg.getId());
        addView(tv_title, titleParams);

        ImageView closeButton = new ImageView(context);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        closeParams.addRule(RelativeLayout.ALIGN_TOP, iv_window_bg.getId());
        closeParams.addRule(RelativeLayout.ALIGN_RIGHT, iv_window_bg.getId());
        addView(closeButton, closeParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").size(buttonSize).into(closeButton);
        // A set close listener replaces the default close, so that listener has to close the
        // dialog itself if it wants it gone; it is handed the dialog for that.
        closeButton.setOnClickListener(v -> {
            if (mCloseListener != null) {
                mCloseListener.onClick(this, v);
            } else {
                closeCurrentWindow();
            }
        });

        tv_message = createTextView(context, 21, Color.rgb(165, 159, 143));
        tv_message.setMaxLines(3);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(realSize(500), realSize(165));
        messageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This rule works only because createTextView gave tv_title an id.
        messageParams.addRule(RelativeLayout.BELOW, tv_title.getId());
        addView(tv_message, messageParams);

        // Two 176-wide buttons, each 93 units in from its side of the 596-wide window.
        int sideMargin = (windowWidth - realSize(410)) / 2;
        tv_first = createTextView(context, 22, Color.rgb(244, 236, 213));
        tv_first.setSingleLine();
        RelativeLayout.LayoutParams firstParams = new RelativeLayout.LayoutParams(realSize(176), realSize(54));
        firstParams.addRule(RelativeLayout.BELOW, tv_message.getId());
        firstParams.addRule(RelativeLayout.ALIGN_LEFT, iv_window_bg.getId());
        // ALIGN_LEFT plus sideMargin places the first button that far in from the background's
        // left edge; the second button mirrors this from the right.
        firstParams.leftMargin = sideMargin;
        addView(tv_first, firstParams);

        tv_second = createTextView(context, 22, Color.rgb(244, 236, 213));
        tv_second.setSingleLine();
        RelativeLayout.LayoutParams secondParams = new RelativeLayout.LayoutParams(realSize(176), realSize(54));
        secondParams.addRule(RelativeLayout.BELOW, tv_message.getId());
        secondParams.addRule(RelativeLayout.ALIGN_RIGHT, iv_window_bg.getId());
        secondParams.rightMargin = sideMargin;
        addView(tv_second, secondParams);
    }

    /**
     * Every text view gets an id, because later views use BELOW rules on it. Text is centred, font
     * padding is off, the size is in scaled pixels, and there is 10 units of padding on each side.
     * Example: a size of 25 at scale 1.5 gives 37.5 px.
     */
    private TextView createTextView(Context context, float textSize, int color) {
        TextView textView = new TextView(context);
        textView.setId(VTools.getId());
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        textView.setTextColor(color);
        // The unit is plain pixels, so scale alone decides the size and screen density adds
        // nothing.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale);
        int padding = realSize(10);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * The cast truncates toward zero. Examples: 596 at scale 1.5 gives 894, and 349 at scale 0.75
     * gives 261.75, stored as 261.
     */
    private int realSize(float size) {
        return (int) (size * scale);
    }

    /**
     * Sets the text, shrunk to fit the view's box.
     */
    private static void fitText(TextView textView, String text, boolean moreLine) {
        // All four text views got fixed params in the constructor, so width and height here are
        // their boxes. moreLine selects the multi-line fit, which only the message uses.
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        if (moreLine) {
            TvUtil.autoFitMoreLine(textView, text, params.width, params.height);
        } else {
            TvUtil.autoFitText(textView, text, params.width, params.height);
        }
    }

    /**
     * This setter and setWindowId only forward to KGViewGroup and return this, so they chain like
     * the rest.
     */
    public KGHintView setWindowGroupId(String groupId) {
        setWindowGroup(groupId);
        return this;
    }

    public KGHintView setWindowId(String windowId) {
        setWindowIdentifier(windowId);
        return this;
    }

    public KGHintView setTitleText(String text) {
        fitText(tv_title, text, false);
        return this;
    }

    /**
     * The text is fitted over several lines inside the 500 x 165 box; setMaxLines(3) still caps
     * the line count.
     */
    public KGHintView setMessage(String message) {
        fitText(tv_message, message, true);
        return this;
    }

    /**
     * This replaces the CENTER gravity that createTextView set.
     */
    public KGHintView setMessageGravity(int gravity) {
        tv_message.setGravity(gravity);
        return this;
    }

    public KGHintView setFirstBtnBackground(String url) {
        ImgLoader.load(url).asDrawable().into(tv_first);
        return this;
    }

    public KGHintView setFirstBtnText(String text) {
        fitText(tv_first, text, false);
        return this;
    }

    /**
     * Unlike the close button, neither action button has a default behaviour; whether the dialog
     * closes is up to the listener, which receives the dialog and the tapped view.
     */
    public KGHintView setFirstBtnClickListener(OnKGClickListener<KGHintView> l) {
        tv_first.setOnClickListener(v -> l.onClick(this, v));
        return this;
    }

    public KGHintView setSecondBtnBackground(String url) {
        ImgLoader.load(url).asDrawable().into(tv_second);
        return this;
    }

    public KGHintView setSecondBtnText(String text) {
        fitText(tv_second, text, false);
        return this;
    }

    public KGHintView setSecondBtnClickListener(OnKGClickListener<KGHintView> l) {
        tv_second.setOnClickListener(v -> l.onClick(this, v));
        return this;
    }

    /**
     * Once set, tapping the close button no longer calls closeCurrentWindow.
     */
    public KGHintView setCloseBtnClickListener(OnKGClickListener<KGHintView> l) {
        mCloseListener = l;
        return this;
    }

    /**
     * The setters act directly on the child views, so they are normally all called before this
     * line makes the dialog visible.
     */
    public void show() {
        KGTools.showKGView(this);
    }
}
