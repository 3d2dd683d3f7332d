/*
 * Tests of the store's activity tabs that open a tab against the server's canned init answer,
 * compare the texts it shows, then tap its buy, claim or detail controls and check the request
 * sent or the pay callback received. Several tests first rewrite the init answer with dataFile so
 * the tab starts in the state under test. Pipe-joined strings list several expected texts or field
 * values at once.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgHolder;
import com.lorlabex.giftstore.impl.views.ActivityAccumulatedSpendNViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityCumulativePurchaseViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityOptionalGiftViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleGiftPkgViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityTaskCardViewImpl;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.impl.views.PropPkgDetailsView;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;

import org.junit.Test;

/** Job 11: activity tabs with their own layouts (task card, optional, buy N send M, spend N, pay progress, single packs). */
public class ActivityTabsJobTest extends StoreTestBase {
    @Test
    public void taskCardCritsATaskThenBuysAfterTheWarning() throws Exception {
        // A later package is the chain default: the card still shows, details and buys package 0.
        server.answer("init", dataFile("init", "\"image\":\"speed_1h.png\"}]}]}],\"activity_info\":{\"is_recommend\":0,\"activity_id\":\"101\"",
                "\"image\":\"speed_1h.png\"}]},{\"package_id\":\"p_t2\",\"product_id\":\"com.funplus.koa.gold2\",\"mall_group\":\"2\",\"discount\":\"300\",\"times\":5,"
                        + "\"gold\":\"2000\",\"bonus_gold\":\"0\",\"md5_code\":\"m6b\",\"is_default\":true,\"gift_package_item\":[]}]}],\"activity_info\":{\"is_recommend\":0,\"activity_id\":\"101\""));
        // The init answer above ends package 0 after its speed_1h item and adds p_t2, marked
        // default, with an empty item list, so only package 0 has an item to show.
        ActivityTaskCardViewImpl card = openTab("Task Card", ActivityTaskCardViewImpl.class);
        // The task rows come after the tab opens, so the test waits for one before reading texts.
        waitFor("tasks", () -> texts(card).contains("Crit!"));
        // Rows read as task, progress and button: the login task at 3 of 5 offers Crit!, the
        // training task at 0 of 2 offers Go.
        assertShows(card, "Log in 5 days|(3/5)|Crit!", "Train troops|(0/2)|Go", "up to  50%", "Limited to 1 purchase");
        tap(find(card, PropIconView.class).get(0));
        assertShows(window(PropPkgDetailsView.class), "1h Speedup");
        window(PropPkgDetailsView.class).closeCurrentWindow();
        // The hammer swings, then the crit is reported and the task list reloaded.
        tap(card, "Crit!");
        // Half a second of idle time lets the swing finish; the report to activityTaskDone only
        // follows it.
        idleFor(500);
        waitForRequest("activityTaskDone");
        assertEquals("x1", fields("activityTaskDone", "activity_task_id"));
        // Tasks are left: buying first warns that the rest of the crit bonus is lost.
        tap(card.tvBuy);
        // The warning's Buy Now leads on to pay; iapId p_t1 with type task_card shows that package
        // 0, not the default p_t2, was bought.
        assertEquals("p_t1|task_card", values(buy(text(window(KGHintView.class), "Buy Now")), "iapId", "activityType"));
    }

    @Test
    public void optionalTabBuysTheComboAndClaimsTheFreeBox() throws Exception {
        // Bought at $4.99 as p_o1 of type optional_package; the expected texts end with the free
        // box's Claim.
        ActivityOptionalGiftViewImpl optional = buyInTab("Optional", ActivityOptionalGiftViewImpl.class, "$4.99", "p_o1|optional_package",
                "Common|Only one pack can be bought|Combo 1|800|5|$4.99|Claim|");
        tap(optional.ivFree);
        assertEquals("p_of", claimed("recvFreePackage", "package_id"));
    }

    @Test
    public void buyNSendMTabsShowTheRuleAndBuy() throws Exception {
        // Both buy N get M layouts, the chain tab with its tier rule and the single-pack tab, each
        // bought at $4.99 with its own iapId and type.
        buyInTab("Buy N get M", ActivityBuyNSendMViewImpl.class, "$4.99", "p_b1|buy_n_send_m", "Buy 2 more, get 1 extra|Tier 1|Buy 2 more to get 1 free|Gold+500|$4.99|");
        buyInTab("Single buy N get M", ActivitySingleBuyNSendMViewImpl.class, "$4.99", "p_sb1|single_buy_n_send_m", "Single BNGM|Buy 1 more to get 1 free|Gold+100|$4.99|");
    }

