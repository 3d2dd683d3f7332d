/*
 * Three named error constants; toString gives the name.
 */
package com.funplus.sdk;

/**
 * Stand-in of the FunPlus sign-in SDK's error type: the three WeChat login errors WXEntryActivity
 * reports.
 */
public class FunplusError {
    public static final FunplusError WechatUserCancel = new FunplusError("WechatUserCancel");
    public static final FunplusError WechatNotInWhiteList = new FunplusError("WechatNotInWhiteList");
    public static final FunplusError WechatLoginFailed = new FunplusError("WechatLoginFailed");

    private final String name;

    private FunplusError(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
