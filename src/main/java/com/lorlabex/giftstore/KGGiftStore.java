/*
 * Acts as the single entry point between the game and the gift store: it takes the game's JSON
 * messages, keeps the shared KGConfig, loads store data through KGApi and reports results back
 * through OnGiftStoreCallback. initWithConfig must succeed first; until then sendMessageToSdk only
 * queues messages, and a successful init replays the queue and then requests resource versions,
 * store data and trigger data. Every message except setGoldCount is posted to the UI handler and
 * dispatched by runOnUIThread, which opens or refreshes the store, pop-up and trigger windows and
 * often calls requestInit. When requestInit completes, it merges the returned config, runs a
 * workflow of game callbacks, refreshes whichever window is open and then runs any pending
 * pay-success work.
 */
package com.lorlabex.giftstore;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.InitIconInfo;
import com.lorlabex.giftstore.data.ResourceVersion;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.impl.KGConfigImpl;
import com.lorlabex.giftstore.impl.KGPopViewUtils;
import com.lorlabex.giftstore.impl.views.PopTriggerActivityView;
import com.lorlabex.giftstore.impl.views.PropDetailsView;
import com.lorlabex.giftstore.impl.views.PropPkgDetailsView;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.KGHelper;
import com.lorlabex.giftstore.utils.WorkNodeFactory;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.workflow.WorkFlow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kg.sdk.giftstore.R;
import kg.sdk.giftstore.Version;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * KGGiftStore 礼包商城 这个类是礼包项目的入口点
 */
public final class KGGiftStore {

    /**
     * Group key that the hideGIftStore and showGIftStore messages pass to KGWindowManager to hide
     * or show every window in this group at once.
     */
    public static final String GROUP_VIEW_ID = KGGiftStore.class.getName();
    public static final String _TAG = "[sdk-log-gift-store]";
    /**
     * Preference key removed on every initWithConfig call, so purchase records cached under it
     * never carry over into a new session.
     */
    public static final String KEY_BUY_GIFT_PKG_LOG = "buy_gift_pkg_log";

    public final static String KEY_BUY_TASK_PACKAGE = "buy_task_package"; //购买过的活动礼包
    public final static String KEY_TASK_CLICK_PACKAGE = "click_task_package"; //点击过的活动礼包

    public static final String KEY_RESOURCE_VERSION = "kg_gift_resource_version_v1";
    public static final String KEY_RESOURCE_PACKAGE_ID = "kg_gift_resource_package_id";
    public static final String ZIP_DIR_TMP = "kg_sdk_gift_tmp";

    private KGConfig mConfig;
    private OnGiftStoreCallback mCallback;

    /**
     * Messages that arrive before init succeeds, kept in arrival order; null when nothing is
     * queued, and cleared right after initWithConfig replays them.
     */
    private List<JSONObject> delayedHandleMessages;
    /**
     * Pay-success handling created by a cms_iap_center_success push; the next requestInit posts it
     * to the UI thread on success or error and clears it, so a second push before that replaces
     * the first. initWithConfig resets it to null.
     */
    private Runnable delayedHandlePayResult;

    /**
     * True only after initWithConfig parsed its config without an exception; sendMessageToSdk
     * queues messages while it is false.
     */
    private boolean initialized;
    /**
     * Set at the start of requestInit and cleared in both of its callbacks.
     */
    public boolean isLoading;

    private static KGGiftStore INSTANCE;
    /**
     * Written by calculateScale as the smaller of the content view's width/1136 and height/640; it
     * stays 0 until first computed, so realSize returns 0 before any window has been opened.
     */
    public static float SCALE; // 缩放比例

    private KGGiftStore() {
        Version.print();
    }

