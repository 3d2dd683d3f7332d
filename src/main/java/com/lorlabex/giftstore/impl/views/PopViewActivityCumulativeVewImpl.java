/*
 * Specialises the popup frame for the cumulative recharge tab: the frame stays open when the tab
 * has chains or reward tasks, and clicks are routed by the type of view tapped. Box taps build a
 * chain from the task at the tapped index and start a purchase that carries the whole task list.
 * List taps buy from the tab's regular chains through the frame's buyGiftPkg.
 */
package com.lorlabex.giftstore.impl.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;

import java.util.List;

/**
 * Pop-up window for the cumulative recharge activity (累充, pay_progress). It hosts the store's
 * ActivityCumulativePurchaseViewImpl.
 */
public class PopViewActivityCumulativeVewImpl extends PopViewFrameImpl {

    public PopViewActivityCumulativeVewImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    /**
     * The popup also opens for a tab that has reward tasks but no chains, so either keeps it open.
     */
    @Override
    protected boolean hasContent(TabInfo tabInfo) {
        // For a tab with chains the cast never runs; it runs only when the chain list is empty,
        // and then the tab must be an ActivityTabInfo.
        return !tabInfo.giftPkgChainInfos.isEmpty() || !((ActivityTabInfo) tabInfo).activityTasks.isEmpty();
    }

    @Override
    public void onClick(Object parent, View view, int chainIndex, int position) {
        // Fast repeat taps are dropped before any purchase starts.
        if (isFastClick()) {
            return;
        }
        // A box view claims from the task list and carries the tasks along. A RecyclerView buys
        // from the tab's regular chains. Any other clicked view does nothing.
        if (view instanceof CumulativeBoxView) {
            List<ActivityTask> activityTasks = ((ActivityTabInfo) mTabInfo).activityTasks;
            // For box taps chainIndex is a task index into activityTasks, not into the tab's
            // chains.
            GiftPkgChainInfo chainInfo = activityTasks.get(chainIndex).toGiftPkgChainInfo();
            PayParams params = new PayParams();
            // activityTaskIndex gets the same chainIndex, so the payment knows which task in the
            // list was claimed.
            params.windowInfo(mTabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(chainIndex)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(position))
                    .giftPkgIndex(position)
                    .activityTask(activityTasks)
                    .activityTaskIndex(chainIndex)
                    .actionFrom(actionFrom);
            startBuy(params);
        } else if (view instanceof RecyclerView) {
            buyGiftPkg(mTabInfo.giftPkgChainInfos.get(chainIndex), chainIndex, position);
        }
    }
}
