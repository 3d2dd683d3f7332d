/*
 * Tests that the login reply activity passes each reply to the helper and finishes. Cancel and
 * denied give the user-cancel error. OK with state "fp_wechat_sdk" passes the auth code on, while
 * OK with another state gives the not-in-whitelist error and no code, and any other code gives
 * login failed. A reply to an already running activity goes through onNewIntent with the same
 * results.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.funplus.sdk.FunplusError;
import com.funplus.sdk.social.wechat.FunplusWechatHelper;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tk.pu.game.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 15: each WeChat login reply reaches the FunPlus helper, and the activity finishes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityJobTest {
    /**
     * The helper is one shared instance, so send clears its fields before each reply to keep
     * results apart.
     */
    private final FunplusWechatHelper helper = FunplusWechatHelper.getInstance();

    /**
     * These extras are what the helper's api reads to build the reply. url, lang and country are
     * fixed.
     */
    private static Intent reply(int errCode, String code, String state) {
        return new Intent().putExtra("errCode", errCode).putExtra("code", code).putExtra("state", state)
                .putExtra("url", "u").putExtra("lang", "en").putExtra("country", "US");
    }

    /** Starts the activity with the reply, as WeChat does, and returns what reached the helper. */
    private FunplusError send(Intent intent) {
        helper.lastAuthCode = null;
        helper.lastError = null;
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        // The activity must finish during create, whatever the reply.
        assertTrue(activity.isFinishing());
        // Null means no error reached the helper.
        return helper.lastError;
    }

    @Test
    public void eachReplyReachesTheHelper() {
        assertEquals(FunplusError.WechatUserCancel, send(reply(BaseResp.ErrCode.ERR_USER_CANCEL, null, null)));
        assertEquals(FunplusError.WechatUserCancel, send(reply(BaseResp.ErrCode.ERR_AUTH_DENIED, null, null)));
        // Only an OK reply with this state sets an auth code.
        assertNull(send(reply(BaseResp.ErrCode.ERR_OK, "auth-1", "fp_wechat_sdk")));
        assertEquals("auth-1", helper.lastAuthCode);
        assertEquals(FunplusError.WechatNotInWhiteList, send(reply(BaseResp.ErrCode.ERR_OK, "auth-2", "other")));
        // The code of a reply with another state must not reach the helper.
        assertNull(helper.lastAuthCode);
        // -1 matches none of the handled codes and falls to login failed.
        assertEquals(FunplusError.WechatLoginFailed, send(reply(-1, null, null)));

        // A reply that comes to the running activity arrives through onNewIntent.
        ActivityController<WXEntryActivity> running = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("type", "req")).create();
        // Cleared so that only the reply delivered below can set the error.
        helper.lastError = null;
        running.newIntent(reply(BaseResp.ErrCode.ERR_USER_CANCEL, null, null));
        assertEquals(FunplusError.WechatUserCancel, helper.lastError);
        assertTrue(running.get().isFinishing());
    }
}
