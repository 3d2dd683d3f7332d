/*
 * Holds the gift store's shared configuration and runtime state: a server clock offset, the tab
 * (window) list, currency, coupons, triggers, tips and readiness. Subclasses supply the parsing of
 * init data, user info and prices through the abstract methods. Tab selection centres on the first
 * tab whose isRecommend is 1. Readiness has two flags: a popup listener waits only for resources,
 * while the ready listener also waits for the game front end. Both listeners fire once and are
 * then cleared. copyDataFromConfig merges a newly parsed config into this one, and the Runnables
 * here re-run init, re-send icon data or repost tips on the main handler.
 */
package com.lorlabex.giftstore;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GameCouponManage;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.InitIconInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.data.TipsData;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.ThreadPools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete subclasses must implement the JSON and price parsing; the shared tab, time and
 * readiness logic lives here.
 */
public abstract class KGConfig {

    public String baseUrl;
    public String userInfo;
    public String pageTitle;
    public String gotoType;
    private String mallPrivacyUrl;
    public long currentTimeStamp;
    private long timeStamp;
    private long timeReferTo;
    public int popup;
    public long diamond;
    public boolean hasDataChanged;
    private String gold;
    private String biTrackKey;
    public BaseImgSource baseImgSrc;
    public InitIconInfo initIconInfo;
    public List<InitIconInfo> extraEnters;
    public List<TriggerInfo> triggerInfos;
    public List<InitIconInfo> triggerEnters;
    private List<TabInfo> tabInfos;
    private String windowBgImg;
    public TipsData tips;
    public RetryInitRequest retryInitRequest;
    private String defIcon;
    public int[] retryCount = new int[1];
    public String currentResourceVersion;
    public String currentPackageId;
    public String cdnPath4Zip;
    public String cdnPath4Img;
    public String cityLevel;
    /**
     * -1 means no tab has been chosen yet; getDefTabIndex treats any negative value as unset.
     */
    public int currentTabIndex = -1;
    private boolean isReady = false;
    public int single_window_switch;
    public GameCouponManage gameCouponManage;
    public Map<String, String> couponInfo;
    public List<String> supportPayChannel;
    private int isUseDiamond = 0;
    public int is_coupons_open = 0;
    public float safeWidthRate;
    public boolean isPCDiamond;
    public boolean isLtr;
    public boolean mallTypeSwitchOpen;
    public boolean isShowSpecificProbability = false;

    /**
     * Reads the stored resource version and package id, falling back to "0" when nothing has been
     * saved yet.
     */
    public KGConfig() {
        currentResourceVersion = SPUtil.getStr(KGTools.getActivity(), KGGiftStore.KEY_RESOURCE_VERSION, "0");
        currentPackageId = SPUtil.getStr(KGTools.getAppContext(), KGGiftStore.KEY_RESOURCE_PACKAGE_ID, "0");
        gameCouponManage = new GameCouponManage();
    }

