/*
 * Sends pushMessage commands and checks the kind of reload each one starts, then the dialog or
 * callback that follows. The pay test buys first so a pay record for p_c1_a exists, then sends one
 * success per iap_type branch. The notice test opens the store between pushes, so the same push
 * reloads at once or on the next open.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.giftstore.impl.views.PopBuyHintView;
import com.lorlabex.giftstore.impl.views.PopGoldHintView;
import com.lorlabex.giftstore.views.KGGiftStoreView;

import org.junit.Test;

/** Job 7: pushMessage commands. */
public class PushMessageJobTest extends StoreTestBase {
    @Test
    public void paySuccessReloadsThenShowsTheDialogOfItsType() {
        init("");
        KGGiftStoreView store = openStore("");
        // The buy leaves the pay record for p_c1_a that the success pushes look up.
        buy(text(store, "$4.99"));
        // A paid pack (any iap_type but 1, 10, 11): reload, then the rewards with "Buy Again" while the pack is still on sale.
        expectReload("pay", () -> push("cms_iap_center_success", "{\"iap_type\":\"2\",\"iap_id\":\"p_c1_a\",\"amount_multiple\":2}"));
        PopBuyHintView rewards = waitForWindow(PopBuyHintView.class);
        assertShows(rewards, "1h Speedup");
        // Buy Again sends a new pay request for the same package.
        assertEquals("p_c1_a", buy(text(rewards, "Buy Again")).optString("iapId"));
        // Gold (10/11): the gold of the pack that was paid.
        expectReload("pay", () -> push("cms_iap_center_success", "{\"iap_type\":\"10\",\"iap_id\":\"p_c1_a\"}"));
        assertShows(waitForWindow(PopGoldHintView.class), "+1200");
        // A free item (1): a plain hint.
        expectReload("pay", () -> push("cms_iap_center_success", "{\"iap_type\":\"1\",\"iap_id\":\"p_free\"}"));
        assertShows(waitForWindow(KGHintView.class), "Your items have been delivered.");
        // Gold for an order whose pay record is gone: no dialog.
        expectReload("pay", () -> push("cms_iap_center_success", "{\"iap_type\":\"11\",\"iap_id\":\"p_c1_a\"}"));
        idle();
    }

    @Test
    public void noticeBackendPushAndPaymentSuccessReload() {
        init("");
        // Type 1 with no window open: the game is told at once, and the store reloads when it next opens.
        expectCallback("init", () -> push("cms_backend_push", "{\"userInfo\":" + USER_INFO + ",\"type\":1}"));
        // The store opened after the type 1 push reloads as "event", showing that the reload
        // waited for it to open.
        expectReload("event", () -> openStore(""));
        // With the store now open, the same type 1 push reloads at once as "web".
        expectReload("web", () -> push("cms_backend_push", "{\"userInfo\":" + USER_INFO + ",\"type\":1}"));
        expectReload("event", () -> push("cms_iap_center_notice", "{\"userInfo\":" + USER_INFO + "}"));
        // Type 2 (trigger reload) is in TriggerPopupJobTest.
        push("cms_backend_push", "{\"userInfo\":" + USER_INFO + ",\"type\":3,\"window_id\":\"20\",\"activity_id\":\"101\"}");
        waitForRequest("activityEvent");
        assertEquals("push|20|101", fields("activityEvent", "type", "window_id", "activity_id"));
        expectReload("pay", () -> push("payment_success", "{\"is_cms\":0}"));
        // The payment_success reload with is_cms 0 goes out as an initIsRefresh request.
        assertNotNull(server.last("initIsRefresh"));
    }
}
