/*
 * Hosts a single GroupGiftPkgViewImpl in the frame in place of the activity view, and binds it to
 * chain 0 of the tab. The buy listener is attached to the view's price area before the view is
 * hosted, and the data is filled in after. With only one card, the visible range is fixed at 0 to
 * 0 and updateContentUI has nothing extra to redraw.
 */
package com.lorlabex.giftstore.impl.views;

import android.view.View;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.TabInfo;

/**
 * Pop-up window for a gift-package tab with the group layout (package_tpl 2, 小组合): the group
 * card of the tab's first chain. Its price area buys the package shown; its arrows page the chain.
 */
public class PopViewGroupGiftPkgActivityImpl extends PopViewFrameImpl {

    private GroupGiftPkgViewImpl groupGiftPkgView;

    public PopViewGroupGiftPkgActivityImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected void initView() {
        groupGiftPkgView = new GroupGiftPkgViewImpl(true);
        groupGiftPkgView.rl_price_parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(0);
                // curGiftPkgIndex is read at click time, so a card that has been paged buys its
                // current package.
                buyGiftPkg(chainInfo, 0, chainInfo.curGiftPkgIndex);
            }
        });
        layoutContentView(groupGiftPkgView);
        updateContentData();
    }

    @Override
    protected void updateContentData() {
        // Chain 0 must exist. After a refresh this is guaranteed by the frame's hasContent check.
        groupGiftPkgView.updateData(mTabInfo.giftPkgChainInfos.get(0));
    }

    @Override
    protected void updateContentUI() {

    }

    @Override
    public boolean isActivityView() {
        return false;
    }

    @Override
    protected int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    protected int findLastVisibleItemPosition() {
        return 0;
    }
}
