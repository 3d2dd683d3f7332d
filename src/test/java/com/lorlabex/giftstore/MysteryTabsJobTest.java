/*
 * Opens the mystery and black mystery tabs and waits for each to post its read request. It checks
 * the card texts, then taps each card's price and checks that the pay request carries the store's
 * activity type. Both tabs use one init answer, edited so the black store is unread with a 50
 * percent discount.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;

import com.lorlabex.giftstore.impl.views.blackmysterystore.ActivityBlackMysteryStoreViewImpl;
import com.lorlabex.giftstore.impl.views.mysterystore.ActivityMysteryStoreViewImpl;

import org.junit.Test;

/** Job 11: the mystery and black mystery store tabs. */
public class MysteryTabsJobTest extends StoreTestBase {
    @Test
    public void mysteryStoresAreReadWhenShownAndBuyACard() throws Exception {
        // Turning is_read from 1 to 0 makes the data unread, which is why showing the tab must
        // send the read requests waited on below.
        server.answer("init", dataFile("init", "\"discount\":50,\"theme\":\"black\",\"is_read\":1", "\"discount\":50,\"theme\":\"black\",\"is_read\":0"));
        ActivityMysteryStoreViewImpl mystery = openTab("Mystery", ActivityMysteryStoreViewImpl.class);
        waitForRequest("mystery_shop/read");
        assertEquals("106", fields("mystery_shop/read", "activity_id"));
        // The expected texts are joined with "|", so "Card 1|Gold +500|" needs those texts next to
        // each other and in that order.
        assertShows(mystery, "Card 1|Gold +500|", "|$4.99|");
        assertEquals("p_ms1|mystery_store", values(buy(text(mystery, "$4.99")), "iapId", "activityType"));

        ActivityBlackMysteryStoreViewImpl black = openTab("Black market", ActivityBlackMysteryStoreViewImpl.class);
        waitForRequest("black_mystery_shop/read");
        assertShows(black, "50%off|", "Card 1|Gold +500|");
        assertEquals("p_bm1|black_mystery_store", values(buy(text(black, "$4.99")), "iapId", "activityType"));
    }
}
