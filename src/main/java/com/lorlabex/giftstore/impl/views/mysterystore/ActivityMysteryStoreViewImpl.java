package com.lorlabex.giftstore.impl.views.mysterystore;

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
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.mysterystore.MysteryStoreGiftPkgAdapter;
import com.lorlabex.giftstore.impl.views.component.ActivityTitleBar;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;

import java.util.HashSet;
import java.util.Set;

/**
 * 普通盲盒商店: the tab's discount badge (picked by the activity theme), title and countdown on
 * top, one card per chain below. A card's price button buys the first package of its chain.
 */
public class ActivityMysteryStoreViewImpl extends KGActivityView {

    // Assigned inside initView, which runs in the super constructor, so none has an initializer.
    private ImageView ivTheme;
    private TextView tvDiscount;
    private ActivityTitleBar titleBar;
    private LinearLayoutManager llm;
    private MysteryStoreGiftPkgAdapter adapter;

    public ActivityMysteryStoreViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    @Override
    protected void initView(int questionMarkRightOffset) {
        setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int badgeWH = realSize(110F);
        ivTheme = new ImageView(getContext());
        ivTheme.setId(VTools.getId());
        ivTheme.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lpTheme = new LayoutParams(badgeWH, badgeWH);
        lpTheme.addRule(ALIGN_PARENT_LEFT);
        lpTheme.addRule(ALIGN_PARENT_TOP);
        lpTheme.leftMargin = realSize(30F);
        lpTheme.topMargin = realSize(10F);
        addView(ivTheme, lpTheme);

        int padding = realSize(16F);
        tvDiscount = new TextView(getContext());
        tvDiscount.setPadding(padding, padding, padding, padding);
        tvDiscount.setGravity(Gravity.CENTER);
        tvDiscount.setTextColor(Color.WHITE);
        tvDiscount.setTypeface(TypefaceManager.getCalistBFont());
        tvDiscount.setShadowLayer(0.5f, 0.5f, realSizeF(2F), KGGiftStoreViewImpl.SHADOW_COLOR);
        LayoutParams lpDiscount = new LayoutParams(badgeWH, badgeWH);
        lpDiscount.addRule(ALIGN_LEFT, ivTheme.getId());
        lpDiscount.addRule(ALIGN_TOP, ivTheme.getId());
        addView(tvDiscount, lpDiscount);

        titleBar = new ActivityTitleBar(getContext(), 1f, 520F, 260F, 40F, true);
        titleBar.tv_title.setTextColor(Color.parseColor("#FFF8DF"));
        titleBar.tv_title.setShadowLayer(realSizeF(.5f), realSizeF(.5f), realSizeF(1f), KGGiftStoreViewImpl.SHADOW_COLOR);
        LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle.addRule(RIGHT_OF, ivTheme.getId());
        lpTitle.addRule(ALIGN_TOP, ivTheme.getId());
        lpTitle.leftMargin = realSize(15F);
        lpTitle.topMargin = realSize(20F);
        addView(titleBar, lpTitle);

        // 盲盒卡片列表: cards are 273x391 and scroll sideways when they do not all fit.
        RecyclerView rvCards = new RecyclerView(getContext());
        rvCards.setItemAnimator(null);
        rvCards.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvCards.setLayoutManager(llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        int gap = realSize(10F);
        rvCards.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(gap, 0, gap, 0);
            }
        });
        LayoutParams lpCards = new LayoutParams(LayoutParams.WRAP_CONTENT, realSize(391F));
        lpCards.addRule(BELOW, ivTheme.getId());
        lpCards.addRule(CENTER_HORIZONTAL);
        lpCards.topMargin = realSize(10F);
        addView(rvCards, lpCards);
        rvCards.setAdapter(adapter = new MysteryStoreGiftPkgAdapter());
        // The holder forwards its price button; the store buys chain `position`, package 0.
        adapter.setOnItemClickListener((holder, view, position) -> {
            if (mOnActivityViewClickListener != null) {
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
        // Must run before binding: the holders read mysteryDiscount and theme from the tab.
        adapter.updateAllData(data);
    }

    @Override
    public void updateUI() {
        adapter.notifyDataSetChanged();

        BaseImgSource imgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        String key;
        if ("gold".equals(mTabInfo.theme)) {
            key = imgSrc.mystery_store_discount_gold();
        } else if ("silver".equals(mTabInfo.theme)) {
            key = imgSrc.mystery_store_discount_silver();
        } else if ("copper".equals(mTabInfo.theme)) {
            key = imgSrc.mystery_store_discount_copper();
        } else {
            key = imgSrc.mystery_store_discount();
        }
        GiftImgLoader.load(key)
                .placeholder("android_asset://kg-gift-store/mysterystore/package_discount.png")
                .error("android_asset://kg-gift-store/mysterystore/package_discount.png")
                .size(ivTheme.getLayoutParams().width, ivTheme.getLayoutParams().height)
                .into(ivTheme);
        tvDiscount.getPaint().setTextSize(realSizeF(26F));
        TvUtil.autoFitMoreLine(tvDiscount, Util.conversionDiscount(mTabInfo.mysteryDiscount, true),
                tvDiscount.getLayoutParams().width, tvDiscount.getLayoutParams().height);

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
        KGApi.readMysteryShop(tab.activityId, new KGApi.LoadCallback<String>() {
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
        return "mystery_store";
    }

    @Override
    public int findFirstVisibleItemPosition() {
        return llm.findFirstVisibleItemPosition();
    }

    @Override
    public int findLastVisibleItemPosition() {
        return llm.findLastVisibleItemPosition();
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