    /** Chains scrolled out give their cards to later chains: a card shows the sold-out chain or the back-side items it is bound to now. */
    @Test
    public void buyNSendMRecycledCardsShowTheirNewChain() throws Exception {
        // Seven chains go in front of the file's own, right after the opening bracket of
        // group_data: sold-out A and C have no package, B holds Wood, D Food and E to G Stone.
        server.answer("init", dataFile("init", "\"title\":\"Buy N get M\",\"group_data\":[", "\"title\":\"Buy N get M\",\"group_data\":["
                + chain("Sold A", null) + chain("Tier B", "Wood") + chain("Tier E", "Stone") + chain("Tier F", "Stone") + chain("Tier G", "Stone") + chain("Sold C", null) + chain("Tier D", "Food")));
        RecyclerView list = find(openTab("Buy N get M", ActivityBuyNSendMViewImpl.class), RecyclerView.class).get(0);
        // No view cache: holders scrolled out go straight to the recycled pool and are rebound,
        // instead of being kept for their old positions.
        list.setItemViewCacheSize(0);
        ActivityBuyNSendMGiftPkgHolder soldA = (ActivityBuyNSendMGiftPkgHolder) list.findViewHolderForAdapterPosition(0);
        ActivityBuyNSendMGiftPkgHolder tierB = (ActivityBuyNSendMGiftPkgHolder) list.findViewHolderForAdapterPosition(1);
        assertShows(soldA.itemView, "Sold A|Sold Out|");
        tap(tierB.iv_tip);
        assertShows(tierB.itemView, "Wood");
        // Scrolls three times the offset of position 1 from the list start, so the first cards
        // leave the screen and their holders come back for positions 5 and 6.
        list.scrollBy(3 * tierB.itemView.getLeft(), 0);
        idle();
        assertEquals(5, soldA.getBindingAdapterPosition());
        // The holder that showed sold-out A now shows sold-out C, so reusing a sold-out card for
        // another sold-out chain still rebinds its name.
        assertShows(soldA.itemView, "Sold C|Sold Out|");
        assertEquals(6, tierB.getBindingAdapterPosition());
        tap(tierB.iv_tip);
        tap(find(tierB.itemView, PropIconView.class).get(0));
        // B's holder, last left on its back side with Wood, now serves Tier D, and its item icon
        // opens the details of Food.
        assertShows(window(PropPkgDetailsView.class), "Food");
    }

    /** A buy N send M chain with one package holding this item, or sold out (no package) for null. */
    private static String chain(String name, String item) {
        // Every chain ends with a comma because the file's own chains follow it in the array;
        // group_id and name both take the given name.
        return "{\"group_id\":\"" + name + "\",\"name\":\"" + name + "\",\"gift_package\":[" + (item == null ? "" : "{\"package_id\":\"p_" + item
                + "\",\"product_id\":\"com.funplus.koa.gold1\",\"mall_group\":\"4\",\"discount\":\"200\",\"times\":3,\"need_times\":\"2\",\"gold\":\"500\","
                + "\"bonus_gold\":\"0\",\"md5_code\":\"m9\",\"gift_package_item\":[{\"item_id\":\"" + item + "\",\"name\":\"" + item + "\",\"nums\":\"5\",\"quality\":3}]}") + "]},";
    }

    @Test
    public void singleGroupTabBuysItsPack() throws Exception {
        buyInTab("Single group", ActivitySingleGiftPkgViewImpl.class, "$4.99", "p_sg1|single_group_sales", "Single|5|Gold +100|2 left|$4.99|");
    }

    @Test
    public void spendNTabClaimsTheDayReward() throws Exception {
        ActivityAccumulatedSpendNViewImpl days = openTab("Spend N", ActivityAccumulatedSpendNViewImpl.class);
        assertShows(days, "Day 1|");
        // The day reward is ready, so its button reads Claim, and tapping it claims task at1
        // through recvActivityPackage.
        assertEquals("Claim", days.tv_buy.getText().toString());
        tap(days.tv_buy);
        assertEquals("at1", claimed("recvActivityPackage", "activity_task_id"));
    }

    @Test
    public void payProgressTabBuysAPackAndClaimsTheReachedBox() throws Exception {
        // The init answer is patched with PAY_PROGRESS_REACHED before the tab opens, so the box
        // claimed below starts reached.
        server.answer("init", dataFile("init", PAY_PROGRESS_REACHED));
        ActivityCumulativePurchaseViewImpl progress = buyInTab("Cumulative", ActivityCumulativePurchaseViewImpl.class, "$9.99", "p_pc1|pay_progress",
                "Supplies（Progress+50）|$9.99|+900|Limit: 2|");
        // The box of the reached score opens for free.
        tap(find(find(progress, CumulativeBoxView.class).get(0), ImageView.class).get(1));
        assertEquals("pp1", claimed("recvActivityPackage", "activity_task_id"));
    }
}
