/*
 * Limits the frame's holder-click handling to the price view of buy-N-send-M package cards, then
 * debounces the click and buys the package that chain shows.
 */
package com.lorlabex.giftstore.impl.views;

import android.view.View;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgHolder;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

/**
 * Pop-up window for the single "buy N, send M" activity. It hosts the store's
 * ActivitySingleBuyNSendMViewImpl, whose package cards report their price clicks as holder clicks,
 * as in PopViewBuyNSendMActivityImpl.
 */
public class PopViewSingleBuyNSendMViewImpl extends PopViewFrameImpl {

    public PopViewSingleBuyNSendMViewImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    public void onItemClick(KGHolder holder, View view, int position) {
        // Clicks from other holder types, or on other views of the card, are ignored.
        if (holder instanceof ActivityBuyNSendMGiftPkgHolder && view == ((ActivityBuyNSendMGiftPkgHolder) holder).tv_price) {
            // The debounce is checked only after the filter, so clicks on other views do not start
            // the 400 ms window.
            if (isFastClick()) {
                return;
            }
            // position is the chain index; curGiftPkgIndex picks the package shown in that chain.
            GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(position);
            buyGiftPkg(chainInfo, position, chainInfo.curGiftPkgIndex);
        }
    }
}
