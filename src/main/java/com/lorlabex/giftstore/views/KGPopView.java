/*
 * Abstract base for gift store popup windows, registered under its own window identifier in the
 * gift store window group, with actionFrom fixed to "popup". The constructor runs initData and
 * then initView, and only logs if either one throws. Attaching reports the popup opening through
 * BiUtil. Detaching clears the image caches and, unless isSendGameClose is false, sends the game a
 * GiftPopupWindowClose callback. startBuy picks a toast by gift package type and hands the
 * purchase to a BuyProcessUtil that holds this view as its IBuyProcessView.
 */
package com.lorlabex.giftstore.views;

import android.view.View;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.views.PopViewGiftPkgImpl;
import com.lorlabex.giftstore.interfaces.IBuyProcessView;
import com.lorlabex.giftstore.interfaces.IStartBuy;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.BuyProcessUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

public abstract class KGPopView extends KGViewGroup implements IBuyProcessView, IStartBuy {

    protected final String        actionFrom;
    protected       TabInfo       mTabInfo;
    /**
     * Set this to false before the window is detached to close it without notifying the game.
     */
    public          boolean       isSendGameClose = true;
    protected       KGLoadingView kg_loading;
    private         BuyProcessUtil buyProcessUtil;

    public KGPopView(TabInfo mTabInfo) {
        super(KGTools.getActivity());
        this.setWindowIdentifier(KGPopView.class.getName());
        this.setWindowGroup(KGGiftStore.class.getName());
        this.actionFrom = "popup";
        this.mTabInfo = mTabInfo;
        this.buyProcessUtil = new BuyProcessUtil(this);

        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__translucent"));

        // A failure in the subclass's initialization is only logged, so the popup is still
        // constructed, holding whatever layout was built before the exception.
        try {
            initData();
            initView();
        } catch (Exception e) {
            KGLog.w("[sdk-log-gift-store]", "[KGPopView]==> init view failed: " + getClass().getSimpleName(), e);
        }
    }

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化view
     */
    protected abstract void initView();

    /**
     * 刷新当前活动数据
     */
    public abstract void updateData();

    /**
     * 刷新view
     */
    public abstract void updateUI();

    /**
     * 加载错误，重新加载
     */
    public abstract void loadErrorView();

    @Override
    protected void onAttached() {
        super.onAttached();
        // The gift package popup reports only the first entry of the tab's giftPkgChainInfos,
        // while every other popup reports the whole tab.
        if (this instanceof PopViewGiftPkgImpl) {
            BiUtil.get().openPopupWindow(mTabInfo.giftPkgChainInfos.get(0));
        } else
            BiUtil.get().openPopupWindow(mTabInfo);
    }

    @Override
    protected void onDetached() {
        // 清除内存缓存
        ImgLoader.getCache().clearAllMemoryCache();
        // Both caches are cleared on every detach, so images are loaded again the next time any
        // popup opens.
        ImgToUrl.clearCache();
        // 通知游戏方窗口关闭
        if (isSendGameClose) {
            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
            if (callback != null) {
                // The payload sent to the game is {code: 0, message: "ok", data: {type:
                // "GiftPopupWindowClose"}}.
                JSONObject object = JsonUtil.put("code", 0);
                JsonUtil.put(object, "message", "ok");

                JSONObject data = JsonUtil.put("type", "GiftPopupWindowClose");
                JsonUtil.put(object, "data", data);

                callback.onGiftStoreCallback(object);
            }
        }
    }

    @Override
    public void showLoading() {
        // The overlay is built once, fills this view and is reused, so later calls only make it
        // visible again.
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
        // The toast passed to clickBuy depends on the package type. A type not listed below
        // matches no case, so the click does nothing.
        switch (payParams.giftPkgType()) {
            case 0:
                String toast = UIUtil.getString(getContext(), R.string.kg_gift_store__gift_pkg_overdue);
                buyProcessUtil.clickBuy(payParams, toast);
                break;

            case 1:
            case 2:
            case 3:
            case 5:
            case 9:
            case 12:
                // When times is 0, these types only report the status "none" and return, so
                // clickBuy is never reached.
                if (payParams.giftPkgInfo().times == 0) {
                    BiUtil.get().checkGiftPkgStatus(payParams, "none");
                    return;
                }

                toast = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
                buyProcessUtil.clickBuy(payParams, toast);
                break;

            // Unlike the group above, this type goes on to clickBuy with the activity-finished
            // toast.
            case 4:
                // 次数为 0 时上报状态后仍继续购买流程
                if (payParams.giftPkgInfo().times == 0) {
                    BiUtil.get().checkGiftPkgStatus(payParams, "none");
                }

                toast = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
                buyProcessUtil.clickBuy(payParams, toast);
                break;
        }
    }

    /**
     * 当前活动view为弹窗以及弹窗嵌套
     */
    public abstract boolean isActivityView();

}
