package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.views.KGActivityView;

import java.util.Set;

/**
 * Activity view for this tab type. It adds no views and keeps no state. Both visible positions are
 * 0; the visible set and activity type are null.
 */
public class ActivitySingleBuyNSendMViewImpl extends KGActivityView {

    public ActivitySingleBuyNSendMViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    @Override
    protected void initView(int questionMarkRightOffset) {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {

    }

    @Override
    public int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }

    @Override
    public String getActivityType() {
        return null;
    }
}
