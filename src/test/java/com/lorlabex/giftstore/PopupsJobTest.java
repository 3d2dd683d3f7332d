/*
 * Covers showPopupWindow when there is no trigger data. Each test edits the stub init answer so
 * that one tab alone is recommended, asks for the popup, and checks that its class fits that tab's
 * kind. Most tests buy through buyInPopup: it taps a price, checks the package, has the game
 * cancel the pay mask, and closes the popup with one close callback. The others claim a task,
 * rebind reloaded data, refresh a coupon dialog, or recover from a load error. openPopup must run
 * first, because it sets the server answers and runs init.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.impl.adapter.RandomPropsAdapter;
import com.lorlabex.giftstore.impl.views.CumulativePropsView;
import com.lorlabex.giftstore.impl.views.PopViewActivityAccumulatedSpendNVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewActivityCumulativeVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewActivityOptionalGiftVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewBuyNSendMActivityImpl;
import com.lorlabex.giftstore.impl.views.PopViewCouponView;
import com.lorlabex.giftstore.impl.views.PopViewFirstChargeViewImpl;
import com.lorlabex.giftstore.impl.views.PopViewGiftPkgImpl;
import com.lorlabex.giftstore.impl.views.PopViewGroupGiftPkgActivityImpl;
import com.lorlabex.giftstore.impl.views.PopViewSingleBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.PopViewSingleGiftPkgActivityImpl;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.KGWindowManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 12: showPopupWindow with no trigger shows the popup of the recommended tab, of each kind KGPopViewUtils makes. */
public class PopupsJobTest extends StoreTestBase {

    /** The stub init answer, edited (pairs: from, to), with only tab windowId recommended. */
    static String initRecommending(String windowId, String... fromTo) throws Exception {
        // dataFile applies the from/to edits first, so the recommendation flags below land on the
        // edited tabs.
        JSONObject init = new JSONObject(dataFile("init", fromTo));
        JSONArray tabs = init.getJSONObject("data").getJSONArray("page_data");
        // Every tab gets is_recommend 1 if its window_id matches and 0 otherwise. For example,
        // "10" marks only the tab with window_id "10". An id that matches no tab leaves none
        // recommended.
        for (int i = 0; i < tabs.length(); i++) {
            tabs.getJSONObject(i).put("is_recommend", windowId.equals(tabs.getJSONObject(i).optString("window_id")) ? 1 : 0);
        }
        return init.toString();
    }

    /** Inits with tab windowId recommended and no trigger, asks for the popup and checks its class and texts. */
    private KGPopView openPopup(String windowId, Class<? extends KGPopView> cls, String shown, String... fromTo) throws Exception {
        server.answer("init", initRecommending(windowId, fromTo));
        // With no trigger data, no trigger popup can come first, so the popup shown is the
        // recommended tab's.
        server.answer("initTriggerPopData", NO_TRIGGERS);
        init("");
        showPopupWindow("");
        KGPopView popup = window(KGPopView.class);
        // The actual class name is the failure message, so a wrong kind of popup shows which class
        // came up.
        assertTrue(popup.getClass().getName(), cls.isInstance(popup));
        assertShows(popup, shown);
        return popup;
    }

    /** Opens the popup, buys the pack shown at this price (the game closes the pay mask), then closes the popup. */
    private JSONObject buyInPopup(String windowId, Class<? extends KGPopView> cls, String shown, String price, String packageId) throws Exception {
        KGPopView popup = openPopup(windowId, cls, shown);
        // buy taps the given text and returns the pay request as JSON for the field checks.
        JSONObject pay = buy(text(popup, price));
        assertEquals(packageId, pay.optString("iapId"));
        // cancelPay closes the pay mask that the buy opened, before the popup itself is closed.
        send("cancelPay", "{}");
        close(popup);
        return pay;
    }

