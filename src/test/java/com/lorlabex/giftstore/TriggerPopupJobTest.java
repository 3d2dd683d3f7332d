/*
 * Tests for trigger popups. A trigger popup takes priority over the tab popup when a popup is
 * asked for, and shows the chain, its price and a countdown. Buying from it sends a pay callback
 * marked as a trigger purchase after the server's "contents changed" hint is confirmed. A backend
 * push of type 2 reloads the trigger data for one trigger_id and shows the popup.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.giftstore.impl.views.PopTriggerActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.KGWindowManager;

import org.json.JSONObject;
import org.junit.Test;

/** Job 12: trigger popups (PopTriggerActivityView) from /api/initTriggerPopData. */
public class TriggerPopupJobTest extends StoreTestBase {

    @Test
    public void triggerPopupComesBeforeTabPopupAndBuysAsTrigger() throws Exception {
        init("");
        showPopupWindow("");
        KGTriggerView popup = window(KGTriggerView.class);
        assertTrue(popup instanceof PopTriggerActivityView);
        // The trigger popup must be the only popup; the tab popup must not open beside it.
        assertNull(KGWindowManager.getNativeWindow(KGPopView.class));
        // The chain, its pack's price and the countdown to the chain's end.
        assertShows(popup, "Welcome pack", "$4.99");
        // A countdown such as "3D 04:05:06" must be shown as one whole text, either first or right
        // after a "|".
        assertTrue(texts(popup), texts(popup).matches("(.*\\|)?\\d+D \\d\\d:\\d\\d:\\d\\d\\|.*"));
        assertEquals("null||null||null||null||null||login__e1__1", bi("open_store", "popup").optString("activity_message"));

        // The signed pack check is accepted, so the server's "contents changed" answer shows before pay.
        server.answer("productCheck", "{\"errCode\":3,\"data\":{\"item_list\":[{\"item_id\":\"gem\",\"name\":\"Gem\",\"nums\":\"7\"}]}}");
        JSONObject pay = expectCallback("pay", () -> {
            tap(text(popup, "$4.99"));
            // "Continue" in the hint dialog goes on to pay. Only that, inside the action, may
            // produce the awaited pay callback.
            tap(waitForWindow(KGHintView.class), "Continue");
        });
        assertEquals("trigger|101|p_tg1", values(pay, "mall_action", "trigger_id", "iapId"));
        // No window_id is sent for a trigger pack, so the field joins as empty.
        assertEquals("p_tg1|", fields("productCheck", "package_id", "window_id"));
        // Ends the pending payment before the popup is closed.
        send("cancelPay", "{}");

        closeButton(popup).performClick();
        idle();
        assertNull(KGWindowManager.getNativeWindow(KGTriggerView.class));
        // The close report's message must be complete JSON text ending in "}".
        assertTrue(bi("show_on_close", "popup").optString("message").endsWith("}"));
    }

    @Test
    public void backendPushType2ReloadsTriggersAndShowsThem() throws Exception {
        // Init first gets an empty trigger list, so no trigger exists until the push.
        server.answer("initTriggerPopData", NO_TRIGGERS);
        init("");
        // The real data is restored only now, so the popup can only come from the reload that the
        // push starts.
        server.answer("initTriggerPopData", dataFile("initTriggerPopData"));
        push("cms_backend_push", "{\"userInfo\":" + USER_INFO + ",\"type\":2,\"trigger_id\":\"101\"}");
        assertShows(waitForWindow(KGTriggerView.class), "Welcome pack");
        // The reload must ask for the pushed trigger only.
        assertEquals("101", fields("initTriggerPopData", "trigger_id"));
    }
}
