/*
 * Builds the gift store window. The constructor measures the activity content area and the side
 * inset, adds a full-size background image, and then calls the subclass's create and init steps in
 * a fixed order. Attaching picks the default tab, lays out and loads data, and shows the loader
 * while the store is still loading. Detaching resets tab and package indexes to their defaults,
 * clears the image caches and can tell the game that the popup closed. Purchases enter through
 * startBuy, which chooses a message or stops according to the package type before handing off to
 * BuyProcessUtil, and requestSetGiftPkgChainRead clears a tab's red dot and reports its groups as
 * visited once nothing in the tab still needs the dot.
 */
package com.lorlabex.giftstore.views;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GrowthFund;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.interfaces.IBuyProcessView;
import com.lorlabex.giftstore.interfaces.IStartBuy;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.BuyProcessUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

public abstract class KGGiftStoreView extends KGViewGroup implements IBuyProcessView, IStartBuy {

    protected ImageView iv_bg;

    /**
     * Horizontal inset in pixels kept clear for a display cutout or a safe area; it stays 0 when
     * neither source applies.
     */
    protected int mCutout;
    protected final String actionFrom;
    private BuyProcessUtil buyProcessUtil;
    /**
     * When set, onDetached sends a GiftPopupWindowClose message to the registered store callback.
     */
    public boolean isSendGameClose = false;

    public static final String PAYLOAD_DESC = "desc";
    public static final String PAYLOAD_REVERSE = "reverse";
    public static final String PAYLOAD_UPDATE_TIME = "update_time";//更新时间

    /**
     * All three factories tag the view with the KGGiftStore class name as window group and the
     * KGGiftStoreView class name as identifier; they differ only in which KGGiftStoreViewImpl
     * constructor they call.
     */
    public static KGGiftStoreView create(float safeWidthRate) {
        KGGiftStoreViewImpl view = new KGGiftStoreViewImpl(safeWidthRate);
        view.setWindowGroup(KGGiftStore.class.getName());
        view.setWindowIdentifier(KGGiftStoreView.class.getName());
        return view;
    }

    public static KGGiftStoreView create(float safeWidthRate, String windowId) {
        KGGiftStoreViewImpl view = new KGGiftStoreViewImpl(safeWidthRate, windowId);
        view.setWindowGroup(KGGiftStore.class.getName());
        view.setWindowIdentifier(KGGiftStoreView.class.getName());
        return view;
    }

    public static KGGiftStoreView create(float safeWidthRate, String gotoTabType, String topUpWindowId) {
        KGGiftStoreViewImpl view = new KGGiftStoreViewImpl(safeWidthRate, gotoTabType, topUpWindowId);
        view.setWindowGroup(KGGiftStore.class.getName());
        view.setWindowIdentifier(KGGiftStoreView.class.getName());
        return view;
    }

