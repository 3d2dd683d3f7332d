/*
 * Models one activity tab of the promotions page and fills itself from a server JSON object.
 * parseJsonObject first lets the TabInfo parent read the root, then reads the nested activity_info
 * block into the public fields and the private image map. It finally turns the root-level
 * activity_task and activity_growth_fund arrays into ActivityTask and GrowthFund lists. The image
 * accessors all read that map by a fixed key, and getImgSourceByKey also falls back to the
 * store-wide base image config. getTaskChainInfo and getGrowthFundInfo convert the parsed lists
 * into GiftPkgChainInfo entries.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc   : 促销页活动tab Bean
 */
public class ActivityTabInfo extends TabInfo {
    public String activityId             ; // 活动id
    public int    isRecommendActivity       ; // 活动是否推荐
    public String activityType           ; // 活动类型
    public long   endTime                ; // 活动结束时间 ms
    public String label_key              ; // 角标标识

    public boolean isTips  ; // 是否有气泡提示
    public TipsData tips   ; // tips内容

    public boolean showVipTip           ; // 是否显示vip等级解锁提示
    public int     vipLevel             ; // 对应的vip等级

    public boolean isBuyFund            ; // 是否购买基金
    public String  productId            ; // 基金的product_id
    public String  objectId             ; // 基金商品objectId
    public String  objectName           ; // 基金商品objectName
    public String  rewardLimit          ; // 基金领奖速度
    public String  rewardType           ; // 基金领奖顺序

    public String  activityTitle         ; // 活动标题
    public String  activitySlogan        ; // 活动标语
    public String  activitySubTitle      ; // 活动副标题
    public String  activityDetail        ; // 活动详情
    public FormatText name               ; // 盲盒商店：道具名称
    public List<FormatText> attr         ; // 盲盒商店：道具属性
    public String[] activityRule         ; // 活动规则

    /**
     * Image values keyed as in the img_source object; stays null unless img_source was present and
     * non-empty, which is why each accessor below checks for null before reading.
     */
    private Map<String, String> imgSource;

    public List<ActivityTask> activityTasks;
    public List<GrowthFund> growthFunds    ; // 成长基金
    public int  mysteryDiscount      ; // 盲盒商店折扣
    public String  theme             ; // 盲盒商店主题
    public boolean isRead = false    ; // 盲盒商店是否已点击

    public ActivityTabInfo() {
        super(2);
    }

    public String big_banner(){
        if (imgSource == null){
            return null;
        }

        return imgSource.get("big_banner");
    }

    public String icon(){
        if (imgSource == null){
            return null;
        }

        return imgSource.get("icon");
    }

    /** banner 图 */
    public String banner() {
        if (imgSource == null){
            return null;
        }

        return imgSource.get("banner");
    }

    /** 每日必买商品的背景图 */
    public String banner_bg(){
        if (imgSource == null){
            return null;
        }

        return imgSource.get("banner_bg");
    }

    /** 列表类单组礼包的背景图*/
    public String single_group_sales_package_background(){
        if (imgSource == null){
            return null;
        }

        return imgSource.get("package_background");
    }

    /**
     * Unlike the sibling accessors, falls back to the global base image config when this activity
     * has no non-empty big_background of its own.
     */
    public String big_background(){
        return getImgSourceByKey("big_background");
    }

    public String hero(){
        if (imgSource == null){
            return null;
        }

        return imgSource.get("hero");
    }

    public String cavalry(){
        if (imgSource == null){
            return null;
        }

        return imgSource.get("cavalry");
    }

    public String package_background(){
        if (imgSource == null){
            return null;
        }

        return imgSource.get("package_background");
    }

    public String recommend_box(){
        if (imgSource == null){
            return null;
        }

        return imgSource.get("recommend_box");
    }

    public String tag_ture(){
        if (imgSource == null){
            return null;
        }

        return imgSource.get("tag_true");
    }

    public String tag_false(){
        if (imgSource == null){
            return null;
        }

        return imgSource.get("tag_false");
    }

    public String time_hourglass(){
        if (imgSource == null){
            return null;
        }

        return imgSource.get("time_hourglass");
    }

    public String discount(){
        if (imgSource == null){
            return null;
        }

        return imgSource.get("discount");
    }

    public String task_bg(){
        if (imgSource == null){
            return null;
        }
        return imgSource.get("task_bg");
    }

