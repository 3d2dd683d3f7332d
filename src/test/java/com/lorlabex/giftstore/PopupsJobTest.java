package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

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
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.KGWindowManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 12: showPopupWindow with no trigger shows the popup of the recommended tab, of each kind KGPopViewUtils makes. */
public class PopupsJobTest extends StoreTestBase {

    /** The stub init answer, edited (pairs: from, to), with only tab windowId recommended. */
    static String initRecommending(String windowId, String... fromTo) throws Exception {
        JSONObject init = new JSONObject(dataFile("init", fromTo));
        JSONArray tabs = init.getJSONObject("data").getJSONArray("page_data");
        for (int i = 0; i < tabs.length(); i++) {
            tabs.getJSONObject(i).put("is_recommend", windowId.equals(tabs.getJSONObject(i).optString("window_id")) ? 1 : 0);
        }
        return init.toString();
    }

    /** Inits with tab windowId recommended and no trigger, asks for the popup and checks its class and texts. */
    private KGPopView openPopup(String windowId, Class<? extends KGPopView> cls, String shown, String... fromTo) throws Exception {
        server.answer("init", initRecommending(windowId, fromTo));
        server.answer("initTriggerPopData", NO_TRIGGERS);
        init("");
        showPopupWindow("");
        KGPopView popup = window(KGPopView.class);
        assertTrue(popup.getClass().getName(), cls.isInstance(popup));
        assertShows(popup, shown);
        return popup;
    }

    /** Opens the popup, buys the pack shown at this price (the game closes the pay mask), then closes the popup. */
    private JSONObject buyInPopup(String windowId, Class<? extends KGPopView> cls, String shown, String price, String packageId) throws Exception {
        KGPopView popup = openPopup(windowId, cls, shown);
        JSONObject pay = buy(text(popup, price));
        assertEquals(packageId, pay.optString("iapId"));
        send("cancelPay", "{}");
        close(popup);
        return pay;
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
        assertEquals("10", buyInPopup("10", PopViewGiftPkgImpl.class, "Big chain", "$4.99", "p_c1_a").getString("windowId"));
    }

    @Test
    public void groupGiftPackPopup() throws Exception {
        buyInPopup("11", PopViewGroupGiftPkgActivityImpl.class, "Group", "$19.99", "p_g1");
    }

    @Test
    public void singleGroupSalesPopup() throws Exception {
        assertEquals("single_group_sales", buyInPopup("31", PopViewSingleGiftPkgActivityImpl.class, "Gold +100", "$4.99", "p_sg1").getString("activityType"));
    }

    @Test
    public void optionalPackagePopup() throws Exception {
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
        tap(find(find(popup, CumulativeBoxView.class).get(0), ImageView.class).get(1));
        assertEquals("pp1", claimed("recvActivityPackage", "activity_task_id"));
        close(popup);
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
        server.answer("init", "{\"errCode\":1}");
        push("cms_iap_center_notice", "{}");
        waitFor("error panel", () -> texts(popup).contains("Connection failed"));
        server.answer("init", initRecommending("10"));
        tap(popup, "Retry");
        waitFor("popup closed", () -> KGWindowManager.getNativeWindow(KGPopView.class) == null);
        assertEquals(1, callbacks("GiftPopupWindowClose").size());
    }
}
