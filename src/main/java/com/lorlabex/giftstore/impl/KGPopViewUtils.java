/*
 * Picks the pop-up window implementation for a tab, first by window type and then by package
 * template or activity type. Each created window is tagged with the same identifier and group
 * names before it is returned. An unmatched combination yields null.
 */
package com.lorlabex.giftstore.impl;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.views.PopViewActivityAccumulatedSpendNVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewActivityCumulativeVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewActivityOptionalGiftVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewBuyNSendMActivityImpl;
import com.lorlabex.giftstore.impl.views.PopViewFirstChargeViewImpl;
import com.lorlabex.giftstore.impl.views.PopViewGiftPkgImpl;
import com.lorlabex.giftstore.impl.views.PopViewGroupGiftPkgActivityImpl;
import com.lorlabex.giftstore.impl.views.PopViewSingleBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.PopViewSingleGiftPkgActivityImpl;
import com.lorlabex.giftstore.views.KGPopView;

public class KGPopViewUtils {


    /**
     * Returns null when windowType is neither 1 nor 2, or when an activity tab has an activityType
     * not listed below.
     */
    public static KGPopView create(TabInfo tabInfo) {
        KGPopView popView = null;


        // 1: gift package window, 2: activity window
        if (tabInfo.windowType == 1) {
            // Template 2 gets the grouped package view; every other template value falls back to
            // the plain package view.
            if (tabInfo.packageTpl == 2) {
                popView = new PopViewGroupGiftPkgActivityImpl(tabInfo);
            } else {
                popView = new PopViewGiftPkgImpl(tabInfo);
            }
        } else if (tabInfo.windowType == 2) {
            // Assumes any tab with window type 2 is an ActivityTabInfo; another subclass throws
            // ClassCastException here. A null activityType throws NullPointerException in the
            // string switch.
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            switch (activityTabInfo.activityType) {
                // 首充
                case "first_charge":
                    popView = new PopViewFirstChargeViewImpl(activityTabInfo);
                    break;
                // 单种礼包
                case "single_group_sales":
                    popView = new PopViewSingleGiftPkgActivityImpl(activityTabInfo);
                    break;
                // 累充
                case "pay_progress":
                    popView = new PopViewActivityCumulativeVewImpl(activityTabInfo);
                    break;
                // 自选礼包
                case "optional_package":
                    popView = new PopViewActivityOptionalGiftVewImpl(activityTabInfo);
                    break;

                case "accumulated_spend_n":
                    popView = new PopViewActivityAccumulatedSpendNVewImpl(activityTabInfo);
                    break;
                case "single_buy_n_send_m":
                    popView = new PopViewSingleBuyNSendMViewImpl(activityTabInfo);
                    break;
                case "buy_n_send_m":
                    popView = new PopViewBuyNSendMActivityImpl(activityTabInfo);
                    break;
            }
        }

        if (null != popView) {
            // Identifier and group come from class names, so every window built here shares one
            // identifier and one group.
            popView.setWindowIdentifier(KGPopView.class.getName());
            popView.setWindowGroup(KGGiftStore.class.getName());
        }

        return popView;
    }
}
