/*
 * Memoizes the full CDN URL for an image key by prefixing the configured image path. Null or empty
 * keys are returned unchanged.
 */
package com.lorlabex.giftstore.utils;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;

import java.util.HashMap;

public class ImgToUrl {

    private static HashMap<String, String> cache = new HashMap<>();

    public static String keyToUrl(String key) {
        if (TextUtils.isEmpty(key)) {
            return key;
        }
        String url = cache.get(key);
        // The prefix is read once per key, so after a config change clearCache must run or old
        // URLs persist.
        if (url == null) {
            url = KGGiftStore.get()
                             .getConfig().cdnPath4Img + key;
            cache.put(key, url);
        }
        return url;
    }


    public static void clearCache() {
        cache.clear();
    }
}
