/*
 * Shows one activity tab as a title bar above a single group card built from the tab's first
 * chain. initView lays the view out once and wires the card's price area to the activity click
 * listener. onAttached stores the tab through updateData and then redraws through updateUI, so
 * every attach shows current data. Paging inside the card is left to the card itself, and the
 * click listener reads the chain's current package index at tap time.
 */
package com.lorlabex.giftstore.impl.views;

import static com.lorlabex.giftstore.KGGiftStore.realSize;

import android.view.View;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.impl.views.component.ActivityTitleBar;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.views.KGActivityView;

import java.util.Set;

/**
 * 列表类单组礼包: the first chain of the tab as one card (the group card), paged between its packages,
 * under the activity title and countdown. The card's price area buys the package shown.
 */
public class ActivitySingleGiftPkgViewImpl extends KGActivityView {

    public View rl_price_parent;
    private GroupGiftPkgViewImpl card;
    private ActivityTitleBar titleBar;

    public ActivitySingleGiftPkgViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    /**
     * questionMarkRightOffset is the room a popup keeps for its close button at the top right; the
     * store passes 0.
     */
    @Override
    protected void initView(int questionMarkRightOffset) {
        // A 40-unit title row above the 546-unit card.
        setLayoutParams(new MarginLayoutParams(realSize(926F), realSize(586F)));
        GiftImgLoader.load(mTabInfo.big_background())
                .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_bg.png").asDrawable().into(this);

        titleBar = new ActivityTitleBar(getContext(), 1f, 520F, 260F, 40F, false);
        LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle.leftMargin = realSize(20F);
        addView(titleBar, lpTitle);

        // A positive offset marks a popup, which makes the card leave room for the close button;
        // the store's 0 gives the plain layout.
        card = new GroupGiftPkgViewImpl(questionMarkRightOffset > 0);
        MarginLayoutParams cardSize = (MarginLayoutParams) card.getLayoutParams();
        // The card sized itself in its constructor; its width and height are copied into fresh
        // params here because addView with these params replaces the card's own.
        LayoutParams lpCard = new LayoutParams(cardSize.width, cardSize.height);
        lpCard.addRule(BELOW, titleBar.getId());
        lpCard.addRule(CENTER_HORIZONTAL);
        addView(card, lpCard);
        rl_price_parent = card.rl_price_parent;
        rl_price_parent.setOnClickListener(v -> {
            // The position passed is the package shown, inside chain 0.
            if (mOnActivityViewClickListener != null) {
                // curGiftPkgIndex is read when tapped, so after paging with the card's arrows it
                // names the package on screen.
                mOnActivityViewClickListener.onClick(this, rl_price_parent, mTabInfo.giftPkgChainInfos.get(0).curGiftPkgIndex);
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
    public void updateData(ActivityTabInfo tabInfo) {
        mTabInfo = tabInfo;
    }

    /**
     * Needs a first chain holding at least one package.
     */
    @Override
    public void updateUI() {
        titleBar.update(mTabInfo);
        // Only chain 0 reaches the card; an empty chain list makes get(0) throw.
        card.updateData(mTabInfo.giftPkgChainInfos.get(0));
    }

    /**
     * Only chain 0 is ever shown.
     */
    @Override
    public int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }

    @Override
    public String getActivityType() {
        return "single_group_sales";
    }
}
