package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;

/**
 * 每日必买: one card per chain of the tab on the blue, green and red backgrounds in turn. A free
 * package shows the free box, closed until it is claimed. A card's button buys or claims its current
 * package (onClick(this, button, chain index, package index)).
 */
public class ActivityDailyPackageViewImpl extends ActivityGiftPkgCardsView {

    public ActivityDailyPackageViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    @Override
    protected void initView(int questionMarkRightOffset) {
        super.initView(questionMarkRightOffset);
        titleBar.setHourglass(baseImgSrc.daily_package_countdown());
    }

    @Override
    protected String bannerKey() {
        return baseImgSrc.daily_package_banner();
    }

    @Override
    protected String cardBgKey(int position) {
        switch (position % 3) {
            case 0:
                return baseImgSrc.daily_package_item_blue_bg();
            case 1:
                return baseImgSrc.daily_package_item_green_bg();
            default:
                return baseImgSrc.daily_package_item_red_bg();
        }
    }

    /**
     * No image of its own: the bundled buttons are used.
     */
    @Override
    protected String buttonBgKey(GiftPkgChainInfo chainInfo, GiftPkgInfo giftPkgInfo) {
        return null;
    }

    @Override
    protected String pictureKey(GiftPkgChainInfo chainInfo, GiftPkgInfo giftPkgInfo) {
        if (giftPkgInfo.isFree()) {
            return giftPkgInfo.buyStatus() ? baseImgSrc.daily_package_free_box_open() : baseImgSrc.daily_package_free_box_close();
        }
        return chainInfo.smallBanner();
    }

    @Override
    public String getActivityType() {
        return "daily_package";
    }
}
