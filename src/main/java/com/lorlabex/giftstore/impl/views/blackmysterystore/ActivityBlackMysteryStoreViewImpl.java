/*
 * Builds the blind-box activity view on MysteryStoreBaseView. initView adds the discount badge and
 * the title-and-cards list backed by its adapter. updateData and updateUI rebind them, reloading
 * the badge image and text and then calling markRead, for which sendRead supplies the
 * black-mystery-shop read request. canBuy and findLastVisibleItemPosition keep purchases and
 * reports within the tab's real chains, because the list can hold more cards than there are
 * chains.
 */
package com.lorlabex.giftstore.impl.views.blackmysterystore;

import static com.lorlabex.giftstore.KGGiftStore.realSize;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.impl.adapter.blackmysterystore.BlackMysteryStoreGiftPkgAdapter;
import com.lorlabex.giftstore.impl.views.component.DiscountView;
import com.lorlabex.giftstore.impl.views.mysterystore.MysteryStoreBaseView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.Util;

import java.util.List;

/**
 * 我要捡漏盲盒: the tab's discount badge, title and countdown on top, one card per chain below
 * (padded to three with sold-out placeholders). A card's price button buys the first package of
 * its chain.
 */
public class ActivityBlackMysteryStoreViewImpl extends MysteryStoreBaseView {

    // Assigned inside initView, which runs in the super constructor, so none has an initializer.
    private DiscountView discountView;
    private BlackMysteryStoreGiftPkgAdapter adapter;

    public ActivityBlackMysteryStoreViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    @Override
    protected void initView(int questionMarkRightOffset) {
        // The view fills its parent.
        setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        discountView = new DiscountView(getContext());
        addBadge(discountView, 107F);

        // 盲盒卡片列表: cards are 304x399.
        addTitleAndCards(discountView, 5F, 399F, adapter = new BlackMysteryStoreGiftPkgAdapter());
    }

    /**
     * Placeholder and sold-out cards buy nothing.
     */
    @Override
    protected boolean canBuy(int position) {
        List<GiftPkgChainInfo> chains = mTabInfo.giftPkgChainInfos;
        // Example: with two chains, position 2 is a placeholder and returns false. A real chain
        // whose package list is null or empty also returns false.
        return position < chains.size() && chains.get(position).giftPkgInfos != null && !chains.get(position).giftPkgInfos.isEmpty();
    }

    @Override
    public void updateData(ActivityTabInfo data) {
        // mTabInfo is replaced before the adapter is given the new data, so canBuy and updateUI
        // read the same tab.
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

        // Runs last, after the cards, badge and title are bound.
        markRead(mTabInfo);
    }

    @Override
    protected void sendRead(String activityId, KGApi.LoadCallback<String> callback) {
        KGApi.readBlackMysteryShop(activityId, callback);
    }

    @Override
    public String getActivityType() {
        return "black_mystery_store";
    }

    /** Placeholder cards past the tab's own chains are not reported. */
    @Override
    public int findLastVisibleItemPosition() {
        // Example: with two chains and cards visible up to position 2, this returns 1. With no
        // chains it returns -1.
        return Math.min(super.findLastVisibleItemPosition(), mTabInfo.giftPkgChainInfos.size() - 1);
    }
}
