package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;

/**
 * 单购列表数加赠: the buy-N-send-M cards of ActivityBuyNSendMViewImpl for this activity type. Price
 * taps reach the item click listener as ActivityBuyNSendMGiftPkgHolder clicks with the chain
 * index. Opened from a popup (actionFrom "popup") it draws the activity background itself.
 */
public class ActivitySingleBuyNSendMViewImpl extends ActivityBuyNSendMViewImpl {

    public ActivitySingleBuyNSendMViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset, "popup".equals(actionFrom));
    }

    @Override
    public String getActivityType() {
        return "single_buy_n_send_m";
    }
}
