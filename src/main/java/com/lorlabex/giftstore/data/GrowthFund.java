/*
 * Models one growth-fund tier read from JSON. parseJsonObject copies the scalar fields, builds a
 * GiftPkgInfo for each entry of the required gift_package array, and copies the img_source object
 * into a string map. It returns the filled object so the call can be chained after construction.
 * toGiftPkgChainInfo then moves the display-relevant subset into a GiftPkgChainInfo, together with
 * the caller's purchase flag.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrowthFund {

    private int id;                                     //礼包ID
    private int activity_id;                            //礼包活动ID
    private String activity_task_id;                    //礼包任务ID
    private String event_id;                            //礼包事件标识
    private String event_value;                         //礼包事件值
    private String group_id;                            //礼包档次
    private int times;                                  //礼包购买限制
    private int order;                                  //礼包顺序
    private String gift_pool;                           //礼包池标识
    private int is_page_turn;                           //礼包翻页标记
    private long reset_time;                            //礼包重置时限
    private String label;                               //礼包标签
    private String group_lang_key;                      //礼包档次名称多语言key
    private int is_recommend;                           //推荐档次标识
    private String group_img_key;                       //档次图片多语言key
    private int rec_status;                             //礼包状态
    private boolean is_read;                            //是否已读
    private String name;                                //档次名称
    private String desc;                                //档次描述
    private String slogan;                              //礼包标语
    /**
     * Created empty in the constructor so parseJsonObject can add to it directly. It is only ever
     * added to, never replaced.
     */
    private Map<String, String> imgSrc;                 //档次图片
    /**
     * Null until parseJsonObject succeeds. After that it holds one GiftPkgInfo per gift_package
     * entry.
     */
    private List<GiftPkgInfo> giftPkgInfos;

    public GrowthFund() {
        super();
        imgSrc = new HashMap<>();
    }

    /**
     * Every scalar key uses an opt call, so missing keys leave 0, false or an empty string. Only
     * gift_package is mandatory: getJSONArray throws when it is absent or not an array. Any
     * failure inside a GiftPkgInfo parse also propagates, leaving this object partly filled.
     */
    public GrowthFund parseJsonObject(JSONObject jsonObject) throws Exception{
        id = jsonObject.optInt("id");
        activity_id = jsonObject.optInt("activity_id");
        activity_task_id = jsonObject.optString("activity_task_id");
        event_id = jsonObject.optString("event_id");
        event_value = jsonObject.optString("event_value");
        group_id = jsonObject.optString("group_id");
        times = jsonObject.optInt("times");
        order = jsonObject.optInt("order");
        gift_pool = jsonObject.optString("gift_pool");
        is_page_turn = jsonObject.optInt("is_page_turn");
        reset_time = jsonObject.optLong("reset_time");
        label = jsonObject.optString("label");
        group_lang_key = jsonObject.optString("group_lang_key");
        is_recommend = jsonObject.optInt("is_recommend");
        group_img_key = jsonObject.optString("group_img_key");
        rec_status = jsonObject.optInt("rec_status");
        is_read = jsonObject.optBoolean("is_read");
        name = jsonObject.optString("name");
        desc = jsonObject.optString("desc");
        slogan = jsonObject.optString("slogan");

        JSONArray jsonArray = jsonObject.getJSONArray("gift_package");
        // Sized to the array length. Element order is kept, so index i of the list is entry i of
        // gift_package.
        giftPkgInfos = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            GiftPkgInfo info = new GiftPkgInfo();
            info.parseJsonObject(jsonArray.getJSONObject(i));
            giftPkgInfos.add(info);
        }

        // img_source is optional; when present, each key is copied and getString converts its
        // value to text. The map is not cleared first, so parsing twice merges both sources, and
        // the later value wins for a repeated key.
        JSONObject imgSourceObj = jsonObject.optJSONObject("img_source");
        if (imgSourceObj != null) {
            Iterator<String> keys = imgSourceObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                imgSrc.put(key, imgSourceObj.getString(key));
            }
        }

        return this;
    }

    /**
     * The list and map are handed over by reference, so the chain info and this fund share them,
     * and changes through one show in the other. Fields such as id, activity_id, times, order,
     * gift_pool and reset_time are not carried over.
     */
    public GiftPkgChainInfo toGiftPkgChainInfo(boolean isBuy) {
        GiftPkgChainInfo chainInfo = new GiftPkgChainInfo();
        chainInfo.groupId = group_id;
        chainInfo.name = name;
        chainInfo.slogan = slogan;
        chainInfo.desc = desc;
        chainInfo.rec_status = rec_status;
        chainInfo.giftPkgInfos = giftPkgInfos;
        chainInfo.label = label;
        chainInfo.isRecommend = is_recommend;
        chainInfo.isPageTurn = is_page_turn;
        chainInfo.imgSrc = imgSrc;
        chainInfo.event_value = event_value;
        chainInfo.event_id = event_id;
        // This class does not store the purchase flag; only the caller supplies it.
        chainInfo.isBuy = isBuy;
        return chainInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public String getActivity_task_id() {
        return activity_task_id;
    }

    public void setActivity_task_id(String activity_task_id) {
        this.activity_task_id = activity_task_id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_value() {
        return event_value;
    }

    public void setEvent_value(String event_value) {
        this.event_value = event_value;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getGift_pool() {
        return gift_pool;
    }

    public void setGift_pool(String gift_pool) {
        this.gift_pool = gift_pool;
    }

    public int getIs_page_turn() {
        return is_page_turn;
    }

    public void setIs_page_turn(int is_page_turn) {
        this.is_page_turn = is_page_turn;
    }

    /**
     * Declared as Object, so callers receive a boxed Long and must cast it to read the number.
     */
    public Object getReset_time() {
        return reset_time;
    }

    public void setReset_time(long reset_time) {
        this.reset_time = reset_time;
    }

    /**
     * Returns the String label, typed as Object.
     */
    public Object getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getGroup_lang_key() {
        return group_lang_key;
    }

    public void setGroup_lang_key(String group_lang_key) {
        this.group_lang_key = group_lang_key;
    }

    /**
     * Returns a boxed Integer typed as Object; callers need a cast to use it as a number.
     */
    public Object getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getGroup_img_key() {
        return group_img_key;
    }

    public void setGroup_img_key(String group_img_key) {
        this.group_img_key = group_img_key;
    }

    public int getRec_status() {
        return rec_status;
    }

    public void setRec_status(int rec_status) {
        this.rec_status = rec_status;
    }

    /**
     * Reads the is_read flag, which optBoolean sets to false when the key is missing.
     */
    public boolean isIs_read() { return is_read; }

    public void setIs_read(boolean is_read) { this.is_read = is_read; }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public List<GiftPkgInfo> getGiftPkgInfos() {
        return giftPkgInfos;
    }

    public void setGiftPkgInfos(List<GiftPkgInfo> giftPkgInfos) {
        this.giftPkgInfos = giftPkgInfos;
    }
}
