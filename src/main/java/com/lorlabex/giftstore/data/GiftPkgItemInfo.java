/*
 * Holds one gift-package item parsed from a server JSON object, and derives the item's display
 * assets from it. parseJsonObject fills the public and private fields and keeps the source object,
 * so toJsonObject can hand that object back. It builds three ItemPropInfo lists from JSON arrays,
 * and only the rate list is filtered by positive chance. The quality number then picks a colour
 * resource, a frame image under the kg-gift-store assets and an optional animation. Hero-card art
 * is chosen only for the two hero card types.
 */
package com.lorlabex.giftstore.data;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;

import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class GiftPkgItemInfo {
    public String itemId;                   //道具id
    private String imgQuality;              //品质图片
    private String img;                     //图片
    private String imgChip;                 //碎片图片
    /**
     * Count kept as the raw string from JSON. isShowSend parses it with BigDecimal and treats an
     * empty string as zero.
     */
    public String nums;
    public String name;                     //名称
    public String desc;                     //描述
    public int quality;                     //品质
    public String type;                     //类型
    public int tips;
    public int sendNums;                    //赠送数量
    public String bannerText;               //角标文字
    public String imageCorner;              //角标图片
    /**
     * This is the very object given to parseJsonObject, not a copy, so later changes to it show
     * through toJsonObject.
     */
    public JSONObject originData;

    /**
     * These three lists are null until parseJsonObject runs. Afterwards each is non-null but may
     * be empty, because parseJsonArray returns an empty list for a missing array.
     */
    private List<ItemPropInfo> itemPropInfos;
    private List<ItemPropInfo> alliance_gift;
    private List<ItemPropInfo> altar_summon;
    private static final String HERO_CARD = "parliament_hero_card";
    private static final String HERO_CARD_CHIP = "parliament_hero_card_chip";

    /**
     * Only item_id is required: getString throws a JSONException when it is missing, and
     * originData has already been set by then. Every other key uses an opt call, so absent values
     * become empty strings or 0.
     */
    public void parseJsonObject(JSONObject jsonObject) throws Exception {
        originData = jsonObject;
        itemId = jsonObject.getString("item_id");
        imgQuality = jsonObject.optString("image_quality");
        img = jsonObject.optString("image");
        imgChip = jsonObject.optString("image_chip");
        nums = jsonObject.optString("nums");
        quality = jsonObject.optInt("quality");
        name = jsonObject.optString("name");
        desc = jsonObject.optString("desc");
        type = jsonObject.optString("type");
        tips = jsonObject.optInt("tips");
        bannerText = jsonObject.optString("banner_text", "");
        imageCorner = jsonObject.optString("image_corner", "");
        sendNums = jsonObject.optInt("send_nums", 0);

        // Passing true drops rate entries whose chance is not positive. The alliance and altar
        // lists keep every entry.
        itemPropInfos = ItemPropInfo.parseJsonArray(jsonObject.optJSONArray("rate"), true);
        alliance_gift = ItemPropInfo.parseJsonArray(jsonObject.optJSONArray("alliance_gift"), false);
        altar_summon = ItemPropInfo.parseJsonArray(jsonObject.optJSONArray("altar_summon"), false);
    }

    public boolean isShowSend() {
        // True when the held count exceeds the count already given. With nums "5" and sendNums 3
        // it returns true (5 > 3); with nums "3" and sendNums 3 it returns false; an empty nums
        // counts as 0. BigDecimal compares exactly, and a non-numeric nums makes its constructor
        // throw NumberFormatException.
        return new BigDecimal(TextUtils.isEmpty(nums) ? "0" : nums).compareTo(BigDecimal.valueOf(sendNums)) > 0;
    }

    public String imgQuality() {
        return imgQuality;
    }

    public String img() {
        return img;
    }

    public String imgChip() {
        return imgChip;
    }

    public List<ItemPropInfo> getItemPropInfos() {
        return itemPropInfos;
    }

    public List<ItemPropInfo> getAltar_summon() {
        return altar_summon;
    }

    /**
     * Never returns null: before parsing, each call returns a fresh empty JSONObject.
     */
    public JSONObject toJsonObject() {
        return originData == null? new JSONObject(): originData;
    }
    /**
     * Quality 0 to 6 picks the matching sdk__quality_color_N resource, read through the current
     * activity from KGTools. Any other value, such as 7 or -1, falls back to colour 0.
     */
    public int getQualityColor() {
        Activity activity = KGTools.getActivity();
        int color;
        switch (this.quality) {
            case 0:
                color = UIUtil.getColor(activity, "sdk__quality_color_0");
                break;
            case 1:
                color = UIUtil.getColor(activity, "sdk__quality_color_1");
                break;
            case 2:
                color = UIUtil.getColor(activity, "sdk__quality_color_2");
                break;
            case 3:
                color = UIUtil.getColor(activity, "sdk__quality_color_3");
                break;
            case 4:
                color = UIUtil.getColor(activity, "sdk__quality_color_4");
                break;
            case 5:
                color = UIUtil.getColor(activity, "sdk__quality_color_5");
                break;
            case 6:
                color = UIUtil.getColor(activity, "sdk__quality_color_6");
                break;
            default:
                color = UIUtil.getColor(activity, "sdk__quality_color_0");
                break;
        }
        return color;
    }

    /**
     * The default label sits before case 1, so a hero card with quality 0, or above 5, gets hero
     * frame 1. Without the flag, or for other types, the plain frame from defQualityImg() is used.
     */
    public String defQualityImg(boolean isHeroCard) {
        if (isHeroCard && (HERO_CARD.equals(this.type) || HERO_CARD_CHIP.equals(this.type))) {
            switch (this.quality) {
                default:
                case 1:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_1.png";
                case 2:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_2.png";
                case 3:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_3.png";
                case 4:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_4.png";
                case 5:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_5.png";
            }
        } else {
            return defQualityImg();
        }
    }

    /**
     * Quality 1 to 8 maps to its own frame asset. Quality 0, negatives and anything above 8 share
     * frame 0.
     */
    public String defQualityImg() {
        switch (this.quality) {
            case 1:
                return "android_asset://kg-gift-store/sdk__props_quality_1.png";
            case 2:
                return "android_asset://kg-gift-store/sdk__props_quality_2.png";
            case 3:
                return "android_asset://kg-gift-store/sdk__props_quality_3.png";
            case 4:
                return "android_asset://kg-gift-store/sdk__props_quality_4.png";
            case 5:
                return "android_asset://kg-gift-store/sdk__props_quality_5.png";
            case 6:
                return "android_asset://kg-gift-store/sdk__props_quality_6.png";
            case 7:
                return "android_asset://kg-gift-store/sdk__props_quality_7.png";
            case 8:
                return "android_asset://kg-gift-store/sdk__props_quality_8.png";
            default:
                return "android_asset://kg-gift-store/sdk__props_quality_0.png";
        }
    }

    /**
     * Returns null for quality outside 1 to 8, including the default 0, so callers must check
     * before using the drawable.
     */
    public AnimationDrawable getQualityAnimation() {
        switch (this.quality) {
            case 1:
                return AnimationUtil.getQuality_1();
            case 2:
                return AnimationUtil.getQuality_2();
            case 3:
                return AnimationUtil.getQuality_3();
            case 4:
                return AnimationUtil.getQuality_4();
            case 5:
                return AnimationUtil.getQuality_5();
            case 6:
                return AnimationUtil.getQuality_6();
            case 7:
                return AnimationUtil.getQuality_7();
            case 8:
                return AnimationUtil.getQuality_8();
            default:
                return null;
        }
    }

    public List<ItemPropInfo> getAlliance_gift() {
        return alliance_gift;
    }

    public void setAlliance_gift(List<ItemPropInfo> alliance_gift) {
        this.alliance_gift = alliance_gift;
    }
}
