/*
 * Holds one tip's settings and turns them into the callback data the game receives for each
 * display, with a fixed type of "tips".
 */
package com.lorlabex.giftstore.data;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * Bubble tip shown by the game near the store icon, parsed from a chain's or an activity's tips
 * object. KGConfig.tipsTask sends it up to tipsMaxCount times, every tipsInterval + tipsTimes
 * seconds.
 */
public class TipsData {

    public String id;
    public String tips;
    public long tipsInterval;   // In seconds
    public int tipsMaxCount;
    public long tipsTimes;      // Display time in seconds
    public long endTime;        // In milliseconds, 0 = no end

    /**
     * The callback data for one display. tips_times may have been shortened to the time left.
     */
    public JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "type", "tips");
        JsonUtil.put(jo, "id", id);
        JsonUtil.put(jo, "tips", tips);
        JsonUtil.put(jo, "tips_times", tipsTimes);
        JsonUtil.put(jo, "tips_interval", tipsInterval);
        JsonUtil.put(jo, "tips_max", tipsMaxCount);
        // Integer division by 1000 sends seconds and keeps an endTime of 0 as 0, so "no end"
        // survives the conversion.
        JsonUtil.put(jo, "end_time", endTime / 1000L);
        return jo;
    }
}
