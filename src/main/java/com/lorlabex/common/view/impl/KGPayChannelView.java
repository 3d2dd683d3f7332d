/*
 * Builds the channel picker's content only when show() runs: a vertical panel on the hint
 * background with one button per channel string, and a close button on the panel's top right.
 * show() then hands the view to KGTools.showKGView. The channel list has to be set before show(),
 * because show() reads it once to create the buttons; the item listener, by contrast, is read at
 * tap time. The constructor adds only the dimmed backdrop.
 */
package com.lorlabex.common.view.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.util.List;

/**
 * Pay channel picker: one button per channel. A tap hands the channel string to the item
 * listener, which closes this window; the close button and Back close it without a choice.
 */
@SuppressLint("ViewConstructor")
public class KGPayChannelView extends KGViewGroup {

    /**
     * Supplied by the caller rather than computed, so every size here follows the caller's scale.
     */
    private final float scale;
    /**
     * Its order gives the buttons from top to bottom; a null list gives a panel with no buttons.
     */
    private List<String> mPayChannels;
    private OnKGViewClosedListener mOnClickItemListener;

    public KGPayChannelView(float scale) {
        super(KGTools.getActivity());
        this.scale = scale;
        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_150"));
        // Taps on the backdrop stay in the picker.
        setClickable(true);
    }

    public KGPayChannelView setPayChannel(List<String> payChannels) {
        mPayChannels = payChannels;
        return this;
    }

    public KGPayChannelView setOnClickItemListener(OnKGViewClosedListener l) {
        mOnClickItemListener = l;
        return this;
    }

    private int realSize(float size) {
        return (int) (size * scale);
    }

    public void show() {
        Context context = getContext();
        LinearLayout panel = new LinearLayout(context);
        // The id lets the close button align to the panel's top and right edges.
        panel.setId(VTools.getId());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = realSize(50);
        panel.setPadding(padding, padding, padding, padding);
        // The width is fixed at 420 units, and the height wraps the items plus 50 units of padding
        // at top and bottom. Example: three channels give 3 * 60 + 2 * 16 + 2 * 50 = 312 units.
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(realSize(420), RelativeLayout.LayoutParams.WRAP_CONTENT);
        panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(panel, panelParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_hint_bg.png").asDrawable().into(panel);

        int itemWidth = realSize(300);
        int itemHeight = realSize(60);
        if (mPayChannels != null) {
            for (final String channel : mPayChannels) {
                TextView item = new TextView(context);
                item.setSingleLine();
                item.setGravity(Gravity.CENTER);
                item.setTextColor(Color.rgb(244, 236, 213));
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(22));
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                // Only items after the first get a top margin, so the gap appears between buttons
                // and never above the first one.
                if (panel.getChildCount() > 0) {
                    itemParams.topMargin = realSize(16);
                }
                panel.addView(item, itemParams);
                ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_blue.png").asDrawable().into(item);
                // The channel string is both the button's label and the value passed to the
                // listener, fitted into the fixed 300 x 60 item.
                TvUtil.autoFitText(item, channel, itemWidth, itemHeight);
                // Each button captures its own channel. A tap with no listener set does nothing,
                // and the picker stays open.
                item.setOnClickListener(v -> {
                    if (mOnClickItemListener != null) {
                        mOnClickItemListener.onClosed(channel);
                    }
                });
            }
        }

        int buttonSize = realSize(60);
        ImageView closeButton = new ImageView(context);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        closeParams.addRule(RelativeLayout.ALIGN_TOP, panel.getId());
        closeParams.addRule(RelativeLayout.ALIGN_RIGHT, panel.getId());
        addView(closeButton, closeParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").size(buttonSize).into(closeButton);
        // Closing here never calls the item listener, so no channel is reported.
        closeButton.setOnClickListener(v -> closeCurrentWindow());

        // The view is shown only after all of its children exist.
        KGTools.showKGView(this);
    }
}
