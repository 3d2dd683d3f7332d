/*
 * Holds an icon's public fields, which other code fills. toJsonObj writes them into a new
 * JSONObject for the game: name becomes icon_name, dotNum becomes dot_num, groupId becomes
 * package_group_id and pkgId becomes package_id, while the other keys match the field names in
 * snake case. The only converted value is end_time.
 */
package com.lorlabex.giftstore.data;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * One entrance icon of the game: the main store icon (type null), an extra "mall" entrance or a
 * "trigger" entrance. Sent to the game in the init and trigger_entrance_info callbacks.
 */
public class InitIconInfo {

    public String type;
    public String icon;
    public String name;
    public boolean dot;
    public boolean status;
    /**
     * toJsonObj divides by 1000, so this value has to stay in milliseconds for the output to come
     * out in seconds.
     */
    public long endTime;        // In milliseconds
    public int windowId;
    public String windowKey;
    public int windowType;
    public String activityId;
    public String activityType;
    public String productId;
    public String groupId;
    public String pkgId;
    public String eventId;
    public int dotNum;

    /**
     * Keys are those the fields are parsed from. end_time is in seconds, as the server sends it;
     * null strings are left out.
     */
    public JSONObject toJsonObj() {
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "type", type);
        JsonUtil.put(jo, "icon", icon);
        JsonUtil.put(jo, "icon_name", name);
        JsonUtil.put(jo, "dot", dot);
        JsonUtil.put(jo, "dot_num", dotNum);
        JsonUtil.put(jo, "status", status);
        // Integer division truncates: an endTime of 90500 ms is sent as 90, and 999 ms is sent as
        // 0.
        JsonUtil.put(jo, "end_time", endTime / 1000L);
        JsonUtil.put(jo, "window_id", windowId);
        JsonUtil.put(jo, "window_key", windowKey);
        JsonUtil.put(jo, "window_type", windowType);
        JsonUtil.put(jo, "activity_id", activityId);
        JsonUtil.put(jo, "activity_type", activityType);
        JsonUtil.put(jo, "product_id", productId);
        JsonUtil.put(jo, "package_group_id", groupId);
        JsonUtil.put(jo, "package_id", pkgId);
        JsonUtil.put(jo, "event_id", eventId);
        return jo;
    }
}
