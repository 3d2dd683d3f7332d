package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.lorlabex.giftstore.impl.views.component.CouponAcqView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.KGWindowManager;

import org.json.JSONObject;
import org.junit.Test;

public class StoreTabsJobTest extends StoreJobTestBase {
    @Test
    public void switchingToATabWithADotLogsTheVisitAndShowsIt() {
        init("");
        openStore("");
        KGGiftStoreView store = window(KGGiftStoreView.class);
        assertNull(server.last("setIapPackageGroupVisitLog"));
        tap(store, "Home");
        waitForRequest("setIapPackageGroupVisitLog");
        assertEquals("[\"h1\"]", fields("setIapPackageGroupVisitLog", "group_ids"));
        assertTrue(texts(store), texts(store).contains("Hot deal"));
        tap(store, "Group packs");
        assertTrue(texts(store), texts(store).contains("Group"));
    }

    @Test
    public void retryAfterALoadError() throws Exception {
        init("");
        openStore("");
        KGGiftStoreView store = window(KGGiftStoreView.class);
        server.answer("init", "{\"errCode\":500,\"errMsg\":\"busy\"}");
        send("updateUserInfo", "{\"userInfo\":" + USER_INFO + "}");
        waitFor("error view", () -> texts(store).contains("Retry"));
        server.answer("init", initAnswer().toString());
        expectReload("retry", () -> tap(store, "Retry"));
        assertTrue(texts(store), texts(store).contains("Big chain"));
    }

    @Test
    public void cashDiamondSwitchAndDiamondPlus() {
        init("");
        openStore(",\"mall_type_switch_open\":true");
        KGGiftStoreView store = window(KGGiftStoreView.class);
        JSONObject change = expectCallback("changeMallType", () -> expectReload("web", () -> tap(store, "Diamond Store")));
        assertEquals(1, change.optInt("mall_type"));
        assertTrue(texts(store), texts(store).contains("Cash Store"));
        // The diamond counter shows in the diamond store; its "+" asks the game to top up.
        View diamonds = (View) text(store, "100").getParent();
        expectCallback("openFunplusPay", () -> tap(find(diamonds, ImageView.class).stream().filter(View::hasOnClickListeners).findFirst().get()));
    }

    @Test
    public void claimingTheGameCouponClosesTheStore() {
        init("");
        openStore(",\"coupons_info\":{\"limited_time_coupon\":{\"end_times\":4102444800,\"rec_status\":0,\"multiple\":2,\"pay_id\":\"com.funplus.koa.gold1\"}}");
        CouponAcqView coupon = find(window(KGGiftStoreView.class), CouponAcqView.class).get(0);
        assertTrue(coupon.isShown());
        expectCallback("recieve_coupon", () -> tap(coupon));
        assertNull(KGWindowManager.getNativeWindow(KGGiftStoreView.class));
    }
}
