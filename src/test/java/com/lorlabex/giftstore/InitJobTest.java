package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlabex.giftstore.unity.UnityBridge;
import com.lorlabex.giftstore.views.KGGiftStoreView;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

public class InitJobTest extends StoreTestBase {
    @Test
    public void initSendsIconPopupAndReplaysEarlierMessages() throws Exception {
        // A config without baseUrl fails, so messages are queued until the next init succeeds.
        UnityBridge.initWithConfig("{}");
        openStore("");
        assertTrue(KGGiftStoreView.class.getName(), com.lorlabex.tools.KGWindowManager.getNativeWindow(KGGiftStoreView.class) == null);
        init("");
        JSONObject icon = callbacks("init").get(0).getJSONObject("icon_info");
        assertTrue(icon.optString("icon").endsWith("icon_default.png"));
        assertFalse(callbacks("popup").isEmpty());
        assertTrue(server.last("init").fields.containsKey("userInfo"));
        waitFor("the queued mall message", () -> com.lorlabex.tools.KGWindowManager.getNativeWindow(KGGiftStoreView.class) != null);
        // Tips go to the game 3 s after it says it is ready.
        assertTrue(callbacks("tips").isEmpty());
        send("ready", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Best value today", callbacks("tips").get(0).getString("tips"));
    }
}
