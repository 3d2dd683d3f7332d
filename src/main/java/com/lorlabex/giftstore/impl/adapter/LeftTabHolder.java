/*
 * Builds one row of a left-hand tab list inside a caller-supplied RelativeLayout and redraws it
 * from a TabInfo. The constructor stacks three children in drawing order: a bottom divider image,
 * a text label that fills the parent, and a small dot image pinned to the top right. bindHolder
 * then sets the label's color and background from isCurrent, fits the title into the parent-sized
 * box, and shows or hides the dot from the dot flag. The parent must already carry layout params
 * with a width and height, because every child is sized from them.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public final class LeftTabHolder extends KGHolder<LeftTabHolder> implements View.OnClickListener {

    private final ImageView iv_dot;
    private final TextView tv_tab;

    LeftTabHolder(final RelativeLayout parent, int padding) {
        super(parent);
        Context mContext = parent.getContext();
        ImageView mDivider = new ImageView(mContext);
        mDivider.setScaleType(ImageView.ScaleType.FIT_XY);
        // Calling getLayoutParams() with no params set on the parent throws a NullPointerException
        // here, so the caller must size the parent before building the holder.
        int parentW = parent.getLayoutParams().width;
        int parentH = parent.getLayoutParams().height;
        // The divider spans the full parent width and is 3 scaled units tall; it is added first,
        // so the label and dot are drawn over it.
        RelativeLayout.LayoutParams mDividerLp = new RelativeLayout.LayoutParams(parentW, KGGiftStore.realSize(3));
        mDividerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(mDivider, mDividerLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__left_tab_divider.png").into(mDivider);


        tv_tab = new TextView(mContext);
        int leftPadding = KGGiftStore.realSize(6);
        int vPadding = KGGiftStore.realSize(3);
        // the extra left padding keeps the text clear of the display cutout
        tv_tab.setPadding(padding + leftPadding, vPadding, leftPadding, vPadding);
        tv_tab.setMaxLines(2);
        tv_tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        tv_tab.setGravity(Gravity.CENTER);
        tv_tab.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/CALIST.TTF"));
        tv_tab.setOnClickListener(this);
        // Sizing the label to the whole parent lets the centered gravity place the title in the
        // middle of the tab, and the same width and height are reused in bindHolder as the fitting
        // box.
        parent.addView(tv_tab, new RelativeLayout.LayoutParams(parentW, parentH));

        int size = KGGiftStore.realSize(20);
        iv_dot = new ImageView(mContext);
        iv_dot.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams dotLp = new RelativeLayout.LayoutParams(size, size);
        dotLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parent.addView(iv_dot, dotLp);
    }

    /**
     * For the selected tab, the selected-tab asset is loaded as a drawable into the label;
     * otherwise the same chain runs with a null path instead of that asset.
     */
    private void setSelectedTab(boolean b) {
        if (b) {
            ImgLoader.load("android_asset://kg-gift-store/sdk__left_tab_selected.png")
                    .asDrawable()
                    .into(tv_tab);
        } else {
            ImgLoader.load((String) null)
                    .asDrawable()
                    .into(tv_tab);
        }
    }

    private int getTextColor(boolean isSelected) {
        if (isSelected) {
            return Color.parseColor("#FCF5E3");
        } else {
            return Color.parseColor("#929CA6");
        }
    }

    void bindHolder(TabInfo data) {
        tv_tab.setTextColor(getTextColor(data.isCurrent));
        setSelectedTab(data.isCurrent);

        // The paint is reset to the constructor's base size of 22 before fitting, so each bind
        // starts from the same size whatever an earlier title left behind.
        tv_tab.getPaint().setTextSize(KGGiftStore.realSizeF(22));

        TvUtil.autoFitMoreLine(tv_tab, data.title, tv_tab.getLayoutParams().width, tv_tab.getLayoutParams().height);

        // Visibility is changed only when it differs, and the dot image is loaded only while the
        // view has no drawable, so repeated binds do not reload it.
        if (data.dot) {
            if (iv_dot.getVisibility() != View.VISIBLE) {
                iv_dot.setVisibility(View.VISIBLE);
            }
            if (iv_dot.getDrawable() == null) {
                ImgLoader.load("android_asset://kg-gift-store/sdk__red_point.png").into(iv_dot);
            }
        } else {
            if (iv_dot != null && iv_dot.getVisibility() == View.VISIBLE) {
                iv_dot.setVisibility(View.GONE);
            }
        }
    }
}
