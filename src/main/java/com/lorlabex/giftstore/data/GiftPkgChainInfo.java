/*
 * Parses one chain of gift packages from JSON into public fields, a map of image keys and a list
 * of GiftPkgInfo, then picks the package shown first. parseJsonObject fills everything, reading
 * each package through GiftPkgInfo.parseJsonObject and recording whether any package is already
 * bought. The image accessors then read imgSrc by fixed keys and return null when a key is absent.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data record container for a chain of gift packages.
 */
public class GiftPkgChainInfo {

    /**
     * Set from the caller's argument, not from the JSON.
     */
    public int packageTpl;

    public String groupId;
    public String algorithmName;
    public int isPageTurn;
    public String label;
    public int isRecommend;

    public String name;         // The lang name for chained gift display
    public String slogan;       // The advertising slogan for chained gift display
    public String desc;         // The description text for chained gift display
    public long endTime;        // In milliseconds
    public boolean isTips;
    public TipsData tips;

    public int weight;

    public String goto_type;
    public String sell_cycle;
    public boolean isCoupon;
    public String window_id;
    public int window_type;

    public List<GiftPkgInfo> giftPkgInfos;
    /**
     * -1 means not yet chosen. After parsing it holds the first default index or 0, and stays -1
     * only when the package list is empty.
     */
    public int curGiftPkgIndex = -1;
    /**
     * Copy of the selection made at parse time, kept after curGiftPkgIndex changes.
     */
    public int defGiftPkgIndex;
    /**
     * Set during parsing when any package reports a bought status, and never reset to false.
     */
    private boolean optionalIsBuy;
    public boolean isBuy;

    public int rec_status;
    public boolean isFront = true;

    public String event_id;
    public String event_value;

    public long buffer_expired;
    public int card_expired;

    /**
     * Created with the object and only added to, so parsing twice merges both key sets.
     */
    public Map<String, String> imgSrc = new HashMap<>();


    /**
     * The keys "name" and "gift_package" are read with getters that throw JSONException when
     * missing, which ends parsing partway through. All other keys fall back to opt defaults.
     */
    public void parseJsonObject(JSONObject jo, int pkgGroupTpl) throws Exception {
        this.packageTpl = pkgGroupTpl;

        this.groupId = jo.optString("group_id");
        this.algorithmName = jo.optString("algorithm_name");
        this.isPageTurn = jo.optInt("is_page_turn");
        this.label = jo.optString("label");
        this.isRecommend = jo.optInt("is_recommend");

        this.name = jo.getString("name");
        this.slogan = jo.optString("slogan");
        this.desc = jo.optString("desc");
        // end_time arrives in seconds, so 60 becomes 60000.
        this.endTime = jo.optLong("end_time") * 1000;
        this.isTips = jo.optInt("is_tips") == 1;
        this.event_id = jo.optString("event_id");
        this.event_value = jo.optString("event_value");
        this.weight = jo.optInt("weight");
        this.goto_type = jo.optString("goto_type");
        this.sell_cycle = jo.optString("sell_cycle");
        this.isCoupon = jo.optInt("is_coupon") > 0;
        this.window_id = jo.optString("window_id");
        // Defaults to Integer.MIN_VALUE so that a missing key can be told apart from a real 0.
        this.window_type = jo.optInt("window_type", Integer.MIN_VALUE);
        // tips stays null when is_tips is not 1, and also when is_tips is 1 but no tips object is
        // present.
        if(this.isTips){
            JSONObject jsonObject = jo.optJSONObject("tips");
            if(jsonObject != null) {
                this.tips = new TipsData();
                // The tips record reuses the chain's group id as its id.
                this.tips.id = this.groupId;
                this.tips.tips = jsonObject.optString("tips");
                this.tips.tipsInterval = jsonObject.optLong("tips_interval");
                this.tips.tipsMaxCount = jsonObject.optInt("tips_max");
                this.tips.tipsTimes = jsonObject.optLong("tips_times");
            }
        }

        JSONObject img_source = jo.optJSONObject("img_source");
        if(img_source != null){
            Iterator<String> keys = img_source.keys();
            while (keys.hasNext()){
                String key = keys.next();
                // Every image entry is stored as a string under its JSON key.
                imgSrc.put(key, img_source.getString(key));
            }
        }

        final JSONArray jsonarray = jo.getJSONArray("gift_package");

        giftPkgInfos = new ArrayList<>(jsonarray.length());
        for (int i = 0; i < jsonarray.length(); i++) {
            final GiftPkgInfo info = new GiftPkgInfo();
            info.parseJsonObject(jsonarray.getJSONObject(i));
            if(info.buyStatus()) this.optionalIsBuy = true;
            giftPkgInfos.add(info);
            // Only the first package flagged default is selected. Later flagged packages keep
            // their isDefault flag but do not move the index.
            if (curGiftPkgIndex < 0 && info.isDefault) {
                curGiftPkgIndex = i;
            }
        }
        // Fallback when nothing is flagged: with three packages and no default, index 0 is chosen
        // and the first package is marked default.
        if (curGiftPkgIndex < 0 && !giftPkgInfos.isEmpty()) {
            curGiftPkgIndex = 0;
            giftPkgInfos.get(0).isDefault = true;
        }
        defGiftPkgIndex = curGiftPkgIndex;
    }

    public String icon(){
        return imgSrc.get("icon");
    }

    public String smallBanner(){
        return imgSrc.get("small_banner");
    }

    public String smallBg(){
        return imgSrc.get("small_item_bg");
    }

    public String smallBgMid(){
        return imgSrc.get("small_middle_bg");
    }

    public String smallLabel(){
        return imgSrc.get("small_label");
    }

    public String smallDiscountTag(){
        return imgSrc.get("small_discount_tag");
    }

    public String bigBg(){
        return imgSrc.get("big_bg");
    }

    public String bigBanner(){
        return imgSrc.get("big_banner");
    }

    public String bigLabel(){
        return imgSrc.get("big_label");
    }

    public String bigDiscountTag(){
        return imgSrc.get("big_discount_tag");
    }

    public String buy_n_send_m_gift_pkg_bg(){
        return imgSrc.get("package_background");
    }

    public String itemBg(){
        return imgSrc.get("item_bg");
    }

    public String discountBg(){
        return imgSrc.get("discount_bg");
    }

    public String button_bg(){
        return imgSrc.get("button_bg");
    }

    public String background(){
        return imgSrc.get("background");
    }

    public boolean isOptionalIsBuy() {
        return optionalIsBuy;
    }

    /**
     * Chooses the bright arrow image when buying is possible and the dark one otherwise.
     */
    public String arrowImg(boolean isCanBuy){
        if(isCanBuy){
            return imgSrc.get("left_bright");
        }
        return imgSrc.get("left_dark");
    }

    public String growthFundBanner(){
        return imgSrc.get("banner");
    }

    public String bannerId(){
        return imgSrc.get("banner_id");
    }
}
