/*
 * Keeps the frame's activity view and refresh flow, but buys only from the price button of the
 * single-package activity view and applies a stricter content test to refreshed popups.
 */
package com.lorlabex.giftstore.impl.views;

import android.view.View;

import com.lorlabex.giftstore.data.TabInfo;

/**
 * Pop-up window for the single-group sales activity (单种礼包). It hosts the store's
 * ActivitySingleGiftPkgViewImpl; its price button buys package position of chain 0.
 */
public class PopViewSingleGiftPkgActivityImpl extends PopViewFrameImpl {

    public PopViewSingleGiftPkgActivityImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    /**
     * Only chain 0 is shown, so a refreshed popup is kept only while that chain has a package.
     */
    @Override
    protected boolean hasContent(TabInfo tabInfo) {
        // Example: a refreshed tab whose only chain has no packages fails this test, so updateData
        // closes the window.
        return !tabInfo.giftPkgChainInfos.isEmpty() && !tabInfo.giftPkgChainInfos.get(0).giftPkgInfos.isEmpty();
    }

    @Override
    public void onClick(View parent, View view, int position) {
        // Every click starts the debounce here, including clicks the filter below then ignores.
        if (isFastClick()) {
            return;
        }
        // Single-package activities always use chain 0; position selects the package inside it.
        if (parent instanceof ActivitySingleGiftPkgViewImpl && view == ((ActivitySingleGiftPkgViewImpl) parent).rl_price_parent) {
            buyGiftPkg(mTabInfo.giftPkgChainInfos.get(0), 0, position);
        }
    }
}
