/*
 * A tile with a centred image of 120 by 120 units on a 156 by 168 design grid, scaled to the given
 * size. setVoucher gives the tile a bundled coupon background and loads the voucher picture into
 * the inner image. A bundled default prop image is shown while the picture loads and if loading
 * fails.
 */
package com.lorlabex.giftstore.impl.views.component;

import android.content.Context;
import android.widget.ImageView;

import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class VoucherView extends PercentComponentView {

    private ImageView voucherIv;

    public VoucherView(Context context, int w, int h) {
        super(context, w, h);
        this.setBase(156, 168);
        this.voucherIv = new ImageView(this.getContext());
        this.voucherIv.setId(VTools.getId());
        this.voucherIv.setScaleType(ImageView.ScaleType.FIT_XY);
        // With w 312 and h 336, the image is 120 * 312 / 156 = 240 by 120 * 336 / 168 = 240
        // pixels.
        LayoutParams params = new LayoutParams(this.getRelateWidth(120), this.getRelateHeight(120));
        params.addRule(CENTER_IN_PARENT);
        this.addView(this.voucherIv, params);
    }

    public void setVoucher(String res) {
        ImgLoader.load("android_asset://kg-gift-store/sdk__giftpackage_coupon_bg.png").asDrawable().into(this);
        GiftImgLoader.load(res)
                .placeholder("android_asset://kg-gift-store/sdk__def_prop.png")
                .error("android_asset://kg-gift-store/sdk__def_prop.png")
                .into(this.voucherIv);
    }

}
