/*
 * Describes one possible reward inside a gift package and builds the text shown for it.
 * parseJsonArray turns a JSON array into a list through the static parseJsonObject, and can keep
 * only entries with a positive chance. getItemPropMsgSpan picks a localized template, either from
 * the chance level or the configured exact-rate template. It fills in the amount range and name,
 * strips the {color} tags, and colours both the tagged part and the name. The quality number also
 * selects a colour resource, a frame asset and an optional animation, the same way GiftPkgItemInfo
 * does.
 */
package com.lorlabex.giftstore.data;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemPropInfo {

    /**
     * Chance level. getItemPropMsgSpan reads 1 to 6 as a template choice, and parseJsonArray with
     * isRate drops values of 0 or less.
     */
    private int chance;
    /**
     * Exact rate text. It is only used when non-empty and the store config enables specific
     * probabilities.
     */
    private String chanceRate;
    private String item_id;
    private int min_value;
    private int max_value;
    private String name;
    private String image;
    private String desc;
    private String image_chip;
    private String image_quality;
    private int quality;
    private String type;
    private String nums;
    private static final String HERO_CARD = "parliament_hero_card";
    private static final String HERO_CARD_CHIP = "parliament_hero_card_chip";


    /**
     * Never throws for a missing key: every field uses an opt call, so absent ints become 0 and
     * absent strings become empty.
     */
    public static ItemPropInfo parseJsonObject(JSONObject jsonObject) {
        ItemPropInfo info = new ItemPropInfo();
        info.chance = jsonObject.optInt("chance");
        info.item_id = jsonObject.optString("item_id");
        info.min_value = jsonObject.optInt("min_value");
        info.max_value = jsonObject.optInt("max_value");
        info.name = jsonObject.optString("name");
        info.image = jsonObject.optString("image");
        info.image_chip = jsonObject.optString("image_chip");
        info.image_quality = jsonObject.optString("image_quality");
        info.quality = jsonObject.optInt("quality");
        info.type = jsonObject.optString("type");
        info.chanceRate = jsonObject.optString("chance_rate");
        info.desc = jsonObject.optString("desc");
        info.nums = jsonObject.optString("nums");
        return info;
    }

    // isRate: keep only entries with a positive chance
    public static List<ItemPropInfo> parseJsonArray(JSONArray jsonArray, boolean isRate) throws Exception {
        // A null array yields an empty list rather than null. getJSONObject throws when an element
        // is not an object, which aborts the whole list.
        List<ItemPropInfo> itemPropInfos = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ItemPropInfo info = ItemPropInfo.parseJsonObject(jsonArray.getJSONObject(i));
                if (!isRate || info.getChance() > 0) {
                    itemPropInfos.add(info);
                }
            }
        }
        return itemPropInfos;
    }

    public int getChance() {
        return chance;
    }

    public String getItem_id() {
        return item_id;
    }

    public int getMin_value() {
        return min_value;
    }

    public int getMax_value() {
        return max_value;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImage_chip() {
        return image_chip;
    }

    public String getImage_quality() {
        return image_quality;
    }

    public int getQuality() {
        return quality;
    }

    public String getNums() {
        return nums;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Builds the reward line through the activity from KGTools. The result depends on chance,
     * min_value, max_value, name, chanceRate and the store config, and getQualityColor colours the
     * name.
     */
    public Spannable getItemPropMsgSpan() {
        Activity activity = KGTools.getActivity();
        int color_index1;
        int color_index2;
        String msg, range, target;

        // Chance 1 to 5 choose graded templates. The default label shares case 6, so 0, negatives
        // and values above 6 use the definite-chance text.
        switch (chance) {
            case 1:
                target = UIUtil.getString(activity, "kg_gift_store__very_low_chance");
                break;
            case 2:
                target = UIUtil.getString(activity, "kg_gift_store__low_chance");
                break;
            case 3:
                target = UIUtil.getString(activity, "kg_gift_store__medium_chance");
                break;
            case 4:
                target = UIUtil.getString(activity, "kg_gift_store__high_chance");
                break;
            case 5:
                target = UIUtil.getString(activity, "kg_gift_store__very_high_chance");
                break;
            default:
            case 6:
                target = UIUtil.getString(activity, "kg_gift_store__definite_chance");
                break;
        }

        // Equal bounds print one number, such as 5; otherwise a span such as 1-3 is printed.
        if (min_value == max_value) {
            range = "" + min_value;
        } else {
            range = min_value + "-" + max_value;
        }

        // The exact-rate template takes three placeholders ({0} rate, {1} range, {2} name); the
        // fallback takes two ({0} range, {1} name). A null config selects the fallback.
        if (!TextUtils.isEmpty(this.chanceRate) && KGGiftStore.get().getConfig() != null && KGGiftStore.get().getConfig().isShowSpecificProbability) {
            msg = SpanUtil.format(UIUtil.getString(activity, "kg_gift_store__darkness_megalosaurus"),
                    new String[]{"{0}", "{1}", "{2}"},
                    chanceRate, range, name);

        } else {
            msg = SpanUtil.format(target,
                    new String[]{"{0}", "{1}"},
                    range, name);

        }

        // Tag positions are found before the tags are stripped, so the closing index still counts
        // the opening tag's seven characters.
        color_index1 = msg.indexOf("{color}");
        color_index2 = msg.indexOf("{/color}");

        msg = SpanUtil.format(msg, new String[]{"{color}", "{/color}"}, "", "");

        // the closing tag shifts left by the length of the removed "{color}"
        color_index2 = color_index2 - 7;

        SpannableString span = new SpannableString(msg);

        // For "a{color}bc{/color}d": the start is 1, the raw end is 10 and the adjusted end is 3,
        // so the span covers 1..3, which is "bc" in "abcd". If {/color} is missing, the end
        // becomes -8 and no span is set.
        if (color_index1 != -1 && color_index2 >= color_index1) {
            span.setSpan(new ForegroundColorSpan(Color.WHITE),
                    color_index1, color_index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Only the first occurrence of name in the finished text gets the quality colour.
        int name_index = msg.indexOf(name);
        span.setSpan(new ForegroundColorSpan(getQualityColor()),
                name_index, name_index + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * Quality 0 to 6 maps to sdk__quality_color_N. Any other value, such as 8, falls back to
     * colour 0.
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
     * Hero frames apply only when the flag is set and type is one of the two hero card types. The
     * default label before case 1 sends quality 0, or above 5, to hero frame 1.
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
     * Quality 1 to 8 selects frames 1 to 8. Every other value, including 0, gets frame 0.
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
     * Returns null for any quality outside 1 to 8, so callers must handle a missing animation.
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
}
