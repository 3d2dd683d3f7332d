package com.lorlabex.giftstore.impl.views.blackmysterystore;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.blackmysterystore.BlackMysteryStoreGiftPkgAdapter;
import com.lorlabex.giftstore.impl.views.component.ActivityTitleBar;
import com.lorlabex.giftstore.impl.views.component.DiscountView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.VTools;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 我要捡漏盲盒: the tab's discount badge, title and countdown on top, one card per chain below
 * (padded to three with sold-out placeholders). A card's price button buys the first package of
 * its chain.
 */
public class ActivityBlackMysteryStoreViewImpl extends KGActivityView {

    // Assigned inside initView, which runs in the super constructor, so none has an initializer.
    private DiscountView discountView;
    private ActivityTitleBar titleBar;
    private LinearLayoutManager llm;
    private BlackMysteryStoreGiftPkgAdapter adapter;

    public ActivityBlackMysteryStoreViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    @Override
    protected void initView(int questionMarkRightOffset) {
        setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        discountView = new DiscountView(getContext());
        discountView.setId(VTools.getId());
        LayoutParams lpDiscount = new LayoutParams(realSize(107F), realSize(107F));
        lpDiscount.addRule(ALIGN_PARENT_LEFT);
        lpDiscount.addRule(ALIGN_PARENT_TOP);
        lpDiscount.leftMargin = realSize(30F);
        lpDiscount.topMargin = realSize(10F);
        addView(discountView, lpDiscount);

        titleBar = new ActivityTitleBar(getContext(), 1f, 520F, 260F, 40F, true);
        titleBar.tv_title.setTextColor(Color.parseColor("#FFF8DF"));
        titleBar.tv_title.setShadowLayer(realSizeF(.5f), realSizeF(.5f), realSizeF(1f), KGGiftStoreViewImpl.SHADOW_COLOR);
        LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle.addRule(RIGHT_OF, discountView.getId());
        lpTitle.addRule(ALIGN_TOP, discountView.getId());
        lpTitle.leftMargin = realSize(15F);
        lpTitle.topMargin = realSize(20F);
        addView(titleBar, lpTitle);

        // 盲盒卡片列表: cards are 304x399 and scroll sideways when they do not all fit.
        RecyclerView rvCards = new RecyclerView(getContext());
        rvCards.setItemAnimator(null);
        rvCards.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvCards.setLayoutManager(llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        int gap = realSize(5F);
        rvCards.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(gap, 0, gap, 0);
            }
        });
        LayoutParams lpCards = new LayoutParams(LayoutParams.WRAP_CONTENT, realSize(399F));
        lpCards.addRule(BELOW, discountView.getId());
        lpCards.addRule(CENTER_HORIZONTAL);
        lpCards.topMargin = realSize(10F);
        addView(rvCards, lpCards);
        rvCards.setAdapter(adapter = new BlackMysteryStoreGiftPkgAdapter());
        // The store buys chain `position`, package 0. Placeholder and sold-out cards buy nothing.
        adapter.setOnItemClickListener((holder, view, position) -> {
            List<GiftPkgChainInfo> chains = mTabInfo.giftPkgChainInfos;
            if (mOnActivityViewClickListener != null && position < chains.size()
                    && chains.get(position).giftPkgInfos != null && !chains.get(position).giftPkgInfos.isEmpty()) {
                mOnActivityViewClickListener.onClick(this, view, position);
            }
        });
        rvCards.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (mMaxItemPositionChangedListener != null) {
                    mMaxItemPositionChangedListener.onMaxItemPositionChanged(findLastVisibleItemPosition());
                }
            }
        });
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        updateData(mTabInfo);
        updateUI();
    }

    @Override
    public void updateData(ActivityTabInfo data) {
        mTabInfo = data;
        adapter.updateAllData(data);
    }

    @Override
    public void updateUI() {
        adapter.notifyDataSetChanged();

        GiftImgLoader.load(KGGiftStore.get().getConfig().baseImgSrc.black_mystery_store_discount())
                .placeholder("android_asset://kg-gift-store/blackmysterystore/discount_bg.png")
                .error("android_asset://kg-gift-store/blackmysterystore/discount_bg.png")
                .asDrawable()
                .into(discountView);
        discountView.setDiscount(Util.conversionDiscount(mTabInfo.mysteryDiscount, false), realSize(24F));

        titleBar.update(mTabInfo);

        markRead(mTabInfo);
    }

    /**
     * An unread store is marked read on the server. Once that succeeds the tab's red dot is
     * recomputed by the open store window, which also reports the groups as visited.
     */
    private void markRead(final ActivityTabInfo tab) {
        if (tab.isRead) {
            return;
        }
        KGApi.readBlackMysteryShop(tab.activityId, new KGApi.LoadCallback<String>() {
            @Override
            public void onSucceed(String data) {
                // This callback runs off the UI thread.
                ThreadPools.postToUI(() -> {
                    tab.isRead = true;
                    KGGiftStoreView store = (KGGiftStoreView) KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                    if (store != null) {
                        store.requestSetGiftPkgChainRead(tab);
                    }
                });
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    @Override
    public String getActivityType() {
        return "black_mystery_store";
    }

    @Override
    public int findFirstVisibleItemPosition() {
        return llm.findFirstVisibleItemPosition();
    }

    /** Placeholder cards past the tab's own chains are not reported. */
    @Override
    public int findLastVisibleItemPosition() {
        return Math.min(llm.findLastVisibleItemPosition(), mTabInfo.giftPkgChainInfos.size() - 1);
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        Set<Integer> set = new HashSet<>();
        for (int i = Math.max(findFirstVisibleItemPosition(), 0); i <= findLastVisibleItemPosition(); i++) {
            set.add(i);
        }
        return set;
    }
}
