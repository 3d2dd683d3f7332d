/*
 * Base type for a store tab. parseJsonObject fills the tab's header fields and builds its package
 * chain lists from JSON, and each subclass fixes the window type through the constructor. Each
 * chain is parsed with the tab's package_tpl, so that value must be read before any chain is
 * built.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TabInfo {

    public String windowId;

    public String windowKey;

    public String title;

    public String filterId;

    public int isRecommend;

    public boolean dot;

    public int packageTpl;

    public String filterGroup;

    /**
     * Set once by the subclass constructor; PayParams treats -1 as a signal to take the window id
     * and type from the chain instead.
     */
    public final int windowType;

    public String window_bg_img;

    public List<GiftPkgChainInfo> giftPkgChainInfos;
    /**
     * Not filled by parseJsonObject, which builds only the other chain lists.
     */
    public List<GiftPkgChainInfo> sortGiftPkgChainInfos;
    public List<GiftPkgChainInfo> growthFundPkgChainInfos;
    public List<GiftPkgChainInfo> mapGiftPkgChainInfos;
    public FreeGroupData freeGroupData;

    public boolean isCurrent;

    public TabInfo(int type) {
        windowType = type;
    }

    /**
     * title and group_data are required and throw if missing. activity_growth_fund and
     * map_group_data become empty lists when absent. Without free_group_data, freeGroupData keeps
     * whatever value it held, which is null on a new tab.
     */
    public void parseJsonObject(JSONObject json) throws Exception {
        windowId = json.optString("window_id");
        windowKey = json.optString("window_key");
        title = json.getString("title");
        filterId = json.optString("filter_id");
        filterGroup = json.optString("filter_group");
        packageTpl = json.optInt("package_tpl");
        isRecommend = json.optInt("is_recommend");
        window_bg_img = json.optString("window_bg_img");

        dot = json.optBoolean("dot");

        JSONArray giftPkgData = json.getJSONArray("group_data");
        giftPkgChainInfos = new ArrayList<>(giftPkgData.length());

        for (int i = 0; i < giftPkgData.length(); i++) {
            GiftPkgChainInfo giftPkgChainInfo = new GiftPkgChainInfo();
            giftPkgChainInfo.parseJsonObject(giftPkgData.getJSONObject(i), packageTpl);
            giftPkgChainInfos.add(giftPkgChainInfo);
        }

        JSONArray fundGiftPkgData = json.optJSONArray("activity_growth_fund");
        growthFundPkgChainInfos = new ArrayList<>();
        if (fundGiftPkgData != null) {
            for (int i = 0; i < fundGiftPkgData.length(); i++) {
                GiftPkgChainInfo giftPkgChainInfo = new GiftPkgChainInfo();
                giftPkgChainInfo.parseJsonObject(fundGiftPkgData.getJSONObject(i), packageTpl);
                growthFundPkgChainInfos.add(giftPkgChainInfo);
            }
        }

        JSONArray mapGiftPkgData = json.optJSONArray("map_group_data");
        mapGiftPkgChainInfos = new ArrayList<>();
        if (mapGiftPkgData != null) {
            for (int i = 0; i < mapGiftPkgData.length(); i++) {
                GiftPkgChainInfo mapGiftPkgChainInfo = new GiftPkgChainInfo();
                mapGiftPkgChainInfo.parseJsonObject(mapGiftPkgData.getJSONObject(i), packageTpl);
                mapGiftPkgChainInfos.add(mapGiftPkgChainInfo);
            }
        }

        JSONObject freeGroup = json.optJSONObject("free_group_data");
        if (freeGroup != null) {
            freeGroupData = FreeGroupData.parseJsonObject(freeGroup);
        }
    }
}