    /** The close button closes the popup and tells the game. */
    private void close(KGPopView popup) {
        closeButton(popup).performClick();
        idle();
        // After the click and idle, KGWindowManager must hold no KGPopView. Exactly one
        // GiftPopupWindowClose callback must be sent, so a duplicate close message fails the
        // count.
        assertNull(KGWindowManager.getNativeWindow(KGPopView.class));
        assertEquals(1, callbacks("GiftPopupWindowClose").size());
    }

    @Test
    public void giftPackPopup() throws Exception {
        // The gift pack popup's pay request carries the recommended tab's window id.
        assertEquals("10", buyInPopup("10", PopViewGiftPkgImpl.class, "Big chain", "$4.99", "p_c1_a").getString("windowId"));
    }

    @Test
    public void groupGiftPackPopup() throws Exception {
        buyInPopup("11", PopViewGroupGiftPkgActivityImpl.class, "Group", "$19.99", "p_g1");
    }

    @Test
    public void singleGroupSalesPopup() throws Exception {
        // This popup's pay request is tagged with the single_group_sales activity type.
        assertEquals("single_group_sales", buyInPopup("31", PopViewSingleGiftPkgActivityImpl.class, "Gold +100", "$4.99", "p_sg1").getString("activityType"));
    }

    @Test
    public void optionalPackagePopup() throws Exception {
        // The optional package popup's pay request carries its activity id, 102.
        assertEquals("102", buyInPopup("21", PopViewActivityOptionalGiftVewImpl.class, "Combo 1", "$4.99", "p_o1").getString("activityId"));
    }

    @Test
    public void firstChargePopup() throws Exception {
        buyInPopup("29", PopViewFirstChargeViewImpl.class, "First", "$0.99", "p_fc1");
    }

    @Test
    public void buyNSendMPopup() throws Exception {
        buyInPopup("22", PopViewBuyNSendMActivityImpl.class, "Tier 1", "$4.99", "p_b1");
    }

    @Test
    public void singleBuyNSendMPopup() throws Exception {
        buyInPopup("32", PopViewSingleBuyNSendMViewImpl.class, "Single BNGM", "$4.99", "p_sb1");
    }

    @Test
    public void payProgressPopupClaimsReachedTier() throws Exception {
        KGPopView popup = openPopup("24", PopViewActivityCumulativeVewImpl.class, "Progress", PAY_PROGRESS_REACHED);
        // Inside the first CumulativeBoxView, ImageView 1 is the box that claims the reached tier.
        tap(find(find(popup, CumulativeBoxView.class).get(0), ImageView.class).get(1));
        // claimed returns the named field of the recvActivityPackage request sent by the tap.
        assertEquals("pp1", claimed("recvActivityPackage", "activity_task_id"));
        close(popup);
    }

    /** Init edits: the pay progress tab gets a pack group of this name whose chest draws a random prop of this quality. */
    private static String[] payProgressChest(String group, int quality) {
        // Builds a from/to pair from PAY_PROGRESS_REACHED. In its to-text, "Supplies" becomes the
        // group name and the empty item list becomes one chest whose gem entry has the given
        // quality. For example, ("Refill", 0) gives a group named Refill whose gem has quality 0.
        return new String[]{PAY_PROGRESS_REACHED[0], PAY_PROGRESS_REACHED[1].replace("Supplies", group).replace("\"gift_package_item\":[]",
                "\"gift_package_item\":[{\"item_id\":\"chest\",\"name\":\"Chest\",\"nums\":\"1\",\"rate\":[{\"item_id\":\"gem\",\"name\":\"Gem\",\"chance\":50,\"min_value\":1,\"max_value\":3,\"quality\":" + quality + "}]}]")};
    }

    private PropIconView randomProp(KGPopView popup) {
        // The popup holds several lists; only the one bound to RandomPropsAdapter shows random
        // props, and get throws if none is found.
        RecyclerView list = find(popup, RecyclerView.class).stream().filter(rv -> rv.getAdapter() instanceof RandomPropsAdapter).findFirst().get();
        return find(list, PropIconView.class).get(0);
    }

