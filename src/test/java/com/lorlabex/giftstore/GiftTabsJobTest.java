/*
 * Opens the home page and gold tabs through the StoreTestBase helpers and checks the texts each
 * tab draws from the stub init answer. It then taps a price and checks which package and window
 * the resulting pay request names. The gold test sets its edited init answer before openTab,
 * because opening the tab is what runs init.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlabex.giftstore.impl.adapter.BigGiftPkgHolder;
import com.lorlabex.giftstore.impl.views.KGGoldGiftViewImpl;
import com.lorlabex.giftstore.impl.views.homepage.KGHomePageActivityView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/** Job 11: the home page (window_type -1) and gold (3) tabs. */
public class GiftTabsJobTest extends StoreTestBase {
    @Test
    public void homePageShowsItsChainAndBuysTheShownPack() throws Exception {
        // openTab taps the named tab and returns its view once it shows, cast to the class given.
        KGHomePageActivityView home = openTab("Home", KGHomePageActivityView.class);
        assertShows(home, "Hot deal", "Gold +1,200");
        assertEquals("$4.99", home.priceTv.getText().toString());
        // A home page chain buys for the window it links to.
        assertEquals("p_h1|10|1", values(buy(home.priceTv), "iapId", "windowId", "windowType"));
    }

    @Test
    public void goldTabShowsItsTopAndCardsAndBuys() throws Exception {
        // The from/to pair swaps the titled, empty gold group list for one group holding package
        // p_gd1, so the tab has exactly one card.
        server.answer("init", dataFile("init", "\"window_top_title\":\"Gold packs\",\"group_data\":[]", "\"window_top_title\":\"Gold packs\",\"group_data\":[{\"group_id\":\"gd1\","
                + "\"name\":\"Gold chest\",\"gift_package\":[{\"package_id\":\"p_gd1\",\"product_id\":\"com.funplus.koa.gold2\",\"mall_group\":\"16\",\"discount\":\"200\",\"times\":1,"
                + "\"gold\":\"5000\",\"bonus_gold\":\"0\",\"md5_code\":\"m22\",\"gift_package_item\":[]}]}]"));
        KGGoldGiftViewImpl gold = openTab("Gold", KGGoldGiftViewImpl.class);
        assertShows(gold, "Gold chest", "$9.99");
        // The joined texts are the failure message, so a failure shows what the tab drew; the
        // title must come before every card text.
        assertTrue(texts(gold), texts(gold).startsWith("Gold packs|"));
        RecyclerView cards = find(gold, RecyclerView.class).get(0);
        // Card 0 comes from the holder at adapter position 0; tapping its price button must send
        // the card's package with window 12.
        assertEquals("p_gd1|12", values(buy(((BigGiftPkgHolder) cards.findViewHolderForAdapterPosition(0)).rl_price_btn), "iapId", "windowId"));
    }
}
