/*
 * Keeps an optional limited-time coupon and an optional permanent coupon and turns them into a
 * status code with display text, and into an icon key for a pay id. updateGameCoupon rebuilds both
 * coupons from a JSON object, and the other two methods only read them. Until the first update
 * both coupons are null, so getCouponText returns 0 with empty text and getCouponIconKey returns
 * null.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import org.json.JSONObject;

public class GameCouponManage {

    /**
     * Each coupon is null when its key was missing from the last update.
     */
    private GameCoupon limited_time_coupon, permanent_coupon;

    /**
     * Both fields are reassigned on every call, so a missing key or null data clears that coupon
     * and nothing from an earlier update survives.
     */
    public void updateGameCoupon(JSONObject data){
        if(data != null) {
            JSONObject limitedJsonObject = data.optJSONObject("limited_time_coupon");
            JSONObject permanentJsonObject = data.optJSONObject("permanent_coupon");
            if(limitedJsonObject != null) {
                this.limited_time_coupon = new GameCoupon(limitedJsonObject);
            }else{
                this.limited_time_coupon = null;
            }
            if(permanentJsonObject != null) {
                this.permanent_coupon = new GameCoupon(permanentJsonObject);
            }else{
                this.permanent_coupon = null;
            }
        }else{
            this.limited_time_coupon = null;
            this.permanent_coupon = null;
        }
    }

    /**
     * Clears the builder, then checks in order. Either coupon with rec_status 0 gives 3. Otherwise
     * a limited coupon with a positive end_times decides: still running gives 2 with the time
     * left, and ended gives the claimed text. Without such a coupon, a permanent coupon with
     * rec_status 1 gives 4 and the claimed text, else 0 with empty text.
     */
    public int getCouponText(StringBuilder text){
        text.setLength(0);
        boolean is_limited_coupon = false;
        boolean is_permanent_coupon = false;
        if(limited_time_coupon != null && limited_time_coupon.rec_status == 0) is_limited_coupon = true;
        if(permanent_coupon != null && permanent_coupon.rec_status == 0) is_permanent_coupon = true;
        if(is_limited_coupon || is_permanent_coupon) {
            text.append(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__optional_can_claim"));
            return 3;
        }
        if(limited_time_coupon != null && limited_time_coupon.end_times > 0){
            // The config stamp is divided by 1000 because end_times is compared in seconds.
            long currentTimeStamp = KGGiftStore.get().getConfig().currentTimeStamp / 1000;

            if(limited_time_coupon.end_times > 0 && limited_time_coupon.end_times > currentTimeStamp){
                // For example, end_times 1000 and a current second of 940 leave 60, which
                // Util.conversion writes into the builder with the argument 60.
                int timesLeft = (int)(limited_time_coupon.end_times - currentTimeStamp);
                Util.conversion(text, timesLeft, 60);
                return 2;
            }else{
                text.append(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__optional_claimed"));
                // Only an end time exactly equal to the current second gives 5 or 1; an earlier
                // one gives 4 or 0, with the higher code when a permanent coupon exists.
                if(limited_time_coupon.end_times == currentTimeStamp){
                    if(permanent_coupon != null){
                        return 5;
                    }else{
                        return 1;
                    }
                }else{
                    if(permanent_coupon != null){
                        return 4;
                    }else{
                        return 0;
                    }
                }
            }
        }else {
            if (permanent_coupon != null && permanent_coupon.rec_status == 1) {
                text.append(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__optional_claimed"));
                return 4;
            }else {
                return 0;//Nothing
            }
        }
    }

    /**
     * The permanent coupon is checked first, and the limited one only when the permanent did not
     * match. multiple starts at 2 and takes the value of the last coupon examined, even one that
     * failed to match.
     */
    public String getCouponIconKey(String payId){
        boolean matched = false;
        int multiple = 2;
        // An empty coupon pay id applies to every pay id
        if(permanent_coupon != null && permanent_coupon.payId != null){
            matched = TextUtils.isEmpty(permanent_coupon.payId) || permanent_coupon.payId.equals(payId);
            multiple = permanent_coupon.multiple;
        }
        if(!matched && limited_time_coupon != null && limited_time_coupon.payId != null){
            matched = TextUtils.isEmpty(limited_time_coupon.payId) || limited_time_coupon.payId.equals(payId);
            multiple = limited_time_coupon.multiple;
        }
        if(!matched) {
            return null;
        }
        // Six fixed pay ids map to keys numbered 1 to 6 with the multiple inserted, so multiple 3
        // on the first gives a key containing "x3_event_1". Any other matched pay id gets the
        // fixed x2, event_0 key whatever the multiple.
        switch (payId){
            case "com.funplus.koa.gold0":return String.format("item_christmas_pay_bonus_x%s_event_1", multiple);
            case "com.funplus.koa.gold1":return String.format("item_christmas_pay_bonus_x%s_event_2", multiple);
            case "com.funplus.koa.gold2":return String.format("item_christmas_pay_bonus_x%s_event_3", multiple);
            case "com.funplus.koa.gold3":return String.format("item_christmas_pay_bonus_x%s_event_4", multiple);
            case "com.funplus.koa.gold4":return String.format("item_christmas_pay_bonus_x%s_event_5", multiple);
            case "com.funplus.koa.gold5":return String.format("item_christmas_pay_bonus_x%s_event_6", multiple);
        }
        return "item_christmas_pay_bonus_x2_event_0";
    }

}
