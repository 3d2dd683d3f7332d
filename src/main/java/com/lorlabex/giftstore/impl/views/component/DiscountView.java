/*
 * A discount badge made of a background image under two overlapping, rotated, single-line labels
 * of the same size. The shadow label sits behind and the front label is painted in one light
 * colour through a gradient shader. setBackground loads the given image, or a bundled one when the
 * string is null or empty. setDiscount fits the text into the front label, then copies the
 * resulting text size and the text to the shadow label so the two layers line up.
 */
package com.lorlabex.giftstore.impl.views.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class DiscountView extends RelativeLayout {

    private final ImageView iv_discount_bg;
    private final TextView tv_discount_shadow;
    private final TextView tv_discount;

    public DiscountView(Context context) {
        super(context);
        this.iv_discount_bg = new ImageView(context);
        LayoutParams bg_params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(iv_discount_bg, bg_params);

        // One padding value, scaled by the store, is shared by both labels.
        int padding = KGGiftStore.realSize(4);

        this.tv_discount_shadow = new TextView(context);
        this.tv_discount_shadow.setId(VTools.getId());
        this.tv_discount_shadow.setPadding(padding, 0, padding, 0);
        this.tv_discount_shadow.setGravity(Gravity.CENTER);
        this.tv_discount_shadow.setSingleLine();
        this.tv_discount_shadow.setRotation(-18);
        this.tv_discount_shadow.setTypeface(TypefaceManager.getCalistBFont());
        this.tv_discount_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        // Both dimensions are MATCH_PARENT, so the shadow and front labels, which copy these
        // params, fill the whole layout.
        LayoutParams s_param = new LayoutParams(bg_params.width, bg_params.height);
        this.addView(this.tv_discount_shadow, s_param);

        this.tv_discount = new TextView(context);
        // Padding, rotation and typeface are copied from the shadow label so that both layers draw
        // their glyphs in the same place.
        this.tv_discount.setPadding(tv_discount_shadow.getPaddingLeft(), tv_discount_shadow.getPaddingTop(), tv_discount_shadow.getPaddingRight(), tv_discount_shadow.getPaddingBottom());
        this.tv_discount.setGravity(Gravity.CENTER);
        this.tv_discount.setSingleLine();
        this.tv_discount.setRotation(this.tv_discount_shadow.getRotation());
        this.tv_discount.setTypeface(this.tv_discount_shadow.getTypeface());
        this.tv_discount.setTextColor(Color.parseColor("#fff7de"));
        LayoutParams params = new LayoutParams(s_param.width, s_param.height);
        this.addView(this.tv_discount, params);

        int[] colors = {Color.parseColor("#fff7de"), Color.parseColor("#fff7de")};
        float[] pos = {0f, 0.3f};
        // Both colour stops are the same, so the shader paints a single flat colour.
        this.tv_discount.getPaint().setShader(new LinearGradient(0, 0, 0, params.height, colors, pos, Shader.TileMode.CLAMP));
    }

    public void setBackground(String res) {
        // A null or empty res falls back to the bundled background.
        if (TextUtils.isEmpty(res)) {
            ImgLoader.load("android_asset://kg-gift-store/sdk__big_discount_bg.png")
                    .size(this.iv_discount_bg.getLayoutParams().width, this.iv_discount_bg.getLayoutParams().height)
                    .into(this.iv_discount_bg);
            return;
        }
        ImgLoader.load(res)
                .size(this.iv_discount_bg.getLayoutParams().width, this.iv_discount_bg.getLayoutParams().height)
                .into(this.iv_discount_bg);
    }

    public void setDiscount(String discount, int size) {
        // The requested size is set on the paint as the starting size before autoFitText runs.
        this.tv_discount.getPaint().setTextSize(size);
        TvUtil.autoFitText(this.tv_discount, discount, this.tv_discount.getLayoutParams().width, this.tv_discount.getLayoutParams().height);
        // The shadow takes the front label's size after fitting, not the requested size, so both
        // layers render at the same size.
        this.tv_discount_shadow.getPaint().setTextSize(this.tv_discount.getTextSize());
        this.tv_discount_shadow.setText(discount);
    }

    public void setDiscount(String discount, int size, int rotation) {
        // The rotation is applied to both layers before the text is set, replacing the
        // constructor's -18 degrees.
        this.tv_discount.setRotation(rotation);
        this.tv_discount_shadow.setRotation(rotation);
        this.setDiscount(discount, size);
    }

}
