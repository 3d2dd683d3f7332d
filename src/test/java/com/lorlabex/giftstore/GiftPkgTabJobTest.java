package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.BigGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.GroupGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.SmallGiftPkgHolder;
import com.lorlabex.giftstore.impl.views.PropDetailsView;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.impl.views.PropPkgDetailsView;
import com.lorlabex.tools.KGWindowManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Job 9: the gift-package tab's cards. */
public class GiftPkgTabJobTest extends StoreTestBase {
    private KGGiftStoreViewImpl store;

    /** The "Packs" tab, with page turning on its big chain and game tips for the food of its second pack. */
    @Before
    public void openPacks() throws Exception {
        JSONObject answer = new JSONObject(dataFile("init"));
        JSONObject chain = answer.getJSONObject("data").getJSONArray("page_data").getJSONObject(1).getJSONArray("group_data").getJSONObject(0);
        chain.put("is_page_turn", 1).getJSONArray("gift_package").getJSONObject(1).getJSONArray("gift_package_item").getJSONObject(0).put("tips", 1);
        server.answer("init", answer.toString());
        init("");
        store = openStore("");
    }

    @Test
    public void cardsBrowseAndFlipToTheDescription() {
        BigGiftPkgHolder big = (BigGiftPkgHolder) card(store, 0);
        assertEquals("Free", ((SmallGiftPkgHolder) card(store, 1)).tv_price.getText().toString());
        assertShows(big.itemView, "$4.99");
        assertFalse(big.iv_left_arrow.isShown());
        tap(big.iv_right_arrow);
        assertShows(big.itemView, "$9.99|");
        assertFalse(big.iv_right_arrow.isShown());
        tap(big.iv_left_arrow);
        assertShows(big.itemView, "$4.99");
        tap(big.v_question_mark);
        assertShows(big.itemView, "Chain description");
        tap(big.iv_desc_back);
        assertFalse(texts(big.itemView).contains("Chain description"));
        tap(store, "Group packs");
        assertTrue(card(store, 0) instanceof GroupGiftPkgHolder);
        assertShows(store, "Gold +5,000|2 left|$19.99");
    }

    @Test
    public void itemDetailsOrGameTips() {
        BigGiftPkgHolder big = (BigGiftPkgHolder) card(store, 0);
        tap(find(big.itemView, PropIconView.class).get(0));
        assertShows(window(PropPkgDetailsView.class), "1h Speedup");
        window(PropPkgDetailsView.class).closeCurrentWindow();
        tap(big.iv_right_arrow);
        assertEquals("food", expectCallback("requestGameTips", () -> tap(find(big.itemView, PropIconView.class).get(0))).optString("item_id"));
        assertNull(KGWindowManager.getNativeWindow(PropPkgDetailsView.class));
        tap(store, "Group packs");
        tap(find(((GroupGiftPkgHolder) card(store, 0)).itemView, PropIconView.class).get(0));
        assertShows(window(PropDetailsView.class), "1h Speedup");
    }
}
