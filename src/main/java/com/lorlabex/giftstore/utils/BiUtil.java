/*
 * Builds analytics event payloads for the gift store screens and passes each one to the callback
 * that KGGiftStore.get().getCallback() returns. Each public method reads tab, chain, package,
 * trigger or payment data. It puts an event name, and usually an action type, into a JSONObject,
 * adds a "message" text whose entries join one chain's fields with "||", and in most methods adds
 * an "activity_message" text describing the activity window. Most payloads are wrapped by
 * buildBaseJson, which sets type "bi", or by buildBI2BaseJson, which sets type "bi_2"; both add
 * code 0, message "ok" and the config's track key. No state is kept between calls apart from the
 * instance returned by get(), and each call looks the callback up afresh.
 */
package com.lorlabex.giftstore.utils;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.tools.JsonUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stateless reporter. Most public methods return before building anything when no callback is
 * registered; giftStoreInitFail, getTreasureBox, cumulativePageChange, taskCardCrit,
 * openMysteryDiscount and homePageClickChain build their payload first and skip only the dispatch.
 */
public class BiUtil {

    /**
     * Placeholder text written into a "||" field whose value is missing; getSelfOrNull returns it
     * for both null and empty strings. Several methods write the literal "Null" with a capital N
     * for empty filter fields instead, so both spellings can appear in payloads.
     */
    public static final String NULL = "null";

    /**
     * Created lazily by get() on first use and kept for the life of the process.
     */
    private static BiUtil biUtil;

    /**
     * Double-checked locking: the outer null test avoids taking the class lock once the instance
     * exists, and the inner test under the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static BiUtil get() {
        if (biUtil == null) {
            synchronized (BiUtil.class) {
                if (biUtil == null) biUtil = new BiUtil();
            }
        }
        return biUtil;
    }

    /**
     * 请求接口返回数据
     */
    public void requestData(@ActionFrom String actionFrom, boolean isSuccess) {
        // Looking the callback up first lets the method return before doing any work when nothing
        // is listening.
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "request_data");
        JsonUtil.put(json, "action_type", actionFrom);
        // The boolean is written as the words "success" or "failed", not as true or false.
        JsonUtil.put(json, "status", isSuccess ? "success" : "failed");
        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * Reports that a trigger popup opened for triInfo; closeTriggerWindow builds the same shape
     * under the event "show_on_close". triInfo and its chainInfo must be non-null.
     */
    public void openTriggerWindow(TriggerInfo triInfo) {
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        // The position of this trigger inside the configured trigger list becomes the key of the
        // single message entry.
        List<TriggerInfo> triggerInfos = KGGiftStore.get().getConfig().triggerInfos;

        // Stays 0 when the list is null or empty or when no entry matches, so an unmatched trigger
        // reports the same key as the trigger at position 0.
        int tri_id = 0;
        for (int i = 0; triggerInfos != null && !triggerInfos.isEmpty() && i < triggerInfos.size(); i++) {
            // Compares the text form of triInfo.trigger_id with each configured trigger_id. For
            // example, a trigger_id of 12 matches an entry whose trigger_id is "12". A configured
            // entry with a null trigger_id throws here.
            if (triggerInfos.get(i).trigger_id.equals(String.valueOf(triInfo.trigger_id))) {
                tri_id = i;
                break;
            }
        }

        GiftPkgChainInfo chainInfo = triInfo.chainInfo;
        // Only the first package of the chain is reported; a chain whose package list is empty
        // makes get(0) throw IndexOutOfBoundsException.
        GiftPkgInfo pkgInfo = chainInfo.giftPkgInfos.get(0);

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "action_type", "popup");
        JsonUtil.put(json, "event", "open_store");

        // The five "null" slots stand where the window id, window key, activity id, activity type
        // and filter fields go in other methods. With event_type "login", event_id 3 and
        // event_value 5, this gives "null||null||null||null||null||login__3__5".
        String activity_message = "null||" +
                "null||" +
                "null||" +
                "null||" +
                "null||" +
                (triInfo.event_type + "__" + triInfo.event_id + "__" + triInfo.event_value);

        // Built by hand rather than as a JSONObject. The key is the quoted trigger position, and
        // the value is not quoted. The field order is window id, group id, recommend flag, package
        // id, md5, package index, free flag and algorithm name, with the window id, package index
        // and algorithm name written as "null". A "||" also follows the last field before the
        // closing brace.
        StringBuilder message = new StringBuilder()
                .append("{")
                .append("\"").append(tri_id).append("\":")
                .append("null").append("||")//windowId
                .append(chainInfo.groupId).append("||")
                .append(chainInfo.isRecommend).append("||")
                .append(pkgInfo.packageId).append("||")
                .append(pkgInfo.md5Code).append("||")
                .append("null").append("||")//giftpkgindex
                .append(pkgInfo.isFree() ? "0" : "1").append("||")
                .append("null").append("||")//algorithm name
                .append("}");

        // Put as a plain string, so the receiver gets this text and not a nested object.
        JsonUtil.put(json, "message", message.toString());
        JsonUtil.put(json, "activity_message", activity_message);
        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 打开商店弹窗
     */
    public void openStoreWindow() {
        // Full report of every tab when the store is opened by a click. Every tab with windowType
        // 2 must be an ActivityTabInfo, and every reported chain's defGiftPkgIndex must be a valid
        // index into its packages.
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "action_type", "click");
        JsonUtil.put(json, "event", "open_store");

        // Reused for each chain; it is cleared at the top of every pass so that fields from the
        // previous chain do not leak into the next entry.
        StringBuilder item_sb = new StringBuilder();
        // 全量数据上报
        StringBuilder activity_message_sb = new StringBuilder();
        StringBuilder message_sb = new StringBuilder();

        // Both texts start with "{" here, and their closing brace is added after the loop, once it
        // is known whether a trailing comma has to be replaced or removed.
        message_sb.append('{');
        activity_message_sb.append('{');

        // Reports every tab in config order. The message keys count the reported chains of all
        // tabs, so each chain has its own key.
        List<TabInfo> infos = KGGiftStore.get().getConfig().tabInfos();
        // Incremented only when an entry is actually written, so keys run 0, 1, 2 and so on
        // without gaps. For example, tab A with chains [c0, c1 with no packages] and tab B with
        // [c2] give keys "0" for c0 and "1" for c2.
        int chainKey = 0;


        for (int i = 0; i < infos.size(); i++) {
            TabInfo info = infos.get(i);

            // Assigned only for activity tabs, that is those with windowType 2; the cast throws
            // ClassCastException if such a tab is some other TabInfo subclass.
            final ActivityTabInfo activityTabInfo;
            // 当标签是活动窗口时
            if (info.windowType == 2) {
                activityTabInfo = (ActivityTabInfo) info;

                // Each activity entry is a bare quoted string with no key, followed by a comma;
                // the comma after the last entry is removed once the loop ends.
                activity_message_sb.append('"');
                activity_message_sb.append(activityTabInfo.windowId);
                activity_message_sb.append("||");
                activity_message_sb.append(activityTabInfo.windowKey);
                activity_message_sb.append("||");
                activity_message_sb.append(activityTabInfo.activityId);
                activity_message_sb.append("||");
                activity_message_sb.append(activityTabInfo.activityType);
                activity_message_sb.append("||");
                // Empty or null filter id and filter group are written as "null" through
                // getSelfOrNull.
                activity_message_sb.append(getSelfOrNull(info.filterId));
                activity_message_sb.append("||");
                activity_message_sb.append(getSelfOrNull(info.filterGroup));
                activity_message_sb.append("||");
                // The trailing slot is always the "null" placeholder in this method.
                activity_message_sb.append(NULL);
                activity_message_sb.append('"');
                activity_message_sb.append(',');
            }

            // Regular chains are reported first. Only when a tab has none, whether the list is
            // null or empty, are an activity tab's task chains used in their place.
            List<GiftPkgChainInfo> giftPkgChainInfos = info.giftPkgChainInfos;
            // Starts as an empty list so that a non-activity tab with no chains falls through to
            // an empty loop instead of a null list.
            List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();

            if (info.windowType == 2) {
                taskChainInfos = ((ActivityTabInfo) info).getTaskChainInfo();
            }
            if (listIsEmpty(giftPkgChainInfos)) {
                giftPkgChainInfos = taskChainInfos;
            }

            for (int j = 0; j < giftPkgChainInfos.size(); j++) {
                item_sb.setLength(0);

                GiftPkgChainInfo chainInfo = giftPkgChainInfos.get(j);

                // Chains without packages are skipped before any field is read, because the
                // package lookups below would fail on them.
                if (listIsEmpty(chainInfo.giftPkgInfos)) {
                    continue;
                }

                // The window id, window key and recommend flag come from the tab here, not from
                // the chain.
                item_sb.append(info.windowId).append("||");
                item_sb.append(info.windowKey).append("||");
                item_sb.append(chainInfo.groupId).append("||");
                item_sb.append(info.isRecommend).append("||");
                // Uses the chain's default package, at defGiftPkgIndex, not the one currently
                // shown; currentShowGiftPkgChain reports curGiftPkgIndex instead.
                item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId).append("||");
                item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code).append("||");
                item_sb.append(chainInfo.defGiftPkgIndex).append("||");
                // The free flag is "1" when the package is free and "0" otherwise; the trigger
                // methods write the opposite values.
                item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||");
                // An empty or null algorithm name becomes "null" so the entry always has nine
                // fields.
                item_sb.append(getSelfOrNull(chainInfo.algorithmName));