    /** 优先取活动自身的图片，否则回退到全局配置中 "活动类型_key" 对应的图片 */
    public String getImgSourceByKey(String key) {
        if (imgSource != null) {
            String value = imgSource.get(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }

        BaseImgSource baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        if (baseImgSrc == null || baseImgSrc.getImgSource() == null) {
            return null;
        }
        return baseImgSrc.getImgSource().get(activityType + "_" + key);
    }

    @Override
    public void parseJsonObject(JSONObject rootJson) throws Exception {
        // The parent parses the root first; activity-specific data lives one level down in
        // activity_info, while the task and growth-fund arrays sit on the root itself.
        super.parseJsonObject(rootJson);

        // The get* reads throw when a key is missing or of the wrong type, so activity_info,
        // is_recommend, activity_id, activity_type, end_time, is_tips and lang_source are
        // required; each opt* read falls back to a default instead.
        JSONObject activityInfo = rootJson.getJSONObject("activity_info");
        this.isRecommendActivity = activityInfo.getInt("is_recommend");

        this.activityId    = activityInfo.getString("activity_id");
        this.activityType  = activityInfo.getString("activity_type");
        this.label_key     = activityInfo.optString("label_key");
        // The server sends seconds; multiplying gives milliseconds, e.g. 90 becomes 90000.
        this.endTime       = activityInfo.getLong ("end_time") * 1000;
        this.isTips        = activityInfo.getInt(  "is_tips") == 1;
        this.rewardLimit   = activityInfo.optString("reward_limit");
        this.rewardType    = activityInfo.optString("reward_type");

        // tips is only built when is_tips equals 1 and a tips object exists; otherwise it keeps
        // its previous value, null on a fresh object, so it can be null even with isTips true.
        if (isTips) {
            JSONObject tipsObject = activityInfo.optJSONObject("tips");
            if (tipsObject != null) {
                this.tips = new TipsData();
                // The tip is keyed by the activity id read above, so this must stay after that
                // assignment.
                this.tips.id            = activityId;
                this.tips.tips          = tipsObject.optString("tips");
                this.tips.tipsInterval  = tipsObject.optLong  ("tips_interval");
                this.tips.tipsMaxCount  = tipsObject.optInt   ("tips_max");
                this.tips.tipsTimes     = tipsObject.optLong  ("tips_times");
            }
        }

        // Absent flags default to 0 and therefore to false.
        this.showVipTip    = activityInfo.optInt("is_show_vip",     0) == 1;
        this.vipLevel      = activityInfo.optInt("need_vip_level",  0);

        this.isBuyFund     = activityInfo.optInt("is_buy",          0) == 1;
        this.productId     = activityInfo.optString("product_id");
        this.objectId      = activityInfo.optString("object_id");
        this.objectName    = activityInfo.optString("object_name");

        // 活动元素
        JSONObject lang_source = activityInfo.getJSONObject("lang_source");
        this.activityTitle    = lang_source.optString("activity_title");
        this.activitySlogan   = lang_source.optString("activity_slogan");
        this.activitySubTitle = lang_source.optString("activity_subtitle");
        this.activityDetail   = lang_source.optString("activity_detail");

        // 额外文案：名称和属性
        JSONObject extra_lang_source = activityInfo.optJSONObject("extra_lang_source");
        // name and attr are set only when extra_lang_source is a non-empty object; attr is then a
        // list that is empty when attr is missing or empty, while without the block both keep
        // their previous values.
        if (extra_lang_source != null && extra_lang_source.length() != 0) {
            this.name = FormatText.parseObject(extra_lang_source.optJSONObject("name"));
            List<FormatText> text = new ArrayList<>();
            JSONArray attrArray   = extra_lang_source.optJSONArray("attr");
            if (attrArray != null && attrArray.length() != 0) {
                for (int i = 0; i < attrArray.length(); i++) {
                    // optJSONObject yields null for a non-object entry, and that null is passed to
                    // FormatText.parseObject as is.
                    text.add(FormatText.parseObject(attrArray.optJSONObject(i)));
                }
            }
            this.attr = text;
        }

        // 活动规则
        JSONArray activityRule = activityInfo.optJSONArray("activity_rule");
        // For a missing or empty array, activityRule keeps its previous value, null on a fresh
        // object.
        if (activityRule != null && activityRule.length() != 0) {
            this.activityRule = new String[activityRule.length()];
            for (int i = 0; i < activityRule.length(); i++) {
                this.activityRule[i] = activityRule.getString(i);
            }
        }

        // 活动图片
        JSONObject imgSourceObject = activityInfo.optJSONObject("img_source");
        // An empty img_source leaves imgSource unset, so the accessors return null.
        if ((imgSourceObject != null) && (imgSourceObject.length() > 0)) {
            imgSource = new HashMap<>();
            Iterator<String> imgSourceKeyIter = imgSourceObject.keys();
            while (imgSourceKeyIter.hasNext()) {
                String key = imgSourceKeyIter.next();
                imgSource.put(key, imgSourceObject.getString(key));
            }
        }

        // 针对盲盒商店的活动
        JSONObject discountObject = activityInfo.optJSONObject("activity_discount");
        // Without a non-empty activity_discount, mysteryDiscount, theme and isRead keep their
        // previous values (0, null and false on a fresh object).
        if ((discountObject != null) && (discountObject.length() > 0)) {
            this.mysteryDiscount = discountObject.optInt("discount");
            this.theme  = discountObject.optString("theme");
            this.isRead = discountObject.optInt("is_read",  0) != 0;
        }

        // 解析任务卡任务
        activityTasks = new ArrayList<>();
        JSONArray activityCard = rootJson.optJSONArray("activity_task");
        if (activityCard != null) {
            for (int i = 0; i < activityCard.length(); i++) {
                ActivityTask task = new ActivityTask();
                // ActivityTask.parseJsonObject returns the task itself and throws when an entry
                // lacks a gift_package array, which fails the whole tab parse.
                activityTasks.add(task.parseJsonObject(activityCard.getJSONObject(i)));
            }
        }
        
        // 解析成长基金数据
        growthFunds = new ArrayList<>();
        JSONArray growthFundArray = rootJson.optJSONArray("activity_growth_fund"); 
        if (growthFundArray != null) {
            for (int i = 0; i < growthFundArray.length(); i++) {
                GrowthFund fund = new GrowthFund();
                growthFunds.add(fund.parseJsonObject(growthFundArray.getJSONObject(i))); 
            }
        }
    }

    /**
     * Builds a fresh list on every call, one entry per parsed task in array order; empty before
     * parsing.
     */
    public List<GiftPkgChainInfo> getTaskChainInfo() {
        List<GiftPkgChainInfo> list = new ArrayList<>();
        if (activityTasks != null){
            for (int i = 0; i < activityTasks.size(); i++) {
                ActivityTask activityTask = activityTasks.get(i);
                list.add(activityTask.toGiftPkgChainInfo());
            }
        }
        return list;
    }
      
    /**
     * Same conversion for growth funds, except each entry also receives the activity-wide
     * isBuyFund flag read from is_buy.
     */
    public List<GiftPkgChainInfo> getGrowthFundInfo() {
        List<GiftPkgChainInfo> list = new ArrayList<>();
        if (growthFunds != null) {
            for (int i = 0; i < growthFunds.size(); i++) {
                GrowthFund g = growthFunds.get(i);
                list.add(g.toGiftPkgChainInfo(isBuyFund));
            }
        }

        return list;
    }

    /**
     * With source-only retention the annotation is gone after compilation; its String constants
     * are the known values of activityType, which getImgSourceByKey also uses as the prefix for
     * base image keys.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActivityType {
        String SINGLE_GIFT_SALE = "single_group_sales";   // 列表类单组礼包销售
        String OPTIONAL_PACKAGE = "optional_package";     // 自选礼包
        String TASK_CARD        = "task_card";            // 任务卡
        String WEEK_MONTH_CARDS = "supply_package";       // 周月卡
        String PAY_PROGRESS     = "pay_progress";         // 累计消费类
        String FIRST_CHARGE     = "first_charge";         // 首充及加赠
        String BUY_N_SEND_M     = "buy_n_send_m";         // 购买列表数加赠
        String DAILY_PACKAGE    = "daily_package";        // 每日必买
        String MYSTERY_STORE    = "mystery_store";        // 普通盲盒商店
        String BLACK_MYSTERY_STORE = "black_mystery_store"; // 我要捡漏盲盒 商店
        String GROWTH_FUND      = "growth_fund";          // 成长基金
        String SINGLE_BUY_N_SEND_M = "single_buy_n_send_m"; // 单购列表数加赠
        String ACCUMULATED_SPEND_N = "accumulated_spend_n"; // 累计消耗组内底下奖池多次随机礼包类
    }
}
