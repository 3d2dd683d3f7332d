/*
 * One shared instance records what it receives in public fields. Its api reads plain intent
 * extras: "type" "req" gives a request, and anything else becomes an auth response whose errCode
 * defaults to ERR_OK.
 */
package com.funplus.sdk.social.wechat;

import android.content.Intent;

import com.funplus.sdk.FunplusError;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Stand-in of the FunPlus sign-in SDK's WeChat helper. Its api turns a reply intent's extras into
 * the reply WeChat would send ("type" "req" gives a request; otherwise an auth response from
 * "errCode", "code", "state", "url", "lang", "country") and hands it to the handler. What reaches
 * the helper (an auth code or an error) is kept in lastAuthCode / lastError.
 */
public class FunplusWechatHelper {
    public interface LoginCallback {
        void onError(FunplusError error);
    }

    private static final FunplusWechatHelper INSTANCE = new FunplusWechatHelper();

    public String lastAuthCode;
    public FunplusError lastError;

    public final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onError(FunplusError error) {
            lastError = error;
        }
    };

    public final IWXAPI api = new IWXAPI() {
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if ("req".equals(intent.getStringExtra("type"))) {
                handler.onReq(new BaseReq());
                return true;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
            resp.code = intent.getStringExtra("code");
            resp.state = intent.getStringExtra("state");
            resp.url = intent.getStringExtra("url");
            resp.lang = intent.getStringExtra("lang");
            resp.country = intent.getStringExtra("country");
            handler.onResp(resp);
            return true;
        }
    };

    public static FunplusWechatHelper getInstance() {
        return INSTANCE;
    }

    public void onReceivedWechatAuthCode(String code) {
        lastAuthCode = code;
    }
}
