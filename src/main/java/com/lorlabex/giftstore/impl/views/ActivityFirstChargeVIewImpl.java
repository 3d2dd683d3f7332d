package com.lorlabex.giftstore.impl.views;

import android.view.View;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.utils.Util;

/**
 * 首充及加赠: one card per chain of the tab, in the first-charge images. A card's button buys its
 * current package (onClick(this, button, chain index, package index)); a tap on its picture shows
 * the package's contents above it.
 */
public class ActivityFirstChargeVIewImpl extends ActivityGiftPkgCardsView {

    public ActivityFirstChargeVIewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    @Override
    protected String bannerKey() {
        return baseImgSrc.first_charge_hero_name();
    }

    @Override
    protected String cardBgKey(int position) {
        return baseImgSrc.first_charge_package_background();
    }

    @Override
    protected String buttonBgKey(GiftPkgChainInfo chainInfo, GiftPkgInfo giftPkgInfo) {
        return baseImgSrc.first_charge_button_bg();
    }

    @Override
    protected void onPictureClick(View picture, GiftPkgInfo giftPkgInfo) {
        Util.showFirstChargeBoxDetails(picture, giftPkgInfo);
    }

    @Override
    public String getActivityType() {
        return "first_charge";
    }
}
