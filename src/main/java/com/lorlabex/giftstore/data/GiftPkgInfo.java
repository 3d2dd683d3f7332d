/*
 * Holds one purchasable gift package parsed from JSON, with its item lists and optional coupon,
 * and builds display text for prices, bonus gold and remaining purchases. Prices come from
 * KGConfig through productId, and diamond mode reads a different entry of the price info array
 * than normal mode. Plain strings are cached in price and originalPrice, and the spanned forms are
 * cached and rebuilt when the diamond mode or balance changes. toJsonObject and toJsonIdAndNums
 * write part of the data back out.
 */
package com.lorlabex.giftstore.data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.impl.util.AnimationUtil;
import com.lorlabex.giftstore.utils.ComputingUtil;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.component.CenteredImageSpan;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data record container representing a specified gift package for sale.
 */
public class GiftPkgInfo {

    public String id;               // Unique identifier of gift pkg
    /**
     * Private and read only through getPayId and isFree.
     */
    private String payId;
    public String packageId;
    public String productId;
    public String mallGroup;
    public String pkgGroupId;
    public String discount;
    public int times;               // Count of allowed IAP purchase
    public String needTimes;
    public String gold;
    public String bonusGold;
    public String md5Code;
    public String giftPool;
    public boolean isDefault;
    public String package_label;

    public String activity_task_id;
    public int target_score;
    public int score;
    public int rec_status;

    public List<GiftPkgItemInfo> giftPkgItemInfos;                  // List of items included in this gift pkg
    public List<GiftPkgItemInfo> receivePkgItemInfos;                  // List of items included in receive gift pkg
    public Coupon coupon;

    /**
     * Cached spans and strings; the price methods with refresh true and mysteryStoreOriginalPrice
     * overwrite them.
     */
    private SpannableString priceSpanned, originalPriceSpanned;
    private String price, originalPrice;
    /**
     * Diamond mode at the last rebuild of originalPriceSpanned.
     */
    private boolean originalUseDiamondStatus;
    /**
     * Balance and mode seen at the last rebuild of priceSpanned. The -1 never equals a value that
     * getIsUseDiamond is expected to return, so the first call rebuilds.
     */
    private long currentDiamond;
    private int useDiamond = -1;
    private boolean buyStatus;

    /**
     * Keys read with getString or getInt are required and throw JSONException when missing; opt
     * keys default to empty, 0 or false. Both item lists are always non-null afterwards, possibly
     * empty.
     */
    public void parseJsonObject(JSONObject jo) throws Exception {

        this.id = jo.optString("id");
        this.payId = jo.optString("pay_id");
        this.packageId = jo.getString("package_id");
        this.productId = jo.getString("product_id");
        this.mallGroup = jo.getString("mall_group");
        this.pkgGroupId = jo.optString("package_group_id");
        this.discount = jo.getString("discount");
        this.times = jo.getInt("times");
        this.needTimes = jo.optString("need_times");
        this.gold = jo.getString("gold");
        this.bonusGold = jo.getString("bonus_gold");
        this.md5Code = jo.getString("md5_code");
        this.giftPool = jo.optString("gift_pool");
        this.isDefault = jo.optBoolean("is_default");
        this.package_label = jo.optString("package_label");
        this.target_score = jo.optInt("target_score");
        this.score = jo.optInt("score");
        this.rec_status = jo.optInt("rec_status");
        this.activity_task_id = jo.optString("activity_task_id");

        JSONArray jsonArray = jo.optJSONArray("gift_package_item");
        giftPkgItemInfos = new ArrayList<>();
        if(jsonArray != null){
            for (int i = 0; i < jsonArray.length(); i++) {
                final GiftPkgItemInfo info = new GiftPkgItemInfo();
                info.parseJsonObject(jsonArray.getJSONObject(i));
                giftPkgItemInfos.add(info);
            }
        }

        jsonArray = jo.optJSONArray("receive_package_item");
        receivePkgItemInfos = new ArrayList<>();
        if(jsonArray != null){
            for (int i = 0; i < jsonArray.length(); i++) {
                final GiftPkgItemInfo info = new GiftPkgItemInfo();
                info.parseJsonObject(jsonArray.getJSONObject(i));
                receivePkgItemInfos.add(info);
            }
        }
        this.buyStatus = jo.optBoolean("buy_status", false);
        JSONObject coupon = jo.optJSONObject("coupon");
        // A coupon is only built from a non-empty object, so a missing or empty one leaves the
        // field unchanged.
        if(coupon != null && coupon.length() > 0) this.coupon = new Coupon(coupon);
    }

