package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in of the WeChat SDK's request type (WXEntryActivity only logs it).
 */
public class BaseReq {
}
