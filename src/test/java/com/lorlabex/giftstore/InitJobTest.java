package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class InitJobTest extends StoreTestBase {
    @Test
    public void initSendsIconPopupAndReplaysEarlierMessages() throws Exception {
        // Sent before init: queued, then replayed.
        send("setGoldCount", "{\"diamond\":55,\"goldCount\":\"1200\"}");
        init("");
        JSONObject icon = callbacks("init").get(0).getJSONObject("icon_info");
        assertTrue(icon.optString("icon").endsWith("icon_default.png"));
        assertFalse(callbacks("popup").isEmpty());
        assertTrue(server.last("init").fields.containsKey("userInfo"));
        assertEquals(55, KGGiftStore.get().getConfig().diamond);
    }
}