    public KGGiftStoreView(float safeWidthRate) {
        super(KGTools.getActivity());
        // This constructor always marks the data source as click.
        this.actionFrom = "click";
        Activity activity = KGTools.getActivity();
        setWindowIdentifier(KGGiftStoreView.class.getName());
        buyProcessUtil = new BuyProcessUtil(this);
        ViewGroup activityContentView = KGTools.getActivityContentView(activity);
        // W and H are read from the content view as it is laid out at this moment, so a content
        // view that has not yet been measured gives 0 for both, and every size passed on below is
        // then 0.
        int W = activityContentView.getWidth();
        int H = activityContentView.getHeight();
        // On Android P and later the inset is the larger of the cutout's left and right safe
        // insets, and safeWidthRate is ignored. On older versions it comes from safeWidthRate: a
        // decor width of 2000 and a rate of 0.9 give 2000 × 0.1 / 2 = 100 pixels per side. A rate
        // of 0, 1 or anything outside that range leaves the inset at 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (null != cutout) {
                mCutout = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
            }
        } else if (safeWidthRate > 0 && safeWidthRate < 1) {
            //按照传进来的比例计算偏移量
            mCutout = (int) (activity.getWindow().getDecorView().getWidth() * (1 - safeWidthRate) / 2);
        }

        //背景图
        iv_bg = new ImageView(activity);
        iv_bg.setBackground(null);
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(-1, -1);
        addView(iv_bg, rp);
        // The background is loaded at half the content size, using the config key as cache key and
        // skipping the memory cache; the bundled asset image shows while loading and on failure.
        String key = KGGiftStore.get().getConfig().windowBgImg();
        String url = ImgToUrl.keyToUrl(key);
        ImgLoader.load(url).setCustomKey(key).skipMemoryCache()
                .size(W / 2, H / 2)
                .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_bg.png").into(iv_bg);

        // These steps run inside the base constructor, before any field a subclass sets itself.
        // initMainView and initLoading run only after every parent-container step has run.
        createTitleBarFirst(W, H);
        createEmptyAndErrorViewParent(W, H);
        createContentAreaParent(W, H);
        createLeftTabViewParent(W, H);
        createRightContentParent(W, H);
        createTitleBarLast(W, H);

        initMainView(W, H);
        initLoading();
    }

    protected void updateBg(String bgImg) {
        // An empty value or the literal text null falls back to the url of the configured default
        // window background.
        if (TextUtils.isEmpty(bgImg) || "null".equals(bgImg)) {
            bgImg = ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().windowBgImg());
        }
        // Callers pass the url; the cache key is the image key (the url without the CDN path), as
        // resource zips store their images under it.
        String cdn = KGGiftStore.get().getConfig().cdnPath4Img;
        // With cdnPath4Img "P/" and url "P/bg/a.png" the key becomes "bg/a.png". A url that does
        // not start with the CDN path, or a null CDN path, keeps the whole url as key.
        String key = bgImg != null && cdn != null && bgImg.startsWith(cdn) ? bgImg.substring(cdn.length()) : bgImg;
        ImgLoader.load(bgImg).setCustomKey(key).skipMemoryCache()
                .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_bg.png").into(iv_bg);
    }


    protected abstract void createTitleBarLast(int w, int h);

    protected abstract void createRightContentParent(int w, int h);

    protected abstract void createLeftTabViewParent(int w, int h);

    //中间内容区域
    protected abstract void createContentAreaParent(int w, int h);

    protected abstract void createEmptyAndErrorViewParent(int w, int h);

    //标题第一个
    protected abstract void createTitleBarFirst(int w, int h);

    protected abstract void initMainView(int w, int h);

    protected abstract void initLoading();

    @Override
    protected void onAttached() {
        // The default tab index is set before the first layout and data update of this attach.
        KGGiftStore.get().getConfig().initDefaultTabIndex();
        layoutViewAndUpdateData(true, "init");
        // If the store is still loading its data at attach time, the loader is shown right after
        // the first layout.
        if (KGGiftStore.get().isLoading) showLoading();
        BiUtil.get().openStoreWindow();
    }

    @Override
    protected void onDetached() {
        // Tab and package indexes are reset first, so the next attach starts from the defaults;
        // the callback, the cache clears and the close message follow.
        resetDefTabAndGiftPkgIndex();
        KGGiftStore.get().callbackInitData();
        ImgLoader.getCache().clearAllMemoryCache();
        ImgToUrl.clearCache();
        if (isSendGameClose) {
            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
            if (null != callback) {
                // The message sent is
                // {"code":0,"message":"ok","data":{"type":"GiftPopupWindowClose"}}; nothing is
                // sent if no callback is registered.
                JSONObject ret = JsonUtil.put("code", Integer.valueOf(0));
                JsonUtil.put(ret, "message", "ok");
                JsonUtil.put(ret, "data", JsonUtil.put("type", "GiftPopupWindowClose"));
                callback.onGiftStoreCallback(ret);
            }
        }
    }

    public abstract void notifyLeftTabUI();

    public abstract void switchTabInfo(int tabIndex);

    @Override
    public void startBuy(PayParams payParams) {
        String msg;
        // Type 0 passes the overdue text. Types 1 to 9, 11 and 12 stop and only log a none status
        // when the package has no purchases left (times is 0), and otherwise pass the
        // activity-finished text. Type 10 always passes the activity-finished text, and any other
        // type does nothing.
        switch (payParams.giftPkgType()) {
            case 0:
                msg = UIUtil.getString(getContext(), R.string.kg_gift_store__gift_pkg_overdue);
                buyProcessUtil.clickBuy(payParams, msg);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
                if (payParams.giftPkgInfo().times == 0) {
                    //购买次数为0，有一种可能，该礼包是主动礼包，且该礼包不在当前主动礼包链中，点击操作无反应即可
                    BiUtil.get().checkGiftPkgStatus(payParams, "none");
                    // Returning here skips clickBuy entirely, so the tap has no visible effect.
                    return;
                }
                //购买次数不为零时礼包过期文案修改
                msg = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
                buyProcessUtil.clickBuy(payParams, msg);
                break;
            case 10:
                msg = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
                buyProcessUtil.clickBuy(payParams, msg);
                break;
            default:
                break;
        }
    }

    public abstract void layoutViewAndUpdateData(boolean hasNetwork, String type);

    public abstract void updateGoldCount();

    @Override
    public abstract void showLoading();

    public abstract void loadErrorView();

    @Override
    public abstract void hideLoading();

    /**
     * Clears isCurrent on every tab, restores each chain's current package index to its default
     * and sets currentTabIndex to -1, so no tab counts as current until one is chosen again.
     */
    private void resetDefTabAndGiftPkgIndex() {
        KGConfig config = KGGiftStore.get().getConfig();
        List<TabInfo> tabInfos = config.tabInfos();
        for (int i = 0; i < tabInfos.size(); i++) {
            TabInfo tabInfo = tabInfos.get(i);
            tabInfo.isCurrent = false;
            List<GiftPkgChainInfo> groupInfos = tabInfo.giftPkgChainInfos;
            for (int j = groupInfos.size() - 1; j >= 0; j--) {
                GiftPkgChainInfo curGroupInfo = groupInfos.get(j);
                //恢复初始状态
                curGroupInfo.curGiftPkgIndex = curGroupInfo.defGiftPkgIndex;
            }
        }
        config.currentTabIndex = -1;
    }

    /**
     * 设置礼包组为已读
     */
    public void requestSetGiftPkgChainRead(TabInfo tab) {
        // Only tabs that show a red dot are processed. The local dot flag tracks whether any item
        // in the tab still needs it.
        if (!tab.dot) return;//无红点状态
        //有变化统一设置，避免出现部分条件导致的未设已读
        List<String> groupIds = new ArrayList<>();
        boolean dot = false;
        for (int i = tab.giftPkgChainInfos.size() - 1; i >= 0; i--) {
            GiftPkgChainInfo groupInfo = tab.giftPkgChainInfos.get(i);
            // Every chain's group id is collected, even after a free package has been found,
            // because the id list is sent only if dot stays false.
            groupIds.add(groupInfo.groupId);
            if (!dot) {//当前无红点状态，但组中可能有免费礼包
                List<GiftPkgInfo> giftPkgInfos = groupInfo.giftPkgInfos;
                for (int j = giftPkgInfos.size() - 1; j >= 0; j--) {//礼包
                    GiftPkgInfo pkgInfo = giftPkgInfos.get(j);
                    if (pkgInfo.isFree()) {//免费礼包
                        // tab.dot is already true on entry, so these assignments leave it true and
                        // only set the local flag that stops the clearing below.
                        tab.dot = dot = true;
                        break;
                    }
                }
            }
        }
        FreeGroupData freeGroupData = tab.freeGroupData;
        if (freeGroupData != null && freeGroupData.giftPkgInfos != null) {//获取今日免费
            for (GiftPkgInfo info : freeGroupData.giftPkgInfos) {
                // A free-today package that has not yet been bought keeps the dot.
                if (!info.buyStatus()) {
                    tab.dot = dot = true;
                    break;
                }
            }
        }
        // Window type 2 is taken to mean that the tab is an ActivityTabInfo; any other class here
        // makes the cast throw ClassCastException.
        if (tab.windowType == 2) {//设置活动模块中是否有未读或领取奖励状态
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tab;
            if ("pay_progress".equals(activityTabInfo.activityType)
                    && activityTabInfo.activityTasks != null && activityTabInfo.activityTasks.size() > 0) {//累充专用查询数据
                // For cumulative purchase only the first task's packages are checked, and a
                // package with rec_status 1 keeps the dot.
                List<GiftPkgInfo> giftPkgInfos = activityTabInfo.activityTasks.get(0).getGiftPkgInfos();
                if (null != giftPkgInfos) {
                    for (int i = 0; i < giftPkgInfos.size(); i++) {
                        if (giftPkgInfos.get(i).rec_status == 1) {
                            tab.dot = dot = true;
                            break;
                        }
                    }
                }
            }
            if (("mystery_store".equals(activityTabInfo.activityType)
                    || "black_mystery_store".equals(activityTabInfo.activityType))
                    && !activityTabInfo.isRead) {    //判断神秘商店、黑市商人
                tab.dot = dot = true;
            }
            if (activityTabInfo.activityTasks != null) {
                List<ActivityTask> tasks = activityTabInfo.activityTasks;
                // The loop stops at the first task with rec_status 1 and leaves later ids out.
                // That only happens when dot is true, so the shortened list is never sent.
                for (int i = 0; i < tasks.size(); i++) {
                    groupIds.add(tasks.get(i).getGroup_id());
                    if (tasks.get(i).getRec_status() == 1) {
                        tab.dot = dot = true;
                        break;
                    }
                }
            }

            if (activityTabInfo.growthFunds != null) {
                for (GrowthFund growthFund : activityTabInfo.growthFunds) {
                    groupIds.add(growthFund.getGroup_id());
                    // A claimable growth fund keeps the dot only when the fund has been bought;
                    // otherwise its id is still collected.
                    if (activityTabInfo.isBuyFund && growthFund.getRec_status() == 1) {
                        tab.dot = dot = true;
                        break;
                    }
                }
            }
        }
        //dot为true代表仍有子项目需要红点,不用再继续执行.
        //dot为false代表组中的子项目均无红点,清除红点并通知服务端已读
        if (!dot) {
            tab.dot = false;
            KGGiftStore.get().getConfig().updateExtraEnterDot(tab);
            notifyLeftTabUI();
            // The dot is cleared locally and the tab list is refreshed before this request is
            // made. Both callbacks are empty, so a failed request still leaves the dot cleared on
            // this client.
            new KGApi().setGiftPkgChainVisited(groupIds, new KGApi.LoadCallback<Object>() {
                @Override
                public void onSucceed(Object object) {

                }

                @Override
                public void onError(String errMsg) {

                }
            });
        }
    }
}
