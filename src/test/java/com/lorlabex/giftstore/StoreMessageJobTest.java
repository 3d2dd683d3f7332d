/*
 * Runs game messages against an initialized store. showPopupWindow opens the trigger popup, else
 * the recommended tab's popup, else nothing unless with_giftstore asks for the store.
 * updateUserInfo reloads with merged user keys, update_mall updates the coupon, and the pay-end
 * messages close the mask. The popup test re-inits with new server answers for each case and
 * clears all windows between them.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lorlabex.giftstore.impl.views.PopTriggerActivityView;
import com.lorlabex.giftstore.impl.views.component.CouponAcqView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.KGMaskView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: showPopupWindow, updateUserInfo, update_mall, and the pay messages that end a buy. */
public class StoreMessageJobTest extends StoreTestBase {

    @Test
    public void showPopupWindowOpensTriggerElseRecommendedTabElseStore() throws Exception {
        init("");
        // Waits until trigger data has reached the game, so it is present when showPopupWindow is
        // asked.
        waitFor("trigger data", () -> !callbacks("trigger_entrance_info").isEmpty());
        showPopupWindow("");
        assertTrue(window(KGTriggerView.class) instanceof PopTriggerActivityView);
        // Clears the trigger view so the next case's window lookup finds only the new one.
        cleanAllGiftStoreWindow();

        server.answer("initTriggerPopData", NO_TRIGGERS);
        init("");
        showPopupWindow("");
        assertShows(window(KGPopView.class), "Big chain");
        cleanAllGiftStoreWindow();

        // With every is_recommend at 0 no tab qualifies, so a bare showPopupWindow opens no window
        // and with_giftstore opens the store instead.
        server.answer("init", dataFile("init", "\"is_recommend\":1", "\"is_recommend\":0"));
        init("");
        showPopupWindow("");
        assertEquals(0, KGWindowManager.getNativeWindowCount());
        showPopupWindow(",\"with_giftstore\":true");
        window(KGGiftStoreView.class);
    }

    @Test
    public void updateUserInfoReloadsWithNewKeysAndUpdateMallShowsCoupon() throws Exception {
        init("");
        KGGiftStoreView store = openStore("");
        // Clearing the requests makes waitForRequest see the reload from updateUserInfo, not the
        // one from init.
        server.requests.clear();
        send("updateUserInfo", "{\"userInfo\":{\"vip\":3}}");
        waitForRequest("init");
        // vip 3 is merged into the earlier user info; gameUid u1 stays.
        assertEquals("3|u1", values(new JSONObject(server.last("init").fields.get("userInfo")), "vip", "gameUid"));

        CouponAcqView coupon = find(store, CouponAcqView.class).get(0);
        assertEquals(View.GONE, coupon.getVisibility());
        // An unclaimed coupon (rec_status 0) makes the hidden coupon view show a Claim button.
        send("update_mall", "{\"coupons_info\":{\"limited_time_coupon\":{\"end_times\":0,\"rec_status\":0,\"multiple\":2,\"pay_id\":\"\"}}}");
        idleFor(1000);
        assertEquals(View.VISIBLE, coupon.getVisibility());
        assertEquals("Claim|", texts(coupon));
    }

    @Test
    public void payMessagesCloseTheMaskOfABuy() {
        init("");
        KGGiftStoreView store = openStore("");
        // Each message must close the mask that a fresh buy opens; the method name is the failure
        // message.
        for (String method : new String[]{"cancelPay", "payFailed", "notInstalledWechat"}) {
            buy(text(store, "$4.99"));
            window(KGMaskView.class);
            send(method, "{}");
            assertNull(method, KGWindowManager.getNativeWindow(KGMaskView.class));
        }
        // The latest toast comes from notInstalledWechat, the last message; its first TextView
        // holds the text.
        TextView toast = find(ShadowToast.getLatestToast().getView(), TextView.class).get(0);
        assertEquals("WeChat is not installed.", toast.getText().toString());
    }
}
