package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.giftstore.impl.views.PopTriggerActivityView;
import com.lorlabex.giftstore.impl.views.component.CouponAcqView;
import com.lorlabex.giftstore.unity.UnityBridge;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.stubs.StoreServer;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.KGMaskView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Jobs 5 and 6: showPopupWindow, updateUserInfo, update_mall, and the pay messages that end a buy. */
public class StoreMessageJobTest extends StoreTestBase {

    @Test
    public void showPopupWindowOpensTriggerElseRecommendedTabElseStore() throws Exception {
        String popup = "{\"bi_track_key\":\"track\"}";
        init("");
        waitFor("trigger data", () -> !callbacks("trigger_entrance_info").isEmpty());
        send("showPopupWindow", popup);
        assertTrue(window(KGTriggerView.class) instanceof PopTriggerActivityView);
        closeAll();

        server.answer("initTriggerPopData", "{\"errCode\":0,\"data\":[]}");
        init("");
        send("showPopupWindow", popup);
        KGPopView pop = window(KGPopView.class);
        assertTrue(texts(pop), texts(pop).contains("Big chain"));
        closeAll();

        server.answer("init", new String(Files.readAllBytes(Paths.get("stubs/server-data/api/init.json")), "UTF-8")
                .replace("\"is_recommend\":1", "\"is_recommend\":0"));
        init("");
        send("showPopupWindow", popup);
        assertEquals(0, KGWindowManager.getNativeWindowCount());
        send("showPopupWindow", "{\"bi_track_key\":\"track\",\"with_giftstore\":true}");
        window(KGGiftStoreView.class);
    }

    @Test
    public void updateUserInfoReloadsWithNewKeysAndUpdateMallShowsCoupon() throws Exception {
        init("");
        openStore("");
        int inits = initRequests();
        send("updateUserInfo", "{\"userInfo\":{\"vip\":3}}");
        waitFor("init request", () -> initRequests() > inits);
        JSONObject userInfo = new JSONObject(server.last("init").fields.get("userInfo"));
        assertEquals(3, userInfo.getInt("vip"));
        assertEquals("u1", userInfo.getString("gameUid"));

        CouponAcqView coupon = find(window(KGGiftStoreView.class), CouponAcqView.class).get(0);
        assertEquals(View.GONE, coupon.getVisibility());
        send("update_mall", "{\"coupons_info\":{\"limited_time_coupon\":{\"end_times\":0,\"rec_status\":0,\"multiple\":2,\"pay_id\":\"\"}}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, coupon.getVisibility());
        assertEquals("Claim|", texts(coupon));
    }

    @Test
    public void payMessagesCloseTheMaskOfABuy() {
        init("");
        openStore("");
        for (String method : new String[]{"cancelPay", "payFailed", "notInstalledWechat"}) {
            int pays = callbacks("pay").size();
            clickText(window(KGGiftStoreView.class), "$4.99");
            waitFor("pay", () -> callbacks("pay").size() > pays);
            window(KGMaskView.class);
            send(method, "{}");
            assertNull(method, KGWindowManager.getNativeWindow(KGMaskView.class));
        }
        TextView toast = find(ShadowToast.getLatestToast().getView(), TextView.class).get(0);
        assertEquals("WeChat is not installed.", toast.getText().toString());
    }

    private int initRequests() {
        int n = 0;
        for (StoreServer.Request r : server.requests) n += r.path.equals("/api/init") ? 1 : 0;
        return n;
    }

    private void closeAll() {
        UnityBridge.cleanAllGiftStoreWindow();
        idle();
    }

    /** Clicks the clickable view holding the shown text, as the user taps a price. */
    static void clickText(View root, String text) {
        for (TextView tv : find(root, TextView.class)) {
            if (!tv.isShown() || !text.contentEquals(tv.getText())) continue;
            for (View v = tv; v != null; v = (View) v.getParent()) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no clickable " + text);
    }
}
