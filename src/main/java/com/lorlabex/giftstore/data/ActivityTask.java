/*
 * Holds one task-card task parsed from a JSON object, including its gift packages and image map.
 * parseJsonObject fills every field and returns the same instance, so a caller can build and add
 * it in one expression. toGiftPkgChainInfo then copies a subset of those fields onto a
 * GiftPkgChainInfo. The getters return defaults or null until parsing.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTask {

    private String activity_id;
    private String activity_task_id;
    private String group_id;
    private int    is_extra;
    private int    times;
    private String gift_pool;
    private int    is_page_turn;
    private String reset_time;
    private String label;
    private String group_lang_key;
    private int    is_recommend;
    private int    task_need;
    private int    can_done_times;
    private int    has_done_times;
    private int    task_process;
    private int    rec_status;
    private String name;
    private String slogan;
    private String desc;
    private boolean isSelect;
    /**
     * Created empty with the object and only added to by parsing, so a second parse merges new
     * keys into the old ones instead of replacing them; toGiftPkgChainInfo hands out this same
     * map.
     */
    private Map<String , String> imgSrc = new HashMap<>();
    /**
     * Null until parseJsonObject runs; afterwards a list sized to the gift_package array.
     */
    private List<GiftPkgInfo> giftPkgInfos;
    public  int card_expired;
    public  long buffer_expired;
    public  int total_score;

    public List<GiftPkgInfo> getGiftPkgInfos() {
        return giftPkgInfos;
    }

    /**
     * Every field except the gift packages uses opt* reads, so missing keys give 0, false or an
     * empty string; only gift_package is required, and a missing one makes getJSONArray throw.
     */
    public ActivityTask parseJsonObject(JSONObject rootJson) throws Exception {
        this.activity_id = rootJson.optString("activity_id");
        this.activity_task_id = rootJson.optString("activity_task_id");
        this.group_id = rootJson.optString("group_id");
        this.is_extra = rootJson.optInt("is_extra");
        this.times = rootJson.optInt("times");
        this.gift_pool = rootJson.optString("gift_pool");
        this.is_page_turn = rootJson.optInt("is_page_turn");
        this.reset_time = rootJson.optString("reset_time");
        this.label = rootJson.optString("label");
        this.group_lang_key = rootJson.optString("group_lang_key");
        this.is_recommend = rootJson.optInt("is_recommend");
        this.task_need = rootJson.optInt("task_need");
        this.can_done_times = rootJson.optInt("can_done_times");
        this.has_done_times = rootJson.optInt("has_done_times");
        this.task_process = rootJson.optInt("task_process");
        this.rec_status = rootJson.optInt("rec_status");
        this.name = rootJson.optString("name");
        this.slogan = rootJson.optString("slogan");
        this.desc = rootJson.optString("desc");
        this.isSelect = rootJson.optBoolean("is_sel");
        this.card_expired = rootJson.optInt("card_expired");
        // Seconds from the server converted to milliseconds, e.g. 3600 becomes 3600000.
        this.buffer_expired = rootJson.optLong("buffer_expired") * 1000;
        this.total_score = rootJson.optInt("total_score");

        // Packages are parsed by GiftPkgInfo in array order; a non-object entry makes
        // getJSONObject throw.
        JSONArray pkgArray = rootJson.getJSONArray("gift_package");
        this.giftPkgInfos = new ArrayList<>(pkgArray.length());
        for (int i = 0; i < pkgArray.length(); i++) {
            GiftPkgInfo pkgInfo = new GiftPkgInfo();
            pkgInfo.parseJsonObject(pkgArray.getJSONObject(i));
            this.giftPkgInfos.add(pkgInfo);
        }

        // img_source is optional; when present, each of its keys is copied into imgSrc with its
        // string value.
        JSONObject imgSource = rootJson.optJSONObject("img_source");
        if (imgSource != null) {
            Iterator<String> iterator = imgSource.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                this.imgSrc.put(key, imgSource.getString(key));
            }
        }
        // Returning this lets ActivityTabInfo construct, parse and add a task in a single call.
        return this;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getActivity_task_id() {
        return activity_task_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public int getIs_extra() {
        return is_extra;
    }

    public int getTimes() {
        return times;
    }

    public String getGift_pool() {
        return gift_pool;
    }

    public int getIs_page_turn() {
        return is_page_turn;
    }

    public String getReset_time() {
        return reset_time;
    }

    public String getLabel() {
        return label;
    }

    public String getGroup_lang_key() {
        return group_lang_key;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public int getTask_need() {
        return task_need;
    }

    public int getCan_done_times() {
        return can_done_times;
    }

    public int getHas_done_times() {
        return has_done_times;
    }

    public int getTask_process() {
        return task_process;
    }

    public int getRec_status() {
        return rec_status;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isSelect() {
        return isSelect;
    }
    
    /**
     * The chain info receives the same giftPkgInfos list and imgSrc map rather than copies, so
     * later changes through either object show in both; fields such as activity_task_id, times,
     * task_need, the done-times counters, task_process, isSelect and total_score are not carried
     * over.
     */
    public GiftPkgChainInfo toGiftPkgChainInfo() {
        GiftPkgChainInfo giftChain;
        giftChain = new GiftPkgChainInfo();
        giftChain.groupId = group_id;
        giftChain.name    = name;
        giftChain.slogan  = slogan;
        giftChain.desc    = desc;
        giftChain.rec_status = rec_status;
        giftChain.giftPkgInfos = giftPkgInfos;
        giftChain.label = label;
        giftChain.isRecommend = is_recommend;
        giftChain.isPageTurn  = is_page_turn;
        giftChain.imgSrc = imgSrc;
        giftChain.card_expired   = card_expired;
        giftChain.buffer_expired = buffer_expired;
        return giftChain;
    }
}
