/*
 * Single-method listener; every store event reaches it as one JSONObject.
 */
package com.lorlabex.giftstore.interfaces;

import org.json.JSONObject;

/**
 * The one channel from the store to the game: {code, message, data:{type, ...}}.
 */
public interface OnGiftStoreCallback {

    void onGiftStoreCallback(JSONObject data);
}
