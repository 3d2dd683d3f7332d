/*
 * Draws an item icon as square layers stacked in a frame: a quality frame at the back, the item
 * image inset over it, an optional chip image and an optional count label along the bottom. The
 * constructor creates the two base layers. setIconImage loads images into them and creates the
 * chip layer the first time one is needed. setCountViewParams must run before setCountText,
 * because it creates the label that setCountText fills.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class PropIconView extends FrameLayout {

    private ImageView iv_image;
    private ImageView iv_quality_img;
    private ImageView iv_chip_img;
    private TextView tv_value;
    /**
     * Base text size for the count label, reapplied before each fit in setCountText.
     */
    private float countTextSize;

    public PropIconView(Context context, int iconSize) {
        super(context);

        iv_quality_img = new ImageView(context);
        iv_quality_img.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams iv_quality_imgParams = new LayoutParams(iconSize, iconSize);
        addView(iv_quality_img, iv_quality_imgParams);

        iv_image = new ImageView(context);
        iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The item image is inset by 10% of the icon on each side, 7 pixels for a 72-pixel icon,
        // so the quality frame shows around it.
        int   padding = (int)(iconSize * 0.1f);
        iv_image.setPadding(padding, padding, padding, padding);
        LayoutParams iv_imageParams = new LayoutParams(iconSize, iconSize);
        addView(iv_image, iv_imageParams);
    }

    public void setCountViewParams(int height, float countSize){
        countTextSize = countSize;
        tv_value = new TextView(getContext());
        int  space = KGGiftStore.realSize(5f);
        tv_value.setPadding(space, 0, space, 0);
        tv_value.setIncludeFontPadding(false);
        tv_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, countSize);
        tv_value.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        tv_value.setTextColor(Color.rgb(0xff, 0xff, 0xff));

        ViewGroup.LayoutParams iv_imageParams    = iv_image.getLayoutParams();

        // The label margin scales with the icon: a 116-pixel icon gives (int) 9.5 = 9, and a
        // 72-pixel icon gives (int) 5.9 = 5.
        int   margin         = (int)((iv_imageParams.width) / 116f * 9.5f);
        LayoutParams tv_valueParams = new LayoutParams(iv_imageParams.width - margin * 2, height);
        // FrameLayout puts children at the top by default, so this top margin sets the label's
        // bottom edge margin pixels above the icon's bottom.
        tv_valueParams.topMargin = iv_imageParams.height - height - margin;
        tv_valueParams.bottomMargin = margin;
        tv_valueParams.rightMargin = margin;
        tv_valueParams.leftMargin = margin;
        addView(tv_value, tv_valueParams);
        tv_value.setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_150"));
    }

    public void setIconImage(String imgQuality, String image, String imgChip, String defQuality) {
        ViewGroup.LayoutParams iv_quality_imgParams = iv_quality_img.getLayoutParams();
        // If loading fails, the quality frame falls back to defQuality and the item image to a
        // bundled default. The chip has no fallback.
        ImgLoader.load(ImgToUrl.keyToUrl(imgQuality))
                .setCustomKey(imgQuality)
                .size(iv_quality_imgParams.width, iv_quality_imgParams.height)
                .error(defQuality)
                .into(iv_quality_img);

        ViewGroup.LayoutParams iv_imageParams = iv_image.getLayoutParams();
        ImgLoader.load(ImgToUrl.keyToUrl(image))
                .setCustomKey(image)
                .size(iv_imageParams.width, iv_imageParams.height)
                .error("android_asset://kg-gift-store/sdk__def_prop.png")
                .into(iv_image);

        // An empty or null chip key clears any existing chip image but keeps its view for later
        // calls.
        if(TextUtils.isEmpty(imgChip)){
            if(iv_chip_img != null) {
                iv_chip_img.setImageBitmap(null);
            }
        } else {
            if(iv_chip_img == null){
                iv_chip_img = new ImageView(getContext());
                iv_chip_img.setScaleType(ImageView.ScaleType.FIT_XY);
                // The chip is inset further, 15% per side: 10 pixels for a 72-pixel icon.
                int   padding = (int)(iv_imageParams.width * 0.15f);
                iv_chip_img.setPadding(padding, padding, padding, padding);
                LayoutParams iv_chip_imgParams      = new LayoutParams(iv_imageParams.width, iv_imageParams.height);
                // Inserted at index 2, above the quality frame and item image. A count label added
                // earlier moves up one index, so it stays drawn over the chip.
                addView(iv_chip_img, 2, iv_chip_imgParams);
            }
            ViewGroup.LayoutParams    iv_chip_imgParams   = iv_chip_img.getLayoutParams();
            ImgLoader.load(ImgToUrl.keyToUrl(imgChip))
                    .setCustomKey(imgChip)
                    .size(iv_chip_imgParams.width, iv_chip_imgParams.height)
                    .into(iv_chip_img);
        }
    }

    /**
     * Fails if setCountViewParams has not been called, since tv_value is only created there. The
     * paint is reset to the base size before the new text is fitted to the label's fixed box.
     */
    public void setCountText(String str){
        tv_value.getPaint().setTextSize(countTextSize);
        TvUtil.autoFitTextWithNoPadding(tv_value, str, tv_value.getLayoutParams().width, tv_value.getLayoutParams().height);
    }
}