    /**
     * Returns the cached value unless it is absent or refresh is true. When the product is not
     * found, the old value is kept and null is returned as "".
     */
    public String price(boolean refresh) {
        if( price == null || refresh) {
            final KGConfig config = KGGiftStore.get().getConfig();
            final String[] priceInfo = config.findPriceInfoByProductId(this.productId);
            if (priceInfo != null) {
                if(config.isUseDiamond()){
                    price = priceInfo[4];
                }else{
                    price = priceInfo[0];
                }
            }
        }
        return price == null ? "" : price;
    }

    /**
     * Rebuilds when nothing is cached or the mode or balance changed. In diamond mode the two
     * leading spaces let the icon span cover the first character. The rest turns red when the
     * price exceeds the balance, for example price "120" against balance 100.
     */
    public Spannable priceSpanned(){
        final KGConfig config = KGGiftStore.get().getConfig();
        int isUseDiamond = config.getIsUseDiamond();
        if(priceSpanned == null || isUseDiamond != useDiamond || currentDiamond != config.diamond) {
            this.currentDiamond = config.diamond;
            this.useDiamond = isUseDiamond;
            // The icon is decoded at size 24 and scaled to 30 on every rebuild, including in
            // normal mode, where it goes unused.
            Bitmap bitmap_diamond = ImgLoader.getDecoder().decodeFromAssets("kg-gift-store/sdk__gift_diamond.png", null, KGGiftStore.realSize(24), KGGiftStore.realSize(24));
            bitmap_diamond = AnimationUtil.changeBitmapSize(bitmap_diamond, KGGiftStore.realSize(30), KGGiftStore.realSize(30));
            if(config.isUseDiamond()){
                priceSpanned = new SpannableString("  " + price(true));
                CenteredImageSpan span = new CenteredImageSpan(KGTools.getActivity(), bitmap_diamond);
                priceSpanned.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // diamond returns 0 for a price that does not parse, so such a price is never
                // shown red.
                long currentPrice = diamond(true);
                if(currentPrice > config.diamond) priceSpanned.setSpan(new ForegroundColorSpan(Color.parseColor("#e45050")), 1, priceSpanned.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }else{
                priceSpanned = new SpannableString(price(true));
            }
        }
        return priceSpanned;
    }

    /**
     * Returns null when the config has no entry for this productId.
     */
    public String[] getProductInfo(){
        return KGGiftStore.get().getConfig().findPriceInfoByProductId(this.productId);
    }

    public String getPayId(){
        return payId;
    }

    public String free(){
        return UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__free);
    }

    /**
     * The literal is the receiver of equals, so a null payId yields false instead of throwing.
     */
    public boolean isFree(){
        return "com.funplus.koa.free".equals(this.payId);
    }

    public String originalPrice() {
        return originalPrice(false);
    }

    /**
     * Also overwrites the price cache. Diamond mode derives the original price from entry 4 and
     * the discount through ComputingUtil, and normal mode lets the config compute it from entries
     * 1 and 2.
     */
    public String originalPrice(boolean refresh) {
        if(originalPrice == null || refresh) {
            final KGConfig config = KGGiftStore.get().getConfig();
            final String[] priceInfo = config.findPriceInfoByProductId(this.productId);
            if (priceInfo != null) {
                if(config.isUseDiamond()){
                    this.price = priceInfo[4];
                    this.originalPrice = "" + ComputingUtil.calPkgOriginalPrice(priceInfo[4], discount);
                }else{
                    this.price = priceInfo[0];
                    this.originalPrice = config.calculateOriginalPrice(priceInfo[1], discount, priceInfo[2]);
                }
            }
        }
        return originalPrice == null ? "" : originalPrice;
    }

    /**
     * Always recomputes and overwrites both cached strings, so a later originalPrice() without
     * refresh returns this mystery-store value.
     */
    public String mysteryStoreOriginalPrice(long discount) {
        final KGConfig config = KGGiftStore.get().getConfig();
        final String[] priceInfo = config.findPriceInfoByProductId(this.productId);
        if (priceInfo != null) {
            if(config.isUseDiamond()){
                this.price = priceInfo[4];
                this.originalPrice = "" + ComputingUtil.calMysteryDiamondOriginalPrice(priceInfo[4], discount);
            }else{
                this.price = priceInfo[0];
                this.originalPrice = ComputingUtil.calMysteryOriginalPrice(priceInfo[1], discount, priceInfo[2]);
            }
        }
        return originalPrice == null ? "" : originalPrice;
    }