                // Each entry has the form "key":"fields" followed by a comma, for example
                // "0":"w1||k1||g1||true||p1||m1||0||1||null",
                message_sb.append("\"");
                message_sb.append(chainKey++);
                message_sb.append("\":\"");
                message_sb.append(item_sb);
                message_sb.append("\",");
            }
        }

        // When at least one entry was written, the last character is a comma, which is overwritten
        // with the closing brace. Otherwise the text is still just "{" and "}" is appended, giving
        // "{}".
        if (message_sb.length() > 1) {
            message_sb.setCharAt(message_sb.length() - 1, '}');
        } else {
            message_sb.append('}');
        }

        JsonUtil.put(json, "message", message_sb.toString());
        // Drops the trailing comma if any activity entry was added; with no activity tabs the text
        // becomes "{}".
        if (activity_message_sb.length() > 1) {
            activity_message_sb.setLength(activity_message_sb.length() - 1);
        }
        JsonUtil.put(json, "activity_message", activity_message_sb.append('}').toString());
        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 打开弹窗时
     */
    public void openPopupWindow(TabInfo tabInfo) {
        // Reports one tab's chains when a popup opens on that tab, in the same entry format as
        // openStoreWindow. Returns early when no callback is set or tabInfo is null.
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null || tabInfo == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "action_type", "popup");
        JsonUtil.put(json, "event", "open_store");

        StringBuilder item_json = new StringBuilder();
        // 全量数据上报
        StringBuilder activity_message_sb = new StringBuilder();
        StringBuilder message = new StringBuilder();

        message.append('{');
        activity_message_sb.append('{');

        // The activity entry is written only for tabs with windowType 2, so a plain tab reports
        // "{}" as its activity message.
        if (tabInfo.windowType == 2) {
            // 当标签是活动窗口时
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;

            activity_message_sb.append('"');
            activity_message_sb.append(activityTabInfo.windowId);
            activity_message_sb.append("||");
            activity_message_sb.append(activityTabInfo.windowKey);
            activity_message_sb.append("||");
            activity_message_sb.append(activityTabInfo.activityId);
            activity_message_sb.append("||");
            activity_message_sb.append(activityTabInfo.activityType);
            activity_message_sb.append("||");
            activity_message_sb.append(getSelfOrNull(tabInfo.filterId));
            activity_message_sb.append("||");
            activity_message_sb.append(getSelfOrNull(tabInfo.filterGroup));
            activity_message_sb.append("||");
            activity_message_sb.append(NULL);
            activity_message_sb.append('"');
            activity_message_sb.append(',');
        }

        // Same fallback as in openStoreWindow: an activity tab's task chains are used when the tab
        // has no regular chains.
        List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
        List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();

        if (tabInfo.windowType == 2) {
            taskChainInfos = ((ActivityTabInfo) tabInfo).getTaskChainInfo();
        }
        if (listIsEmpty(giftPkgChainInfos)) {
            giftPkgChainInfos = taskChainInfos;
        }

        // Keys here are the chain's position j in the list, not a running count, so a skipped
        // chain leaves a gap. Chains [c0, c1 with no packages, c2] give keys "0" and "2".
        for (int j = 0; j < giftPkgChainInfos.size(); j++) {
            item_json.setLength(0);

            GiftPkgChainInfo chainInfo = giftPkgChainInfos.get(j);

            // Skipped chains produce no entry at all, which keeps the package lookups below from
            // failing on an empty list.
            if (listIsEmpty(chainInfo.giftPkgInfos)) {
                continue;
            }

            item_json.append(tabInfo.windowId).append("||");
            item_json.append(tabInfo.windowKey).append("||");
            item_json.append(chainInfo.groupId).append("||");
            item_json.append(tabInfo.isRecommend).append("||");
            item_json.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId).append("||");
            item_json.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code).append("||");
            item_json.append(chainInfo.defGiftPkgIndex).append("||");
            item_json.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||");
            item_json.append(getSelfOrNull(chainInfo.algorithmName));

            message.append("\"");
            message.append(j);
            message.append("\":\"");
            message.append(item_json);
            message.append("\",");
        }

        // The same closing rule as openStoreWindow: the trailing comma becomes "}", or "}" is
        // appended when no entry was written.
        if (message.length() > 1) {
            message.setCharAt(message.length() - 1, '}');
        } else {
            message.append('}');
        }
        JsonUtil.put(json, "message", message.toString());

        // Removes the comma after the single activity entry, if one was written, before the
        // closing brace is added.
        if (activity_message_sb.length() > 1) {
            activity_message_sb.setLength(activity_message_sb.length() - 1);
        }
        JsonUtil.put(json, "activity_message", activity_message_sb.append('}').toString());

        callback.onGiftStoreCallback(buildBaseJson(json));

    }

    /**
     * 打开弹窗 & 滚动窗口的时候
     *
     * @param currentItemInfo 当前组id
     */
    public void openPopupWindow(GiftPkgChainInfo currentItemInfo) {
        // Reports the popup for a single chain, found by group id across all configured tabs.
        // currentItemInfo.groupId must be non-null, since equals is called on it.
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null || currentItemInfo == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "action_type", "popup");
        JsonUtil.put(json, "event", "open_store");

        // A real JSONObject here, so keys are quoted and escaped by the JSON library, unlike the
        // hand-built message texts in the other open methods.
        JSONObject message = new JSONObject();
        StringBuilder item_sb = new StringBuilder();
        // 全量数据上报
        StringBuilder activity_message_sb = new StringBuilder();

        activity_message_sb.append('{');

        List<TabInfo> infos = KGGiftStore.get().getConfig().tabInfos();

        TabInfo info;
        // The label lets the inner loop leave both loops at once, so only the first chain with a
        // matching group id in config order is reported, even if later tabs hold the same group.
        here:
        for (int i = 0; i < infos.size(); i++) {

            info = infos.get(i);
            // A tab with no regular chains is searched through its task chains instead, when it is
            // an activity tab.
            List<GiftPkgChainInfo> chainInfos = info.giftPkgChainInfos;
            List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();

            if (info.windowType == 2) {
                taskChainInfos = ((ActivityTabInfo) info).getTaskChainInfo();
            }
            if (listIsEmpty(chainInfos)) {
                chainInfos = taskChainInfos;
            }

            for (int j = 0; j < chainInfos.size(); j++) {
                GiftPkgChainInfo chainInfo = chainInfos.get(j);
                // Only the group id is compared; other fields of currentItemInfo are not used in
                // the search.
                if (!currentItemInfo.groupId.equals(chainInfo.groupId)) {
                    continue;
                }
                item_sb.setLength(0);

                // A matching chain without packages adds no message entry. Its tab's activity
                // entry is still written and the search still stops.
                if (!listIsEmpty(chainInfo.giftPkgInfos)) {
                    item_sb.append(info.windowId).append("||");
                    item_sb.append(info.windowKey).append("||");
                    item_sb.append(chainInfo.groupId).append("||");
                    item_sb.append(info.isRecommend).append("||"); //代表是否推荐
                    item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId).append("||");
                    item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code).append("||");
                    item_sb.append(chainInfo.defGiftPkgIndex).append("||");
                    item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||");
                    // The algorithm name is appended without getSelfOrNull, so an empty name
                    // leaves the last field blank and a null name prints as "null".
                    item_sb.append(chainInfo.algorithmName);

                    // The key is the chain's position j within its own tab's list, not across
                    // tabs.
                    JsonUtil.put(message, Integer.toString(j), item_sb.toString());
                }

                if (info.windowType == 2) {
                    // 当标签是活动窗口时
                    ActivityTabInfo activityTabInfo = (ActivityTabInfo) info;

                    activity_message_sb.append('"');
                    activity_message_sb.append(info.windowId);
                    activity_message_sb.append("||");
                    activity_message_sb.append(info.windowKey);
                    activity_message_sb.append("||");
                    activity_message_sb.append(activityTabInfo.activityId);
                    activity_message_sb.append("||");
                    activity_message_sb.append(activityTabInfo.activityType);
                    activity_message_sb.append("||");
                    // Empty or null filter values are written as "Null" here, not through
                    // getSelfOrNull.
                    activity_message_sb.append(TextUtils.isEmpty(info.filterId) ? "Null" : info.filterId);
                    activity_message_sb.append("||");
                    activity_message_sb.append(TextUtils.isEmpty(info.filterGroup) ? "Null" : info.filterGroup);
                    activity_message_sb.append("||");
                    activity_message_sb.append(NULL);
                    activity_message_sb.append('"');
                    activity_message_sb.append(',');
                }
                // Reached for the first matching chain whether or not it had packages, ending the
                // search across all tabs.
                break here;
            }
        }

        // When no tab holds a matching chain, both message and activity message are sent as "{}".
        JsonUtil.put(json, "message", message.toString());

        if (activity_message_sb.length() > 1) {
            activity_message_sb.setLength(activity_message_sb.length() - 1);
        }
        JsonUtil.put(json, "activity_message", activity_message_sb.append('}').toString());

        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 点击支付时
     *
     * @param payParams 当前选择的礼包信息
     */
    public void clickPay(PayParams payParams) {
        // Reports a press on the pay button for the package described by payParams, which must be
        // non-null and must return a non-null giftPkgInfo().
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject json = new JSONObject();
        // The action type comes from the caller's PayParams rather than being fixed like the open
        // events.
        JsonUtil.put(json, "action_type", payParams.actionFrom());
        JsonUtil.put(json, "event", "click_pay");

        JSONObject message = new JSONObject();
        StringBuilder item_sb = new StringBuilder();

        // Window id, window key and group id go through getSelfOrNull, but the package id and md5
        // below are appended as they are.
        item_sb.append(getSelfOrNull(payParams.windowId())).append("||");
        item_sb.append(getSelfOrNull(payParams.windowKey())).append("||");
        item_sb.append(getSelfOrNull(payParams.chainGroupId())).append("||");
        item_sb.append(payParams.chainIsRecommend()).append("||");
        item_sb.append(payParams.giftPkgInfo().packageId).append("||");
        item_sb.append(payParams.giftPkgInfo().md5Code).append("||");
        item_sb.append(payParams.giftPkgIndex()).append("||");
        item_sb.append(payParams.giftPkgInfo().isFree() ? "1" : "0").append("||");
        item_sb.append(getSelfOrNull(payParams.chainAlgorithmName()));

        // Keyed by the chain's index as reported by payParams.chainIndex().
        JsonUtil.put(message, Integer.toString(payParams.chainIndex()), item_sb.toString());
        item_sb.setLength(0);

        // 全量数据上报
        StringBuilder activity_message_sb = new StringBuilder();
        activity_message_sb.append('{');
        // Unlike the open methods, this activity message is not quoted inside the braces. Its tail
        // is "null__null__" followed by the event id, "_" and the event value. An event id "7"
        // with an empty value ends as "null__null__7_null".
        activity_message_sb.append(getSelfOrNull(payParams.windowId()))
                .append("||").append(getSelfOrNull(payParams.windowKey()))
                .append("||").append(getSelfOrNull(payParams.activityId()))
                .append("||").append(getSelfOrNull(payParams.activityType()))
                .append("||").append(getSelfOrNull(payParams.windowFilterId()))
                .append("||").append(getSelfOrNull(payParams.windowFilterGroup()))
                .append("||").append(getSelfOrNull(payParams.triggerBI()))
                .append("||").append(NULL)
                .append("__").append(NULL)
                .append("__").append(getSelfOrNull(payParams.chainEventId()))
                .append("_").append(getSelfOrNull(payParams.chainEventValue()));
        activity_message_sb.append('}');

        // The extra fields window_id_show, rid_group and rid are specific to the pay event;
        // clickGet sends none of them.
        JsonUtil.put(json, "window_id_show", payParams.showWindowId());

        JsonUtil.put(json, "message", message.toString());
        JsonUtil.put(json, "activity_message", activity_message_sb.toString());
        JsonUtil.put(json, "special", payParams.special);
        // rid_group and rid repeat the group id and package id from the message, in "null" form
        // when empty.
        JsonUtil.put(json, "rid_group", getSelfOrNull(payParams.chainGroupId()));
        JsonUtil.put(json, "rid", getSelfOrNull(payParams.giftPkgInfo().packageId));

        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 领取
     */
    public void clickGet(PayParams payParams) {
        // Reports collecting a package, such as a free one, with the same message and activity
        // message layout as clickPay but under the event "click_get" and without the rid fields.
        // payParams must be non-null.
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "action_type", payParams.actionFrom());
        JsonUtil.put(json, "event", "click_get");

        JSONObject message = new JSONObject();
        StringBuilder item_sb = new StringBuilder();

        item_sb.append(getSelfOrNull(payParams.windowId())).append("||");
        item_sb.append(getSelfOrNull(payParams.windowKey())).append("||");
        item_sb.append(getSelfOrNull(payParams.chainGroupId())).append("||");
        item_sb.append(payParams.chainIsRecommend()).append("||");
        item_sb.append(payParams.giftPkgInfo().packageId).append("||");
        item_sb.append(payParams.giftPkgInfo().md5Code).append("||");
        item_sb.append(payParams.giftPkgIndex()).append("||");
        item_sb.append(payParams.giftPkgInfo().isFree() ? "1" : "0").append("||");
        item_sb.append(getSelfOrNull(payParams.chainAlgorithmName()));

        // The entry key is payParams.chainIndex(), as in clickPay.
        JsonUtil.put(message, Integer.toString(payParams.chainIndex()), item_sb.toString());
        item_sb.setLength(0);

        // 全量数据上报
        StringBuilder activity_message_sb = new StringBuilder();
        activity_message_sb.append('{');
        // Identical layout to clickPay's activity message, ending in the chain's event id and
        // event value joined by "_".
        activity_message_sb.append(getSelfOrNull(payParams.windowId())).append("||")
                .append(getSelfOrNull(payParams.windowKey())).append("||")
                .append(getSelfOrNull(payParams.activityId())).append("||")
                .append(getSelfOrNull(payParams.activityType())).append("||")
                .append(getSelfOrNull(payParams.windowFilterId())).append("||")
                .append(getSelfOrNull(payParams.windowFilterGroup())).append("||")
                .append(getSelfOrNull(payParams.triggerBI())).append("||")
                .append(NULL).append("__").append(NULL).append("__")
                .append(getSelfOrNull(payParams.chainEventId())).append("_")
                .append(getSelfOrNull(payParams.chainEventValue()));
        activity_message_sb.append('}');

        JsonUtil.put(json, "message", message.toString());
        JsonUtil.put(json, "activity_message", activity_message_sb.toString());
        // The special value is passed through from payParams without conversion.
        JsonUtil.put(json, "special", payParams.special);
        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 下载资源失败
     *
     * @param reason 原因
     * @param value  值
     */
    public void downloadResourceFailed(String reason, String value) {
        // Reports a failed resource download. No action type or message text is added, only the
        // combined reason.
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "download_resource_failed");

        // The reason and the value are joined with "_" only when the value is non-empty. For
        // example, "timeout" with "404" gives "timeout_404", while "timeout" with an empty value
        // gives "timeout". A null reason prints as "null".
        StringBuilder value_sb = new StringBuilder();
        value_sb.append(reason);
        if (!TextUtils.isEmpty(value)) {
            value_sb.append('_');
            value_sb.append(value);
        }
        JsonUtil.put(json, "reason", value_sb.toString());

        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 请求资源结果
     *
     * @param requestType 请求类型
     */
    public void requestInitResult(String requestType) {
        // Reports the result of the initial data request, summarising whether any tab shows a red
        // dot and the config's popup setting.
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        // Starts at 0 and is ORed with 1 for each tab whose dot is set, so it ends as 1 when at
        // least one tab has a dot. Tabs with dots false, true and false give 1, and an empty tab
        // list gives 0.
        int sign = 0;
        int popup;

        KGConfig config = KGGiftStore.get().getConfig();
        // The popup value is copied from the config as it is.
        popup = config.popup;

        List<TabInfo> infos = config.tabInfos();
        for (TabInfo info : infos) {
            sign |= (info.dot ? 1 : 0);
        }

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "request_init_result");
        JsonUtil.put(json, "message", initMessage(sign, popup, requestType));

        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * Produces a brace-wrapped text with unquoted keys and values, not strict JSON: sign 1, popup
     * 0 and request type "init" give "{sign:1,popup:0,requestType:init}". A null request type
     * prints as "null".
     */
    private String initMessage(int sign, int popup, String requestType) {
        return "{sign:" + sign + ",popup:" + popup + ",requestType:" + requestType + "}";
    }

    /**
     * 窗口切换时
     *
     * @param tabInfo 当前标签
     */
    public void switchTabWindow(TabInfo tabInfo, boolean isSelect) {

        // Reports a tab switch. isSelect true means the user picked the tab ("click"); false means
        // the tab was selected by default ("click_default"). tabInfo must be non-null, and its
        // growthFundPkgChainInfos list must be non-null because isEmpty() is called on it
        // directly.
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "click_tab_window");
        JsonUtil.put(json, "action_type", isSelect ? "click" : "click_default");

        StringBuilder activity_message = new StringBuilder();
        // Non-activity tabs leave the activity id and type slots empty instead of writing "null".
        // The tail is four "null" placeholders joined as "null__null__null_null".
        activity_message.append('{')
                .append('\"')
                .append(tabInfo.windowId).append("||")
                .append(tabInfo.windowKey).append("||")
                .append(tabInfo.windowType == 2 ? ((ActivityTabInfo) tabInfo).activityId : "").append("||")
                .append(tabInfo.windowType == 2 ? ((ActivityTabInfo) tabInfo).activityType : "").append("||")
                .append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId).append("||")
                .append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup).append("||")
                .append(NULL).append("__").append(NULL).append("__").append(NULL).append("_").append(NULL)
                .append('\"').append('}');

        JSONObject message = new JSONObject();
        StringBuilder item_sb = new StringBuilder();

        List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
        List<GiftPkgChainInfo> growthFundPkgChainInfos = tabInfo.growthFundPkgChainInfos;

        List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();
        // For an activity tab, the fallback list is the growth fund chains when the tab has any,
        // and its task chains otherwise.
        if (tabInfo.windowType == 2) {
            taskChainInfos = (!growthFundPkgChainInfos.isEmpty()) ?
                    ((ActivityTabInfo) tabInfo).getGrowthFundInfo() :
                    ((ActivityTabInfo) tabInfo).getTaskChainInfo();
        }

        // Chooses the list to report. This is tabInfo.growthFundPkgChainInfos when it is
        // non-empty; otherwise the regular chains, or taskChainInfos when those are null or empty.
        // A plain tab with neither reports an empty message.
        growthFundPkgChainInfos = !growthFundPkgChainInfos.isEmpty() ?
                listIsEmpty(growthFundPkgChainInfos) ? taskChainInfos : growthFundPkgChainInfos
                : listIsEmpty(giftPkgChainInfos) ? taskChainInfos :
                giftPkgChainInfos;


        // Keys are positions in the chosen list.
        for (int i = 0; i < growthFundPkgChainInfos.size(); i++) {
            GiftPkgChainInfo chainInfo = growthFundPkgChainInfos.get(i);

            item_sb.setLength(0);
            // Unlike the open methods, a chain without packages is not skipped: it still gets a
            // key, with an empty string as its value. Chains [c0, c1 with no packages] give "0"
            // with fields and "1" with "".
            if (!listIsEmpty(chainInfo.giftPkgInfos)) {
                item_sb.append(tabInfo.windowId).append("||");
                item_sb.append(tabInfo.windowKey).append("||");
                item_sb.append(chainInfo.groupId).append("||");
                // The recommend flag comes from the chain here, whereas the open methods take it
                // from the tab.
                item_sb.append(chainInfo.isRecommend).append("||");
                item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId).append("||");
                item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code).append("||");
                item_sb.append(chainInfo.defGiftPkgIndex).append("||");
                item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||");
                item_sb.append(getSelfOrNull(chainInfo.algorithmName));
            }

            JsonUtil.put(message, Integer.toString(i), item_sb.toString());
        }

        JsonUtil.put(json, "message", message.toString());
        JsonUtil.put(json, "activity_message", activity_message.toString());
        // The window being shown is also sent on its own, as window_id_show.
        JsonUtil.put(json, "window_id_show", tabInfo.windowId);

        // is_read is sent only for activity tabs whose activity type is "mystery_store", as 1 or
        // 0.
        if (tabInfo instanceof ActivityTabInfo) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            if ("mystery_store".equals(activityTabInfo.activityType)) {
                JsonUtil.put(json, "is_read", activityTabInfo.isRead ? 1 : 0);
            }
        }

        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 滚动时
     * 非可选式 & 非积攒式
     *
     * @param tabInfo  当前标签
     * @param position 当前包索引
     */
    public void beforeSeenGiftPkgChainNoOptional(TabInfo tabInfo, int position, @ActionFrom String actionFrom) {
        // Reports chains scrolled past so far in a non-optional tab. Tabs with activity type
        // "optional_package" or "accumulated_spend_n" return without a report;
        // beforeSeenGiftPkgChainOptianl covers visible positions given as a set.
        if (tabInfo == null) {
            return;
        }
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;
        if (tabInfo instanceof ActivityTabInfo) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            if ("optional_package".equals(activityTabInfo.activityType)
                    || "accumulated_spend_n".equals(activityTabInfo.activityType)) {
                return;
            }
        }

        // All three browse reports use the event "gift_package_chain_browse"; they differ in which
        // chains they include.
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "gift_package_chain_browse");
        JsonUtil.put(json, "action_type", actionFrom);

        JSONObject message = new JSONObject();
        StringBuilder item_message_sb = new StringBuilder();

        StringBuilder activity_message = new StringBuilder();
        activity_message.append('{');
        // label_key and the activity entry are added only for tabs with windowType 2; other tabs
        // send "{}".
        if (tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;

            JsonUtil.put(json, "label_key", getSelfOrNull(activityTabInfo.label_key));

            activity_message.append('"');
            activity_message.append(tabInfo.windowId).append("||");
            activity_message.append(tabInfo.windowKey).append("||");
            activity_message.append(activityTabInfo.activityId).append("||");
            activity_message.append(activityTabInfo.activityType).append("||");
            activity_message.append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId).append("||");
            activity_message.append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup).append("||");
            activity_message.append(NULL).append("__").append(NULL).append("__").append(NULL).append("_").append(NULL);
            activity_message.append('"');
        }
        activity_message.append('}');

        List<GiftPkgChainInfo> giftPkgChainInfos;
        // Growth fund chains take priority when present. There is no task chain fallback here, so
        // giftPkgChainInfos must be non-null when the growth fund list is empty.
        if (!tabInfo.growthFundPkgChainInfos.isEmpty()) {
            giftPkgChainInfos = tabInfo.growthFundPkgChainInfos;
        } else {
            giftPkgChainInfos = tabInfo.giftPkgChainInfos;
        }
        // Reports positions 0 to position inclusive, capped at the list size. With position 3 and
        // two chains, indices 0 and 1 are sent. A negative position sends no entries.
        for (int i = 0, length = Math.min(giftPkgChainInfos.size(), position + 1); i < length; i++) {
            GiftPkgChainInfo chainInfo = giftPkgChainInfos.get(i);
            item_message_sb.setLength(0);
            // Chains without packages are left out; the remaining keys still use their list
            // positions.
            if (!listIsEmpty(chainInfo.giftPkgInfos)) {
                item_message_sb.append(tabInfo.windowId).append("||");
                item_message_sb.append(tabInfo.windowKey).append("||");
                item_message_sb.append(chainInfo.groupId).append("||");
                item_message_sb.append(chainInfo.isRecommend).append("||");
                item_message_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId).append("||");
                item_message_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code).append("||");
                item_message_sb.append(chainInfo.defGiftPkgIndex).append("||");
                item_message_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||");
                item_message_sb.append(getSelfOrNull(chainInfo.algorithmName));

                JsonUtil.put(message, Integer.toString(i), item_message_sb.toString());
            }
        }

        JsonUtil.put(json, "message", message.toString());
        JsonUtil.put(json, "activity_message", activity_message.toString());
        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 滚动页面时
     * 可选礼包
     *
     * @param tabInfo 当前标签
     * @param set     完整位置信息
     */
    public void beforeSeenGiftPkgChainOptianl(TabInfo tabInfo, Set<Integer> set, @ActionFrom String actionFrom) {
        // Reports the chains at the positions in set, as used for optional package tabs. Returns
        // early when tabInfo, the callback or set is null.
        if (tabInfo == null) return;
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;
        if (set == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "gift_package_chain_browse");
        JsonUtil.put(json, "action_type", actionFrom);

        JSONObject message = new JSONObject();
        StringBuilder item_message_sb = new StringBuilder();

        StringBuilder activity_message = new StringBuilder();
        activity_message.append('{');
        // This activity entry stops after the filter group and lacks the four trailing
        // placeholders that the other browse methods add.
        if (tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;

            JsonUtil.put(json, "label_key", getSelfOrNull(activityTabInfo.label_key));

            activity_message.append('"');
            activity_message.append(tabInfo.windowId).append("||");
            activity_message.append(tabInfo.windowKey).append("||");
            activity_message.append(activityTabInfo.activityId).append("||");
            activity_message.append(activityTabInfo.activityType).append("||");
            activity_message.append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId).append("||");
            activity_message.append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup);
            activity_message.append('"');
        }
        activity_message.append('}');

        // Only the regular chains are used here, with no growth fund or task fallback, so the list
        // must be non-null.
        List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
        int chainSize = giftPkgChainInfos.size();
        // Copied into a list so that positions can be read by index; the order follows the set's
        // own iteration order.
        List<Integer> integerList = new ArrayList<>(set);

        for (int i = 0; i < set.size(); i++) {
            Integer index = integerList.get(i);
            // Positions beyond the list are ignored. A negative position would make get throw, so
            // the set must hold only non-negative values.
            if (index >= chainSize) {
                continue;
            }
            GiftPkgChainInfo chainInfo = giftPkgChainInfos.get(index);

            item_message_sb.setLength(0);
            if (!listIsEmpty(chainInfo.giftPkgInfos)) {
                item_message_sb.append(tabInfo.windowId).append("||");
                item_message_sb.append(tabInfo.windowKey).append("||");
                item_message_sb.append(chainInfo.groupId).append("||");
                item_message_sb.append(chainInfo.isRecommend).append("||");
                item_message_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId).append("||");
                item_message_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code).append("||");
                item_message_sb.append(chainInfo.defGiftPkgIndex).append("||");
                item_message_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||");
                item_message_sb.append(getSelfOrNull(chainInfo.algorithmName));

                // Keyed by the chain's position in the tab, not by its order in the set, so the
                // message has one key per reported position.
                JsonUtil.put(message, Integer.toString(index), item_message_sb.toString());
            }
        }

        JsonUtil.put(json, "message", message.toString());
        JsonUtil.put(json, "activity_message", activity_message.toString());
        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 任务栏曝光上报
     *
     * @param tabInfo 当前标签
     * @param set     完全曝光的位置信息
     */
    public void beforeSeenActivityTasks(TabInfo tabInfo, Set<Integer> set, @ActionFrom String actionFrom) {
        // Reports fully visible task rows; only activity tabs (windowType 2) are reported, and a
        // null tab returns at once.
        if (tabInfo == null || tabInfo.windowType != 2) {
            return;
        }

        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;
        if (set == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "gift_package_chain_browse");
        JsonUtil.put(json, "action_type", actionFrom);

        StringBuilder activity_message = new StringBuilder();
        // Unlike the other browse methods, this entry is written for every call, because only
        // activity tabs reach this point.
        activity_message.append('{')
                .append('\"')
                .append(tabInfo.windowId).append("||")
                .append(tabInfo.windowKey).append("||");

        // The cast holds only when every windowType 2 tab is an ActivityTabInfo.
        ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;

        activity_message.append(activityTabInfo.activityId).append("||")
                .append(activityTabInfo.activityType).append("||")
                .append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId).append("||")
                .append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup).append("||")
                .append(NULL).append("__").append(NULL).append("__").append(NULL).append("_").append(NULL)
                .append('\"')
                .append('}');
        JsonUtil.put(json, "label_key", getSelfOrNull(activityTabInfo.label_key));

        JSONObject message = new JSONObject();
        StringBuilder item_sb = new StringBuilder();

        List<GiftPkgChainInfo> taskChains;
        List<GiftPkgChainInfo> growthFundInfo = tabInfo.growthFundPkgChainInfos;

        // Reads the growth fund chains through getGrowthFundInfo() when the tab's growth fund list
        // is non-empty, and the task chains otherwise. growthFundPkgChainInfos must therefore be
        // non-null.
        taskChains = (!growthFundInfo.isEmpty()) ?
                activityTabInfo.getGrowthFundInfo() :
                activityTabInfo.getTaskChainInfo();

        int taskSize = taskChains.size();
        // Set positions are copied into a list for indexed access, in the set's iteration order.
        List<Integer> integerList = new ArrayList<>(set);

        for (int i = 0; i < set.size(); i++) {
            Integer index = integerList.get(i);
            // Positions past the end of the chosen list are ignored; other positions must be
            // non-negative.
            if (index >= taskSize) {
                continue;
            }
            GiftPkgChainInfo chainInfo = taskChains.get(index);

            item_sb.setLength(0);
            if (!listIsEmpty(chainInfo.giftPkgInfos)) {
                item_sb.append(tabInfo.windowId).append("||");
                item_sb.append(tabInfo.windowKey).append("||");
                item_sb.append(chainInfo.groupId).append("||");
                item_sb.append(chainInfo.isRecommend).append("||");
                item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId).append("||");
                item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code).append("||");
                item_sb.append(chainInfo.defGiftPkgIndex).append("||");
                item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||");
                item_sb.append(getSelfOrNull(chainInfo.algorithmName));

                // Each key is the row's position in the task or growth fund list, so the receiver
                // can tell which rows were seen.
                JsonUtil.put(message, Integer.toString(index), item_sb.toString());
            }
        }

        JsonUtil.put(json, "message", message.toString());
        JsonUtil.put(json, "activity_message", activity_message.toString());
        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 点击查看道具
     *
     * @param activityTabInfo 当前点击的标签
     * @param position        当前点击礼包的位置
     */
    public void clickLookProps(ActivityTabInfo activityTabInfo, int position, @ActionFrom String actionFrom) {
        // Reports a tap on the prop view of the chain at position. Returns early on a null tab or
        // a missing callback.
        if (activityTabInfo == null) return;
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "look_props");
        JsonUtil.put(json, "action_type", actionFrom);

        JSONObject message = new JSONObject();
        StringBuilder item_sb = new StringBuilder();

        // position must be a valid index into the regular chains, and that chain must have a
        // package at defGiftPkgIndex; no empty check is made, so bad input throws.
        GiftPkgChainInfo chainInfo = activityTabInfo.giftPkgChainInfos.get(position);

        item_sb.append(activityTabInfo.windowId).append("||");
        item_sb.append(activityTabInfo.windowKey).append("||");
        item_sb.append(chainInfo.groupId).append("||");
        item_sb.append(chainInfo.isRecommend).append("||");
        item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId).append("||");
        item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code).append("||");
        item_sb.append(chainInfo.defGiftPkgIndex).append("||");
        item_sb.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||");
        item_sb.append(getSelfOrNull(chainInfo.algorithmName));

        // The single message entry is keyed by the tapped position.
        JsonUtil.put(message, Integer.toString(position), item_sb.toString());
        item_sb.setLength(0);

        // 全量数据上报
        StringBuilder activity_message_sb = new StringBuilder();
        // Written unquoted inside the braces, with six fields and empty filter values as "Null".
        // No trailing placeholders are added.
        activity_message_sb.append('{')
                .append(activityTabInfo.windowId).append("||")
                .append(activityTabInfo.windowKey).append("||")
                .append(activityTabInfo.activityId).append("||")
                .append(activityTabInfo.activityType).append("||")
                .append(TextUtils.isEmpty(activityTabInfo.filterId) ? "Null" : activityTabInfo.filterId).append("||")
                .append(TextUtils.isEmpty(activityTabInfo.filterGroup) ? "Null" : activityTabInfo.filterGroup);
        activity_message_sb.append('}');

        JsonUtil.put(json, "activity_message", activity_message_sb.toString());
        JsonUtil.put(json, "message", message.toString());

        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 报送当前组包
     *
     * @param tabInfo 标签
     * @param start   头部
     * @param end     尾部
     */
    public void currentShowGiftPkgChain(TabInfo tabInfo, int start, int end, @ActionFrom String actionFrom) {

        // Reports the chains from start to end inclusive that were on screen when the store
        // closed. Negative bounds or start greater than end return with no report.
        if (tabInfo == null || start < 0 || end < 0 || start > end)
            return;

        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "show_on_close");
        JsonUtil.put(json, "action_type", actionFrom);

        JSONObject msg = new JSONObject();
        StringBuilder msg_sb = new StringBuilder();

        // Any ActivityTabInfo, checked with instanceof, may fall back to its task chains when it
        // has no regular chains. A plain tab with no chains sends nothing, because the size check
        // below fails.
        List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
        List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();
        if (tabInfo instanceof ActivityTabInfo) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            taskChainInfos = activityTabInfo.getTaskChainInfo();
        }

        if (listIsEmpty(chainInfos)) {
            chainInfos = taskChainInfos;
        }
        // The range is checked against the reported list, so end must be a valid position there.
        if (chainInfos.size() <= end) return;

        // With start 2 and end 4, positions 2, 3 and 4 are reported and keyed "2", "3" and "4",
        // except for chains without packages.
        for (int i = start; i <= end; i++) {
            GiftPkgChainInfo chainInfo = chainInfos.get(i);
            msg_sb.setLength(0);

            // Chains without packages are left out of the message; their positions are skipped.
            if (!listIsEmpty(chainInfo.giftPkgInfos)) {
                msg_sb.append(tabInfo.windowId).append("||");
                msg_sb.append(tabInfo.windowKey).append("||");
                msg_sb.append(chainInfo.groupId).append("||");
                msg_sb.append(chainInfo.isRecommend).append("||"); //代表是否推荐
                //此处是当前展示的礼包
                msg_sb.append(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex).packageId).append("||");
                // Uses curGiftPkgIndex, the package currently shown in the chain, rather than the
                // default package that the other reports use.
                msg_sb.append(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex).md5Code).append("||");
                msg_sb.append(chainInfo.curGiftPkgIndex).append("||");
                msg_sb.append(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex).isFree() ? "1" : "0").append("||");
                msg_sb.append(getSelfOrNull(chainInfo.algorithmName));

                JsonUtil.put(msg, Integer.toString(i), msg_sb.toString());
            }
        }

        // 全量数据上报
        msg_sb.setLength(0);

        // msg_sb was cleared just above because it still held the last chain's fields; it is
        // reused here to build the activity message.
        msg_sb.append('{');
        // Only windowType 2 tabs add label_key and the unquoted six-field activity entry; other
        // tabs send "{}".
        if (tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            JsonUtil.put(json, "label_key", getSelfOrNull(activityTabInfo.label_key));
            msg_sb.append(tabInfo.windowId).append("||")
                    .append(tabInfo.windowKey).append("||")
                    .append(activityTabInfo.activityId).append("||")
                    .append(activityTabInfo.activityType).append("||")
                    .append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId).append("||")
                    .append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup);
        }
        msg_sb.append('}');

        JsonUtil.put(json, "message", msg.toString());
        JsonUtil.put(json, "activity_message", msg_sb.toString());

        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * Reports a trigger popup being closed, with the same key lookup, fields and activity message
     * as openTriggerWindow but under the event "show_on_close".
     */
    public void closeTriggerWindow(TriggerInfo triInfo) {
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        List<TriggerInfo> triggerInfos = KGGiftStore.get().getConfig().triggerInfos;

        // As in openTriggerWindow, an unmatched trigger_id keeps the key at 0.
        int tri_id = 0;
        for (int i = 0; triggerInfos != null && !triggerInfos.isEmpty() && i < triggerInfos.size(); i++) {
            if (triggerInfos.get(i).trigger_id.equals(String.valueOf(triInfo.trigger_id))) {
                tri_id = i;
                break;
            }
        }


        GiftPkgChainInfo chainInfo = triInfo.chainInfo;
        // The chain must have at least one package, or get(0) throws.
        GiftPkgInfo pkgInfo = chainInfo.giftPkgInfos.get(0);

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "action_type", "popup");
        JsonUtil.put(json, "event", "show_on_close");

        // Five "null" slots followed by event_type__event_id__event_value, identical to the open
        // report.
        String activity_message = "null||" +
                "null||" +
                "null||" +
                "null||" +
                "null||" +
                (triInfo.event_type + "__" + triInfo.event_id + "__" + triInfo.event_value);

        // Same fields as openTriggerWindow, but no "||" follows the last "null" before the closing
        // brace. The free flag is again "0" for free and "1" for paid.
        StringBuilder message = new StringBuilder()
                .append("{")
                .append("\"").append(tri_id).append("\":")
                .append("null").append("||")//windowId
                .append(chainInfo.groupId).append("||")
                .append(chainInfo.isRecommend).append("||")
                .append(pkgInfo.packageId).append("||")
                .append(pkgInfo.md5Code).append("||")
                .append("null").append("||")//giftpkgindex
                .append(pkgInfo.isFree() ? "0" : "1").append("||")
                .append("null")//algorithm name
                .append("}");

        JsonUtil.put(json, "message", message.toString());
        JsonUtil.put(json, "activity_message", activity_message);
        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 支付结果反馈
     *
     * @param params      支付信息
     * @param clickResult 点击情况
     */
    public void payResultClick(PayParams params, String clickResult) {
        // Reports the user's response to a payment result screen. clickResult becomes the action
        // type, and a null params returns without a report.
        if (params == null) return;
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "pay_result_click");
        // clickResult is stored as given; the callers decide the wording.
        JsonUtil.put(json, "action_type", clickResult);

        JSONObject message = new JSONObject();
        StringBuilder item_sb = new StringBuilder();

        item_sb.append(getSelfOrNull(params.windowId())).append("||");
        item_sb.append(getSelfOrNull(params.windowKey())).append("||");
        item_sb.append(getSelfOrNull(params.chainGroupId())).append("||");
        // The recommend flag is converted to text so that it can pass through getSelfOrNull like
        // the other fields.
        item_sb.append(getSelfOrNull(params.chainIsRecommend() + "")).append("||");
        item_sb.append(getSelfOrNull(params.giftPkgInfo().packageId)).append("||");
        item_sb.append(params.giftPkgInfo().md5Code).append("||");
        item_sb.append(params.giftPkgIndex()).append("||");
        item_sb.append(params.giftPkgInfo().isFree() ? "1" : "0").append("||");
        item_sb.append(getSelfOrNull(params.chainAlgorithmName()));

        // The key is params.chainIndex(), matching the entry that clickPay sent for the same
        // chain.
        JsonUtil.put(message, Integer.toString(params.chainIndex()), item_sb.toString());
        item_sb.setLength(0);

        StringBuilder activity_message_sb = new StringBuilder();
        // Same unquoted activity layout as clickPay, ending in the chain's event id and event
        // value.
        activity_message_sb.append("{")
                .append(getSelfOrNull(params.windowId())).append("||")
                .append(getSelfOrNull(params.windowKey())).append("||")
                .append(getSelfOrNull(params.activityId())).append("||")
                .append(getSelfOrNull(params.activityType())).append("||")
                .append(getSelfOrNull(params.windowFilterId())).append("||")
                .append(getSelfOrNull(params.windowFilterGroup())).append("||")
                .append(getSelfOrNull(params.triggerBI())).append("||")
                .append(NULL).append("__").append(NULL).append("__")
                .append(getSelfOrNull(params.chainEventId())).append("_")
                .append(getSelfOrNull(params.chainEventValue()));
        activity_message_sb.append('}');

        // label_key comes from params, in "null" form when empty.
        JsonUtil.put(json, "label_key", getSelfOrNull(params.labelKey()));
        JsonUtil.put(json, "activity_message", activity_message_sb.toString());
        JsonUtil.put(json, "message", message.toString());
        JsonUtil.put(json, "special", params.special);


        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 检查礼包状态
     *
     * @param pay    支付参数
     * @param status 礼包状态
     */
    public void checkGiftPkgStatus(PayParams pay, String status) {

        // Reports the result of checking a package's payment status. pay must be non-null, and
        // status is stored as given.
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "pay_check");
        JsonUtil.put(json, "status", status);

        JSONObject message = new JSONObject();
        StringBuilder item_sb = new StringBuilder();

        // These fields are appended without getSelfOrNull, so null values print as "null" and
        // empty values leave empty fields. The activity message below maps both cases to "null".
        item_sb.append(pay.windowId()).append("||");
        item_sb.append(pay.windowKey()).append("||");
        item_sb.append(pay.chainGroupId()).append("||");
        item_sb.append(pay.chainIsRecommend()).append("||");
        item_sb.append(pay.giftPkgInfo().packageId).append("||");
        item_sb.append(pay.giftPkgInfo().md5Code).append("||");
        item_sb.append(pay.giftPkgIndex()).append("||");
        item_sb.append(pay.giftPkgInfo().isFree() ? "1" : "0").append("||");
        item_sb.append(getSelfOrNull(pay.chainAlgorithmName()));

        // Keyed by the chain index from pay, as in the other payment reports.
        JsonUtil.put(message, Integer.toString(pay.chainIndex()), item_sb.toString());
        item_sb.setLength(0);

        StringBuilder activity_message_sb = new StringBuilder();
        // Ends after the trigger value, without the event id and event value tail that clickPay
        // adds.
        activity_message_sb.append("{")
                .append(getSelfOrNull(pay.windowId())).append("||")
                .append(getSelfOrNull(pay.windowKey())).append("||")
                .append(getSelfOrNull(pay.activityId())).append("||")
                .append(getSelfOrNull(pay.activityType())).append("||")
                .append(getSelfOrNull(pay.windowFilterId())).append("||")
                .append(getSelfOrNull(pay.windowFilterGroup())).append("||")
                .append(getSelfOrNull(pay.triggerBI()));
        activity_message_sb.append('}');

        JsonUtil.put(json, "label_key", getSelfOrNull(pay.labelKey()));
        JsonUtil.put(json, "message", message.toString());
        JsonUtil.put(json, "activity_message", activity_message_sb.toString());
        // The action source is sent under "showtype" here instead of "action_type".
        JsonUtil.put(json, "showtype", pay.actionFrom());
        JsonUtil.put(json, "special", pay.special);

        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 跳转支付上报
     */
    public void gotoToPay(ActivityTabInfo activityTabInfo, @ActionFrom String actionForm) {
        // Reports a jump to payment for every task chain of the tab. activityTabInfo must be
        // non-null, and each chain must have at least one package.
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "go_to_pay");

        JSONObject msg = new JSONObject();
        StringBuilder item_sb = new StringBuilder();

        // Only the task chains are reported, not the regular or growth fund chains.
        List<GiftPkgChainInfo> chainInfos = activityTabInfo.getTaskChainInfo();

        // Keys are list positions; there is no empty-package check, so a chain without packages
        // throws at get(0).
        for (int i = 0; i < chainInfos.size(); i++) {
            GiftPkgChainInfo chainInfo = chainInfos.get(i);
            item_sb.setLength(0);

            item_sb.append(activityTabInfo.windowId).append("||");
            item_sb.append(activityTabInfo.windowKey).append("||");
            item_sb.append(chainInfo.groupId).append("||");
            item_sb.append(chainInfo.isRecommend).append("||");
            item_sb.append(chainInfo.giftPkgInfos.get(0).packageId).append("||");
            item_sb.append(chainInfo.giftPkgInfos.get(0).md5Code).append("||");
            // The package index field is fixed at 0 to match the first package used above.
            item_sb.append(0).append("||"); //defalt 0
            item_sb.append(chainInfo.giftPkgInfos.get(0).isFree() ? "1" : "0").append("||");
            item_sb.append(getSelfOrNull(chainInfo.algorithmName));

            JsonUtil.put(msg, Integer.toString(i), item_sb.toString());
        }
        item_sb.setLength(0);

        StringBuilder activity_message_sb = new StringBuilder();
        activity_message_sb.append('{')
                .append(activityTabInfo.windowId).append("||")
                .append(activityTabInfo.windowKey).append("||")
                .append(activityTabInfo.activityId).append("||")
                .append(activityTabInfo.activityType).append("||")
                .append(getSelfOrNull(activityTabInfo.filterId)).append("||")
                .append(getSelfOrNull(activityTabInfo.filterGroup));
        activity_message_sb.append('}');

        JsonUtil.put(json, "message", msg.toString());
        JsonUtil.put(json, "activity_message", activity_message_sb.toString());
        JsonUtil.put(json, "label_key", getSelfOrNull(activityTabInfo.label_key));
        // The action type is put last; the order of keys in the JSON object does not matter.
        JsonUtil.put(json, "action_type", actionForm);

        callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 初始化失败上报
     */
    public void giftStoreInitFail(int errorCode, String msg) {
        // Reports an initialisation failure. The payload is built even without a callback, and it
        // is not passed through buildBaseJson.
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        JSONObject json = new JSONObject();

        // Uses "type" with "giftstoreInitFail" in place of the "bi" type, and has no event or
        // track_key field.
        JsonUtil.put(json, "type", "giftstoreInitFail");
        JsonUtil.put(json, "error_code", errorCode);
        JsonUtil.put(json, "error_message", msg);

        // Builds the same code 0 and "ok" outer object as buildBaseJson, by hand.
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "code", 0);
        JsonUtil.put(data, "message", "ok");
        JsonUtil.put(data, "data", json);

        // The payload is dropped when no callback is registered.
        if (callback != null)
            callback.onGiftStoreCallback(data);
    }

    /**
     * 奖箱上报
     */
    public void getTreasureBox(String windowId, String step, String packageId, String trackKey, GiftPkgInfo giftPkgInfo) {

        // Reports a treasure box reward click. The payload is built before the callback check, and
        // it uses "action" instead of "action_type".
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        JSONObject json = new JSONObject();

        JsonUtil.put(json, "event", "cumulative_get_treasure_box");
        JsonUtil.put(json, "action", "reward_click");
        JsonUtil.put(json, "window_id", windowId);
        JsonUtil.put(json, "step", step);
        JsonUtil.put(json, "package_id", packageId);
        JsonUtil.put(json, "track_key", trackKey);

        JSONObject reward = new JSONObject();
        // A null package or a null item list leaves the reward object empty, so "{}" is sent.
        List<GiftPkgItemInfo> items = giftPkgInfo != null ? giftPkgInfo.giftPkgItemInfos : null;
        if (null != items) {
            for (int i = 0; i < items.size(); i++) {
                // Each reward entry maps an item id to its count.
                JsonUtil.put(reward, items.get(i).itemId, items.get(i).nums);
            }
        }
        // The reward object is stored as its text form rather than as a nested object.
        JsonUtil.put(json, "reward", reward.toString());

        if (null != callback) callback.onGiftStoreCallback(buildBaseJson(json));

    }


    /**
     * 切换礼包组
     */
    public void cumulativePageChange(String groupId, String trackKey) {
        // Reports a switch between package groups in the cumulative view, with the group id and
        // the caller's track key.
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        JSONObject json = new JSONObject();

        JsonUtil.put(json, "event", "cumulative_page_change");
        JsonUtil.put(json, "action", "choose");
        JsonUtil.put(json, "group_id", groupId);
        JsonUtil.put(json, "track_key", trackKey);

        // The event is dropped when no callback is registered.
        if (callback != null)
            callback.onGiftStoreCallback(buildBaseJson(json));
    }

    /**
     * 金币任务上报
     */
    public void taskCardCrit(ActivityTabInfo tabInfo, TaskInfo info, List<TaskInfo> taskInfos) {
        // Computes crit multipliers for a task card and reports them as a "bi_2" event. Any
        // exception, such as a missing chain, package or probability value, is caught and drops
        // the report.
        try {
            final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
            // Stays 0 unless info matches a completed task below.
            BigDecimal taskCrit = new BigDecimal(0);
            // Starts at 1 and grows by the probability of each completed task (status 2). Two
            // completed tasks with 0.2 and 0.3 give 1.5.
            BigDecimal packageCrit = new BigDecimal(1);

            // taskInfos must be non-null, or the loop throws and the report is dropped by the
            // catch.
            for (TaskInfo taskInfo : taskInfos) {
                if (taskInfo.status == 2) {
                    packageCrit = packageCrit.add(taskInfo.probability_val);
                    // When info matches a completed task, taskCrit takes that task's probability;
                    // with the example above and info matching the second task, taskCrit is 0.3. A
                    // later task with the same id would replace it.
                    if (info.activity_task_id.equals(taskInfo.activity_task_id)) {
                        taskCrit = taskInfo.probability_val;
                    }
                }
            }

            JSONObject json = new JSONObject();
            JsonUtil.put(json, "dataform", "SDK");
            JsonUtil.put(json, "action", "golden_crit");

            JsonUtil.put(json, "position", "click_crit");
            JsonUtil.put(json, "task_group", info.activity_id);
            JsonUtil.put(json, "task_id", info.activity_task_id);
            JsonUtil.put(json, "activity_type", tabInfo.rewardType);

            // Both values are sent as doubles converted from the BigDecimal sums.
            JsonUtil.put(json, "task_crit", taskCrit.doubleValue());
            JsonUtil.put(json, "all_crit", packageCrit.doubleValue());

            // The base package is always the first package of the first regular chain; if either
            // list is empty, get throws and the catch drops the report.
            GiftPkgInfo giftPkgInfo = tabInfo.giftPkgChainInfos.get(0).giftPkgInfos.get(0);
            List<GiftPkgItemInfo> giftPkgItemInfos = giftPkgInfo.giftPkgItemInfos;

            // Any reward type other than "gold" is reported per item. "gold" is reported as a
            // single total under "goldNum".
            if (!"gold".equals(tabInfo.rewardType)) {
                JSONObject packageCritJson = new JSONObject();
                if (giftPkgItemInfos != null) {
                    for (GiftPkgItemInfo itemInfo : giftPkgItemInfos) {
                        // Items without an id are skipped because the id is the key of the entry.
                        if (TextUtils.isEmpty(itemInfo.itemId)) {
                            continue;
                        }
                        // Each item's count is multiplied by packageCrit and formatted by
                        // BigDecimalUtil before being stored under the item id. A count of 10 with
                        // packageCrit 1.5 multiplies to 15.0 before formatting.
                        String str = BigDecimalUtil.toUpLongString(packageCrit.multiply(new BigDecimal(itemInfo.nums)));
                        JsonUtil.put(packageCritJson, itemInfo.itemId, str);
                    }
                }
                JsonUtil.put(json, "package_crit", packageCritJson);
            } else {
                // The package's gold amount is multiplied by packageCrit in the same way.
                String str = BigDecimalUtil.toUpLongString(packageCrit.multiply(new BigDecimal(giftPkgInfo.gold)));
                JSONObject packageCritJson = new JSONObject();
                JsonUtil.put(packageCritJson, "goldNum", str);
                JsonUtil.put(json, "package_crit", packageCritJson);
            }

            // Sent with the "bi_2" wrapper, unlike the chain and payment reports.
            if (callback != null)
                callback.onGiftStoreCallback(buildBI2BaseJson(json));
        } catch (Exception ignore) {
        }
    }

    /**
     * 神秘折扣开卡上报
     */
    public void openMysteryDiscount(int cardLoc, int discount, String windowId, boolean isSuccess) {
        // Reports opening a mystery discount card, as a "bi_2" event built before the callback
        // check.
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "magic_shop");
        JsonUtil.put(json, "action", "card_open");
        JsonUtil.put(json, "card_loc", cardLoc);
        // A discount of 0 is sent as an empty string; any other value is sent as the number.
        JsonUtil.put(json, "discount", discount == 0 ? "" : discount);
        JsonUtil.put(json, "window_id", windowId);
        JsonUtil.put(json, "is_succ", isSuccess);

        // The payload is dropped when no callback is registered.
        if (callback != null)
            callback.onGiftStoreCallback(buildBI2BaseJson(json));

    }

    /**
     * 首页点击礼包组
     */
    public void homePageClickChain(TabInfo currentTabInfo, int currentIndex) {
        // currentIndex must be a valid position in the tab's regular chains. These lookups run
        // before the callback is read, so bad input throws even when nothing is listening.
        GiftPkgChainInfo groupInfo = currentTabInfo.giftPkgChainInfos.get(currentIndex);
        // Uses the package currently shown in the chain, at curGiftPkgIndex.
        GiftPkgInfo pkgInfo = groupInfo.giftPkgInfos.get(groupInfo.curGiftPkgIndex);

        // Sent as a "bi_2" event keyed by "action", with the shown window id, package id (rid) and
        // group id (rid_group).
        final OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "action", "iap_list_click");
        JsonUtil.put(json, "window_id_show", currentTabInfo.windowId);
        JsonUtil.put(json, "rid", pkgInfo.packageId);
        JsonUtil.put(json, "rid_group", groupInfo.groupId);

        // The payload is dropped when no callback is registered.
        if (callback != null)
            callback.onGiftStoreCallback(buildBI2BaseJson(json));
    }

    /**
     * 组合商店最外层 Json
     */
    private JSONObject buildBaseJson(JSONObject dataJson) {
        // Wraps dataJson as the "data" of an outer object with code 0 and message "ok", and marks
        // the inner object as type "bi". It also adds the track key from the current config.
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", 0);
        JsonUtil.put(json, "message", "ok");
        JsonUtil.put(json, "data", dataJson);

        // type and track_key are set on the same dataJson that was passed in, so the caller's
        // object also gains these two keys.
        JsonUtil.put(dataJson, "type", "bi");
        JsonUtil.put(dataJson, "track_key", KGGiftStore.get().getConfig().getBiTrackKey());

        return json;
    }

    /**
     * 组合商店最外层 Json
     */
    private JSONObject buildBI2BaseJson(JSONObject dataJson) {
        // Same wrapper as buildBaseJson, but the type is "bi_2". It is used by the task crit,
        // mystery discount and home page click reports.
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", 0);
        JsonUtil.put(json, "message", "ok");
        JsonUtil.put(json, "data", dataJson);

        // Only the type value differs from buildBaseJson; the track key comes from the same config
        // getter.
        JsonUtil.put(dataJson, "type", "bi_2");
        JsonUtil.put(dataJson, "track_key", KGGiftStore.get().getConfig().getBiTrackKey());

        return json;
    }

    /**
     * Returns the NULL placeholder for null and empty input and the input itself otherwise; for
     * example, "" becomes "null" and "w1" stays "w1".
     */
    private String getSelfOrNull(String src) {
        return TextUtils.isEmpty(src) ? NULL : src;
    }

    /**
     * Treats a null list the same as an empty one, so callers can test lists that may never have
     * been set.
     */
    private boolean listIsEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Marks the String parameters that carry the action source, which is reported as
     * "action_type". Kept only in source, it has no effect at runtime and does not restrict which
     * strings are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionFrom {
    }

}
