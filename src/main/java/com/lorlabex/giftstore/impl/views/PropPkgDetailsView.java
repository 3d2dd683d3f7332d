/*
 * Builds a popup detail card for an item package. On a dimmed full-size layer, a panel shows the
 * package icon with its name beside it, an HTML description under them and, below that, a vertical
 * list of the package contents. The constructor fills in all content, and the list is hidden when
 * the package has neither prop entries nor altar summons. setLocationInWindow then positions and
 * attaches the panel, so the card stays empty until it is called. Tapping outside the panel closes
 * the current window.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.adapter.PropsItemsAdapter;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

public class PropPkgDetailsView extends KGViewGroup {

    /**
     * Built in the constructor and attached only by setLocationInWindow.
     */
    private        RelativeLayout rl_view_bg;

    public PropPkgDetailsView(GiftPkgItemInfo iteminfo, int width) {
        super(KGTools.getActivity());

        this.setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__translucent"));

        int space = KGGiftStore.realSize(10f);
        rl_view_bg = new RelativeLayout(getContext());
        rl_view_bg.setPadding(space, space, space, space);
        RelativeLayout.LayoutParams rl_view_bgParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_view_bg  .setLayoutParams(rl_view_bgParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__prop_details_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int bitmapWidth) {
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

        // The icon uses 100 units, larger than the 72 used on the single-item card.
        int iconSize = KGGiftStore.realSize(100f);
        PropIconView iv_image = new PropIconView(getContext(), iconSize);
        iv_image.setId(VTools.getId());
        RelativeLayout.LayoutParams iv_imageParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        rl_view_bg.addView(iv_image, iv_imageParams);
        iv_image.setIconImage(iteminfo.imgQuality(), iteminfo.img(), iteminfo.imgChip(), iteminfo.defQualityImg());

        TextView tv_name = new TextView(getContext());
        tv_name.setTextColor(iteminfo.getQualityColor());
        int       tv_namePadding = KGGiftStore.realSize(5f);
        tv_name.setId(VTools.getId());
        tv_name.setIncludeFontPadding(false);
        tv_name.setGravity(Gravity.START);
        tv_name.setMaxLines(3);
        tv_name.setTextColor(iteminfo.getQualityColor());
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20f));
        tv_name.setPadding(tv_namePadding, tv_namePadding, 0, tv_namePadding);
        // With width 500, space 10 and icon 100, the name box is 500 - 20 - 100 = 380 pixels wide
        // and 100 tall, and the name is fitted over several lines within it.
        RelativeLayout.LayoutParams tv_nameParams = new RelativeLayout.LayoutParams(width - space * 2 - iconSize, iconSize);
        tv_nameParams  .addRule(RelativeLayout.RIGHT_OF, iv_image.getId());
        rl_view_bg.addView(tv_name, tv_nameParams);
        TvUtil.autoFitMoreLineWithNoPadding(tv_name, iteminfo.name, tv_nameParams.width, tv_nameParams.height);

        TextView tv_desc = new TextView(getContext());
        // Needs an id because the item list is anchored below it.
        tv_desc.setId(VTools.getId());
        tv_desc.setTextColor(Color.rgb(135, 130, 112));
        tv_desc.setIncludeFontPadding(false);
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18f));
        RelativeLayout.LayoutParams tv_descParams = new RelativeLayout.LayoutParams(width - space * 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_descParams.addRule(RelativeLayout.BELOW, iv_image.getId());
        rl_view_bg.addView(tv_desc, tv_descParams);
        // desc is parsed as HTML, so its markup is rendered.
        tv_desc.setText(Html.fromHtml(iteminfo.desc));

        RecyclerView rv_items = new RecyclerView(getContext());
        // Nested scrolling, item animations and overscroll effects are all switched off for this
        // list inside the panel.
        rv_items  .setNestedScrollingEnabled(false);
        rv_items  .setItemAnimator(null);
        rv_items  .setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_items  .setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        int       rv_itemsPadding = KGGiftStore.realSize(3f);
        // No bottom padding, so the last row sits directly on the panel's own padding.
        rv_items  .setPadding(rv_itemsPadding, rv_itemsPadding, rv_itemsPadding, 0);
        int        itemsWidth = width - space * 2;
        // The adapter receives the panel's inner width, 480 for a 500-pixel card, plus a scaled
        // 70-unit size.
        PropsItemsAdapter itemsAdapter = new PropsItemsAdapter(itemsWidth, KGGiftStore.realSize(70f));
        rv_items  .setAdapter(itemsAdapter);
        RelativeLayout.LayoutParams rv_itemsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored below the description, which is why tv_desc was given an id.
        rv_itemsParams.addRule(RelativeLayout.BELOW, tv_desc.getId());
        rl_view_bg.addView(rv_items, rv_itemsParams);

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

        // Both lists must be non-null here. Data is passed only when at least one list has
        // entries; otherwise the list is removed from layout and the panel ends at the
        // description.
        if (!iteminfo.getItemPropInfos().isEmpty() || !iteminfo.getAltar_summon().isEmpty()) {
            itemsAdapter.updateAllData(iteminfo);
        } else {
            rv_items.setVisibility(View.GONE);
        }
    }

    /**
     * Call this once, because it adds the panel to this layer. Unlike the single-item card, a
     * panel taller than the screen is only pinned to the top, and no view is made scrollable.
     */
    public void setLocationInWindow(final int gLeft, final int gTop){
        rl_view_bg.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        RelativeLayout.LayoutParams rl_view_bgParams = (RelativeLayout.LayoutParams) rl_view_bg.getLayoutParams();
        if(rl_view_bg.getMeasuredHeight() > UIUtil.scHeight()){
            rl_view_bgParams.topMargin = 0;
        }else{
            // A fitting panel is moved up to end at the screen bottom when it would overrun from
            // gTop: screen 1200, height 500 and gTop 900 give topMargin 700. Otherwise it sits at
            // gTop.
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
