/*
 * Subclasses call addBadge and then addTitleAndCards from initView, in that order, because the
 * title and cards are laid out against the badge's id. The LinearLayoutManager created there
 * answers every visible-item query, and scrolling reports the last visible card to the
 * max-position listener. A card's click reaches the activity-view listener only when canBuy allows
 * it. On attach, updateData and updateUI run again, and subclasses mark the store read through
 * markRead, which goes through their sendRead.
 */
package com.lorlabex.giftstore.impl.views.mysterystore;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.component.ActivityTitleBar;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * What the two 盲盒 stores share: the discount badge at the top left with the title and countdown
 * right of it, one card per chain below, and the read mark sent for an unread store.
 */
public abstract class MysteryStoreBaseView extends KGActivityView {

    // Assigned inside initView, which runs in the super constructor, so none has an initializer.
    protected ActivityTitleBar titleBar;
    /**
     * Created by addTitleAndCards; the visible-item queries need it.
     */
    private LinearLayoutManager llm;

    protected MysteryStoreBaseView(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    /**
     * Tells the server that the store's activityId has been seen.
     */
    protected abstract void sendRead(String activityId, KGApi.LoadCallback<String> callback);

    /**
     * Whether a card's price button buys: the store buys chain `position`, package 0.
     */
    protected boolean canBuy(int position) {
        // Every card can buy by default; subclasses may override to refuse.
        return true;
    }

    /**
     * Adds the badge, size units square, at the top left.
     */
    protected void addBadge(View badge, float size) {
        badge.setId(VTools.getId());
        LayoutParams lp = new LayoutParams(realSize(size), realSize(size));
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(ALIGN_PARENT_TOP);
        // 30 units from the left and 10 from the top.
        lp.leftMargin = realSize(30F);
        lp.topMargin = realSize(10F);
        addView(badge, lp);
    }

    /**
     * Adds the title right of the badge and below it the cards, cardHeight units high with gap
     * units on either side, which scroll sideways when they do not all fit.
     */
    protected void addTitleAndCards(View badge, float gap, float cardHeight, KGAdapter<?> adapter) {
        // Scale 1, title 520 units wide, time 260 units, title 40 units high, and the time on its
        // own row below the title.
        titleBar = new ActivityTitleBar(getContext(), 1f, 520F, 260F, 40F, true);
        titleBar.tv_title.setTextColor(Color.parseColor("#FFF8DF"));
        // A lighter shadow than the store's usual one: offset 0.5 and radius 1 unit.
        titleBar.tv_title.setShadowLayer(realSizeF(.5f), realSizeF(.5f), realSizeF(1f), KGGiftStoreViewImpl.SHADOW_COLOR);
        LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle.addRule(RIGHT_OF, badge.getId());
        lpTitle.addRule(ALIGN_TOP, badge.getId());
        lpTitle.leftMargin = realSize(15F);
        lpTitle.topMargin = realSize(20F);
        addView(titleBar, lpTitle);

        RecyclerView rvCards = new RecyclerView(getContext());
        rvCards.setItemAnimator(null);
        rvCards.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvCards.setLayoutManager(llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        int offset = realSize(gap);
        rvCards.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each card gets gap units on both sides, so neighbours are 2 × gap apart. A gap
                // of 10 gives 20 units between cards and 10 at each end.
                outRect.set(offset, 0, offset, 0);
            }
        });
        // With WRAP_CONTENT and CENTER_HORIZONTAL, a row narrower than the view is centred.
        LayoutParams lpCards = new LayoutParams(LayoutParams.WRAP_CONTENT, realSize(cardHeight));
        lpCards.addRule(BELOW, badge.getId());
        lpCards.addRule(CENTER_HORIZONTAL);
        lpCards.topMargin = realSize(10F);
        addView(rvCards, lpCards);
        rvCards.setAdapter(adapter);
        // The holder forwards its price button.
        adapter.setOnItemClickListener((holder, view, position) -> {
            if (mOnActivityViewClickListener != null && canBuy(position)) {
                // position is the chain's index; view is the forwarded price button.
                mOnActivityViewClickListener.onClick(this, view, position);
            }
        });
        rvCards.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (mMaxItemPositionChangedListener != null) {
                    // Called on every scroll event, so the same position can be reported many
                    // times.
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

    /**
     * An unread store is marked read on the server. Once that succeeds the tab's red dot is
     * recomputed by the open store window, which also reports the groups as visited.
     */
    protected void markRead(final ActivityTabInfo tab) {
        // A tab already read sends no request.
        if (tab.isRead) {
            return;
        }
        sendRead(tab.activityId, new KGApi.LoadCallback<String>() {
            @Override
            public void onSucceed(String data) {
                // This callback runs off the UI thread.
                ThreadPools.postToUI(() -> {
                    // isRead is set only on success. After an error the tab stays unread, and the
                    // next updateUI that calls markRead sends the request again.
                    tab.isRead = true;
                    KGGiftStoreView store = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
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
        // With nothing laid out, both positions are -1 (RecyclerView.NO_POSITION): the start is
        // clamped to 0, and 0 <= -1 fails, so the set is empty.
        for (int i = Math.max(findFirstVisibleItemPosition(), 0); i <= findLastVisibleItemPosition(); i++) {
            set.add(i);
        }
        return set;
    }
}
