package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlabex.giftstore.impl.views.blackmysterystore.ActivityBlackMysteryStoreViewImpl;
import com.lorlabex.giftstore.impl.views.mysterystore.ActivityMysteryStoreViewImpl;

import org.json.JSONObject;
import org.junit.Test;

/** Job 11: the mystery and black mystery store tabs. */
public class MysteryTabsJobTest extends TabsTestBase {
    @Test
    public void mysteryStoresAreReadWhenShownAndBuyACard() throws Exception {
        initWith("\"discount\":50,\"theme\":\"black\",\"is_read\":1", "\"discount\":50,\"theme\":\"black\",\"is_read\":0");
        ActivityMysteryStoreViewImpl mystery = openTab("Mystery", ActivityMysteryStoreViewImpl.class);
        waitForRequest("mystery_shop/read");
        assertEquals("106", server.last("mystery_shop/read").fields.get("activity_id"));
        assertTrue(texts(mystery), texts(mystery).contains("Card 1|Gold +500|") && texts(mystery).contains("|$4.99|"));
        JSONObject pay = buy(button(mystery, "$4.99"), "productCheck");
        assertEquals("p_ms1", pay.getString("iapId"));
        assertEquals("mystery_store", pay.getString("activityType"));

        ActivityBlackMysteryStoreViewImpl black = openTab("Black market", ActivityBlackMysteryStoreViewImpl.class);
        waitForRequest("black_mystery_shop/read");
        assertTrue(texts(black), texts(black).contains("50%off|") && texts(black).contains("Card 1|Gold +500|"));
        pay = buy(button(black, "$4.99"), "productCheck");
        assertEquals("p_bm1", pay.getString("iapId"));
        assertEquals("black_mystery_store", pay.getString("activityType"));
    }
}
