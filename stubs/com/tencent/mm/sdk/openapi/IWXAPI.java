package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in of the WeChat SDK's API: hands the reply in an intent to the handler.
 */
public interface IWXAPI {
    /**
     * The SDK declares more methods.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
