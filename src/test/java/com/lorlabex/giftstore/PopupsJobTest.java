package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.giftstore.impl.views.PopViewActivityAccumulatedSpendNVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewActivityCumulativeVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewActivityOptionalGiftVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewBuyNSendMActivityImpl;
import com.lorlabex.giftstore.impl.views.PopViewFirstChargeViewImpl;
import com.lorlabex.giftstore.impl.views.PopViewGiftPkgImpl;
import com.lorlabex.giftstore.impl.views.PopViewGroupGiftPkgActivityImpl;
import com.lorlabex.giftstore.impl.views.PopViewSingleBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.PopViewSingleGiftPkgActivityImpl;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;
import com.lorlabex.giftstore.unity.UnityBridge;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.KGWindowManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Job 12: showPopupWindow with no trigger shows the popup of the recommended tab, of each kind KGPopViewUtils makes. */
public class PopupsJobTest extends StoreTestBase {

    /** The stub init answer with only tab windowId recommended. */
    static JSONObject initRecommending(String windowId) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server-data/api/init.json")), StandardCharsets.UTF_8);
        JSONObject init = new JSONObject(text.replace("${NOW}", "\"NOW\""));
        JSONArray tabs = init.getJSONObject("data").getJSONArray("page_data");
        for (int i = 0; i < tabs.length(); i++) {
            tabs.getJSONObject(i).put("is_recommend", windowId.equals(tabs.getJSONObject(i).optString("window_id")) ? 1 : 0);
        }
        return init;
    }

    /** Inits with this answer and no trigger, with the game's price list, and asks for the popup. */
    private KGPopView openPopup(JSONObject init) {
        server.answer("init", init.toString().replace("\"NOW\"", "${NOW}"));
        server.answer("initTriggerPopData", "{\"errCode\":0,\"data\":[]}");
        init("");
        UnityBridge.sendMessageToSdk(IAP_LIST);
        send("showPopupWindow", "{\"bi_track_key\":\"k\"}");
        return window(KGPopView.class);
    }

    private KGPopView openPopup(String windowId) throws Exception {
        return openPopup(initRecommending(windowId));
    }

    /** Clicks the shown text, or the clickable view holding it, once the popups' 400 ms click debounce has passed. */
    static void click(View root, String text) {
        for (TextView tv : find(root, TextView.class)) {
            if (tv.isShown() && tv.getText().toString().contains(text)) {
                View view = tv;
                while (!view.hasOnClickListeners()) view = (View) view.getParent();
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                view.performClick();
                return;
            }
        }
        throw new AssertionError(text + " is not shown: " + texts(root));
    }

    /** Buys through the shown price: the server checks the pack, then the game is asked to pay. */
    private JSONObject pay(KGPopView popup, String price, String packageId) {
        assertTrue(texts(popup), texts(popup).contains(price));
        click(popup, price);
        JSONObject pay = waitForCallback("pay");
        assertEquals(packageId, server.last("productCheck").fields.get("package_id"));
        assertEquals(packageId, pay.optString("iapId"));
        send("cancelPay", "{}"); // the game closes the pay mask
        return pay;
    }

    /** Claims a free reward: the server is asked, then the success dialog's OK reloads. */
    private void claim(String taskId) {
        waitForRequest("recvActivityPackage");
        assertEquals(taskId, server.last("recvActivityPackage").fields.get("activity_task_id"));
        waitFor("success dialog", () -> KGWindowManager.getNativeWindow(KGHintView.class) != null);
        click(window(KGHintView.class), "OK");
        idle();
    }

    /** A popup's close button: its last clickable image. */
    static View closeButton(ViewGroup popup) {
        View closeView = null;
        for (int i = 0; i < popup.getChildCount(); i++) {
            View child = popup.getChildAt(i);
            if (child instanceof ImageView && child.hasOnClickListeners()) closeView = child;
        }
        return closeView;
    }

    /** The close button closes the popup and tells the game. */
    private void close(KGPopView popup) {
        closeButton(popup).performClick();
        idle();
        assertNull(KGWindowManager.getNativeWindow(KGPopView.class));
        assertEquals(1, callbacks("GiftPopupWindowClose").size());
    }

    @Test
    public void giftPackPopup() throws Exception {
        KGPopView popup = openPopup("10");
        assertTrue(popup instanceof PopViewGiftPkgImpl);
        assertTrue(texts(popup).contains("Big chain"));
        assertEquals("10", pay(popup, "$4.99", "p_c1_a").getString("windowId"));
        close(popup);
    }

    @Test
    public void groupGiftPackPopup() throws Exception {
        KGPopView popup = openPopup("11");
        assertTrue(popup instanceof PopViewGroupGiftPkgActivityImpl);
        assertTrue(texts(popup), texts(popup).contains("Group"));
        pay(popup, "$19.99", "p_g1");
        close(popup);
    }

    @Test
    public void singleGroupSalesPopup() throws Exception {
        KGPopView popup = openPopup("31");
        assertTrue(popup instanceof PopViewSingleGiftPkgActivityImpl);
        assertEquals("single_group_sales", pay(popup, "$4.99", "p_sg1").getString("activityType"));
        close(popup);
    }

    @Test
    public void optionalPackagePopup() throws Exception {
        KGPopView popup = openPopup("21");
        assertTrue(popup instanceof PopViewActivityOptionalGiftVewImpl);
        assertEquals("102", pay(popup, "$4.99", "p_o1").getString("activityId"));
        close(popup);
    }

    @Test
    public void payProgressPopupClaimsReachedTier() throws Exception {
        JSONObject init = initRecommending("24");
        JSONArray tabs = init.getJSONObject("data").getJSONArray("page_data");
        for (int i = 0; i < tabs.length(); i++) {
            if ("24".equals(tabs.getJSONObject(i).optString("window_id"))) {
                // The tier is reached: its free reward can be claimed.
                tabs.getJSONObject(i).getJSONArray("activity_task").getJSONObject(0).getJSONArray("gift_package").getJSONObject(0)
                        .put("rec_status", 1).put("pay_id", "com.funplus.koa.free");
            }
        }
        KGPopView popup = openPopup(init);
        assertTrue(popup instanceof PopViewActivityCumulativeVewImpl);
        assertTrue(texts(popup), texts(popup).contains("Progress"));
        CumulativeBoxView box = find(popup, CumulativeBoxView.class).get(0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        find(box, ImageView.class).stream().filter(View::hasOnClickListeners).findFirst().get().performClick();
        claim("pp1");
        close(popup);
    }

    @Test
    public void firstChargePopup() throws Exception {
        KGPopView popup = openPopup("29");
        assertTrue(popup instanceof PopViewFirstChargeViewImpl);
        assertTrue(texts(popup), texts(popup).contains("First"));
        pay(popup, "$0.99", "p_fc1");
        close(popup);
    }

    @Test
    public void buyNSendMPopup() throws Exception {
        KGPopView popup = openPopup("22");
        assertTrue(popup instanceof PopViewBuyNSendMActivityImpl);
        assertTrue(texts(popup), texts(popup).contains("Tier 1"));
        pay(popup, "$4.99", "p_b1");
        close(popup);
    }

    @Test
    public void singleBuyNSendMPopup() throws Exception {
        KGPopView popup = openPopup("32");
        assertTrue(popup instanceof PopViewSingleBuyNSendMViewImpl);
        assertTrue(texts(popup), texts(popup).contains("Single BNGM"));
        pay(popup, "$4.99", "p_sb1");
        close(popup);
    }

    @Test
    public void accumulatedSpendNPopupClaimsTask() throws Exception {
        KGPopView popup = openPopup("23");
        assertTrue(popup instanceof PopViewActivityAccumulatedSpendNVewImpl);
        click(popup, "Claim");
        claim("at1");
        close(popup);
    }

    @Test
    public void popupShowsLoadErrorAndClosesWhenRetriedDataRecommendsAnotherTab() throws Exception {
        KGPopView popup = openPopup("31");
        server.answer("init", "{\"errCode\":1}");
        send("pushMessage", "{\"cmd\":\"cms_iap_center_notice\",\"payload\":{}}");
        waitFor("error panel", () -> texts(popup).contains("Connection failed"));
        server.answer("init", initRecommending("10").toString().replace("\"NOW\"", "${NOW}"));
        click(popup, "Retry");
        waitFor("popup closed", () -> KGWindowManager.getNativeWindow(KGPopView.class) == null);
        assertEquals(1, callbacks("GiftPopupWindowClose").size());
    }
}
