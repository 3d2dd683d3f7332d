/*
 * A full-screen layer holding a panel with a package's name, its gold and its item list. The
 * constructor builds the panel but does not attach it. show() turns the anchor's window position
 * into content-view coordinates and hands them to setLocationInWindow, which sizes the panel,
 * places it and its arrow, and adds them. Then show() adds the layer to the activity's content
 * view. A tap outside the panel closes the layer, and a tap on an item opens that item's detail
 * view to the panel's left.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.adapter.CumulativePropAdapter;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

public class CumulativePropsView extends KGViewGroup {

    /**
     * The panel is 370 scaled units wide. This width sets the panel, title, gold and list widths,
     * and show() also uses it to place the panel left of the anchor.
     */
    private int mWidth;  //控件宽度
    /**
     * Built in the constructor but added to the layer only in setLocationInWindow, so that method
     * must run exactly once per instance.
     */
    private RelativeLayout rl_view_bg;

    public CumulativePropsView(GiftPkgInfo giftPkgInfo, String giftPkgName) {
        super(KGTools.getActivity());

        // show() looks for a window under this same class name and returns early if it finds one,
        // which keeps a second panel from opening.
        setWindowIdentifier(getClass().getName());

        mWidth = KGGiftStore.realSize(370);
        List<GiftPkgItemInfo> giftPkgItemInfos = giftPkgInfo.giftPkgItemInfos;

        rl_view_bg = new RelativeLayout(getContext());
        rl_view_bg.setId(VTools.getId());
        RelativeLayout.LayoutParams layoutParamsBg = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsBg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsBg.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl_view_bg.setLayoutParams(layoutParamsBg);

        //背景
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_detail_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int org_bm_width) {
                        // The stretchable region is the centre pixel column: for a 100-pixel-wide
                        // bitmap the divs are 49 and 50, so the corners and edges keep their shape
                        // as the panel grows.
                        return new int[]{org_bm_width / 2 - 1, org_bm_width / 2};
                    }

                    @Override
                    public int[] getDivY(int org_bm_height) {
                        // The same centre split applies to the height, so the background stretches
                        // with the list's wrap-content height.
                        return new int[]{org_bm_height / 2 - 1, org_bm_height / 2};
                    }
                })
                .asDrawable()
                .into(rl_view_bg);

        //title
        KGTextView tv_title = new KGTextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setTextColor(Color.parseColor("#FF8FA1B3"));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));
        tv_title.setSingleLine();
        tv_title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        tv_title.setGravity(Gravity.START);
        RelativeLayout.LayoutParams layoutParamsTitle = new RelativeLayout.LayoutParams(mWidth, KGGiftStore.realSize(30));
        layoutParamsTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamsTitle.topMargin = KGGiftStore.realSize(6);
        layoutParamsTitle.leftMargin = KGGiftStore.realSize(14);
        rl_view_bg.addView(tv_title, layoutParamsTitle);
        // Fits the name into the title box minus 3 scaled units, so long names shrink instead of
        // wrapping on the single line.
        TvUtil.autoFitText(tv_title, giftPkgName, layoutParamsTitle.width - KGGiftStore.realSize(3), layoutParamsTitle.height);

        //icon
        ImageView iv_icon = new ImageView(getContext());
        iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_icon.setBackground(null);
        RelativeLayout.LayoutParams layoutParamsIcon = new RelativeLayout.LayoutParams(KGGiftStore.realSize(30), KGGiftStore.realSize(30));
        layoutParamsIcon.addRule(RelativeLayout.BELOW, tv_title.getId());
        layoutParamsIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamsIcon.leftMargin = KGGiftStore.realSize(14);
        rl_view_bg.addView(iv_icon, layoutParamsIcon);
        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png")
                .size(layoutParamsIcon.width, layoutParamsIcon.height)
                .into(iv_icon);

        //gold
        KGTextView tv_gold = new KGTextView(getContext());
        tv_gold.setId(VTools.getId());
        tv_gold.setTypeface(TypefaceManager.getCalistBFont());
        tv_gold.setTextColor(Color.parseColor("#FFFBEDBB"));
        tv_gold.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv_gold.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));
        // The left margin of 44 is the icon's 14 margin plus its 30 width, so the gold text starts
        // right after the icon.
        RelativeLayout.LayoutParams layoutParamsGold = new RelativeLayout.LayoutParams(mWidth - KGGiftStore.realSize(44), KGGiftStore.realSize(30));
        layoutParamsGold.leftMargin = KGGiftStore.realSize(44);
        layoutParamsGold.addRule(RelativeLayout.BELOW, tv_title.getId());
        rl_view_bg.addView(tv_gold, layoutParamsGold);
        // The gold amount is shown with a "+" prefix through Util.formatGold.
        tv_gold.setText(Util.formatGold(giftPkgInfo.gold, "+"));

        //prop list
        int recycleView_padding = KGGiftStore.realSize(10);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setBackgroundColor(0x08FFFFFF);
        recyclerView.setPadding(recycleView_padding, KGGiftStore.realSize(5), recycleView_padding, KGGiftStore.realSize(5));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item offset is zero, so rows sit directly against each other and only the
                // list padding separates them from the panel edge.
                outRect.set(0, 0, 0, 0);
            }
        });

        // Items are laid out in the panel width minus the list's left and right padding, so rows
        // fit inside the padding.
        CumulativePropAdapter adapter = new CumulativePropAdapter(mWidth - recycleView_padding * 2);
        adapter.updateAllData(giftPkgItemInfos);
        recyclerView.setAdapter(adapter);

        RelativeLayout.LayoutParams layoutParamsList = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsList.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsList.addRule(RelativeLayout.BELOW, tv_gold.getId());
        rl_view_bg.addView(recyclerView, layoutParamsList);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder kgHolder, View view, int i) {
                // Uses the same list that was passed to the adapter, so the click position indexes
                // it directly.
                GiftPkgItemInfo giftPkgItemInfo = giftPkgItemInfos.get(i);
                int[] itemLocation = new int[2];
                view.getLocationInWindow(itemLocation);

                int[] panelLocation = new int[2];
                rl_view_bg.getLocationInWindow(panelLocation);
                // Keeps the item's window y but moves x to 280 scaled units left of the panel's
                // left edge, so the detail view opens beside the panel and not over it.
                itemLocation[0] = panelLocation[0] - KGGiftStore.realSize(280);
                Util.showPropDetailsView(KGTools.getActivityContentView(KGTools.getActivity()), itemLocation, giftPkgItemInfo);
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps anywhere on the full-screen layer outside the panel close the window.
                closeCurrentWindow();
            }
        });

        // The empty listener consumes taps on the panel, so they do not reach the layer's close
        // listener.
        rl_view_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    public void setLocationInWindow(final int valx, final int valY) {

        final int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with unspecified specs gives the panel's natural height for the whole list.
        // That height is then capped at 256 scaled units.
        rl_view_bg.measure(w, h);
        RelativeLayout.LayoutParams layoutParamsBg = (RelativeLayout.LayoutParams) rl_view_bg.getLayoutParams();
        layoutParamsBg.height = Math.min(rl_view_bg.getMeasuredHeight(), KGGiftStore.realSize(256));
        // valY is relative to the content view, so if the panel would pass the content view's
        // bottom, its bottom is pinned there instead, e.g. content height 1080, height 256, valY
        // 900 gives topMargin 824.
        int bottom = KGTools.getActivityContentView(KGTools.getActivity()).getHeight();
        if (layoutParamsBg.height > bottom - valY) {
            layoutParamsBg.topMargin = bottom - layoutParamsBg.height;
        } else {
            layoutParamsBg.topMargin = valY;
        }
        // The panel starts 10 scaled units left of valx.
        layoutParamsBg.leftMargin = valx - KGGiftStore.realSize(10);

        this.addView(rl_view_bg, layoutParamsBg);

        //箭头
        TextView tv_arrow = new TextView(getContext());
        tv_arrow.setId(VTools.getId());
        RelativeLayout.LayoutParams layoutParamsArrow = new RelativeLayout.LayoutParams(KGGiftStore.realSize(14), KGGiftStore.realSize(24));
        layoutParamsArrow.addRule(RelativeLayout.RIGHT_OF, rl_view_bg.getId());
        layoutParamsArrow.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The arrow's top follows valY, not the panel's top margin, so it stays level with the
        // anchor even when the panel is pushed up to fit. It sits right of the panel and overlaps
        // it by 3 units.
        layoutParamsArrow.topMargin = valY + KGGiftStore.realSize(21);
        layoutParamsArrow.leftMargin = -KGGiftStore.realSize(3);

        this.addView(tv_arrow, layoutParamsArrow);

        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_detail_arrow.png")
                .asDrawable()
                .into(tv_arrow);

    }


    public void show(View view) {
        // Does nothing while a panel is already open.
        if (KGWindowManager.getNativeWindow(CumulativePropsView.class.getName()) != null) {
            return;
        }

        ViewGroup activityContentView = KGTools.getActivityContentView(KGTools.getActivity());

        int[] anchorLocation = new int[2];
        view.getLocationInWindow(anchorLocation);
        int[] contentLocation = new int[2];
        activityContentView.getLocationInWindow(contentLocation);

        // The anchor is taken relative to the content view the panel is added to. With anchor x
        // 1000 and width 370 (unscaled), valx is 620 and leftMargin is 610, so the panel's right
        // edge lands 20 units left of the anchor.
        setLocationInWindow(anchorLocation[0] - contentLocation[0] - mWidth - KGGiftStore.realSize(10), anchorLocation[1] - contentLocation[1]);
        // The layer is added last, with match-parent size, so it covers the content view and can
        // catch the outside taps that close it.
        activityContentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
