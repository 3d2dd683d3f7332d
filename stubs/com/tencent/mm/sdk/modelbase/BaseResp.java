package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in of the WeChat SDK's response type: its error code and the codes WXEntryActivity tells
 * apart.
 */
public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    /**
     * The SDK's BaseResp also carries errStr.
     */
    public int errCode;
}
