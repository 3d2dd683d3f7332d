/*
 * Asset path prefixes for bundled gift-store images, and a load entry point that resolves an image
 * key to a CDN URL.
 */
package com.lorlabex.giftstore.utils;

import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;

public class GiftImgLoader {

    public static final String GIFT_STORE_PATH_PRE = "android_asset://kg-gift-store/";
    public static final String GIFT_STORE_HOME_PAGE_PER = GiftImgLoader.GIFT_STORE_PATH_PRE+"homepage/";
    public static final String GIFT_STORE_MYSTERY_PATH_PRE = GiftImgLoader.GIFT_STORE_PATH_PRE+"mysterystore/";
    public static final String GIFT_STORE_BLACK_MYSTERY_STORE = GiftImgLoader.GIFT_STORE_PATH_PRE+"blackmysterystore/";

    public static Request load(String url) {
        // The request is keyed by the unresolved key rather than by the full URL.
        return ImgLoader.load(ImgToUrl.keyToUrl(url)).setCustomKey(url);
    }
}
