/*
 * Builds a popup detail card for one item: a dimmed full-size layer holding a panel with the item
 * icon, its name to the right and an HTML description below. The constructor only assembles the
 * panel. setLocationInWindow then measures it, picks a vertical position that keeps it on screen
 * and attaches it, so nothing of the panel shows before that call. Tapping the dimmed area closes
 * the current window, while taps on the panel are absorbed.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

public final class PropDetailsView extends KGViewGroup {

    /**
     * Kept as a field because setLocationInWindow makes the description scrollable when the panel
     * is taller than the screen.
     */
    private final TextView        tv_desc;
    /**
     * Built in the constructor but added to this layer, with its margins, only in
     * setLocationInWindow.
     */
    private final RelativeLayout  rl_view_bg;

    /**
     * Unpacks the item's image keys, quality colour, name and description into the main
     * constructor.
     */
    public PropDetailsView(GiftPkgItemInfo iteminfo, int width) {
        this(iteminfo.imgQuality(), iteminfo.img(), iteminfo.imgChip(), iteminfo.defQualityImg(), iteminfo.getQualityColor(), iteminfo.name, iteminfo.desc, width);
    }

    public PropDetailsView(String imgQuality, String image, String imgChip,
                           String defQuality, int textColor, String name, String desc, int width) {
        super(KGTools.getActivity());

        Activity activity = KGTools.getActivity();

        this.setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));

        int space = KGGiftStore.realSize(10f);
        rl_view_bg = new RelativeLayout(activity);
        rl_view_bg.setPadding(space, space, space, space);
        RelativeLayout.LayoutParams rl_view_bgParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_view_bg  .setLayoutParams(rl_view_bgParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__prop_details_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int bitmapWidth) {
                        // Both division offsets sit at the bitmap's centre, so the split follows
                        // any asset size: a 40-pixel-wide bitmap gives {19, 20}.
                        return new int[]{bitmapWidth / 2 - 1, bitmapWidth / 2};
                    }

                    @Override
                    public int[] getDivY(int bitmapHeight) {
                        return new int[]{bitmapHeight / 2 - 1, bitmapHeight / 2};
                    }
                })
                .size(rl_view_bgParams.width, rl_view_bgParams.height)
               .asDrawable()
               .into(rl_view_bg);

        int iconSize = KGGiftStore.realSize(72f);
        PropIconView iv_image = new PropIconView(activity, iconSize);
        iv_image.setId(VTools.getId());
        RelativeLayout.LayoutParams iv_imageParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        rl_view_bg.addView(iv_image, iv_imageParams);
        iv_image.setIconImage(imgQuality, image, imgChip, defQuality);

        TextView tv_name = new TextView(activity);
        int       tv_namePadding = KGGiftStore.realSize(5f);
        tv_name.setMaxLines(3);
        tv_name.setGravity(Gravity.START);
        tv_name.setIncludeFontPadding(false);
        tv_name.setTextColor(textColor);
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20f));
        tv_name.setPadding(tv_namePadding, tv_namePadding, 0, tv_namePadding);
        // The name fills the width left beside the icon: with width 400, space 10 and icon 72 it
        // is 400 - 20 - 72 = 308 pixels wide and 72 tall, and the text is fitted into that fixed
        // box.
        RelativeLayout.LayoutParams tv_nameParams = new RelativeLayout.LayoutParams(width - space * 2 - iconSize, iconSize);
        tv_nameParams  .addRule(RelativeLayout.RIGHT_OF, iv_image.getId());
        rl_view_bg.addView(tv_name, tv_nameParams);
        TvUtil.autoFitText(tv_name, name, tv_nameParams.width, tv_nameParams.height);

        tv_desc = new TextView(activity);
        tv_desc.setTextColor(Color.rgb(135, 130, 112));
        tv_desc.setIncludeFontPadding(false);
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18f));
        // The description spans the full inner width under the icon, 400 - 20 = 380 in the example
        // above, and grows downward with its text.
        RelativeLayout.LayoutParams tv_descParams = new RelativeLayout.LayoutParams(width - space * 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_descParams.addRule(RelativeLayout.BELOW, iv_image.getId());
        rl_view_bg.addView(tv_desc, tv_descParams);
        // desc is parsed as HTML, so its markup is rendered rather than shown as text.
        tv_desc.setText(Html.fromHtml(desc));

        // Taps on the dimmed area outside the panel dismiss the window.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // Swallow clicks on the panel so they don't close the window
        rl_view_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Call this once after construction, because it adds the panel to this layer and Android
     * rejects adding a view that already has a parent. gLeft and gTop give the wanted panel
     * origin.
     */
    public void setLocationInWindow(final int gLeft, final int gTop){
        // Measuring without size limits gives the panel's natural height for the checks below.
        rl_view_bg.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        RelativeLayout.LayoutParams rl_view_bgParams = (RelativeLayout.LayoutParams) rl_view_bg.getLayoutParams();
        // A panel taller than the screen is pinned to the top, and its description is made
        // scrollable.
        if(rl_view_bg.getMeasuredHeight() > UIUtil.scHeight()){
            tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
            rl_view_bgParams.topMargin = 0;
        }else{
            // A panel that would run past the bottom from gTop is moved up to end at the screen
            // bottom: with screen 1000, height 300 and gTop 800, 300 > 200 gives topMargin 700.
            if(rl_view_bg.getMeasuredHeight() > UIUtil.scHeight() - gTop){
                rl_view_bgParams.topMargin = UIUtil.scHeight() - rl_view_bg.getMeasuredHeight();
            }else{
                rl_view_bgParams.topMargin  = gTop;
            }
        }
        rl_view_bgParams.leftMargin = gLeft;
        this.addView(rl_view_bg, rl_view_bgParams);
    }
}
