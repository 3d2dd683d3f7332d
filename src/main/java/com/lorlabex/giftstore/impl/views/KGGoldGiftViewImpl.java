/*
 * Fills its parent with a centered title strip and, below it, a horizontal list of chain cards
 * drawn by RightGiftPkgAdapter. initView builds both and loads the starting tab. updateData only
 * hands the chains to the adapter, while updateView loads the strip's image, fits the title and
 * notifies the adapter. A caller that changes the data therefore calls updateView to redraw.
 */
package com.lorlabex.giftstore.impl.views;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GoldPkgTabInfo;
import com.lorlabex.giftstore.impl.adapter.RightGiftPkgAdapter;
import com.lorlabex.giftstore.impl.views.component.PkgDetailViews;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.views.KGGoldGiftView;
import com.lorlabex.tools.TvUtil;

/**
 * 金光礼包: a strip with the tab's top image and title above its chains, which are the store's own
 * package cards. Every card tap goes to the item click listener, as the store's chain list does.
 */
public class KGGoldGiftViewImpl extends KGGoldGiftView {

    private TextView tv_top;
    private RightGiftPkgAdapter adapter;

    public KGGoldGiftViewImpl(GoldPkgTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    @Override
    protected void initView() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 40 units above the 546-unit cards still fits the content area.
        tv_top = PkgDetailViews.shadowText(getContext(), true, Color.parseColor("#F3CD8F"));
        tv_top.setSingleLine();
        LayoutParams lpTop = new LayoutParams(realSize(800F), realSize(40F));
        lpTop.addRule(CENTER_HORIZONTAL);
        addView(tv_top, lpTop);

        RecyclerView recyclerView = new RecyclerView(getContext());
        // No item animator, so refreshing the cards does not animate them.
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Placed under the title strip, the list takes the remaining height.
        lp.addRule(BELOW, tv_top.getId());
        addView(recyclerView, lp);
        recyclerView.setAdapter(adapter = new RightGiftPkgAdapter(0));
        // The listener field is read at tap time, so one set after initView still receives the
        // taps.
        adapter.setOnItemClickListener((holder, view, position) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(holder, view, position);
            }
        });
        // Runs after the adapter exists, since updateData writes into it.
        updateData(mTabInfo);
    }

    @Override
    public void updateData(GoldPkgTabInfo tabInfo) {
        mTabInfo = tabInfo;
        adapter.updateAllData(tabInfo.giftPkgChainInfos);
    }

    @Override
    public void updateView() {
        GiftImgLoader.load(mTabInfo.window_top_img)
                .placeholder("android_asset://kg-gift-store/sdk__window_title_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_title_bg.png").asDrawable().into(tv_top);
        // 26 units is set before each fit so every update starts the fit from the same size.
        tv_top.getPaint().setTextSize(realSizeF(26F));
        TvUtil.autoFitText(tv_top, mTabInfo.window_top_title, tv_top.getLayoutParams().width, tv_top.getLayoutParams().height);
        adapter.notifyDataSetChanged();
    }
}
