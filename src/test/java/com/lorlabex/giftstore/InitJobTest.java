/*
 * Runs init through the bridge in two steps. A first init with an empty config fails, so a store
 * opened then gets no view and its message waits. A second, good init reports the icon and popup,
 * sends userInfo, and replays the waiting store message. Tips are then checked against the game's
 * ready message.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlabex.giftstore.unity.UnityBridge;
import com.lorlabex.giftstore.views.KGGiftStoreView;

import org.json.JSONObject;
import org.junit.Test;

/** Job 1: init, its callbacks, tips after ready, and the replay of messages sent before it. */
public class InitJobTest extends StoreTestBase {
    @Test
    public void initSendsIconPopupAndReplaysEarlierMessages() throws Exception {
        // A config without baseUrl fails, so messages are queued until the next init succeeds.
        UnityBridge.initWithConfig("{}");
        // With no successful init yet, openStore returns null and keeps the message for replay.
        assertNull(openStore(""));
        init("");
        JSONObject icon = callbacks("init").get(0).getJSONObject("icon_info");
        assertTrue(icon.optString("icon").endsWith("icon_default.png"));
        assertFalse(callbacks("popup").isEmpty());
        assertTrue(server.last("init").fields.containsKey("userInfo"));
        waitForWindow(KGGiftStoreView.class); // the queued mall message
        // Tips go to the game 3 s after it says it is ready.
        assertTrue(callbacks("tips").isEmpty());
        // Resources reported ready again do not stand for the game's ready.
        KGGiftStore.get().getConfig().setResourceReady();
        // 4000 ms is past the 3 s tips delay, so an empty list here shows that setResourceReady
        // alone did not start the tips.
        idleFor(4000);
        assertTrue(callbacks("tips").isEmpty());
        send("ready", "{}");
        idleFor(4000);
        // Only after ready and another 4000 ms does the first tips callback arrive, carrying the
        // text.
        assertEquals("Best value today", callbacks("tips").get(0).getString("tips"));
    }
}
