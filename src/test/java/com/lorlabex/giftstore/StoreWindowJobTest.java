/*
 * Tests for the store window's basic game commands. The gold count and which product list prices
 * the store (the app-store list beats the default list), opening and closing through the button,
 * closeGiftStore and cleanAllGiftStoreWindow, each of which sends an init callback. Hiding and
 * showing change visibility only. showGiftStoreWindowExt opens either a store tab by window_id or
 * window_key, or a trigger popup by event_id.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorlabex.giftstore.impl.KGConfigImpl;
import com.lorlabex.giftstore.impl.views.PopTriggerActivityView;
import com.lorlabex.giftstore.unity.UnityBridge;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.KGWindowManager;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 2-4: gold count and product lists, opening/closing/hiding the store, showGiftStoreWindowExt. */
public class StoreWindowJobTest extends StoreTestBase {
    /**
     * userInfo is an object here, as the mall command takes it.
     */
    private static final String MALL = "{\"userInfo\":" + USER_INFO + ",\"bi_track_key\":\"track\"}";
    /**
     * Uses the same product id as the 4.99 entry of IAP_LIST, but a different price, so the shown
     * price tells which list was used.
     */
    private static final String DEFAULT_IAP_LIST = "{\"iapConfig\":[" + iap("com.funplus.koa.gold1", "5.49") + "]}";

    @Test
    public void goldCountAndProductListPricesShowInStore() {
        // No product list kept from an earlier init: the default list fills it.
        if (KGGiftStore.get().getConfig() != null) ((KGConfigImpl) KGGiftStore.get().getConfig()).iapConfig = null;
        // No setAppStoreIapList is sent before this, so the default list is the only source of
        // prices.
        init("");
        send("setDefaultIapList", DEFAULT_IAP_LIST);
        send("mall", MALL);
        KGGiftStoreView store = window(KGGiftStoreView.class);
        assertShows(store, "|$5.49|");
        // The store shows goldCount as given ("1234"), not the diamond number.
        send("setGoldCount", "{\"diamond\":55,\"goldCount\":\"1234\"}");
        assertShows(store, "|1234|");

        // The app-store list replaces it, and a later default list is ignored.
        send("closeGiftStore", "{}");
        // The app-store list arrives first. The later default list must not override it, so only
        // $4.99 shows.
        UnityBridge.sendMessageToSdk(IAP_LIST);
        send("setDefaultIapList", DEFAULT_IAP_LIST);
        send("mall", MALL);
        String shown = texts(window(KGGiftStoreView.class));
        assertTrue(shown, shown.contains("|$4.99|") && !shown.contains("$5.49"));
    }

    @Test
    public void storeOpensClosesHidesAndShows() throws Exception {
        init("");
        // Each close tells the game with an init callback.
        int inits = callbacks("init").size();
        // Clicks the close button directly; tap's clock advance is not needed for the first click
        // on a new window.
        closeButton(openStore("")).performClick();
        idle();
        assertNull(KGWindowManager.getNativeWindow(KGGiftStoreView.class));
        // Each of the three ways to close must send exactly one more init callback.
        assertEquals(inits + 1, callbacks("init").size());

        openStore("");
        // The open report has each chain under its own key: Packs ("10") has two.
        String opened = bi("open_store", "click").optString("message");
        // Counts the string values by their "\":\"" separators and compares with the number of
        // keys. Example: {"10":"a","11":"b"} splits into 3 pieces, giving 2 values for 2 keys. If
        // two chains shared one key, the parsed object would have fewer keys than values, and the
        // assertion would fail.
        assertEquals(opened, opened.split("\":\"").length - 1, new JSONObject(opened).length());
        send("closeGiftStore", "{}");
        assertNull(KGWindowManager.getNativeWindow(KGGiftStoreView.class));
        assertEquals(inits + 2, callbacks("init").size());

        openStore("");
        // The command names are spelled "GIft" as the SDK takes them.
        send("hideGIftStore", "{}");
        assertEquals(View.GONE, window(KGGiftStoreView.class).getVisibility());
        send("showGIftStore", "{}");
        assertEquals(View.VISIBLE, window(KGGiftStoreView.class).getVisibility());
        cleanAllGiftStoreWindow();
        assertNull(KGWindowManager.getNativeWindow(KGGiftStoreView.class));
        assertEquals(inits + 3, callbacks("init").size());
    }

    @Test
    public void showGiftStoreWindowExtOpensWindowOrTrigger() throws Exception {
        init("");
        // The trigger data loaded by init reaches the game as an entrance icon.
        waitFor("trigger_entrance_info", () -> !callbacks("trigger_entrance_info").isEmpty());
        // The first icon of the first report must carry trigger e1 from the init data.
        JSONObject trigger = callbacks("trigger_entrance_info").get(0).getJSONArray("trigger_icon_infos").getJSONObject(0);
        assertEquals("e1|101", values(trigger, "event_id", "window_id"));

        UnityBridge.sendMessageToSdk(IAP_LIST);
        send("showGiftStoreWindowExt", "{\"type\":\"mall\",\"window_id\":11,\"bi_track_key\":\"track\"}");
        KGConfig config = KGGiftStore.get().getConfig();
        window(KGGiftStoreView.class);
        // The tab opened must be the one whose windowId matches the window_id sent, here 11.
        assertEquals("11", config.tabInfos().get(config.currentTabIndex).windowId);
        send("closeGiftStore", "{}");
        // A window_key alone opens the tab with that key.
        send("showGiftStoreWindowExt", "{\"type\":\"mall\",\"window_key\":\"home\"}");
        window(KGGiftStoreView.class);
        assertEquals("1", config.tabInfos().get(config.currentTabIndex).windowId);
        send("closeGiftStore", "{}");

        send("showGiftStoreWindowExt", "{\"type\":\"trigger\",\"event_id\":\"e2\"}");
        // e2 must open no popup, while e1 below does.
        assertNull(KGWindowManager.getNativeWindow(KGTriggerView.class));
        send("showGiftStoreWindowExt", "{\"type\":\"trigger\",\"event_id\":\"e1\"}");
        KGTriggerView popup = window(KGTriggerView.class);
        assertTrue(popup instanceof PopTriggerActivityView);
        assertShows(popup, "Welcome pack", "$4.99");
    }
}
