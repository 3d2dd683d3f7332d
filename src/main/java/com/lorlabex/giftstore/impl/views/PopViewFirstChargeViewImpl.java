/*
 * Turns every click the first-charge view reports into a purchase, after the frame's shared
 * debounce, using the chain and package indexes the click carries.
 */
package com.lorlabex.giftstore.impl.views;

import android.view.View;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.TabInfo;

/**
 * Pop-up window for the first-charge activity (首充). It hosts the store's first-charge view.
 * Every click that view reports is a purchase: the 3-argument form buys package position of
 * chain 0, the 4-argument form buys package position of chain chainIndex.
 */
public class PopViewFirstChargeViewImpl extends PopViewFrameImpl {

    public PopViewFirstChargeViewImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    public void onClick(View parent, View view, int position) {
        if (isFastClick()) {
            return;
        }
        // Chain 0 must exist here, because get on an empty chain list throws.
        buyGiftPkg(mTabInfo.giftPkgChainInfos.get(0), 0, position);
    }

    @Override
    public void onClick(Object parent, View view, int chainIndex, int position) {
        if (isFastClick()) {
            return;
        }
        // chainIndex is taken from the view as is, and the same number is passed on as the chain
        // index of the purchase.
        GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(chainIndex);
        buyGiftPkg(chainInfo, chainIndex, position);
    }
}
