/*
 * A popup that lists the items of one gift package over the current activity. The constructor
 * builds a background panel holding a vertical RecyclerView, loads the background as a nine-patch,
 * and wires click handling so that a tap outside the panel closes the window. The panel is not
 * attached until setLocationInWindow is called. That method measures the list, caps its height and
 * anchors the panel's bottom-centre at the given screen point.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.adapter.AccumulatedPropAdapter;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.List;

public class AccumulatedPopPropsView extends KGViewGroup {

    /**
     * Panel width in pixels. It is used for the panel itself, for the adapter's item width and for
     * centring.
     */
    private int mWidth;

    private RelativeLayout rl_view_bg;

    public AccumulatedPopPropsView(GiftPkgInfo giftPkgInfo, int width) {
        super(KGTools.getActivity());
        this.setWindowIdentifier(getClass().getName());
        this.mWidth = width;

        List<GiftPkgItemInfo> giftPkgItemInfoList = giftPkgInfo.giftPkgItemInfos;

        BaseImgSource src = KGGiftStore.get().getConfig().baseImgSrc;

        rl_view_bg = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rl_view_bg_lp = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl_view_bg_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_view_bg_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl_view_bg.setLayoutParams(rl_view_bg_lp);
        String accumulated_spend_n_item_tips = src.accumulated_spend_n_item_tips();
        // The configured key gives the remote image, and the bundled pop_tips_bg asset is used
        // both while loading and on failure.
        ImgLoader.load(ImgToUrl.keyToUrl(accumulated_spend_n_item_tips))
                .setCustomKey(accumulated_spend_n_item_tips)
                .placeholder("android_asset://kg-gift-store/sdk__pop_tips_bg.png")
                .error("android_asset://kg-gift-store/sdk__pop_tips_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE){
                    // The stretchable region is the one-pixel column just left of centre. For
                    // example, a 100 px wide bitmap gives divs {49, 50}. getDivY works the same
                    // way vertically.
                    @Override public int[] getDivX(int bitmapWidth) { return new int[]{bitmapWidth / 2 - 1, bitmapWidth / 2}; }

                    @Override public int[] getDivY(int bitmapHeight) { return new int[]{bitmapHeight / 2 - 1, bitmapHeight / 2}; }
                })
                .size(rl_view_bg_lp.width, rl_view_bg_lp.height)
                .asDrawable()
                .into(rl_view_bg);

        int padding = KGGiftStore.realSize(7);
        RecyclerView view = new RecyclerView(getContext());
        // The extra bottom padding keeps the last row clear of the lower part of the background
        // image.
        view.setPadding(padding, padding, padding, padding + KGGiftStore.realSize(14));
        view.setNestedScrollingEnabled(false);
        view.setItemAnimator(null);
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(0, 0, 0, 0);
            }
        });

        // Items are as wide as the panel minus its left and right padding, matching the
        // RecyclerView's horizontal padding.
        AccumulatedPropAdapter adapter = new AccumulatedPropAdapter(mWidth - padding * 2);
        adapter.updateAllData(giftPkgItemInfoList);
        view.setAdapter(adapter);
        RelativeLayout.LayoutParams my_recyclerview_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        my_recyclerview_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl_view_bg.addView(view, my_recyclerview_lp);

        // A tap on this full-window view, outside the panel, closes the popup. The panel's own
        // listener below stops taps inside it from reaching this one.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        rl_view_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks on the popup so they don't close the window
            }
        });
    }

    /**
     * Call this only once: it adds rl_view_bg to this view, and a second addView of a child that
     * already has a parent throws.
     */
    public void setLocationInWindow(final int xInScreen, final int yInScreen) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the list's natural height before anything is
        // attached.
        rl_view_bg.measure(widthSpec, heightSpec);

        RelativeLayout.LayoutParams rl_view_bg_lp = (RelativeLayout.LayoutParams) rl_view_bg.getLayoutParams();
        // The panel is at most realSize(223) tall, and the list scrolls inside it once the content
        // is taller.
        rl_view_bg_lp.height = Math.min(rl_view_bg.getMeasuredHeight(), KGGiftStore.realSize(223));
        // With the ALIGN_PARENT_BOTTOM rule, this margin puts the panel's bottom edge at
        // yInScreen, and the next margin centres it on xInScreen. For example, a 1920 px screen
        // with y = 1500 gives bottomMargin 420, and x = 540 with width 400 gives leftMargin 340.
        rl_view_bg_lp.bottomMargin = UIUtil.scHeight() - yInScreen;
        rl_view_bg_lp.leftMargin = xInScreen - mWidth / 2;
        this.addView(rl_view_bg, rl_view_bg_lp);
    }

}