    /**
     * Creates the instance lazily on the first call and returns that same instance on every later
     * call.
     */
    public static KGGiftStore get() {
        if (INSTANCE == null) INSTANCE = new KGGiftStore();
        return INSTANCE;
    }
    public void initWithConfig(String config, OnGiftStoreCallback callback) {
        KGLog.i(_TAG, "[KGGiftStore|initWithConfig]==> config: ", config);

        // Must run before mConfig is replaced, because the pending runnables belong to the old
        // config object and could no longer be removed after the swap.
        cancelDelayedTaskIfNeed();

        SPUtil.remove(KGTools.getActivity(), KEY_BUY_GIFT_PKG_LOG); //删除礼包商城缓存玩家已经购买的商品id

        // 每次调用 init 初始化方法都会重置代理回调
        delayedHandlePayResult = null;

        // 重置数据 注意这里为了保留 iap config
        KGConfig tmpConfig = mConfig;
        // Product lists sent earlier through setAppStoreIapList or setDefaultIapList survive a
        // re-init; a null or empty map is not copied into the new config.
        ArrayMap iapConfig = tmpConfig == null ? null : ((KGConfigImpl) tmpConfig).iapConfig;
        mConfig = new KGConfigImpl();
        if (iapConfig != null && !iapConfig.isEmpty()) {
            ((KGConfigImpl) mConfig).iapConfig = iapConfig;
        }

        mCallback = callback;
        // Cleared before parsing so that, if parsing fails, later messages go back into the queue
        // instead of reaching a half-filled config.
        initialized = false;
        try {
            JSONObject root = new JSONObject(config);
            String baseUrl = root.getString("baseUrl").trim();
            // Only one trailing slash is removed: "a/b/" becomes "a/b", and "a//" becomes "a/".
            baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl; //删除"/"
            mConfig.baseUrl = baseUrl;

            // Stays null when the array is missing or empty, so callers see null rather than an
            // empty list.
            List<String> supportPayChannel = null;
            JSONArray supportPayChannelArray = root.optJSONArray("supportPayChannel");
            if (supportPayChannelArray != null && supportPayChannelArray.length() > 0) {
                supportPayChannel = new ArrayList<>(supportPayChannelArray.length());
                for (int i = 0; i < supportPayChannelArray.length(); i++) {
                    supportPayChannel.add(supportPayChannelArray.getString(i));
                }
            }
            mConfig.supportPayChannel = supportPayChannel;
            // Only the value 1 turns these flags on; a missing key or any other number leaves them
            // false.
            mConfig.isPCDiamond = root.optInt("isUseDiamond", 0) == 1;
            mConfig.isShowSpecificProbability = root.optInt("isShowSpecificProbability", 0) == 1;
            mConfig.initConfigDiff(root);//初始化差异数据

            // Set before the replay so that sendMessageToSdk processes the replayed messages
            // instead of queueing them again.
            initialized = true;

            //处理缓存中的消息
            if (delayedHandleMessages != null) {
                for (JSONObject message : delayedHandleMessages) {
                    sendMessageToSdk(message);
                }
                delayedHandleMessages = null;
            }
        } catch (Exception e) {
            // A missing baseUrl or malformed JSON lands here. initialized stays false, queued
            // messages stay queued and no request is made, but mConfig and mCallback have already
            // been replaced.
            KGLog.w(_TAG, "[KGGiftStore|initWithConfig]==> KGGiftStore init failed", e);
        }

        if (initialized) {
            // These three loads start only after a successful parse: resource versions, full store
            // data with reason "init", and trigger data with no trigger id and no pop-up.
            queryResourceVersion();
            requestInit(true, "init");
            requestInitTrigger("", false);
        }
    }

    /**
     * On the first init mConfig is still null, so there is nothing to cancel.
     */
    private void cancelDelayedTaskIfNeed() {
        if (mConfig == null) return;

        // 取消上次的延迟任务（防止旧的任务覆盖当前数据）
        ThreadUtil.UIHandler().removeCallbacks(mConfig.resetIconTask);
        ThreadUtil.UIHandler().removeCallbacks(mConfig.tipsTask);
        KGLog.i(_TAG, "[KGGiftStore|cancelDelayTaskIfNeed]==> Cancel the previous delayed task");
    }

