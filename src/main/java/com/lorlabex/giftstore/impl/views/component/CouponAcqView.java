/*
 * A text badge on a background image, sized from a 272 by 80 design grid scaled to the width
 * passed in. The constructor sets that base before any size is computed, then builds one centred,
 * single-line white label that fills the whole grid. setText changes the text colour only when it
 * differs from the current one, then fits the text into the label's fixed box.
 */
package com.lorlabex.giftstore.impl.views.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class CouponAcqView extends PercentComponentView {

    private final TextView topCouponTv;

    public CouponAcqView(Context context, int w, int h) {
        super(context, w, h);
        this.setBase(272, 80);
        this.topCouponTv = new TextView(this.getContext());
        this.topCouponTv.setId(VTools.getId());
        this.topCouponTv.setTextColor(Color.WHITE);
        this.topCouponTv.setGravity(Gravity.CENTER);
        // Sizes go through getRelateWidth, so with a width of 136 the value 26 becomes 26 * 136 /
        // 272 = 13 pixels.
        this.topCouponTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getRelateWidth(26));
        this.topCouponTv.setSingleLine();
        this.topCouponTv.setPadding(this.getRelateWidth(82), this.getRelateWidth(10), this.getRelateWidth(4), this.getRelateWidth(10));
        this.addView(this.topCouponTv, new LayoutParams(this.getRelateWidth(272), this.getRelateWidth(80)));
        ImgLoader.load("android_asset://kg-gift-store/sdk__top_coupon_bg.png").asDrawable().into(this.topCouponTv);
    }

    public void setText(String text, int color) {
        if (this.topCouponTv.getCurrentTextColor() != color) {
            this.topCouponTv.setTextColor(color);
        }
        ViewGroup.LayoutParams params = this.topCouponTv.getLayoutParams();
        // The width and height are the scaled 272 by 80 values set in the constructor, so the text
        // always fits the same box.
        TvUtil.autoFitTextWithNoPadding(this.topCouponTv, text, params.width, params.height);
    }

}
