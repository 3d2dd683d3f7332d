/*
 * Collects the context of a single gift-package purchase, such as the source tab, the chosen
 * package chain and package, an optional trigger and activity task lists, through chained setters
 * that each return this. Reporting queries then read whichever source applies. Most getters
 * consult tabInfo first, switch to the chain info when the tab's windowType is -1, and read
 * activity-only fields only when the tab is an ActivityTabInfo. toJsonObject flattens the core
 * fields into one JSON object and parse rebuilds a partial instance from that same shape, so the
 * key names in both methods must stay in step.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import java.util.List;

import org.json.JSONObject;

public class PayParams {

    /**
     * Values returned by giftPkgType; NORMAL is also its fallback for unlisted activity types.
     */
    public static final int NORMAL = 0;

    /**买赠*/
    public static final int BUY_N_SEND_M = 1;
    /**单档位购买*/
    public static final int SINGLE_GROUP_SALES = 2;
    /** 自选礼包*/
    public static final int OPTIONAL_PACKAGE = 3;
    /*** 累计消费*/
    public static final int ACCUMULATED_SPEND_N = 4;
    /*** 首充礼包*/
    public static final int FIRST_CHARGE = 5;
    /*** 每日礼包*/
    public static final int DAILY_PACKAGE = 6;
    /*** 周月卡*/
    public static final int WEEK_MONTH_CARDS = 7;
    /**
     * 金币礼包
     */
    public static final int GOLD_PKG = 8;
    /**单买赠 礼包 */
    public static final int SINGLE_BUY_N_SEND_M = 9;
    public static final int GROWTH_FUND = 10;
    /**任务礼包*/
    public static final int TASK_CARD = 11;
    public static final int PAY_PROGRESS = 12;
    /**
     * 触发式礼包
     */
    public static final String TRIGGER = "trigger";
    /**
     * mall入口
     */
    public static final String MALL = "mall";

    public String extendData;

    /**
     * Source tab of the purchase; nearly every window and activity query dereferences it, so it
     * must be set before they run.
     */
    private TabInfo         tabInfo;
    private GiftPkgChainInfo chainInfo;
    private String          bigBanner;
    private TriggerInfo     triggerInfo;
    /**
     * Position of the chosen chain; activity_task_id also uses it to index activityTasks or
     * growthFunds.
     */
    private int             chainIndex;
    private GiftPkgInfo     giftPkgInfo;
    private int             taskIndex;
    private int             giftPkgIndex;
    private List<ActivityTask> activityTasks;
    private List<GrowthFund> growthFunds;
    private String actionFrom;
    public String special = "0";
    public JSONObject couponInfoJson;
    private String mallAction = MALL;
    private int use_coupon = 0;

    public PayParams windowInfo(TabInfo windowInfo) {
        tabInfo = windowInfo;
        return this;
    }

    public PayParams setMallAction(String mallAction) {
        this.mallAction = mallAction;
        return this;
    }

    public String getMallAction(){
        return mallAction;
    }

    /**
     * When the tab's windowType is -1, the chain's window id stands in for the tab's and
     * showWindowId exposes the tab's own id. For any other type showWindowId is empty. chainInfo
     * must be set in the -1 case.
     */
    public String windowId() {
        if (tabInfo.windowType == -1) {
            return chainInfo.window_id;
        }
        return tabInfo.windowId;
    }

    public String showWindowId() {
        if (tabInfo.windowType == -1) {
            return tabInfo.windowId;
        }
        return "";
    }

    public String windowKey() {
        return tabInfo.windowKey;
    }

    /**
     * Follows the same -1 rule as windowId, so a tab of type -1 reports its chain's window_type.
     */
    public int windowType() {
        if (tabInfo.windowType == -1) {
            return chainInfo.window_type;
        }
        return tabInfo.windowType;
    }

    /**
     * Empty or null filter values are reported as the literal text Null, so the field is never
     * blank in the output.
     */
    public String windowFilterId() {
        return  TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId;
    }

    public String windowFilterGroup() {
        return  TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup;
    }

    public PayParams activityTaskIndex(int taskIndex){
        this.taskIndex = taskIndex;
        return this;
    }

    public PayParams activityTask(List<ActivityTask> activityTasks) {
        this.activityTasks = activityTasks;
        return this;
    }

    public PayParams triggerInfo(TriggerInfo triggerInfo) {
        this.triggerInfo = triggerInfo;
        return this;
    }

    /**
     * Any non-null trigger marks the purchase as trigger-initiated; the trigger getters below
     * return an empty string when none is set.
     */
    public boolean isTrigger(){
        return triggerInfo != null;
    }

    /**
     * Joins type, id and value with double underscores, e.g. type level, id 7 and value 10 give
     * level__7__10.
     */
    public String triggerBI() {
        return triggerInfo != null ? triggerInfo.event_type + "__" + triggerInfo.event_id + "__" + triggerInfo.event_value : "";
    }

    public String triggerId() {
        if (triggerInfo != null) {
            return triggerInfo.trigger_id;
        }
        return "";
    }

    public String triggerEventId() {
        if (triggerInfo != null) {
            return triggerInfo.event_id;
        }
        return "";
    }

    public String triggerEventType() {
        if (triggerInfo != null) {
            return triggerInfo.event_type;
        }
        return "";
    }

    public String triggerEventValue() {
        if (triggerInfo != null) {
            return triggerInfo.event_value;
        }
        return "";
    }

    /**
     * Activity fields come from the tab only when it is an ActivityTabInfo; the getters below
     * return an empty string for other tabs.
     */
    public boolean isActivity() {
        return tabInfo instanceof ActivityTabInfo;
    }

    public String activityId() {
        if (tabInfo instanceof ActivityTabInfo) {
            return ((ActivityTabInfo) tabInfo).activityId;
        }
        return "";
    }

    public String activityType() {
        if (tabInfo instanceof ActivityTabInfo) {
            return ((ActivityTabInfo) tabInfo).activityType;
        }
        return "";
    }

    public String labelKey() {
        if (tabInfo instanceof ActivityTabInfo) {
            return ((ActivityTabInfo) tabInfo).label_key;
        }
        return "";
    }

    /**
     * Copies the chain's big banner when the chain is set, so passing null keeps the earlier
     * bigBanner; parse also writes bigBanner directly.
     */
    public PayParams chainInfo(GiftPkgChainInfo giftPkgChainInfo) {
        chainInfo = giftPkgChainInfo;
        if (chainInfo != null) {
            bigBanner = chainInfo.bigBanner();
        }
        return this;
    }

    public PayParams chainIndex(int index) {
        chainIndex = index;
        return this;
    }

    public String chainGroupId() {
        return chainInfo.groupId;
    }

    public String chainAlgorithmName() {
        return chainInfo.algorithmName;
    }

    public int chainIsRecommend() {
        return chainInfo.isRecommend;
    }

    public int chainIndex() {
        return chainIndex;
    }

    public String chainEventId() {
        return chainInfo.event_id;
    }

    public String chainEventValue() {
        return chainInfo.event_value;
    }

    public String bigBanner() {
        return bigBanner;
    }

    /**
     * Chooses the source in a fixed order: pay_progress activities read the gift package's own
     * task id; otherwise activityTasks, then growthFunds, are indexed by chainIndex, and with
     * neither list set the result is empty. E.g. chainIndex 2 with activityTasks set returns the
     * third task's id, so the index must be within the list.
     */
    public String activity_task_id() {
        if ("pay_progress".equals(activityType())) return giftPkgInfo.activity_task_id;
        if (activityTasks == null) {
            if (growthFunds == null) {
                return "";
            }
        }else {
            return activityTasks.get(chainIndex).getActivity_task_id();
        }
        return growthFunds.get(chainIndex).getActivity_task_id();
    }

    public PayParams growthFund(List<GrowthFund> growthFunds){
        this.growthFunds = growthFunds;
        return this;
    }
    /**
     * Activity tabs carry their own end time; every other tab takes it from the chain, which parse
     * fills for window type 1.
     */
    public long endTime() {
        if (tabInfo instanceof ActivityTabInfo) {
            return ((ActivityTabInfo) tabInfo).endTime;
        }
        return chainInfo.endTime;
    }

    public PayParams giftPkgInfo(GiftPkgInfo giftPkgInfo) {
        this.giftPkgInfo = giftPkgInfo;
        return this;
    }

    public PayParams giftPkgIndex(int index) {
        this.giftPkgIndex = index;
        return this;
    }

    public GiftPkgInfo giftPkgInfo() {
        return giftPkgInfo;
    }

    public int giftPkgIndex() {
        return giftPkgIndex;
    }

    public PayParams actionFrom(String actionFrom) {
        this.actionFrom = actionFrom;
        return this;
    }

    public int getUse_coupon() {
        return use_coupon;
    }

    public PayParams setUse_coupon(int use_coupon) {
        this.use_coupon = use_coupon;
        return this;
    }

    public String actionFrom() {
        return actionFrom;
    }

    /**
     * Gift-package and home-page tabs map to NORMAL and gold tabs to GOLD_PKG. Any other tab is
     * cast to ActivityTabInfo and its activityType string picks the constant, e.g. supply_package
     * gives WEEK_MONTH_CARDS and an unlisted string gives NORMAL.
     */
    public int giftPkgType() {
        if (tabInfo instanceof GiftPkgTabInfo || tabInfo instanceof HomePageTabInfo) {
            return NORMAL;
        }
        if (tabInfo instanceof GoldPkgTabInfo) {
            return GOLD_PKG;
        }
        switch (((ActivityTabInfo) tabInfo).activityType) {
            case "growth_fund":
                return GROWTH_FUND;
            case "buy_n_send_m":
                return BUY_N_SEND_M;
            case "single_group_sales":
                return SINGLE_GROUP_SALES;
            case "optional_package":
                return OPTIONAL_PACKAGE;
            case "accumulated_spend_n":
                return ACCUMULATED_SPEND_N;
            case "first_charge":
                return FIRST_CHARGE;
            case "daily_package":
                return DAILY_PACKAGE;
            case "supply_package":
                return WEEK_MONTH_CARDS;
            case "single_buy_n_send_m":
                return SINGLE_BUY_N_SEND_M;
            case "task_card":
                return TASK_CARD;
            case "pay_progress":
                return PAY_PROGRESS;
            default:
                return NORMAL;
        }
    }

    /**
     * Uses the same getters as reporting, so windowType here already reflects the -1 substitution,
     * and chainInfo and giftPkgInfo must be non-null. Trigger, coupon, mall action and task lists
     * are not written.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "windowId", windowId());
        JsonUtil.put(json, "windowType", windowType());
        JsonUtil.put(json, "windowFilterId", windowFilterId());
        JsonUtil.put(json, "windowFilterGroup", windowFilterGroup());
        JsonUtil.put(json, "activityId", activityId());
        JsonUtil.put(json, "activityType", activityType());
        JsonUtil.put(json, "chainGroupId", chainGroupId());
        JsonUtil.put(json, "chainIsRecommend", chainIsRecommend());
        JsonUtil.put(json, "chainAlgorithmName", chainAlgorithmName());
        JsonUtil.put(json, "chainIndex", chainIndex);
        JsonUtil.put(json, "giftPkgIndex", giftPkgIndex);
        JsonUtil.put(json, "giftPkgInfo", giftPkgInfo.toJsonObject());
        JsonUtil.put(json, "actionFrom", actionFrom);
        JsonUtil.put(json, "endTime", endTime());
        JsonUtil.put(json, "bigBanner", bigBanner);
        return json;
    }

    /**
     * Reverses toJsonObject: keys read with get methods are required and keys read with opt
     * methods may be missing.
     */
    public void parse(JSONObject json) {

        try {

            chainIndex = json.getInt("chainIndex");

            // A fresh chain info holds only the chain fields that toJsonObject flattened into the
            // JSON.
            chainInfo = new GiftPkgChainInfo();
            chainInfo.groupId = json.getString("chainGroupId");
            chainInfo.isRecommend = json.getInt("chainIsRecommend");
            chainInfo.algorithmName = json.optString("chainAlgorithmName");

            // Window type picks the tab subclass: 1 for gift packages, whose end time goes to the
            // chain; 2 for activities, whose id, type and end time go to the tab; 3 for gold
            // packages, with no end time. This keeps endTime() reading the value that was written.
            switch (json.optInt("windowType")) {
                case 1:
                    tabInfo = new GiftPkgTabInfo();
                    chainInfo.endTime = json.getLong("endTime");
                    break;
                case 2:
                    tabInfo = new ActivityTabInfo();
                    ((ActivityTabInfo) tabInfo).activityId = json.getString("activityId");
                    ((ActivityTabInfo) tabInfo).activityType =  json.getString("activityType");
                    ((ActivityTabInfo) tabInfo).endTime = json.getLong("endTime");
                    break;
                case 3:
                    tabInfo = new GoldPkgTabInfo();
                    break;
                default:
                    break;
            }

            // These fields go onto the tab the switch created, so they must be assigned after it.
            tabInfo.windowId = json.optString("windowId");
            tabInfo.filterId = json.optString("windowFilterId");
            tabInfo.filterGroup = json.optString("windowFilterGroup");

            giftPkgIndex = json.getInt("giftPkgIndex");

            JSONObject giftPkgInfoJson = json.getJSONObject("giftPkgInfo");
            giftPkgInfo = new GiftPkgInfo();
            giftPkgInfo.parseJsonObject(giftPkgInfoJson);

            bigBanner = json.optString("bigBanner");

            actionFrom = json.getString("actionFrom");

        } catch (Exception e) {
            // A missing required key or any other failure stops parsing and is only logged, which
            // leaves the fields assigned before it in place.
            KGLog.w("[sdk-log-gift-store]", "[PayParams|parse]==> parse error: " + json, e);
        }
    }

}
