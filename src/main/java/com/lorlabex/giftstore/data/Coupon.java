/*
 * Copies one coupon's JSON fields as text via optString, so numbers such as nums are held as
 * strings and missing keys become empty strings.
 */
package com.lorlabex.giftstore.data;

import org.json.JSONObject;

public class Coupon{
    private String coupon_item_id;
    private String buffer_type;
    private String pay_id;
    public String icon;
    private String start_time;
    private String end_time;
    private String nums;

    /**
     * A null argument throws NullPointerException at the first optString.
     */
    public Coupon(JSONObject dataJsonOb){
        coupon_item_id = dataJsonOb.optString("coupon_item_id");
        icon = dataJsonOb.optString("icon");
        buffer_type = dataJsonOb.optString("buffer_type");
        pay_id = dataJsonOb.optString("pay_id");
        start_time = dataJsonOb.optString("start_time");
        end_time = dataJsonOb.optString("end_time");
        nums = dataJsonOb.optString("nums");
    }
}
