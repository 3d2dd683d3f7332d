/*
 * Builds a group record from JSON: id, name and desc as text, plus one GiftPkgInfo per element of
 * the gift_package array, kept in array order.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeGroupData {
    private String groupId;
    private String name;
    private String desc;
    public List<GiftPkgInfo> giftPkgInfos;

    public static FreeGroupData parseJsonObject(JSONObject obj) throws Exception{
        FreeGroupData groupData = new FreeGroupData();

        groupData.groupId = obj.optString("group_id");
        groupData.name = obj.optString("name");
        groupData.desc = obj.optString("desc");

        // getJSONArray throws when gift_package is absent or not an array, so the whole parse
        // fails. An empty array gives an empty list.
        JSONArray array = obj.getJSONArray("gift_package");
        groupData.giftPkgInfos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++){
            GiftPkgInfo pkgInfo = new GiftPkgInfo();
            pkgInfo.parseJsonObject(array.getJSONObject(i));
            groupData.giftPkgInfos.add(pkgInfo);
        }
        return groupData;
    }

    public String getGroupId() {
        return groupId;
    }


    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }


}
