/*
 * Holds one icon cell: the constructor adds a square PropIconView at the top-left of the
 * RelativeLayout item and registers this holder as its click listener. bindHolder sets the icon's
 * images and its formatted count from a GiftPkgItemInfo.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

final class ActivitySingleGiftPkgPropHolder extends KGHolder<ActivitySingleGiftPkgPropHolder> implements View.OnClickListener {
    public PropIconView v_res_icon;

    ActivitySingleGiftPkgPropHolder(View itemView) {
        super(itemView);
        RelativeLayout rl_item = (RelativeLayout) itemView;

        // The icon size comes from a fixed 78-unit design size scaled by realSize, not from the
        // adapter's cell size.
        int realWidth = KGGiftStore.realSize(78f);

        v_res_icon = new PropIconView(rl_item.getContext(), realWidth);
        // The count view's size and text size are set once here, before any bind sets the count
        // text.
        v_res_icon.setCountViewParams(KGGiftStore.realSize(20f), KGGiftStore.realSizeF(14f));

        RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(realWidth, realWidth);
        lpIcon.leftMargin = 0;
        lpIcon.topMargin = 0;
        rl_item.addView(v_res_icon, lpIcon);
        v_res_icon.setOnClickListener(this);
    }

    void bindHolder(GiftPkgItemInfo item) {
        v_res_icon.setIconImage(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg());
        v_res_icon.setCountText(Util.formatPropsCount(item.nums));
    }
}
