/*
 * Holds the gift store's user info, diamond count and in-app purchase price table, all filled from
 * JSON messages. initConfigDiff reads the nested "userInfo" string, sets the encryption flag,
 * language and layout direction, and passes the object to parseUserInfo. parseUserInfo stamps
 * platform and SDK version and keeps the result as a string. updateUserInfo merges into that
 * string through the same path. setIapConfig builds a product-id keyed price table that
 * findPriceInfoByProductId reads, and calculateOriginalPrice turns a price and discount into a
 * display string.
 */
package com.lorlabex.giftstore.impl;

import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.utils.LayoutDirectionUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;

import java.math.BigDecimal;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KGConfigImpl extends KGConfig {
    public static final String FREE_PRODUCT_ID = "com.funplus.koa.free";
    public ArrayMap<String, String[]> iapConfig;

    /**
     * Written into every stored user info as "sdkVersion" by parseUserInfo.
     */
    private static final String KOA_SDK_VERSION = "1.95";

    @Override
    public void initConfigDiff(JSONObject srcConfig) throws JSONException {
        JSONObject userInfoJson = JsonUtil.buildJSONObject(srcConfig.getString("userInfo"));
        // Encryption stays on unless "isDecrypt" is present and non-zero; a missing key counts as
        // 0.
        KGApi.mEncrypt = userInfoJson.optInt("isDecrypt", 0) == 0;
        parseUserInfo(userInfoJson);
        diamond = userInfoJson.optLong("diamond", 0);
        String lang = userInfoJson.optString("lang");
        if (!TextUtils.isEmpty(lang)) {
            KGTools.setLang(lang);
        }

        // Layout direction APIs exist only from API 17, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LayoutDirectionUtil.setLayoutDirection(0);
        }
    }

    @Override
    public void parseUserInfo(JSONObject userInfoJson) {
        // Null or empty input leaves the previously stored userInfo untouched.
        if (null == userInfoJson || userInfoJson.length() == 0) {
            return;
        }

        // Mutates the caller's object before serializing, so platform and sdkVersion are always
        // present in the stored string.
        JsonUtil.put(userInfoJson, "platform", "android");
        JsonUtil.put(userInfoJson, "sdkVersion", KOA_SDK_VERSION);
        userInfo = StrUtil.toString(userInfoJson);
    }

    /**
     * Merges the given keys into the stored user info; keys it lacks keep their earlier values.
     */
    @Override
    public void updateUserInfo(JSONObject userInfoJson) {
        // Works on a copy rebuilt from the stored string; incoming keys overwrite same-named ones,
        // and parseUserInfo then re-stamps platform and sdkVersion, so callers cannot override
        // those two.
        JSONObject merged = JsonUtil.buildJSONObject(userInfo);
        Iterator<String> keys = userInfoJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JsonUtil.put(merged, key, userInfoJson.opt(key));
        }
        parseUserInfo(merged);
    }

    @Override
    public void setIapConfig(JSONObject data) {
        try {
            // Any other method value is ignored and leaves iapConfig as it was.
            String method = data.optString("method");
            if ("setAppStoreIapList".equals(method)) {
                JSONArray jsonArray = data.getJSONObject("parameters").getJSONArray("iapConfig");
                ArrayMap<String, String[]> map = new ArrayMap<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject iap = jsonArray.getJSONObject(i);
                    String productId = iap.getString("product_id");
                    String price = iap.getString("price");
                    String currency = iap.getString("currency");
                    String formattedPrice = iap.getString("formattedPrice");
                    String diamond = iap.optString("diamond", "");
                    // Each entry is {formattedPrice, price, currency, productId, diamond}; a
                    // repeated product_id keeps the last entry, and a missing required field
                    // throws before iapConfig is assigned, so the old table survives.
                    map.put(productId, new String[]{formattedPrice, price, currency, productId, diamond});
                }
                iapConfig = map;
            } else if ("setDefaultIapList".equals(method)) {
                // The default list only fills an empty table, so an app store list set earlier is
                // never replaced by defaults, while a later app store list always replaces them.
                if (null != iapConfig && !iapConfig.isEmpty()) {
                    KGLog.i("[sdk-log-gift-store]", "[KGConfigImpl|setIapConfig]==> already set app store iap config");
                } else {
                    JSONArray jsonArray = data.getJSONObject("parameters").getJSONArray("iapConfig");
                    ArrayMap<String, String[]> map = new ArrayMap<>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject iap = jsonArray.getJSONObject(i);
                        String productId = iap.getString("product_id");
                        String price = iap.getString("price");
                        String currency = iap.getString("currency");
                        String formattedPrice = iap.getString("formattedPrice");
                        String diamond = iap.optString("diamond", "");
                        map.put(productId, new String[]{formattedPrice, price, currency, productId, diamond});
                    }
                    iapConfig = map;
                }
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-gift-store]", "[KGConfigImpl|setIapConfig]==> parse iap config failed: " + StrUtil.toString(data), e);
        }
    }

    @Override
    public String[] findPriceInfoByProductId(String productId) {
        // Returns null both when no table has been set and when the id is not in it.
        return null == iapConfig ? null : iapConfig.get(productId);
    }

    @Override
    public String calculateOriginalPrice(String price, String discount, String currencyStr) {
        BigDecimal priceBig = new BigDecimal(price);
        BigDecimal discountBig = new BigDecimal(discount);
        BigDecimal divisor = new BigDecimal("100000000");
        // Computes price × discount / 100000000, rounded half-up to one decimal: price "9.99" and
        // discount "50000000" give 4.995, shown as currencyStr + "5.0". A non-numeric argument
        // throws NumberFormatException.
        return currencyStr + (priceBig.multiply(discountBig).divide(divisor, 1, BigDecimal.ROUND_HALF_UP).toPlainString());
    }
}