    @Test
    public void payProgressPopupRefreshesRandomPropsAndOpensBoxContentsAtTheBox() throws Exception {
        KGPopView popup = openPopup("24", PopViewActivityCumulativeVewImpl.class, "Supplies", payProgressChest("Supplies", 3));
        // With quality 3, the prop icon gets a foreground, which is checked only for being
        // non-null.
        assertNotNull(randomProp(popup).getForeground());
        // Reloaded data whose random prop has no quality animation: the rebound icon shows none.
        server.answer("init", initRecommending("24", payProgressChest("Refill", 0)));
        push("cms_iap_center_notice", "{}");
        waitFor("reloaded popup", () -> texts(popup).contains("Refill"));
        // The rebound icon must drop the foreground it had for quality 3 once its data has quality
        // 0.
        assertNull(randomProp(popup).getForeground());

        // The Activity's action bar puts its content below the window top; the contents still open level with the box.
        View box = find(find(popup, CumulativeBoxView.class).get(0), ImageView.class).get(1);
        tap(box);
        // getLocationInWindow fills {x, y}; index 1 compares the vertical positions of the box and
        // of the panel's first child.
        int[] boxAt = new int[2], panelAt = new int[2];
        box.getLocationInWindow(boxAt);
        window(CumulativePropsView.class).getChildAt(0).getLocationInWindow(panelAt);
        assertEquals(boxAt[1], panelAt[1]);
    }

    @Test
    public void couponDialogOfAPopupPurchaseShowsOnlyTheNewCouponAfterARefresh() throws Exception {
        KGPopView popup = openPopup("10", PopViewGiftPkgImpl.class, "Big chain");
        String coupon = "{\"time_limit_coupon\":{\"product_id\":\"com.funplus.koa.gold1\",\"name\":\"Double\",\"nums\":1,\"end_time\":4102444800}}";
        // errCode 7 with a time_limit_coupon in data makes the price tap open the coupon dialog
        // instead of a pay request.
        server.answer("productCheck", "{\"errCode\":7,\"data\":" + coupon + "}");
        tap(popup, "$4.99");
        PopViewCouponView dialog = waitForWindow(PopViewCouponView.class);
        assertShows(dialog, "Double");
        // The same coupon comes in under a new name; after idle, the dialog must show only
        // "Triple", so the old entry is replaced, not kept beside it.
        dialog.updateData(new JSONObject(coupon.replace("Double", "Triple")));
        idle();
        assertShows(dialog, "Triple");
        assertFalse(texts(dialog), texts(dialog).contains("Double"));
    }

    @Test
    public void accumulatedSpendNPopupClaimsTask() throws Exception {
        KGPopView popup = openPopup("23", PopViewActivityAccumulatedSpendNVewImpl.class, "Claim");
        tap(popup, "Claim");
        assertEquals("at1", claimed("recvActivityPackage", "activity_task_id"));
        close(popup);
    }

    @Test
    public void popupShowsLoadErrorAndClosesWhenRetriedDataRecommendsAnotherTab() throws Exception {
        KGPopView popup = openPopup("31", PopViewSingleGiftPkgActivityImpl.class, "");
        // errCode 1 makes the reload that the next push starts fail, so the popup shows its error
        // panel with Retry.
        server.answer("init", "{\"errCode\":1}");
        push("cms_iap_center_notice", "{}");
        waitFor("error panel", () -> texts(popup).contains("Connection failed"));
        // Retry fetches data that recommends tab 10 instead of 31, so the shown popup closes and
        // tells the game exactly once.
        server.answer("init", initRecommending("10"));
        tap(popup, "Retry");
        waitFor("popup closed", () -> KGWindowManager.getNativeWindow(KGPopView.class) == null);
        assertEquals(1, callbacks("GiftPopupWindowClose").size());
    }
}
