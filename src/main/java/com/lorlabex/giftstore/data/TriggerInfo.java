/*
 * Holds a triggered gift offer parsed from JSON: event fields, icon names, an image map and the
 * package chain it offers, which PayParams reads for trigger reporting.
 */
package com.lorlabex.giftstore.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TriggerInfo {
    public boolean dot;
    public String icon_name;
    public String icon_default;
    public Map<String,String> img_source;
    public String trigger_id;
    public String event_type;
    public String event_value;
    public String event_id;
    public boolean is_pop;
    public GiftPkgChainInfo chainInfo;

    /**
     * img_source is created here so it is non-null even when the JSON has no images.
     */
    public TriggerInfo() {
        this.img_source = new HashMap<>();
    }

    /**
     * event_type and event_value are required and throw if missing. Each img_source entry is
     * copied as a string, and group_data is parsed as a chain with package template -1.
     */
    public void parseJsonObject(JSONObject triggerJson) throws Exception {

        icon_name = triggerJson.optString("icon_name");
        icon_default = triggerJson.optString("icon_default");
        trigger_id = triggerJson.optString("trigger_id");
        event_id = triggerJson.optString("event_id");
        event_type = triggerJson.getString("event_type");
        event_value = triggerJson.getString("event_value");
        is_pop = triggerJson.optBoolean("is_pop");
        dot = triggerJson.optBoolean("dot");

        JSONObject imgObj = triggerJson.optJSONObject("img_source");
        if (imgObj != null && imgObj.length() != 0) {
            Iterator<String>  it = imgObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                img_source.put(key, imgObj.optString(key));
            }
        }
        JSONObject groupObj = triggerJson.optJSONObject("group_data");
        chainInfo = new GiftPkgChainInfo();
        chainInfo.parseJsonObject(groupObj, -1);
    }
}
