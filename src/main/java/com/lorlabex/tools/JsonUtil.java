/*
 * Wraps org.json calls so callers never handle JSONException: puts log instead of failing, and
 * parsing falls back to an empty object.
 */
package com.lorlabex.tools;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {

    /**
     * json.put that swallows JSONException (a NaN or infinite number), so callers need no try.
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        }
        catch (JSONException e) {
            KGLog.w("sdk-log-JsonUtil", "put failed: " + key, e);
        }
    }

    /**
     * A new JSONObject holding the one pair.
     */
    public static JSONObject put(String key, Object value) {
        // Delegates to the logging put, so a failed put yields an empty object instead of an
        // exception.
        JSONObject json = new JSONObject();
        put(json, key, value);
        return json;
    }

    /**
     * Never null: a null, empty or invalid string gives an empty JSONObject.
     */
    public static JSONObject buildJSONObject(String json) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the parser.
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            }
            catch (JSONException e) {
                KGLog.w("sdk-log-JsonUtil", "buildJSONObject failed: " + json, e);
            }
        }
        // Reached both for empty input and after a parse failure.
        return new JSONObject();
    }
}
