/*
 * Tests of the Packs tab's chain cards on a store opened from an init answer edited in openPacks.
 * They page through the big card's packages, flip it to its description, open item details or game
 * tips, switch to the group-pack tab, and check that cards rebound after a reload or a scroll show
 * their current data.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.BigGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.GroupGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.SmallGiftPkgHolder;
import com.lorlabex.giftstore.impl.views.PropDetailsView;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.impl.views.PropPkgDetailsView;
import com.lorlabex.tools.KGWindowManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Job 9: the gift-package tab's cards. */
public class GiftPkgTabJobTest extends StoreTestBase {
    private KGGiftStoreViewImpl store;

    /**
     * The "Packs" tab, with page turning on its big chain and game tips for the food of its second pack; six more small
     * chains follow. The small ones are labelled with the 24 px high food.png, the last with the 48 px high home_banner.png.
     */
    @Before
    public void openPacks() throws Exception {
        JSONObject answer = new JSONObject(dataFile("init"));
        // page_data index 1 is the Packs page, and its group_data holds the chains.
        JSONArray chains = answer.getJSONObject("data").getJSONArray("page_data").getJSONObject(1).getJSONArray("group_data");
        chains.getJSONObject(0).put("is_page_turn", 1).getJSONArray("gift_package").getJSONObject(1).getJSONArray("gift_package_item").getJSONObject(0).put("tips", 1);
        // Six copies of chain 1, each parsed again from its JSON text so they are separate
        // objects, get ids c3 to c8 and are appended.
        for (int i = 2; i < 8; i++) chains.put(new JSONObject(chains.getJSONObject(1).toString()).put("group_id", "c" + (i + 1)));
        // Indexes 1 to 7 are taken as chain 1 and its six copies, which holds while the file's
        // Packs page has two chains; 1 to 6 get food.png, 7 gets home_banner.png.
        for (int i = 1; i < 8; i++) chains.getJSONObject(i).put("label", "Hot").getJSONObject("img_source").put("small_label", i < 7 ? "food.png" : "home_banner.png");
        server.answer("init", answer.toString());
        init("");
        store = openStore("");
    }

    @Test
    public void cardsBrowseAndFlipToTheDescription() {
        BigGiftPkgHolder big = (BigGiftPkgHolder) card(store, 0);
        assertEquals("Free", ((SmallGiftPkgHolder) card(store, 1)).tv_price.getText().toString());
        assertShows(big.itemView, "$4.99");
        // The big card starts on its first package with no left arrow; one step right reaches
        // $9.99 and hides the right arrow, so the chain has two packages.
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
        // The Group packs tab fills the same list with group cards.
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
        // The second package's food item has tips set, so its icon asks the game for tips instead
        // of opening details.
        assertEquals("food", expectCallback("requestGameTips", () -> tap(find(big.itemView, PropIconView.class).get(0))).optString("item_id"));
        assertNull(KGWindowManager.getNativeWindow(PropPkgDetailsView.class));
        tap(store, "Group packs");
        tap(find(((GroupGiftPkgHolder) card(store, 0)).itemView, PropIconView.class).get(0));
        // A group pack's item opens PropDetailsView, not the chain card's PropPkgDetailsView.
        assertShows(window(PropDetailsView.class), "1h Speedup");
    }

    /** Full rebinds: the big card flipped as the data reloads shows its back button; a recycled small card its own label. */
    @Test
    public void reboundCardsShowTheirFaceAndLabel() {
        BigGiftPkgHolder big = (BigGiftPkgHolder) card(store, 0);
        idleFor(500);
        // Clicked directly, with no idle before the reload below, so the flip and the reload fall
        // in the same frame.
        big.v_question_mark.performClick();
        store.notifyUIDataChanged(); // reloaded data lands in the frame of the flip
        idle();
        assertShows(big.itemView, "Chain description");
        assertTrue(big.iv_desc_back.isShown());
        RecyclerView list = store.rv_gift_pkg_chain;
        // Twelve steps of 300 px, 3600 px in all, with an idle after each so holders are recycled
        // along the way.
        for (int i = 0; i < 12; i++) {
            list.scrollBy(300, 0);
            idle();
        }
        // A recycled card: the label icon (its fifth view) shows the last chain's own image.
        ImageView label = (ImageView) ((ViewGroup) card(store, 7).itemView).getChildAt(4);
        // 48 px means home_banner.png; 24 would be the food.png left over from the holder's
        // earlier chain.
        assertEquals(48, ((BitmapDrawable) label.getDrawable()).getBitmap().getHeight());
    }
}