    /**
     * Returns 0 outside diamond mode or when the refreshed price is not a whole number.
     */
    public long diamond(boolean refresh) {
        long diamond = 0;
        try {
            if (KGGiftStore.get().getConfig().isUseDiamond()) {
                final String price = this.price(true);
                diamond = Long.parseLong(price);
            }
        }catch (Exception ignore){}
        return diamond;
    }

    /**
     * Rebuilt only when the diamond mode changes, not when the balance does, and never colored
     * red.
     */
    public Spannable originalPriceSpanned(){
        final KGConfig config = KGGiftStore.get().getConfig();
        if(originalPriceSpanned == null || originalUseDiamondStatus != config.isUseDiamond()) {
            originalUseDiamondStatus = config.isUseDiamond();
            if(config.isUseDiamond()){
                Bitmap bitmap_diamond = ImgLoader.getDecoder().decodeFromAssets("kg-gift-store/sdk__gift_diamond.png", null, KGGiftStore.realSize(24), KGGiftStore.realSize(24));
                bitmap_diamond = AnimationUtil.changeBitmapSize(bitmap_diamond, KGGiftStore.realSize(30), KGGiftStore.realSize(30));
                originalPriceSpanned = new SpannableString("  " + originalPrice(true));
                CenteredImageSpan span = new CenteredImageSpan(KGTools.getActivity(), bitmap_diamond);
                originalPriceSpanned.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }else{
                originalPriceSpanned = new SpannableString(originalPrice(true));
            }
        }
        return originalPriceSpanned;
    }

    /**
     * @return the buy status of this gift package
     **/
    public boolean buyStatus() {
        return this.buyStatus;
    }

    public String bonusGold() {
        // Places the formatted bonus gold into the localized template at its "{0}" slot.
        return StrUtil.format(UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__reward_worths_gold_coins), "{0}", Util.formatGold(bonusGold, ""));
    }

    /**
     * 1 gives the once-only text and 2 to 99 the remaining-count text. Any other value, such as 0
     * or 100, gives an empty string.
     */
    public String timesHint() {
        if (times == 1) {
            return UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__only_once);
        } else if (times > 1 && times < 100) {
            return StrUtil.format(UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__remaining_count), "{0}", Integer.toString(times));
        }
        return "";
    }

    /**
     * Writes only the core fields and the gift item list. Label, scores, rec_status, task id,
     * received items, coupon and buy status are left out.
     */
    public JSONObject toJsonObject() {
        final JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "id", this.id);
        JsonUtil.put(jo, "pay_id", this.payId);
        JsonUtil.put(jo, "package_id", this.packageId);
        JsonUtil.put(jo, "product_id", this.productId);
        JsonUtil.put(jo, "mall_group", this.mallGroup);
        JsonUtil.put(jo, "package_group_id", this.pkgGroupId);
        JsonUtil.put(jo, "discount", this.discount);
        JsonUtil.put(jo, "times", this.times);
        JsonUtil.put(jo, "need_times", this.needTimes);
        JsonUtil.put(jo, "gold", this.gold);
        JsonUtil.put(jo, "bonus_gold", this.bonusGold);
        JsonUtil.put(jo, "md5_code", this.md5Code);
        JsonUtil.put(jo, "gift_pool", this.giftPool);
        JsonUtil.put(jo, "is_default", this.isDefault);

        final JSONArray giftPkgItemArray = new JSONArray();
        if (giftPkgItemInfos != null) {
            for (GiftPkgItemInfo info : giftPkgItemInfos) {
                giftPkgItemArray.put(info.toJsonObject());
            }
        }
        JsonUtil.put(jo, "gift_package_item", giftPkgItemArray);
        return jo;
    }

    /**
     * Must run after parseJsonObject has filled the item list. Items (a, 2) and (b, 5) give
     * {"a":"2","b":"5"}, with both sides quoted.
     */
    public String toJsonIdAndNums() {
        final StringBuilder result = new StringBuilder();
        result.append('{');
        for (GiftPkgItemInfo info : this.giftPkgItemInfos) {
            result.append('"')
                    .append(info.itemId)
                    .append('"')
                    .append(':')
                    .append('"')
                    .append(info.nums)
                    .append('"')
                    .append(',');
        }
        // A length over 1 means at least one entry was added, so the trailing comma is cut; an
        // empty list gives "{}".
        if (result.length() > 1) {
            result.setLength(result.length() - 1);
        }
        result.append('}');
        return result.toString();
    }
}
