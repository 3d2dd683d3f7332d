package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.views.KGTriggerView;

import java.util.List;

/**
 * Every override below is empty: data updates and UI refreshes are ignored, and initView adds no
 * views.
 */
public class PopTriggerActivityView extends KGTriggerView {

    public PopTriggerActivityView(TriggerInfo triggerInfo, boolean isInit) {
        super(triggerInfo, isInit);
    }

    public PopTriggerActivityView(List<TriggerInfo> popTriggerInfoList, boolean isInit) {
        super(popTriggerInfoList, isInit);
    }

    @Override
    public void notifyUIDataChanged() {

    }

    @Override
    public void updateData(TriggerInfo info) {

    }

    @Override
    public void updateUI() {

    }

    @Override
    protected void initView() {

    }
}
