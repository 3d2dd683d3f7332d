/*
 * Replaces the frame's activity view with a horizontal RecyclerView of the tab's chains. initView
 * builds the list and its adapter, fills it from mTabInfo, hosts it through layoutContentView, and
 * then puts the background image under it. Card clicks return through onItemClick, pass the
 * debounce, and go by holder type to one handler. That handler flips, pages or buys by changing
 * isFront and curGiftPkgIndex on the tab's GiftPkgChainInfo objects. When scrolling stops, the
 * furthest visible position is fed to the frame, and the visible range comes from the layout
 * manager.
 */
package com.lorlabex.giftstore.impl.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.BigGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.RightGiftPkgAdapter;
import com.lorlabex.giftstore.impl.adapter.SmallGiftPkgHolder;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.List;

/**
 * Pop-up window for a gift-package tab (window_type 1): its chains as the store shows them, big
 * and small cards in a horizontal list over the window background, with the same card actions
 * (description flip, package arrows, price).
 */
public class PopViewGiftPkgImpl extends PopViewFrameImpl {

    private RecyclerView rv_gift_pkg_chain;
    private LinearLayoutManager llm_gift_pkg_chain;
    private RightGiftPkgAdapter rightGiftPkgAdapter;

    public PopViewGiftPkgImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected void initView() {
        int width = KGGiftStore.realSize(1000);
        int height = KGGiftStore.realSize(600);
        rv_gift_pkg_chain = new RecyclerView(getContext());
        // These params must be set before layoutContentView, which reads them to size the
        // container and the error panel.
        rv_gift_pkg_chain.setLayoutParams(new ViewGroup.MarginLayoutParams(width, height));
        rv_gift_pkg_chain.setClipToPadding(false);
        rv_gift_pkg_chain.setHasFixedSize(true);
        rv_gift_pkg_chain.setItemAnimator(null);
        rv_gift_pkg_chain.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With clipToPadding off, the right padding leaves a 10-unit gap after the last card while
        // cards still scroll through that area.
        rv_gift_pkg_chain.setPadding(0, 0, KGGiftStore.realSize(10), 0);
        llm_gift_pkg_chain = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rv_gift_pkg_chain.setLayoutManager(llm_gift_pkg_chain);
        rightGiftPkgAdapter = new RightGiftPkgAdapter(height);
        rightGiftPkgAdapter.setOnItemClickListener(this);
        // This needs rightGiftPkgAdapter to exist. It runs before setAdapter so the first layout
        // already has the chains.
        updateContentData();
        rv_gift_pkg_chain.setAdapter(rightGiftPkgAdapter);
        rv_gift_pkg_chain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The furthest visible position is sampled when scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: if the list stops with cards 0 to 2 visible, 2 is reported. A later
                    // stop showing 1 to 3 raises the maximum to 3.
                    onMaxItemPositionChanged(llm_gift_pkg_chain.findLastVisibleItemPosition());
                }
            }
        });
        layoutContentView(rv_gift_pkg_chain);

        ImageView bgView = new ImageView(getContext());
        bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Index 0 places the background beneath the list inside the container. The container
        // exists only after layoutContentView, so this step must follow it.
        fl_activity_parent.addView(bgView, 0, new ViewGroup.LayoutParams(width, height));
        loadWindowBg(bgView, width, height);
    }

    @Override
    protected void updateContentData() {
        // The adapter is given the tab's chain list. updateContentUI then redraws all of it.
        rightGiftPkgAdapter.updateAllData(mTabInfo.giftPkgChainInfos);
    }

    @Override
    protected void updateContentUI() {
        rightGiftPkgAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isActivityView() {
        return false;
    }

    @Override
    public void onItemClick(KGHolder holder, View view, int position) {
        if (isFastClick()) {
            return;
        }
        // Big and small holders name their views differently, so each holder's views are mapped to
        // the same five roles. Clicks from other holder types are dropped, but they still start
        // the 400 ms debounce.
        if (holder instanceof BigGiftPkgHolder) {
            BigGiftPkgHolder big = (BigGiftPkgHolder) holder;
            handleGiftPkgItemClick(holder, view, position, big.v_question_mark, big.iv_desc_back, big.iv_left_arrow, big.iv_right_arrow, big.rl_price_btn);
        } else if (holder instanceof SmallGiftPkgHolder) {
            SmallGiftPkgHolder small = (SmallGiftPkgHolder) holder;
            handleGiftPkgItemClick(holder, view, position, small.v_question_mark, small.iv_reverse_back, small.iv_left_arrow, small.iv_right_arrow, small.tv_price);
        }
    }

    /**
     * The big and small card actions of the store: the question mark flips the card to its
     * description (any other flipped card turns back first), back flips it to the front, the arrows
     * move curGiftPkgIndex within range, and the price buys the package shown.
     */
    private void handleGiftPkgItemClick(KGHolder holder, View view, int position, View questionMark, View back, View leftArrow, View rightArrow, View price) {
        List<GiftPkgChainInfo> chainInfos = mTabInfo.giftPkgChainInfos;
        // position is the chain index in the tab, and it doubles as the chainIndex of a purchase.
        GiftPkgChainInfo chainInfo = chainInfos.get(position);
        if (view == questionMark) {
            // Flipping one card first turns every other flipped card back, so at most one card
            // shows its description.
            for (int i = 0; i < chainInfos.size(); i++) {
                if (!chainInfos.get(i).isFront) {
                    chainInfos.get(i).isFront = true;
                    // The payload "desc" marks a partial change, so the holder can rebind only the
                    // flipped side.
                    rightGiftPkgAdapter.notifyItemChanged(i, "desc");
                }
            }
            chainInfo.isFront = false;
            rightGiftPkgAdapter.notifyItemChanged(position, "desc");
            // A card partly off the left edge is scrolled fully into view so its description can
            // be read.
            if (holder.itemView.getLeft() < 0) {
                rv_gift_pkg_chain.smoothScrollToPosition(position);
            }
        } else if (view == back) {
            chainInfo.isFront = true;
            rightGiftPkgAdapter.notifyItemChanged(position, "desc");
        } else if (view == leftArrow) {
            // Example: at index 0 the left arrow does nothing. With three packages at index 2, the
            // right arrow does nothing.
            if (chainInfo.curGiftPkgIndex - 1 >= 0) {
                chainInfo.curGiftPkgIndex--;
                rightGiftPkgAdapter.notifyItemChanged(position);
            }
        } else if (view == rightArrow) {
            if (chainInfo.curGiftPkgIndex + 1 < chainInfo.giftPkgInfos.size()) {
                chainInfo.curGiftPkgIndex++;
                rightGiftPkgAdapter.notifyItemChanged(position);
            }
        } else if (view == price) {
            // The package bought is the one curGiftPkgIndex currently shows on the card.
            buyGiftPkg(chainInfo, position, chainInfo.curGiftPkgIndex);
        }
    }

    @Override
    protected int findFirstVisibleItemPosition() {
        return llm_gift_pkg_chain.findFirstVisibleItemPosition();
    }

    @Override
    protected int findLastVisibleItemPosition() {
        return llm_gift_pkg_chain.findLastVisibleItemPosition();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // A card left on its description side shows its front next time.
        if (mTabInfo != null) {
            for (GiftPkgChainInfo chainInfo : mTabInfo.giftPkgChainInfos) {
                chainInfo.isFront = true;
            }
        }
    }
}
