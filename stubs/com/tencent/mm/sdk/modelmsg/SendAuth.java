package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in of the WeChat SDK's login (auth) reply.
 */
public class SendAuth {
    /**
     * The SDK's SendAuth also defines Req.
     */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
        public String url;
        public String lang;
        public String country;
    }
}