    /**
     * Picks the first tab with isRecommend == 1, or 0 if none is recommended, but keeps a tab the
     * user already chose. With tabs [a, b(recommended), c], currentTabIndex -1 returns 1 and
     * currentTabIndex 2 returns 2. An empty or null list returns -1.
     */
    public int getDefTabIndex() {
        if (tabInfos == null || tabInfos.isEmpty()) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < tabInfos.size(); i++) {
            if (tabInfos.get(i).isRecommend == 1) {
                index = i;
                break;
            }
        }
        int targetIndex = index >= 0 ? index : 0;
        if (targetIndex == currentTabIndex || currentTabIndex < 0) {
            return targetIndex;
        }
        return currentTabIndex;
    }

    /**
     * Pairs a server timestamp with the elapsedRealtime reading taken when it arrived;
     * syncServerTime needs both values to extrapolate.
     */
    public void setServerTime(long timestamp, long timeReferInApp) {
        this.timeReferTo = timeReferInApp;
        this.timeStamp = timestamp;
    }

    public long syncServerTime() {
        // elapsedRealtime is monotonic, so device clock changes do not shift the result. For
        // example, timeStamp 1,000,000 ms, timeReferTo 5,000 and elapsed 8,000 give 1,003,000.
        currentTimeStamp = timeStamp + (SystemClock.elapsedRealtime() - timeReferTo);
        return currentTimeStamp;
    }

    /**
     * Creates the list lazily so callers never see null. The returned list is the live field, so
     * changes made by callers change this config.
     */
    public List<TabInfo> tabInfos() {

        if (tabInfos == null) {
            tabInfos = new ArrayList<>();
        }
        return tabInfos;
    }

    /**
     * A null or empty gold value is reported as "0".
     */
    public String gold() {
        return TextUtils.isEmpty(gold) ? "0" : gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
        // Refreshes the gold display only when the store view is currently open.
        KGGiftStoreView layout = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
        if (layout != null) {
            layout.updateGoldCount();
        }
    }

    public void setDiamond(long diamond) {
        // Negative values are ignored and the previous diamond count is kept.
        if (diamond >= 0) {
            this.diamond = diamond;
        }
    }

    void setDefIcon(String keyOrUrl) {
        defIcon = ImgToUrl.keyToUrl(keyOrUrl);
    }

    public String defIcon() {
        return defIcon;
    }

    void setBiTrackKey(String key) {
        this.biTrackKey = key;
    }

    void setGotoType(String gotoType) {
        this.gotoType = gotoType;
    }

    /**
     * Display fields are copied by reference, and defIcon is copied only when the source has one.
     * payGotoMore is a comma-separated list of window ids, and only those tabs are swapped for
     * their counterparts in config. With tabs w1,w2,w3, payGotoMore "w2" and config holding w2',
     * the result is w1,w2',w3. A listed tab that is absent from config is dropped, and tabs found
     * only in config are not added.
     */
    void copyDataFromConfig(KGConfig config, String payGotoMore) {
        this.timeStamp = config.timeStamp;
        this.timeReferTo = config.timeReferTo;
        this.currentTimeStamp = config.currentTimeStamp;
        this.popup = config.popup;
        this.pageTitle = config.pageTitle;
        this.windowBgImg = config.windowBgImg;
        this.baseImgSrc = config.baseImgSrc;
        this.initIconInfo = config.initIconInfo;
        if (!TextUtils.isEmpty(config.defIcon)) {
            this.defIcon = config.defIcon;
        }
        this.extraEnters = config.extraEnters;
        this.tips = config.tips;
        this.single_window_switch = config.single_window_switch;
        if (!TextUtils.isEmpty(payGotoMore)) {
            List<String> keys = Arrays.asList(payGotoMore.split(","));
            // The result is collected in a separate list because tabInfos() is being iterated;
            // clearing it inside the loop would break the iteration.
            List<TabInfo> tabInfos = new ArrayList<>();
            for (TabInfo tabInfo : tabInfos()) {
                if (!keys.contains(tabInfo.windowId)) {
                    tabInfos.add(tabInfo);
                    continue;
                }
                for (TabInfo newTabInfo : config.tabInfos()) {
                    if (tabInfo.windowId.equals(newTabInfo.windowId)) {
                        tabInfos.add(newTabInfo);
                        break;
                    }
                }
            }
            tabInfos().clear();
            tabInfos().addAll(tabInfos);
        } else {
            // Without payGotoMore the whole tab list is replaced, and both configs then share the
            // same TabInfo objects.
            tabInfos().clear();
            tabInfos().addAll(config.tabInfos());
        }
    }

    public abstract void initConfigDiff(JSONObject jo) throws JSONException;

    public abstract void parseUserInfo(JSONObject user);

    public abstract void updateUserInfo(JSONObject userInfo);

    public abstract String[] findPriceInfoByProductId(String productId);

    public abstract String calculateOriginalPrice(String giftPkgLabel, String priceNum, String priceMark);

    public abstract void setIapConfig(JSONObject iap_cfg);

    /**
     * Maps the pay id to a coupon key, then looks that key up in couponInfo. Returns "" when there
     * is no key or no map, and null when the map lacks the key.
     */
    public String getCouponIcon(String payId) {
        String key = gameCouponManage.getCouponIconKey(payId);
        if (!TextUtils.isEmpty(key) && couponInfo != null) {
            return couponInfo.get(key);
        }
        return "";
    }

    /**
     * Only for window types 1 and -1: in a chain flagged isCoupon whose default package has no
     * coupon icon, the default moves to a package that has one. The loop does not break, so the
     * last such package wins. For [p0 default, p1 coupon, p2 coupon], p1 becomes default, then p2
     * does, and p1's isDefault is cleared.
     */
    public void handleTabInfosCoupon() {
        List<TabInfo> tabInfos = tabInfos();
        if (!tabInfos.isEmpty()) {
            for (TabInfo tab : tabInfos) {
                if (tab.windowType == 1 || tab.windowType == -1) {
                    for (GiftPkgChainInfo chain : tab.giftPkgChainInfos) {
                        //默认礼包优惠券
                        GiftPkgInfo defPkgInfo = chain.giftPkgInfos.get(chain.defGiftPkgIndex);
                        String defcouponIcon = getCouponIcon(defPkgInfo.getPayId());
                        //商品链有优惠券
                        if (chain.isCoupon) {
                            //默认礼包没有优惠券
                            if (TextUtils.isEmpty(defcouponIcon)) {
                                for (int i = 0; i < chain.giftPkgInfos.size(); i++) {
                                    GiftPkgInfo giftPkgInfo = chain.giftPkgInfos.get(i);
                                    String couponIcon = getCouponIcon(giftPkgInfo.getPayId());
                                    if (!TextUtils.isEmpty(couponIcon)) {
                                        chain.giftPkgInfos.get(chain.defGiftPkgIndex).isDefault = false;
                                        chain.defGiftPkgIndex = i;
                                        chain.curGiftPkgIndex = i;
                                        giftPkgInfo.isDefault = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets currentTabIndex to the first recommended tab, or 0, or -1 when there are no tabs. The
     * first tabInfos() call guarantees the field is non-null before the loop reads it directly.
     */
    public void initDefaultTabIndex() {
        if (tabInfos().isEmpty()) {
            currentTabIndex = -1;
            return;
        }
        int index = -1;
        for (int i = 0; i < tabInfos.size(); i++) {
            if (tabInfos.get(i).isRecommend == 1) {
                index = i;
                break;
            }
        }
        currentTabIndex = index < 0 ? 0 : index;
    }

    /**
     * Re-locates an earlier purchase within the current tabs. It matches window type and id, then
     * activity id and type for activity tabs, then chain groupId and packageId. The package must
     * still have times above 0 or exactly -1. It returns a fresh PayParams carrying the chain and
     * package indices, or null when nothing matches or the input is null.
     */
    public PayParams findPayInfoOnCurrent(PayParams oldPayParams) {
        if (oldPayParams == null) {
            return null;
        }
        List<TabInfo> tabInfos = tabInfos();
        for (int i = 0; i < tabInfos.size(); i++) {
            TabInfo tabInfo = tabInfos.get(i);
            if (tabInfo.windowType == oldPayParams.windowType() && tabInfo.windowId.equals(oldPayParams.windowId())) {
                if (oldPayParams.isActivity() && tabInfo instanceof ActivityTabInfo) {
                    ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
                    if (!oldPayParams.activityId().equals(activityTabInfo.activityId) || !oldPayParams.activityType().equals(activityTabInfo.activityType)) {
                        // Skips only this tab, so another tab with the same window id but a
                        // matching activity can still match.
                        continue;
                    }
                }
                for (int k = 0; k < tabInfo.giftPkgChainInfos.size(); k++) {
                    GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(k);
                    if (oldPayParams.chainGroupId().equals(chainInfo.groupId)) {
                        for (int j = 0; j < chainInfo.giftPkgInfos.size(); j++) {
                            GiftPkgInfo oldGiftPkgInfo = chainInfo.giftPkgInfos.get(j);
                            if (oldPayParams.giftPkgInfo().packageId.equals(oldGiftPkgInfo.packageId)
                                    && (oldGiftPkgInfo.times > 0 || oldGiftPkgInfo.times == -1)) {
                                return new PayParams()
                                        .windowInfo(tabInfo)
                                        .chainInfo(chainInfo)
                                        .chainIndex(k)
                                        .giftPkgInfo(oldGiftPkgInfo)
                                        .giftPkgIndex(j)
                                        .actionFrom(oldPayParams.actionFrom());
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * buy_gift_pkg_log is a JSON object keyed by product id. The entry is removed and saved back
     * before it is parsed, so each record is consumed once. The preference is deleted when no
     * entries remain.
     */
    public PayParams findAndRemovePayInfoOnCache(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return null;
        }
        Activity activity = KGTools.getActivity();
        String buyHistory = SPUtil.getStr(activity, "buy_gift_pkg_log");
        if (TextUtils.isEmpty(buyHistory)) {
            return null;
        }
        JSONObject keepingRecord = JsonUtil.buildJSONObject(buyHistory);
        JSONObject oldPayInfo = keepingRecord.optJSONObject(productId);
        if (oldPayInfo == null) {
            return null;
        }

        keepingRecord.remove(productId);
        if (keepingRecord.length() > 0) {
            SPUtil.putStr(activity, "buy_gift_pkg_log", keepingRecord.toString());
        } else {
            SPUtil.remove(activity, "buy_gift_pkg_log");
        }
        PayParams payParams = new PayParams();
        payParams.parse(oldPayInfo);
        return payParams;
    }

    /**
     * True only after both setGameFrontEndReady and setResourceReady have run.
     */
    public synchronized boolean isReady() {
        return isReady && isResourceReady;
    }

    /**
     * Written under the lock in setResourceReady but public, so it can also be read without the
     * lock.
     */
    public boolean isResourceReady;

    public synchronized void setResourceReady() {
        this.isResourceReady = true;
        // The popup listener depends on resources alone. The ready listener also waits for
        // setGameFrontEndReady.
        callbackPopupReady();
        callbackReady();
    }

    /**
     * Not synchronized itself; the listener check happens inside the synchronized callbackReady.
     */
    void setGameFrontEndReady() {
        this.isReady = true;
        callbackReady();
    }

    /**
     * Fires only once isReady() holds. Listeners are one-shot and cleared after firing, so a later
     * ready signal does not call them again.
     */
    private synchronized void callbackReady() {
        if (mReadyListener != null && isReady()) {
            mReadyListener.onReady();
            mReadyListener = null;
        }
    }

    private OnReadyListener mPopupReadyListener;
    private OnReadyListener mReadyListener;

    /**
     * Returns the first trigger flagged is_pop, or null if there is none.
     */
    public TriggerInfo findPopTriggerInfo() {
        if (triggerInfos == null || triggerInfos.isEmpty()) {
            return null;
        }
        for (int i = 0; i < triggerInfos.size(); i++) {
            if (triggerInfos.get(i).is_pop) {
                return triggerInfos.get(i);
            }
        }
        return null;
    }

    /**
     * find TriggerInfos By first pop triggerInfos eventId
     */
    public List<TriggerInfo> findPopTriggerInfoList() {
        List<TriggerInfo> popTriggerInfos = new ArrayList<>();
        if (triggerInfos == null || triggerInfos.isEmpty()) {
            return popTriggerInfos;
        }

        for (int i = 0; i < triggerInfos.size(); i++) {
            if (triggerInfos.get(i).is_pop) {
                String eventId = triggerInfos.get(i).event_id;
                // Collects every trigger that shares the first pop trigger's event_id, in list
                // order, whether or not it is flagged. [A(e1), B(e2, pop), C(e2)] yields [B, C].
                for (TriggerInfo triggerInfo : triggerInfos) {
                    if (triggerInfo.event_id.equals(eventId)) {
                        popTriggerInfos.add(triggerInfo);
                    }
                }
                return popTriggerInfos;
            }
        }
        return popTriggerInfos;
    }

    /**
     * Unlike getDefTabIndex, there is no fallback to tab 0: null is returned when no tab is
     * recommended.
     */
    public TabInfo findPopupTabInfo() {
        int index = -1;
        for (int i = 0; i < tabInfos().size(); i++) {
            if (tabInfos().get(i).isRecommend == 1) {
                index = i;
                break;
            }
        }
        if (index >= 0 && index < tabInfos().size()) {
            return tabInfos().get(index);
        }
        return null;
    }

    /**
     * Does not fire at once if already ready; the listener runs on the next call to
     * setResourceReady or setGameFrontEndReady.
     */
    public synchronized void setOnReadyListener(OnReadyListener listener) {
        this.mReadyListener = listener;
    }

    /**
     * Fires immediately if resources are already loaded; otherwise it waits for setResourceReady.
     */
    public synchronized void setPopupReadyListener(OnReadyListener listener) {
        this.mPopupReadyListener = listener;
        if (this.isResourceReady) {
            callbackPopupReady();
        }
    }

    private synchronized void callbackPopupReady() {
        if (this.mPopupReadyListener != null) {
            this.mPopupReadyListener.onReady();
            this.mPopupReadyListener = null;
        }
    }

    /**
     * Clears the dot on the first extra entry that opens this tab; later entries for the same
     * window keep theirs.
     */
    public void updateExtraEnterDot(TabInfo tabInfo) {
        if (extraEnters == null || extraEnters.isEmpty()) {
            return;
        }
        for (int i = 0; i < extraEnters.size(); i++) {
            InitIconInfo iconInfo = extraEnters.get(i);
            // Prefixing "" turns iconInfo.windowId into a String so it can be compared with the
            // tab's windowId.
            if (tabInfo.windowId.equals("" + iconInfo.windowId)) {
                iconInfo.dot = false;
                return;
            }
        }
    }

    public interface OnReadyListener {
        void onReady();
    }

    /**
     * Posted as a retry: it re-runs init with the first argument true and the action type captured
     * at construction.
     */
    public class RetryInitRequest implements Runnable {

        private String actionType;

        RetryInitRequest(String actionType) {
            this.actionType = actionType;
        }

        @Override
        public void run() {
            KGGiftStore.get().requestInit(true, actionType);
        }
    }

    /**
     * Re-sends init data only when icon info has been parsed.
     */
    public Runnable resetIconTask = new Runnable() {
        @Override
        public void run() {
            if (initIconInfo != null) {
                KGGiftStore.get().callbackInitData();
            }
        }
    };

    /**
     * Each run uses up one tip count, and the tip is skipped once fewer than 60 seconds are left.
     * A display time longer than the time left is cut down, and the run stops repeating after
     * that. With 300 s left and tipsTimes 600, tipsTimes becomes 300, the tip is sent, and nothing
     * is reposted.
     */
    public Runnable tipsTask = new Runnable() {
        @Override
        public void run() {
            if (tips == null) {
                return;
            }
            if (tips.tipsMaxCount <= 0 || TextUtils.isEmpty(tips.tips)) {
                tips.tipsMaxCount = 0;
                return;
            }
            tips.tipsMaxCount--;

            // An endTime of 0 is treated as Integer.MAX_VALUE seconds. The L suffix keeps the
            // multiplication in long, so it does not overflow as an int.
            long end = tips.endTime == 0 ? Integer.MAX_VALUE * 1000L : tips.endTime;
            long leftTime = (end - syncServerTime()) / 1000;
            if (leftTime < 60) {
                tips.tipsMaxCount = 0;
            } else {
                if (leftTime < tips.tipsTimes) {
                    tips.tipsMaxCount = 0;
                    tips.tipsTimes = leftTime;
                }
                JSONObject response = new JSONObject();
                JsonUtil.put(response, "code", 0);
                JsonUtil.put(response, "message", "ok");
                JsonUtil.put(response, "data", tips.toJsonObject());
                KGGiftStore.get().getCallback().onGiftStoreCallback(response);
            }

            if (tips.tipsMaxCount > 0) {
                // The next run waits for the interval plus the display time, both in seconds.
                ThreadPools.getInstance().getMainHandler().postDelayed(this, (tips.tipsInterval + tips.tipsTimes) * 1000L);
            }
        }
    };

    /**
     * Derived from userInfo plus the package name on first use, then cached. Later userInfo
     * changes do not alter it unless setBiTrackKey is called.
     */
    public String getBiTrackKey() {
        if (TextUtils.isEmpty(biTrackKey)) {
            biTrackKey = KGTools.md5(userInfo + KGTools.pkgName);
        }
        return biTrackKey;
    }

    public void setWindowBgImg(String windowBgImg) {
        this.windowBgImg = windowBgImg;
    }

    public String windowBgImg() {
        return windowBgImg;
    }

    /**
     * The preference key is gameUid + type, with an empty prefix when gameUid is missing. A guide
     * shows until setNoShowGuideByType stores false under that key.
     */
    public boolean isShowGuideByType(String type) {
        // gameUid + type is used as the key
        JSONObject userJson = JsonUtil.buildJSONObject(KGGiftStore.get().getConfig().userInfo);
        String guesUid = userJson.optString("gameUid", "");
        type = guesUid + type;
        Activity activity = KGTools.getActivity();
        if (TextUtils.isEmpty(type)) {
            return true;
        }
        return SPUtil.getBool(activity, type, true);
    }

    public void setNoShowGuideByType(String type) {
        JSONObject userJson = JsonUtil.buildJSONObject(KGGiftStore.get().getConfig().userInfo);
        String guesUid = userJson.optString("gameUid", "");
        type = guesUid + type;
        SPUtil.putBool(KGTools.getActivity(), type, false);
    }

    /**
     * isPCDiamond overrides the stored flag; getIsUseDiamond follows the same rule.
     */
    public boolean isUseDiamond() {
        return isPCDiamond ? true : (isUseDiamond == 1);
    }

    public void setIsUseDiamond(int isUseDiamond) {
        this.isUseDiamond = isUseDiamond;
    }

    public int getIsUseDiamond() {
        return isPCDiamond ? 1 : isUseDiamond;
    }

    public String getMallPrivacyUrl() {
        return mallPrivacyUrl;
    }

    /**
     * Empty values are ignored, so an earlier URL is kept.
     */
    public void setMallPrivacyUrl(String mallPrivacyUrl) {
        if (!TextUtils.isEmpty(mallPrivacyUrl)) {
            this.mallPrivacyUrl = mallPrivacyUrl;
        }
    }

    /**
     * Sends a changeMallType event carrying the type to the game; nothing is sent when no callback
     * is registered.
     */
    public void switchPayType(int type) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (null != callback) {
            JSONObject response = new JSONObject();
            JsonUtil.put(response, "code", 0);
            JsonUtil.put(response, "message", "ok");
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "changeMallType");
            JsonUtil.put(data, "mall_type", type);
            JsonUtil.put(response, "data", data);
            callback.onGiftStoreCallback(response);

        }

    }

}
