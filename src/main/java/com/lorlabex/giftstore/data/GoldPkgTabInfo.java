/*
 * A tab description that adds a top-window image and title. Both are read with optString, so
 * missing keys become empty strings, after the parent TabInfo has parsed its own fields.
 */
package com.lorlabex.giftstore.data;

import org.json.JSONObject;

public class GoldPkgTabInfo extends TabInfo {

    public String window_top_img;
    public String window_top_title;

    public GoldPkgTabInfo() {
        super(3);
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) throws Exception {
        super.parseJsonObject(jsonObject);
        window_top_img = jsonObject.optString("window_top_img");
        window_top_title = jsonObject.optString("window_top_title");
    }
}
