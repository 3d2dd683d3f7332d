/*
 * Abstract base for trigger gift windows, built either from a single TriggerInfo or from a list
 * whose first entry becomes the current trigger. Both constructors register the window under the
 * trigger identifier in the gift store window group and then call the subclass's initView. Attach
 * and detach report the opening and closing of the current trigger through BiUtil, and detach also
 * empties the image caches. Buying always uses the activity-finished toast through a
 * BuyProcessUtil bound to this view, while showLoading and hideLoading toggle an overlay that is
 * built once.
 */
package com.lorlabex.giftstore.views;

import android.view.View;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.interfaces.IBuyProcessView;
import com.lorlabex.giftstore.interfaces.IStartBuy;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.BuyProcessUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

public abstract class KGTriggerView extends KGViewGroup implements IBuyProcessView, IStartBuy {

    private         KGLoadingView            kg_loading;
    protected       List<TriggerInfo>        mTriggerInfoList;
    protected       int                      mTriggerIndex;
    protected       TriggerInfo              mTriggerInfo;
    protected       boolean                  isInit;
    protected       View.OnClickListener     onClickListener;
    private         BuyProcessUtil           buyProcessUtil;

    public KGTriggerView(TriggerInfo triggerInfo, boolean isInit) {
        super(KGTools.getActivity());
        this.mTriggerInfoList = new ArrayList<>();
        // An index of -1 marks the single-trigger form, in which mTriggerInfoList stays empty. The
        // list form starts at index 0.
        this.mTriggerIndex = -1;
        this.mTriggerInfo = triggerInfo;
        this.isInit = isInit;
        this.buyProcessUtil = new BuyProcessUtil(this);

        this.setWindowIdentifier(KGTriggerView.class.getName());
        this.setWindowGroup(KGGiftStore.class.getName());

        // initView runs before any field initializers of the subclass, so it can rely only on the
        // fields assigned above.
        initView();
    }

    public KGTriggerView(List<TriggerInfo> triggerInfoList, boolean isInit) {
        super(KGTools.getActivity());
        this.mTriggerInfoList = triggerInfoList;
        this.mTriggerIndex = 0;
        // The list must hold at least one entry. The caller's list is stored by reference, not
        // copied.
        this.mTriggerInfo = triggerInfoList.get(0);
        this.isInit = isInit;
        this.buyProcessUtil = new BuyProcessUtil(this);

        this.setWindowIdentifier(KGTriggerView.class.getName());
        this.setWindowGroup(KGGiftStore.class.getName());

        initView();
    }

    protected abstract void initView();

    public abstract void updateData(TriggerInfo triggerInfo);

    public abstract void updateUI();

    @Override
    protected void onAttached() {
        super.onAttached();
        BiUtil.get().openTriggerWindow(mTriggerInfo);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // 清除内存缓存
        ImgLoader.getCache().clearAllMemoryCache();
        ImgToUrl.clearCache();
        // The close is reported for whatever mTriggerInfo is at detach time, which subclasses can
        // change after attach.
        BiUtil.get().closeTriggerWindow(mTriggerInfo);
    }

    @Override
    public void showLoading() {
        // The loading overlay is created once, fills the view and is reused, so later calls only
        // show it again.
        if (kg_loading == null) {
            kg_loading = KGLoadingView.create(KGGiftStore.SCALE);
            kg_loading.setIsAddToWindowManager(false);
            kg_loading.setBackgroundColor(UIUtil.getColor(KGTools.getActivity(), "kg_tools__translucent"));
            addView(kg_loading, new RelativeLayout.LayoutParams(-1, -1));
        }

        kg_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (kg_loading != null)
            kg_loading.setVisibility(GONE);
    }

    @Override
    public void startBuy(PayParams payParams) {
        // Every package type uses the same toast here, unlike KGPopView.startBuy, which chooses by
        // type.
        String toast = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
        buyProcessUtil.clickBuy(payParams, toast);
    }
}
