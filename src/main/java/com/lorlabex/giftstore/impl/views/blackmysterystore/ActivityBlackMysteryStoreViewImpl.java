package com.lorlabex.giftstore.impl.views.blackmysterystore;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.blackmysterystore.BlackMysteryStoreGiftPkgAdapter;
import com.lorlabex.giftstore.impl.views.component.DiscountView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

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
    private ImageView ivHourglass;
    private TextView tvTitle, tvTime;
    private LinearLayoutManager llm;
    private BlackMysteryStoreGiftPkgAdapter adapter;

    private final StringBuilder timeAndCount = new StringBuilder();

    /** Ticks once a second on the main thread until the view is detached. */
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            handleTime();
            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };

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

        tvTitle = new TextView(getContext());
        tvTitle.setId(VTools.getId());
        tvTitle.setIncludeFontPadding(false);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle.setTextColor(Color.parseColor("#FFF8DF"));
        tvTitle.setTypeface(TypefaceManager.getCalistBFont());
        tvTitle.setShadowLayer(realSizeF(.5f), realSizeF(.5f), realSizeF(1f), KGGiftStoreViewImpl.SHADOW_COLOR);
        LayoutParams lpTitle = new LayoutParams(realSize(520F), realSize(40F));
        lpTitle.addRule(RIGHT_OF, discountView.getId());
        lpTitle.addRule(ALIGN_TOP, discountView.getId());
        lpTitle.leftMargin = realSize(15F);
        lpTitle.topMargin = realSize(20F);
        addView(tvTitle, lpTitle);

        ivHourglass = new ImageView(getContext());
        ivHourglass.setId(VTools.getId());
        ivHourglass.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lpHourglass = new LayoutParams(realSize(20F), realSize(25F));
        lpHourglass.addRule(BELOW, tvTitle.getId());
        lpHourglass.addRule(ALIGN_LEFT, tvTitle.getId());
        lpHourglass.topMargin = realSize(10F);
        addView(ivHourglass, lpHourglass);
        ImgLoader.load("android_asset://kg-gift-store/sdk__time_count_down.png").size(lpHourglass.width, lpHourglass.height).into(ivHourglass);

        tvTime = new TextView(getContext());
        tvTime.setIncludeFontPadding(false);
        tvTime.setGravity(Gravity.CENTER_VERTICAL);
        tvTime.setTextColor(Color.parseColor("#58a51e"));
        tvTime.setPadding(realSize(6F), 0, 0, 0);
        LayoutParams lpTime = new LayoutParams(realSize(260F), realSize(25F));
        lpTime.addRule(RIGHT_OF, ivHourglass.getId());
        lpTime.addRule(ALIGN_TOP, ivHourglass.getId());
        addView(tvTime, lpTime);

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
        timer.run();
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

        tvTitle.getPaint().setTextSize(realSizeF(26F));
        TvUtil.autoFitText(tvTitle, mTabInfo.activityTitle, tvTitle.getLayoutParams().width, tvTitle.getLayoutParams().height);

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

    private void handleTime() {
        timeAndCount.setLength(0);
        int second = (int) ((mTabInfo.endTime - KGGiftStore.get().getConfig().syncServerTime()) / 1000);
        Util.conversion(timeAndCount, second, Integer.MAX_VALUE);
        ivHourglass.setVisibility(timeAndCount.length() > 0 ? VISIBLE : INVISIBLE);
        tvTime.getPaint().setTextSize(realSizeF(22F));
        TvUtil.autoFitText(tvTime, timeAndCount.toString(), tvTime.getLayoutParams().width, tvTime.getLayoutParams().height);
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
