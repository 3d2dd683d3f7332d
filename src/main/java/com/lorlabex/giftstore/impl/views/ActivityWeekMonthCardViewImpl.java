package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;

import java.util.List;

/**
 * 周月卡 (supply_package): one card per chain of the tab. A card shows the rewards it hands out
 * each day and buys the card while its package is paid; once bought the package comes free and the
 * button claims the day's rewards. The button reports onClick(this, button, chain index, package
 * index).
 */
public class ActivityWeekMonthCardViewImpl extends ActivityGiftPkgCardsView {

    public ActivityWeekMonthCardViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    @Override
    protected void initView(int questionMarkRightOffset) {
        super.initView(questionMarkRightOffset);
        titleBar.setHourglass(baseImgSrc.supply_package_hourglass());
    }

    @Override
    protected String bannerKey() {
        return baseImgSrc.supply_package_banner();
    }

    @Override
    protected String cardBgKey(int position) {
        return baseImgSrc.supply_package_small_item_bg();
    }

    @Override
    protected String buttonBgKey(GiftPkgChainInfo chainInfo, GiftPkgInfo giftPkgInfo) {
        return giftPkgInfo.isFree() ? baseImgSrc.supply_package_button_send() : baseImgSrc.supply_package_button_buy();
    }

    /**
     * The daily rewards, or the package's own items when it lists none.
     */
    @Override
    protected List<GiftPkgItemInfo> items(GiftPkgInfo giftPkgInfo) {
        return giftPkgInfo.receivePkgItemInfos.isEmpty() ? giftPkgInfo.giftPkgItemInfos : giftPkgInfo.receivePkgItemInfos;
    }

    @Override
    public String getActivityType() {
        return "supply_package";
    }
}
