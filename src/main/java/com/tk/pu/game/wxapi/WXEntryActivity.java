/*
 * Receives WeChat SDK callbacks for login. On creation, or when a new intent arrives, it passes
 * the intent to the shared helper's API, which calls back onReq or onResp on this activity. onResp
 * turns the response code into a call on the helper's login callback, passing on an auth code only
 * when the returned state matches the expected tag. It then closes the activity.
 */
package com.tk.pu.game.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.funplus.sdk.FunplusError;
import com.funplus.sdk.social.wechat.FunplusWechatHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Log.i("WXEntryActivity","WXEntryActivity onCreate");
        try {
            if(getIntent() != null){
                // handleIntent dispatches to onReq or onResp; an exception here is only printed,
                // and in that case nothing calls finish.
                FunplusWechatHelper.getInstance().api.handleIntent(getIntent(), this);
            } else {
                Log.e("WXEntryActivity", "getIntent was null !!!");
            }
      }catch (Exception e){
            e.printStackTrace();
       }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("WXEntryActivity","WXEntryActivity onNewIntent");

        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // launched the activity.
        setIntent(intent);
        FunplusWechatHelper.getInstance().api.handleIntent(intent, this);
    }
    @Override
    public void onReq(BaseReq baseReq) {
        Log.i("WXEntryActivity","WeChat Login onReq BaseReq" +baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {

        switch (baseResp.errCode) {
        // With no break here, a denied authorization falls through and is reported exactly like a
        // user cancel.
        case BaseResp.ErrCode.ERR_AUTH_DENIED:

        case BaseResp.ErrCode.ERR_USER_CANCEL:
            FunplusWechatHelper.getInstance().loginCallback.onError(FunplusError.WechatUserCancel);
            break;
        case BaseResp.ErrCode.ERR_OK:
            // The cast requires that a successful response delivered here is an auth response.
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            String code = resp.code;
            String state = resp.state;
            String url = resp.url;
            String lang = resp.lang;
            String country = resp.country;

            Log.i("WXEntryActivity","WXEntryActivity onResp state = " + state + " url = "+url+" lang = "+lang+" country = "+country);
            // The code is forwarded only when state equals this tag; a matching state with a null
            // code sends nothing to the callback.
            if ("fp_wechat_sdk".equals(state)) {
                if(null != code){
                    FunplusWechatHelper.getInstance().onReceivedWechatAuthCode(code);
                }
            } else {
                FunplusWechatHelper.getInstance().loginCallback.onError(FunplusError.WechatNotInWhiteList);
            }


            break;
        default:
            FunplusWechatHelper.getInstance().loginCallback.onError(FunplusError.WechatLoginFailed);
            break;
        }
        // finish runs after every branch, so the activity closes once a response has been handled.
        finish();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("WXEntryActivity","WXEntryActivity onActivityResult");
    }
}
