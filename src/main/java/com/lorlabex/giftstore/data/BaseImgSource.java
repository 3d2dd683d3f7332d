/*
 * Holds a flat map from string keys to string values, filled from a JSON object and then read
 * through one getter per key. parseJsonObject copies every top-level key into the map, and each
 * getter afterwards does a single HashMap lookup. Getters called before any parse, or for keys the
 * JSON lacked, therefore return null. A few getters combine keys: one picks among three
 * backgrounds by index modulo 3, and four return open/close pairs as two-element arrays. The map
 * is shared with callers through getImgSource, so changes made there show up in every later getter
 * call.
 */
package com.lorlabex.giftstore.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class BaseImgSource {

    /**
     * Single store behind every getter. It starts empty and is not reassigned in this class, only
     * added to, so one instance can be parsed into several times.
     */
    private Map<String, String> imgSource = new HashMap<>();

    /**
     * Leaves the map empty, so every getter returns null until parseJsonObject has run.
     */
    public BaseImgSource() {

    }

    /**
     * Stores each top-level value as text via optString, so nested objects or arrays are kept as
     * their JSON text rather than walked. Calling it again merges: keys in the new object
     * overwrite old values, and keys absent from it keep their earlier values. A null argument
     * throws NullPointerException before the map is touched.
     */
    public void parseJsonObject(JSONObject jsonObject) {
        // keys() yields top-level names only. Their order does not matter because each name goes
        // to its own map entry.
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            // optString turns numbers and booleans into their text form, so a numeric value such
            // as 12 is stored as "12".
            imgSource.put(key, jsonObject.optString(key));
        }
    }

    /**
     * Returns the live map itself, not a copy: entries a caller adds or removes here change what
     * the getters return afterwards.
     */
    public Map<String, String> getImgSource() {
        return imgSource;
    }

    /**
     * Cycles through three backgrounds by position: index 0, 3 or 6 reads background_0, index 1 or
     * 4 reads background_1, and index 2 or 5 reads background_2.
     */
    public String giftBackgroundAtBuyNSendM(int index) {
        // Java's % keeps the sign of the dividend. A negative index such as -1 gives -1, matches
        // no case and drops to the fallback below, while -3 gives 0 and takes case 0.
        switch (index % 3) {
            case 0:
                return imgSource.get("buy_n_send_m_gift_background_0");
            case 1:
                return imgSource.get("buy_n_send_m_gift_background_1");
            case 2:
                return imgSource.get("buy_n_send_m_gift_background_2");
        }
        // Reached only for negative indexes whose remainder is -1 or -2, which all share
        // background_0 instead of cycling.
        return imgSource.get("buy_n_send_m_gift_background_0");
    }

    /**
     * This getter and those after it look up a key spelled exactly like the method name, except
     * where a comment below says otherwise. Keys are case-sensitive, so a key renamed in the JSON
     * makes its getter return null instead of failing.
     */
    public String buy_n_send_m_button_bg() {
        return imgSource.get("buy_n_send_m_button_bg");
    }

    public String buy_n_send_m_big_background() {
        return imgSource.get("buy_n_send_m_big_background");
    }

    public String buy_n_send_m_big_mask_layer() {
        return imgSource.get("buy_n_send_m_big_mask_layer");
    }

    public String buy_n_send_m_time_background() {
        return imgSource.get("buy_n_send_m_time_background");
    }

    public String buy_n_send_m_time_hourglass() {
        return imgSource.get("buy_n_send_m_time_hourglass");
    }

    public String buy_n_send_m_question_mark() {
        return imgSource.get("buy_n_send_m_question_mark");
    }

    public String buy_n_send_m_small_mask_layer() {
        return imgSource.get("buy_n_send_m_small_mask_layer");
    }

    public String buy_n_send_m_small_mask_layer_1() {
        return imgSource.get("buy_n_send_m_small_mask_layer_1");
    }

    public String buy_n_send_m_back_button() {
        return imgSource.get("buy_n_send_m_back_button");
    }

    public String buy_n_send_m_banner() {
        return imgSource.get("buy_n_send_m_banner");
    }

    public String buy_n_send_m_banner_bg() {
        return imgSource.get("buy_n_send_m_banner_bg");
    }

    public String buy_n_send_m_button() {
        return imgSource.get("buy_n_send_m_button");
    }

    public String buy_n_send_m_package_background() {
        return imgSource.get("buy_n_send_m_package_background");
    }

    /**
     * The only indexed background with this prefix is _0. It is read as a fixed key, with no
     * modulo cycling like the buy_n_send_m one above.
     */
    public String single_group_sales_background_border() {
        return imgSource.get("single_group_sales_background_border");
    }

    public String single_group_sales_big_background() {
        return imgSource.get("single_group_sales_big_background");
    }

    public String single_group_sales_gift_background_0() {
        return imgSource.get("single_group_sales_gift_background_0");
    }

    public String single_group_sales_package_background() {
        return imgSource.get("single_group_sales_package_background");
    }

    public String single_group_sales_discount_background() {
        return imgSource.get("single_group_sales_discount_background");
    }

    public String single_group_sales_button_bg() {
        return imgSource.get("single_group_sales_button_bg");
    }

    public String single_group_sales_button_left() {
        return imgSource.get("single_group_sales_button_left");
    }

    public String single_group_sales_button_right() {
        return imgSource.get("single_group_sales_button_right");
    }

    public String single_group_sales_time_hourglass() {
        return imgSource.get("single_group_sales_time_hourglass");
    }

    /**
     * The good, excellent, epic and legend box images for this prefix come as open/close pairs
     * from the array getters further down, not from single getters here.
     */
    public String optional_package_button_bg() {
        return imgSource.get("optional_package_button_bg");
    }

    public String optional_package_box_selected() {
        return imgSource.get("optional_package_box_selected");
    }

    public String optional_package_big_background() {
        return imgSource.get("optional_package_big_background");
    }

    public String optional_package_plus() {
        return imgSource.get("optional_package_plus");
    }

    /**
     * The method name and the key both use the spelling glod, so renaming either side alone breaks
     * the lookup.
     */
    public String optional_package_glod() {
        return imgSource.get("optional_package_glod");
    }

    public String optional_package_free_box_receive() {
        return imgSource.get("optional_package_free_box_receive");
    }

    public String optional_package_free_box_received() {
        return imgSource.get("optional_package_free_box_received");
    }

    public String optional_package_free_box_receive_bg() {
        return imgSource.get("optional_package_free_box_receive_bg");
    }

    public String optional_package_free_txt_receive_bg() {
        return imgSource.get("optional_package_free_txt_receive_bg");
    }

    public String optional_package_line() {
        return imgSource.get("optional_package_line");
    }

    public String optional_package_discount_background() {
        return imgSource.get("optional_package_discount_background");
    }

    public String optional_package_option_red_bg() {
        return imgSource.get("optional_package_option_red_bg");
    }

    public String optional_package_option_blue_bg() {
        return imgSource.get("optional_package_option_blue_bg");
    }

    public String optional_package_option_orange_bg() {
        return imgSource.get("optional_package_option_orange_bg");
    }

    public String optional_package_purchased_bg() {
        return imgSource.get("optional_package_purchased_bg");
    }

    /**
     * The key is spelled goog_txt_bg, matching the method name.
     */
    public String optional_package_goog_txt_bg() {
        return imgSource.get("optional_package_goog_txt_bg");
    }

    public String optional_package_excellent_txt_bg() {
        return imgSource.get("optional_package_excellent_txt_bg");
    }

    public String optional_package_epic_txt_bg() {
        return imgSource.get("optional_package_epic_txt_bg");
    }

    public String optional_package_legend_txt_bg() {
        return imgSource.get("optional_package_legend_txt_bg");
    }

    public String optional_package_time_hourglass() {
        return imgSource.get("optional_package_time_hourglass");
    }

    public String accumulated_spend_n_button_bg() {
        return imgSource.get("accumulated_spend_n_button_bg");
    }

    public String accumulated_spend_n_bottom_bg() {
        return imgSource.get("accumulated_spend_n_bottom_bg");
    }

    public String accumulated_spend_n_box_open() {
        return imgSource.get("accumulated_spend_n_box_open");
    }

    public String accumulated_spend_n_progress_bar_bg() {
        return imgSource.get("accumulated_spend_n_progress_bar_bg");
    }

    public String accumulated_spend_n_progress_bar_top() {
        return imgSource.get("accumulated_spend_n_progress_bar_top");
    }

    /**
     * free_box_receive and free_box_received are distinct keys, so the JSON must carry both for
     * each of the two states to have a value.
     */
    public String accumulated_spend_n_free_box_receive() {
        return imgSource.get("accumulated_spend_n_free_box_receive");
    }

    public String accumulated_spend_n_free_box_received() {
        return imgSource.get("accumulated_spend_n_free_box_received");
    }

    public String accumulated_spend_n_free_box_receive_bg() {
        return imgSource.get("accumulated_spend_n_free_box_receive_bg");
    }

    public String accumulated_spend_n_free_txt_receive_bg() {
        return imgSource.get("accumulated_spend_n_free_txt_receive_bg");
    }

    public String accumulated_spend_n_time_hourglass() {
        return imgSource.get("accumulated_spend_n_time_hourglass");
    }

    public String accumulated_spend_n_question_mark() {
        return imgSource.get("accumulated_spend_n_question_mark");
    }

    public String accumulated_spend_n_selected_box_normal() {
        return imgSource.get("accumulated_spend_n_selected_box_normal");
    }

    public String accumulated_spend_n_selected_box_light() {
        return imgSource.get("accumulated_spend_n_selected_box_light");
    }

    public String accumulated_spend_n_selected_box_bg() {
        return imgSource.get("accumulated_spend_n_selected_box_bg");
    }

    public String accumulated_spend_n_middle_item_border() {
        return imgSource.get("accumulated_spend_n_middle_item_border");
    }

    /**
     * The method name repeats middle, but the lookup uses accumulated_spend_n_middle_item_bg. The
     * JSON must supply that shorter key for this getter to return a value.
     */
    public String accumulated_spend_n_middle_middle_item_bg() {
        return imgSource.get("accumulated_spend_n_middle_item_bg");
    }

    public String accumulated_spend_n_big_mask_layer() {
        return imgSource.get("accumulated_spend_n_big_mask_layer");
    }

    public String accumulated_spend_n_item_tips() {
        return imgSource.get("accumulated_spend_n_item_tips");
    }

    public String accumulated_spend_n_box_selected() {
        return imgSource.get("accumulated_spend_n_box_selected");
    }

    public String accumulated_spend_n_back_button() {
        return imgSource.get("accumulated_spend_n_back_button");
    }

    /**
     * button_left and button_right are separate entries, so either side can be null while the
     * other is present.
     */
    public String first_charge_button_bg() {
        return imgSource.get("first_charge_button_bg");
    }

    public String first_charge_big_background() {
        return imgSource.get("first_charge_big_background");
    }

    public String first_charge_item_bg() {
        return imgSource.get("first_charge_item_bg");
    }

    public String first_charge_hero_name() {
        return imgSource.get("first_charge_hero_name");
    }

    public String first_charge_package_background() {
        return imgSource.get("first_charge_package_background");
    }

    public String first_charge_plus_sign() {
        return imgSource.get("first_charge_plus_sign");
    }

    public String first_charge_recommend_box() {
        return imgSource.get("first_charge_recommend_box");
    }

    public String first_charge_bottom_cover() {
        return imgSource.get("first_charge_bottom_cover");
    }

    public String first_charge_tips_bg() {
        return imgSource.get("first_charge_tips_bg");
    }

    public String first_charge_button_right() {
        return imgSource.get("first_charge_button_right");
    }

    public String first_charge_button_left() {
        return imgSource.get("first_charge_button_left");
    }

    public String first_charge_light() {
        return imgSource.get("first_charge_light");
    }

    /**
     * The blue, green and red item backgrounds are separate keys with no index-based picker like
     * giftBackgroundAtBuyNSendM, so callers choose among them directly.
     */
    public String daily_package_banner() {
        return imgSource.get("daily_package_banner");
    }

    public String daily_package_cavalry() {
        return imgSource.get("daily_package_cavalry");
    }

    public String daily_package_countdown() {
        return imgSource.get("daily_package_countdown");
    }

    public String daily_package_discount() {
        return imgSource.get("daily_package_discount");
    }

    public String daily_package_free_box_close() {
        return imgSource.get("daily_package_free_box_close");
    }

    public String daily_package_free_box_open() {
        return imgSource.get("daily_package_free_box_open");
    }

    public String daily_package_hero_bg() {
        return imgSource.get("daily_package_hero_bg");
    }

    public String daily_package_hero_txt_bg() {
        return imgSource.get("daily_package_hero_txt_bg");
    }

    public String daily_package_hero() {
        return imgSource.get("daily_package_hero");
    }

    public String daily_package_item_blue_bg() {
        return imgSource.get("daily_package_item_blue_bg");
    }

    public String daily_package_item_green_bg() {
        return imgSource.get("daily_package_item_green_bg");
    }

    public String daily_package_item_red_bg() {
        return imgSource.get("daily_package_item_red_bg");
    }

    public String daily_package_skill_icon() {
        return imgSource.get("daily_package_skill_icon");
    }

    public String daily_package_txt_bg() {
        return imgSource.get("daily_package_txt_bg");
    }

    /**
     * Returns a fresh two-element array with the open value at position 0 and the close value at
     * position 1. Either slot is null when its key is missing, but the array itself is never null.
     */
    public String[] optional_package_good_box() {
        String gbox_open = imgSource.get("optional_package_good_box_open");
        String gbox_close = imgSource.get("optional_package_good_box_close");
        return new String[]{gbox_open, gbox_close};
    }

    /**
     * Uses the same open-then-close order as optional_package_good_box. The gbox_ locals are
     * reused but hold the excellent keys.
     */
    public String[] optional_package_excellent_box() {
        String gbox_open = imgSource.get("optional_package_excellent_box_open");
        String gbox_close = imgSource.get("optional_package_excellent_box_close");
        return new String[]{gbox_open, gbox_close};
    }

    /**
     * Uses the same open-then-close order, reading the epic pair.
     */
    public String[] optional_package_epic_box() {
        String gbox_open = imgSource.get("optional_package_epic_box_open");
        String gbox_close = imgSource.get("optional_package_epic_box_close");
        return new String[]{gbox_open, gbox_close};
    }

    /**
     * Uses the same open-then-close order, reading the legend pair.
     */
    public String[] optional_package_legend_box() {
        String gbox_open = imgSource.get("optional_package_legend_box_open");
        String gbox_close = imgSource.get("optional_package_legend_box_close");
        return new String[]{gbox_open, gbox_close};
    }

    /**
     * button_buy and button_send are distinct keys, and each returns null on its own when absent.
     */
    public String supply_package_banner() {
        return imgSource.get("supply_package_banner");
    }

    public String supply_package_button_buy() {
        return imgSource.get("supply_package_button_buy");
    }

    public String supply_package_button_send() {
        return imgSource.get("supply_package_button_send");
    }

    public String supply_package_exc_point() {
        return imgSource.get("supply_package_exc_point");
    }

    public String supply_package_small_item_bg() {
        return imgSource.get("supply_package_small_item_bg");
    }

    public String supply_package_small_middle_bg() {
        return imgSource.get("supply_package_small_middle_bg");
    }

    public String supply_package_gold() {
        return imgSource.get("supply_package_gold");
    }

    public String supply_package_hourglass() {
        return imgSource.get("supply_package_hourglass");
    }

    public String supply_package_tips_bg() {
        return imgSource.get("supply_package_tips_bg");
    }

    /**
     * left_bright/left_dark and button_receive/button_done are pairs of separate keys. No getter
     * here chooses between them, so callers must pick.
     */
    public String growth_fund_banner() {
        return imgSource.get("growth_fund_banner");
    }

    public String growth_fund_button_bg() {
        return imgSource.get("growth_fund_button_bg");
    }

    public String growth_fund_border() {
        return imgSource.get("growth_fund_border");
    }

    public String growth_fund_cover() {
        return imgSource.get("growth_fund_cover");
    }

    public String growth_fund_left_bright() {
        return imgSource.get("growth_fund_left_bright");
    }

    public String growth_fund_left_dark() {
        return imgSource.get("growth_fund_left_dark");
    }

    public String growth_fund_button_receive() {
        return imgSource.get("growth_fund_button_receive");
    }

    public String growth_fund_button_done() {
        return imgSource.get("growth_fund_button_done");
    }

    public String growth_fund_package_background() {
        return imgSource.get("growth_fund_package_background");
    }

    public String growth_fund_middle_bg() {
        return imgSource.get("growth_fund_middle_bg");
    }

    public String growth_fund_gold() {
        return imgSource.get("growth_fund_gold");
    }

    /**
     * discount and its gold, silver and copper variants are four independent keys.
     */
    public String mystery_store_package_bg() {
        return imgSource.get("mystery_store_package_bg");
    }

    public String mystery_store_title_bg() {
        return imgSource.get("mystery_store_title_bg");
    }

    public String mystery_store_discount() {
        return imgSource.get("mystery_store_discount");
    }

    public String mystery_store_button_bg() {
        return imgSource.get("mystery_store_button_bg");
    }

    public String mystery_store_discount_gold() {
        return imgSource.get("mystery_store_discount_gold");
    }

    public String mystery_store_discount_silver() {
        return imgSource.get("mystery_store_discount_silver");
    }

    public String mystery_store_discount_copper() {
        return imgSource.get("mystery_store_discount_copper");
    }

    /**
     * These four keys mirror the first four mystery_store getters with a black_ prefix. There are
     * no gold, silver or copper variants for this prefix.
     */
    public String black_mystery_store_package_bg() {
        return imgSource.get("black_mystery_store_package_bg");
    }

    public String black_mystery_store_title_bg() {
        return imgSource.get("black_mystery_store_title_bg");
    }

    public String black_mystery_store_discount() {
        return imgSource.get("black_mystery_store_discount");
    }

    public String black_mystery_store_button_bg() {
        return imgSource.get("black_mystery_store_button_bg");
    }
}