    /**
     * Public entry for every game message; before init succeeds the message is stored as is and
     * handled later, in order.
     */
    public void sendMessageToSdk(final JSONObject message) {
        if (!initialized) { // 还未调用 init 接口，需要缓存消息
            if (delayedHandleMessages == null) delayedHandleMessages = new ArrayList<>();
            delayedHandleMessages.add(message);
            return;
        }

        //setGoldCount 消息直接处理，其余消息切换到UI线程处理
        final String method = message.optString("method");
        try {
            // setGoldCount is applied on the caller's thread; a missing diamond value is stored as
            // -1, and a missing parameters object throws and is logged below.
            if ("setGoldCount".equals(method)) {
                JSONObject params = message.getJSONObject("parameters");
                mConfig.setDiamond(params.optLong("diamond", -1));
                mConfig.setGold(params.optString("goldCount"));
            } else {
                // All other methods run later on the UI handler; this try only covers reading the
                // method name and the setGoldCount branch.
                ThreadUtil.UIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        runOnUIThread(method, message);
                    }
                });
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGGiftStore|sendMessageToSdk]==> message parse failed: " + StrUtil.toString(message), e);
        }
    }

    /**
     * Chooses the branch by method name and ignores unknown methods. Any JSON or view exception
     * aborts the rest of that branch and is only logged.
     */
    private void runOnUIThread(String method, JSONObject message) {
        try {
           if ("setAppStoreIapList".equals(method) || "setDefaultIapList".equals(method)) {
                /*商品列表*/
               mConfig.setIapConfig(message);

           } else if ("ready".equals(method)) {
                /*游戏前端 已准备好接收消息*/
                mConfig.setGameFrontEndReady();

            } else if ("mall".equals(method) || "showGiftStoreWindow".equals(method)) {
                /*打开商城*/
                if (KGWindowManager.getNativeWindow(KGGiftStoreView.class) != null ||
                        KGWindowManager.getNativeWindow(KGPopView.class) != null) {
                    // A second open request is dropped while the store or the pop-up mall is
                    // already showing.
                    return;
                }
                // The scale is recomputed before any view is created, because views size
                // themselves through realSize.
                calculateScale();

                message = message.getJSONObject("parameters");
                mConfig.setMallPrivacyUrl(message.optString("mall_privacy_url"));
                JSONObject userInfo = message.getJSONObject("userInfo");
                mConfig.parseUserInfo(userInfo);

                mConfig.setBiTrackKey(message.getString("bi_track_key"));
                // The safe width rate is read as text and converted with NumberUtil, then passed
                // to the store view.
                mConfig.safeWidthRate = NumberUtil.toFloat(message.optString("safe_width_rate"));
                mConfig.setGotoType("");

                int mall_type = message.optInt("mall_type"); //商城标识 0：金币商城 1：钻石商城
                boolean mall_type_switch_open = message.optBoolean("mall_type_switch_open");//金币商城开关
                mConfig.setIsUseDiamond(mall_type);
                mConfig.mallTypeSwitchOpen = mall_type_switch_open;
                // Coupons are updated before handleTabInfosCoupon applies them to the tabs; when
                // coupons_info is missing, null is passed on.
                mConfig.gameCouponManage.updateGameCoupon(message.optJSONObject("coupons_info"));
                mConfig.handleTabInfosCoupon();
                // Stays -1 when the key is absent, so "not sent" can be told apart from 0.
                mConfig.is_coupons_open = message.optInt("is_coupons_open", -1);

                KGTools.showKGView(KGGiftStoreView.create(mConfig.safeWidthRate));
            } else if ("notInstalledWechat".equals(method)) {
               /*微信支付 本地未安装 wechat客户端*/
               KGWindowManager.closeWindow(KGMaskView.class); //关闭loading view 释放用户操作权限
               // The toast uses a string resource and a background drawable looked up by name at
               // runtime.
               CharSequence message_ = UIUtil.getText(KGTools.getActivity(), R.string.kg_gift_store__toast_not_installed_wechat);
               int toastBgId = UIUtil.getDrawableId(KGTools.getActivity(), "sdk__toast_bg");
               IToast.show(KGTools.getActivity(), message_, toastBgId);
            } else if ("payFailed".equals(method)) {
               KGWindowManager.closeWindow(KGMaskView.class);
            } else if ("cancelPay".equals(method)) {
               /*取消支付*/
               KGWindowManager.closeWindow(KGMaskView.class);

            } else if ("closeGiftStore".equals(method)) {
                /*关闭商城*/
                KGWindowManager.closeWindow(KGGiftStoreView.class);
            } else if ("updateUserInfo".equals(method)) {
                // A missing parameters object throws and skips the refresh, while a missing
                // userInfo only skips the user update.
                message = message.getJSONObject("parameters");

                JSONObject userInfo = message.optJSONObject("userInfo");
                if (userInfo != null) mConfig.updateUserInfo(userInfo);

                KGGiftStoreView view = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                if(view != null) {
                    view.showLoading();
                }
                KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                if (popView != null) popView.showLoading();
                // Any open store or pop-up window shows a loading state until requestInit's
                // callback refreshes it or shows its error view.
                requestInit(false,  "event");
            } else if ("pushMessage".equals(method)) {
                /*游戏服务器推送类型*/
                message = message.getJSONObject("parameters");
                String cmd = message.getString("cmd");
                if ("cms_iap_center_success".equals(cmd)) { /*cms 支付成功*/
                    JSONObject json = message.getJSONObject("payload");
                    final String iap_type = json.getString("iap_type"); //商品类型 标识 1:为免费商品
                    final String iap_id = json.getString("iap_id");
                    final boolean first_pay = json.optBoolean("first_pay", false); //首次付费
                    final double amount_multiple = json.optDouble("amount_multiple", 1);//支付金额倍数 例：3 表示商品的价值提高3倍
                    JSONObject userInfo = json.optJSONObject("userInfo");
                    if (userInfo != null) mConfig.parseUserInfo(userInfo);
                    // The success handling is deferred rather than run now, so it sees the window
                    // data that the following requestInit reloads.
                    delayedHandlePayResult = new Runnable() {
                        @Override
                        public void run() {
                            new KGHelper().handlePaySucceedPush(iap_type, iap_id, amount_multiple);
                        }
                    };
                    // Purchases from a trigger window close that window and reload trigger data
                    // without a pop-up. Store data is reloaded here only on a first payment.
                    if("trigger".equals(json.optString("mall_action",""))) {
                        KGWindowManager.closeWindow(KGTriggerView.class.getName());
                        requestInitTrigger("", false);
                        if(first_pay) {//首次充值时，重新请求商城初始化数据
                            requestInit(false, "pay");
                        }
                    } else {
                        KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                        KGMaskView maskView = KGWindowManager.getNativeWindow(KGMaskView.class);
                        // An open loading mask is kept up by giving it the longest close time
                        // instead of adding a second loader; the store's own loading view is used
                        // only when no mask exists.
                        if(maskView != null) {
                            //延长Loading时间 以便接口返回数据
                            maskView.resetCloseTime(Integer.MAX_VALUE);
                        } else if(giftStoreView != null) {
                            //显示 商城刷新 LoadingView
                            giftStoreView.showLoading();
                        }
                        // A free item (type "1") reloads every window. A paid item reloads only
                        // the windows returned by getPayRefreshWindowIds, and requestInit honours
                        // those ids only when single_window_switch is 1.
                        if ("1".equals(iap_type)) {//用户点击免费商品
                            requestInit(false, "pay");
                        } else {
                            //付费商品:按照商品所在窗口进行刷新
                            String windowIds = getPayRefreshWindowIds(iap_id);
                            requestInit(false, windowIds, "pay");
                        }
                    }
                } else if ("cms_iap_center_notice".equals(cmd)) {
                    // The payload must exist or the branch throws; its userInfo is optional.
                    JSONObject json = message.getJSONObject("payload").optJSONObject("userInfo");
                    if (json != null) {
                        mConfig.parseUserInfo(json);
                    }

                    KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                    if (giftStoreView != null) giftStoreView.showLoading();
                    KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                    if (popView != null) popView.showLoading();
                    requestInit(false,  "event" );
                } else if ("cms_backend_push".equals(cmd)) {
                    message = message.optJSONObject("payload");
                    JSONObject userInfo   = message.getJSONObject("userInfo");
                    mConfig.parseUserInfo(userInfo);
                    // Type 1 refreshes store data, type 2 reloads triggers and pops them up, type
                    // 3 reloads one activity's tasks; any other type is only logged.
                    int type = message.getInt("type");

                    if (type == 1) {
                        KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                        if (giftStoreView != null) { //刷新商城
                            giftStoreView.showLoading();
                            requestInit(false, "web");
                        } else {
                            KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                            if (popView != null) {
                                popView.showLoading();
                                requestInit(false, "web");
                            } else {
                                // With no window open, no request is made. While this flag is
                                // true, callbackInitData reports the icon dot as on regardless of
                                // the per-tab dots.
                                mConfig.hasDataChanged = true; //游戏未打开商城页面，保存数据变化标志
                                if (mConfig.initIconInfo != null) mConfig.initIconInfo.dot = true;
                                callbackInitData();
                            }
                        }
                    } else if (type == 2) {
                        String triggerId = message.optString("trigger_id", "");
                        requestInitTrigger(triggerId, true);
                    } else if (type == 3) {
                        String windowId = message.optString("window_id");
                        String activityId = message.optString("activity_id");
                        // When the task reload asks for a render, the icon dot is switched on and
                        // the init data is sent to the game again; errors are ignored.
                        KGApi.getTaskList(windowId, activityId, true, new KGApi.ActivityEventCallback<List<TaskInfo>>() {
                            @Override
                            public void onSucceed(boolean render, List<TaskInfo> data) {
                                if (render) {
                                    if (mConfig.initIconInfo != null)
                                        mConfig.initIconInfo.dot = true;
                                    callbackInitData();
                                }
                            }
                            @Override
                            public void onError(String msg) {}
                        });
                    } else {
                        KGLog.w("[sdk-log]", "[KGGiftStore|runOnUIThread]==> push message type: " + type);
                    }
                } else if ("payment_success".equals(cmd)) {
                    JSONObject json = message.getJSONObject("payload");
                    // Only in-game payments (is_cms 0) ask the server whether a refresh is needed;
                    // a missing key gives -1 and nothing happens.
                    int isCMS = json.optInt("is_cms", -1); //0 - 游戏内支付，1 - CMS，客户端
                    if (0 == isCMS) {
                        KGApi api =  new KGApi();
                        api.initIsRefresh(new KGApi.LoadCallback<Boolean>() {
                            @Override
                            public void onSucceed(Boolean data) {//为true时刷新
                                // The store is reloaded with reason "pay" only when the server
                                // answers true.
                                if(data) requestInit(false, "pay");
                            }
                            @Override
                            public void onError(String msg) {}
                        });
                    }
                }
            } else if ("showPopupWindow".equals(method)) {
               if(KGWindowManager.getNativeWindowCount() > 0) return;
               //如果礼包商城或弹出商城已经打开，当前初始化数据不在往下进行
               if (KGWindowManager.getNativeWindow(KGPopView.class) != null
                        || KGWindowManager.getNativeWindow(KGGiftStoreView.class) != null) return;

               calculateScale();
               message = message.getJSONObject("parameters");
               mConfig.setBiTrackKey(message.getString("bi_track_key"));
               mConfig.safeWidthRate = NumberUtil.toFloat(message.optString("safe_width_rate"));

               int mall_type = message.optInt("mall_type"); //商城标识 0：金币商城 1：钻石商城
               mConfig.setIsUseDiamond(mall_type);

               //有触发礼包则打开触发弹窗，否则打开弹出商城
               List<TriggerInfo> triggerInfos = mConfig.findPopTriggerInfoList();
               // A pending pop trigger takes priority; the pop-up mall is considered only when
               // findPopTriggerInfoList returns an empty list.
               if(triggerInfos.size() > 0) {
                   KGTools.showKGView(new PopTriggerActivityView(triggerInfos, true));
               } else {
                   // Defaults to false, so the full store opens as a fallback only when the game
                   // asks for it and there is no pop-up content.
                   boolean showGiftStore = message.optBoolean("with_giftstore", false);
                   showPopMall(showGiftStore);
               }
            } else if ("hideGIftStore".equalsIgnoreCase(method)) {
                // 根据 GROUP_VIEW_ID 隐藏礼包商城相关所有窗口
                KGWindowManager.hideWindowByGroup(GROUP_VIEW_ID);
            } else if ("showGIftStore".equals(method)) {
                // 根据 KGGiftStore GROUP_VIEW_ID 打开礼包商城相关所有窗口
                KGWindowManager.showWindowByGroup(GROUP_VIEW_ID);
            } else if ("update_mall".equals(method)) {
                message = message.optJSONObject("parameters");
                mConfig.gameCouponManage.updateGameCoupon(message == null ? null :message.optJSONObject("coupons_info"));
                mConfig.handleTabInfosCoupon();
            } else if("showGiftStoreWindowExt".equals(method)) {
                message = message.getJSONObject("parameters");
                String windowType = message.optString("type");

                int windowId = message.optInt("window_id");
                String windowKey = message.optString("window_key");
                String event_id = message.optString("event_id"); //点击弹窗的自带的触发id
                // Defaults to "1" when go_to_type is absent; a key that is present but empty
                // stores an empty goto type.
                String gotoType = message.optString("go_to_type", "1");
                if(!TextUtils.isEmpty(gotoType)) {
                    mConfig.setGotoType(gotoType);
                } else {
                    mConfig.setGotoType("");
                }
                String biTrackKey = message.optString("bi_track_key","");
                // The BI key is replaced only when a non-empty value is sent here, unlike the mall
                // and showPopupWindow branches, which require it and throw without it.
                if(!TextUtils.isEmpty(biTrackKey)) mConfig.setBiTrackKey(message.getString("bi_track_key"));
                int mall_type = message.optInt("mall_type"); //商城标识 0：金币商城 1：钻石商城
                boolean mall_type_switch_open = message.optBoolean("mall_type_switch_open");
                mConfig.setIsUseDiamond(mall_type);
                mConfig.mallTypeSwitchOpen = mall_type_switch_open;

                calculateScale();
                if("mall".equals(windowType)) {//根据type类型区分打开不同的窗口，这里的类型和上面的mall_type没有任何关系
                    List<TabInfo> tabInfos = mConfig.tabInfos();
                    // Opening the mall needs tab data that has already loaded; without it the
                    // request is dropped silently.
                    if(tabInfos == null || tabInfos.isEmpty()) return;
                    if(KGWindowManager.getNativeWindow(KGGiftStoreView.class) != null ||
                            KGWindowManager.getNativeWindow(KGPopView.class) != null) return;

                    // A non-zero window_id (optInt gives 0 when absent) opens that window, so 12
                    // becomes create(0f, "12"); otherwise the goto type and window key choose the
                    // page.
                    KGTools.showKGView(windowId != 0 ?
                            KGGiftStoreView.create(0f, String.valueOf(windowId)) : KGGiftStoreView.create(0f, gotoType, windowKey));
                } else if("trigger".equals(windowType)) {
                    List<TriggerInfo> triggerInfos = mConfig.triggerInfos;
                    if(triggerInfos == null || triggerInfos.isEmpty()) return;
                    // A trigger window needs an event id; every loaded trigger with that exact
                    // event id is collected, and the window opens only if at least one matches.
                    if(TextUtils.isEmpty(event_id)) return;
                    List<TriggerInfo> infoList = new ArrayList<>();
                    for (int i = 0; i < triggerInfos.size(); i++) {
                        TriggerInfo triggerInfo = triggerInfos.get(i);
                        if(triggerInfo.event_id.equals(event_id)) infoList.add(triggerInfo);
                    }
                    if(infoList.size() > 0) KGTools.showKGView(new PopTriggerActivityView(infoList,false));
                }
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGGiftStore|runOnUIThread]==> message parse failed", e);
        }
    }

    public OnGiftStoreCallback getCallback() {
        return mCallback;
    }

    public KGConfig getConfig() {
        return mConfig;
    }

    /**
     * The scaled size is truncated toward zero: SCALE 0.5 and size 25 give 12.5, which becomes 12.
     */
    public static int realSize(float size) {
        return (int) realSizeF(size);
    }

    public static float realSizeF(float size) {
        return SCALE * size;
    }

    private void calculateScale() {
        ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());
        // Sizes are designed for a 1136x640 layout, and the tighter axis wins: a 2272x1080 content
        // view gives min(2.0, 1.6875) = 1.6875. A content view that has not been laid out yet
        // reports 0 and gives a scale of 0.
        SCALE = Math.min(contentView.getWidth() * 1f / 1136, contentView.getHeight() * 1f / 640);
    }

    private void queryResourceVersion() {
        // On failure the helper still gets called with an empty list, so the zip check runs either
        // way.
        new KGApi().queryResourceVersionInfo(new KGApi.LoadCallback<List<ResourceVersion>>() {
            @Override
            public void onSucceed(final List<ResourceVersion> list) {
                KGLog.i(_TAG, "[KGGiftStore|queryResourceVersion|onSucceed]==> get resource list success");
                new KGHelper().downloadResourceZipIfNeed(list);
            }

            @Override
            public void onError(String msg) {
                KGLog.w(_TAG, "[KGGiftStore|queryResourceVersion|onError]==> get resource list failed: " + msg);
                new KGHelper().downloadResourceZipIfNeed(new ArrayList<ResourceVersion>());
            }
        });
    }

    /**
     * Passes null window ids, meaning a full reload rather than a per-window one.
     */
    public void requestInit(final boolean isInit, final String reason) {
        requestInit(isInit,null, reason);
    }

    public void requestInit(final boolean isInit, String windowIds, final String reason) {
        isLoading = true;
        String biTrackKey = mConfig.getBiTrackKey();
        // Window ids are dropped unless single_window_switch is 1, so a partial refresh becomes a
        // full one; when the switch is 1, a null from the two-argument overload passes through
        // unchanged.
        if(mConfig.single_window_switch != 1) windowIds = "";
        final String finalWindowIds = windowIds;
        KGApi.LoadCallback<KGConfig> callback = new KGApi.LoadCallback<KGConfig>() {
            @Override
            public void onSucceed(KGConfig data) {
                BiUtil.get().requestData(reason, true);//商城初始化数据，运营相关埋点
                BiUtil.get().requestInitResult(isInit ? "init" : "click"); //初始数据结果埋点

                //注意：这里需要取消掉上一次重置图标的操作
                ThreadPools.getInstance().getMainHandler().removeCallbacks(mConfig.resetIconTask);
                //检测tipText的id是否一致，是否需要重置tips的显示次数
                String oldTipId = mConfig.tips == null ? null : mConfig.tips.id;
                String newTipId = data.tips == null ? null : data.tips.id;
                // When the tips id is unchanged, the old tipsMaxCount is copied into the new data
                // so the display count is not reset; a new or removed id keeps the server's value.
                if(oldTipId != null && oldTipId.equals(newTipId)) {
                    data.tips.tipsMaxCount = mConfig.tips.tipsMaxCount;
                }

                // The new data is merged into the existing config object, which views and pending
                // runnables keep referencing; the window ids are passed along so the merge can be
                // limited to the refreshed windows.
                mConfig.copyDataFromConfig(data, finalWindowIds);
                mConfig.initDefaultTabIndex();//初始化默认页签下标
                mConfig.couponInfo = data.couponInfo;

                WorkFlow.Builder builder = new WorkFlow.Builder();
                WorkNodeFactory factory = new WorkNodeFactory();
                // The first load always reports popup data and tips. A refresh reports tips only
                // when the tips id changed, for example from "a" to null, and then cancels the old
                // tips task first.
                if (isInit) {
                    builder
                            .addNode(factory.buildCallbackPopupDataWorkNode())
                            .addNode(factory.buildCallbackInitDataWorkNode())
                            .addNode(factory.buildCheckIsReady())
                            .addNode(factory.buildCallbackTipsWorkNode());
                } else {
                    builder
                            .addNode(factory.buildCallbackInitDataWorkNode())
                            .addNode(factory.buildCheckIsReady());

                    if(!TextUtils.equals(oldTipId, newTipId)) {//若tips的id发生变化，则需要重置tips
                        ThreadPools.getInstance().getMainHandler().removeCallbacks(mConfig.tipsTask);
                        builder.addNode(factory.buildCallbackTipsWorkNode());
                    }
                }

                // The callback workflow starts before the windows are refreshed below.
                builder.build().start();
                isLoading = false;

                // 重置 商品详情页面 界面数据
                KGWindowManager.closeWindow(PropPkgDetailsView.class.getName());
                KGWindowManager.closeWindow(PropDetailsView.class.getName());

                KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                if (giftStoreView != null) {
                    //刷新礼包商城界面
                    giftStoreView.layoutViewAndUpdateData(false, reason);
                } else {
                   //更新弹出商城界面
                    KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                    if (popView != null) {
                        //考虑到在弹出商城的数据请求期间，有可能使用礼包的情况出现，所以当弹出商城数据请求结束后都刷新一次lv数据
                        popView.updateData();
                        popView.updateUI();
                    } else {
                        KGLog.i(_TAG, "[KGGiftStore|requestInit|onSucceed]==> not found view");
                    }
                }
                //处理支付成功的消息,在窗口数据刷新完毕之后触发
                if (delayedHandlePayResult != null) {
                    ThreadPools.postToUI(delayedHandlePayResult);
                    delayedHandlePayResult = null;
                }
            }

            @Override
            public void onError(String msg) {
                // Only views that are open get the error view; no window is opened here.
                isLoading = false;

                //去除Loading图层 提示数据请求出错
                KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                if (giftStoreView != null) giftStoreView.loadErrorView();

                KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                if (popView != null) popView.loadErrorView();

                //接口请求失败的情况下也要处理支付成功的消息
                if (delayedHandlePayResult != null) {
                    ThreadPools.postToUI(delayedHandlePayResult);
                    delayedHandlePayResult = null;
                }
                //初始数据结果埋点
                BiUtil.get().requestData(reason, false);
                //初始图标数据状态为false
                if (mConfig.initIconInfo != null) {
                    mConfig.initIconInfo.status = false;
                    callbackInitData();
                }
            }
        };
        new KGApi().init(isInit, finalWindowIds, biTrackKey, reason, callback);
    }

    /**
     * Builds a comma-separated list of window ids: tabs of windowType -1, tabs with a chain
     * package whose packageId equals iapId, and accumulated_spend_n activity tabs. A tab can
     * appear more than once, for example once per matching package, and with tabs 3 (type -1) and
     * 5 (holding the item) the result is "3,5".
     */
    public String getPayRefreshWindowIds(String iapId) {
        List<TabInfo> tabs = mConfig.tabInfos();
        StringBuilder windowIds = new StringBuilder();
        for (TabInfo tab : tabs) {//充值后的刷新根据窗口id刷新
            if (tab.windowType == -1) {
                windowIds.append(tab.windowId).append(",");
                continue;
            }
            List<GiftPkgChainInfo> giftPkgChains = tab.giftPkgChainInfos;
            if (giftPkgChains == null || giftPkgChains.isEmpty()) {
               //包含在活动和VIP中的礼包中，数据比较特殊在另外的判断中
            } else {// （充值后的刷新根据窗口id刷新）
                for (GiftPkgChainInfo giftPkgChain : giftPkgChains) {
                    if (giftPkgChain.giftPkgInfos == null || giftPkgChain.giftPkgInfos.isEmpty()) continue;

                    for (GiftPkgInfo giftInfo : giftPkgChain.giftPkgInfos) {
                        if (giftInfo.packageId.equals(iapId)) {
                            windowIds.append(tab.windowId).append(",");
                        }
                    }
                }
            }

            if (tab instanceof ActivityTabInfo && ((ActivityTabInfo) tab).activityType.equals("accumulated_spend_n")) {
                //更新玩家充值活动
                windowIds.append(tab.windowId).append(",");
            }
        }

        // Drops the trailing comma; returns "" when no tab matched.
        return windowIds.length() > 0 ? windowIds.substring(0, windowIds.length() - 1) : "";
    }

    /**
     * Reloads config.triggerInfos (action "init"; trigger_id is sent only when given). With
     * isShowPop, an open trigger window is replaced by one showing the loaded pop triggers.
     */
    public void requestInitTrigger(String triggerId, final boolean isShowPop) {
        // Failures are ignored and leave the current triggers and windows as they are.
        new KGApi().initTriggerPopData("init", triggerId, mConfig.getBiTrackKey(), new KGApi.LoadCallback<Boolean>() {
            @Override
            public void onSucceed(Boolean data) {
                List<TriggerInfo> triggerInfos = mConfig.findPopTriggerInfoList();
                if (!isShowPop || triggerInfos.isEmpty()) return;
                KGWindowManager.closeWindow(KGTriggerView.class);
                // The scale is recomputed here because this pop-up can open from a push, without
                // any window-opening message having run calculateScale.
                calculateScale();
                KGTools.showKGView(new PopTriggerActivityView(triggerInfos, true));
            }

            @Override
            public void onError(String msg) {}
        });
    }

    /**
     * 不包含触发商城的弹出数据请求
     * @param isOpenMall 是否打开金币商城
     */
    public void showPopMall(boolean isOpenMall) {
        // Chain packages come first, then activity tasks; with neither, the full store opens only
        // if isOpenMall is true, and the warning is logged either way.
        TabInfo popupTabInfo = mConfig.findPopupTabInfo();
        if(popupTabInfo != null && !popupTabInfo.giftPkgChainInfos.isEmpty()) {
            KGTools.showKGView(KGPopViewUtils.create(popupTabInfo));
        } else if(popupTabInfo != null && popupTabInfo instanceof ActivityTabInfo
                && !((ActivityTabInfo) popupTabInfo).activityTasks.isEmpty()) {
            KGTools.showKGView(KGPopViewUtils.create(popupTabInfo));
        } else {
            if(isOpenMall) KGTools.showKGView(KGGiftStoreView.create(mConfig.safeWidthRate));
            KGLog.w("[sdk-log]","[KGGiftStore|runOnUIThread]==> showPopupWindow: giftPkgChain is empty");
        }
    }

    /**
     * Asks the game to show an item tip only when item.tips is 1, and returns whether it asked, so
     * other values send nothing and return false.
     */
    public boolean callbackTips(GiftPkgItemInfo item) {
        if (item.tips == 1) {
            //请求游戏显示商品 tips
            JSONObject root = new JSONObject();
            JsonUtil.put(root, "code", 0);
            JsonUtil.put(root, "message", "ok");
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "requestGameTips");
            JsonUtil.put(data, "item_id", item.itemId);
            JsonUtil.put(root, "data", data);
            mCallback.onGiftStoreCallback(root);
        }
        return item.tips == 1;
    }

    public void callbackInitData() {
        // Nothing is reported until a callback is set and icon info has been loaded.
        if (mCallback == null || mConfig.initIconInfo == null) {
            KGLog.w("[sdk-log]","[KGGiftStore|callbackInitData]==> mCallback is null || mConfig.initIconInfo is null");
            return;
        }
        InitIconInfo icon = mConfig.initIconInfo;
        long serverTime = mConfig.syncServerTime();
        long duration = icon.endTime - serverTime;
        // Durations are in milliseconds, so time left under one second counts as expired: endTime
        // 10500 and server time 10000 leave 500 ms, 500/1000 is 0, and the default icon is
        // restored.
        if (duration / 1000 > 0) {// 设置倒计时 用于重置图标
            ThreadPools.getInstance().getMainHandler().removeCallbacks(mConfig.resetIconTask);
            ThreadPools.getInstance().getMainHandler().postDelayed(mConfig.resetIconTask, duration);
        } else {
            icon.icon = mConfig.defIcon(); // 默认图标
            icon.endTime = 0; // 移除倒计时
        }

        // dotNum counts the tabs whose own dot is set.
        int dotNum = 0;
        List<TabInfo> tabs = mConfig.tabInfos();
        for (TabInfo tab : tabs) {
            dotNum += tab.dot ? 1 : 0;
        }
        icon.dotNum = dotNum;
        if(mConfig.hasDataChanged) {
            icon.dot = true;//上次数据变化还未消费，则一直显示红点
        } else {
            icon.dot = icon.dotNum > 0;
        }

        JSONObject root = new JSONObject();
        JsonUtil.put(root, "code", 0);
        JsonUtil.put(root, "message", "ok");
        JSONObject  data = new JSONObject();
        JsonUtil.put(data, "type", "init");
        JsonUtil.put(data, "icon_info", icon.toJsonObj());
        //扩展入口
        List<InitIconInfo> infoList = mConfig.extraEnters;
        JSONArray jsonArray = new JSONArray();
        if(infoList != null && !infoList.isEmpty()) {
            for (int i = 0; i < infoList.size(); i++) {
                jsonArray.put(infoList.get(i).toJsonObj());
            }
        }
        JsonUtil.put(data, "additional_entrance_icon_infos", jsonArray);
        JsonUtil.put(root, "data", data);
        mCallback.onGiftStoreCallback(root);
    }

    /**
     * Tells the game to start its own payment flow; nothing is sent when no callback is set.
     */
    public void callbackOpenFunplusPay() {
        if (mCallback != null) {
            JSONObject root = new JSONObject();
            JsonUtil.put(root, "code", 0);
            JsonUtil.put(root, "message", "ok");
            JSONObject  data = new JSONObject();
            JsonUtil.put(data, "type", "openFunplusPay");
            JsonUtil.put(root, "data", data);
            mCallback.onGiftStoreCallback(root);
        }
    }

    //回调触发入口数据，同一事件只保留结束时间最晚的一条
    public void callbackTriggerInfo() {
        List<InitIconInfo> triggerEnters = mConfig.triggerEnters;
        if (mCallback == null || triggerEnters == null) {
            KGLog.w("[sdk-log]","[KGGiftStore|callbackInitData]==> mCallback is null || mConfig.triggerEnters is null");
            return;
        }
        // Entries are grouped by eventId, keeping the one with the later endTime; an equal endTime
        // keeps the earlier entry. A replaced entry moves to the end: A(end 5), B(end 3), A(end 9)
        // gives [B, A(9)].
        List<InitIconInfo> infoList = new ArrayList<>();
        for (InitIconInfo initIconInfo : mConfig.triggerEnters) {
            if(infoList.size() == 0) { //第一次直接添加
                infoList.add(initIconInfo);
            }  else {

                boolean hasItem = false;
                Iterator<InitIconInfo> iterator = infoList.iterator();
                while (iterator.hasNext()) {
                    InitIconInfo info = iterator.next();
                    if (initIconInfo.eventId.equals(info.eventId)) {//存在该事件序号的item
                        if(initIconInfo.endTime > info.endTime)  { //事件序号相同 但是结束时间靠后的
                            iterator.remove();
                            infoList.add(initIconInfo);
                        }
                        hasItem = true;
                        break;
                    }
                }
                if (!hasItem) {
                    infoList.add(initIconInfo);
                }
            }
        }
        JSONObject root = new JSONObject();
        JsonUtil.put(root, "code", 0);
        JsonUtil.put(root, "message", "ok");
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "trigger_entrance_info");
        JSONArray jsonArray = new JSONArray();
        // infoList is never null here; an empty result sends an empty array.
        if(infoList != null && !infoList.isEmpty()) {
            for (int i = 0; i < infoList.size(); i++) {
                jsonArray.put(infoList.get(i).toJsonObj());
            }
        }
        JsonUtil.put(data, "trigger_icon_infos", jsonArray);
        JsonUtil.put(root, "data", data);
        mCallback.onGiftStoreCallback(root);
    }
}
