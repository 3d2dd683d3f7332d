/*
 * Reads one coupon entry from JSON. end_times and rec_status default to -1 when missing, multiple
 * to 0, and pay_id to an empty string.
 */
package com.lorlabex.giftstore.data;

import org.json.JSONObject;

class GameCoupon {

    long end_times;
    int rec_status;
    int multiple;
    String payId;

    public GameCoupon(JSONObject data) {
        this.end_times  = data.optLong("end_times", -1L);
        this.rec_status = data.optInt("rec_status", -1);
        this.multiple   = data.optInt("multiple");
        this.payId      = data.optString("pay_id");
    }

}
