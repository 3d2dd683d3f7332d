/*
 * Opens the store and drives its tabs. Switching to a tab with a dot logs the visit, and a failed
 * reload shows Retry, which reloads good data. The cash/diamond switch reloads and tells the game,
 * and claiming the game coupon closes the store. openStore appends its argument to the open
 * message, which is how the switch and coupon are turned on.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.lorlabex.giftstore.impl.views.component.CouponAcqView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.KGWindowManager;

import org.junit.Test;

/** Job 8: the store's tabs, load error, cash/diamond switch and coupon. */
public class StoreTabsJobTest extends StoreTestBase {
    @Test
    public void switchingToATabWithADotLogsTheVisitAndShowsIt() {
        init("");
        KGGiftStoreView store = openStore("");
        // Opening the store logs no visit; only the tap on Home sends one.
        assertNull(server.last("setIapPackageGroupVisitLog"));
        tap(store, "Home");
        waitForRequest("setIapPackageGroupVisitLog");
        // group_ids is a JSON array string holding the home tab's group h1.
        assertEquals("[\"h1\"]", fields("setIapPackageGroupVisitLog", "group_ids"));
        assertShows(store, "Hot deal");
        tap(store, "Group packs");
        assertShows(store, "Group");
    }

    @Test
    public void retryAfterALoadError() throws Exception {
        init("");
        KGGiftStoreView store = openStore("");
        // errCode 500 makes the reload that updateUserInfo starts fail, so the error view with
        // Retry shows.
        server.answer("init", "{\"errCode\":500,\"errMsg\":\"busy\"}");
        send("updateUserInfo", "{\"userInfo\":" + USER_INFO + "}");
        waitFor("error view", () -> texts(store).contains("Retry"));
        // Restores the stub answer so Retry reloads good data, as a reload of kind "retry".
        server.answer("init", dataFile("init"));
        expectReload("retry", () -> tap(store, "Retry"));
        assertShows(store, "Big chain");
    }

    @Test
    public void cashDiamondSwitchAndDiamondPlus() {
        init("");
        KGGiftStoreView store = openStore(",\"mall_type_switch_open\":true");
        // The tap both reloads as "web" and sends changeMallType with mall_type 1; the switch then
        // offers Cash Store.
        assertEquals(1, expectCallback("changeMallType", () -> expectReload("web", () -> tap(store, "Diamond Store"))).optInt("mall_type"));
        assertShows(store, "Cash Store");
        // The diamond counter shows in the diamond store; its "+" asks the game to top up.
        View diamonds = (View) text(store, "100").getParent();
        expectCallback("openFunplusPay", () -> tap(find(diamonds, ImageView.class).stream().filter(View::hasOnClickListeners).findFirst().get()));
    }

    @Test
    public void claimingTheGameCouponClosesTheStore() {
        init("");
        // An unclaimed coupon with a pay_id is passed in the open message, so the coupon view
        // shows.
        CouponAcqView coupon = find(openStore(",\"coupons_info\":{\"limited_time_coupon\":{\"end_times\":4102444800,\"rec_status\":0,\"multiple\":2,\"pay_id\":\"com.funplus.koa.gold1\"}}"), CouponAcqView.class).get(0);
        assertTrue(coupon.isShown());
        // Tapping the coupon sends recieve_coupon and closes the store window.
        expectCallback("recieve_coupon", () -> tap(coupon));
        assertNull(KGWindowManager.getNativeWindow(KGGiftStoreView.class));
    }
}
