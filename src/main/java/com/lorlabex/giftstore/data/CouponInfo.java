/*
 * Wraps one coupon entry. The count and multiple come from the top level and the display fields
 * from a nested item_info object. getItemPropMsgSpan turns a localized template into a
 * SpannableString with its marked part colored.
 */
package com.lorlabex.giftstore.data;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

import org.json.JSONObject;

public class CouponInfo {
    private int couponNum;
    private int multiple;
    private String image;
    private String imageQuality;
    private String name;
    private String desc;
    /**
     * optInt gives 0 for a missing or non-numeric coupon_num or multiple. When item_info is
     * absent, image, imageQuality, name and desc stay null.
     */
    public CouponInfo(JSONObject jsonObject){
        couponNum = jsonObject.optInt("coupon_num");
        multiple = jsonObject.optInt("multiple");
        JSONObject item_info_obj = jsonObject.optJSONObject("item_info");
        if(item_info_obj != null){
            image = item_info_obj.optString( "image");
            imageQuality = item_info_obj.optString( "image_quality");
            name = item_info_obj.optString("name");
            desc = item_info_obj.optString("desc");
        }
    }

    public int getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(String imageQuality) {
        this.imageQuality = imageQuality;
    }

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

    /**
     * Fills {0} and {2} with name and {1} with multiple through StrUtil.format, finds the {color}
     * and {/color} markers, passes them to SpanUtil.format, then colors the text that sat between
     * them.
     */
    public SpannableString getItemPropMsgSpan() {
        Context context = KGTools.getActivity();
        String s = UIUtil.getString(context,
                "kg_gift_store__activity_promotional_coupon_button_item_hint");
        s = StrUtil.format(s, "{0}", name);
        s = StrUtil.format(s, "{1}", String.valueOf(multiple));
        s = StrUtil.format(s, "{2}", name);
        // Both positions are taken in the string that still holds the markers. Example: "Buy
        // {color}Gem{/color}" gives start 4 and end 14, and once the markers are gone "Buy Gem" is
        // colored from 4 to 14 - 7 = 7.
        int start_index = s.indexOf("{color}"), end_index = s.indexOf("{/color}");
        s = SpanUtil.format(s, new String[] { "{color}", "{/color}" }, "", "");
        SpannableString span = new SpannableString(s);
        // "{color}" (7 chars) was removed before the end marker, so shift the end back
        if (start_index != -1 && end_index - 7 >= start_index) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF78C83D")),
                    start_index, end_index - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
