package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.giftstore.impl.views.ActivityAccumulatedSpendNViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityCumulativePurchaseViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityOptionalGiftViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleGiftPkgViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityTaskCardViewImpl;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;

import org.junit.Test;

/** Job 11: activity tabs with their own layouts (task card, optional, buy N send M, spend N, pay progress, single packs). */
public class ActivityTabsJobTest extends StoreTestBase {
    @Test
    public void taskCardCritsATaskThenBuysAfterTheWarning() throws Exception {
        ActivityTaskCardViewImpl card = openTab("Task Card", ActivityTaskCardViewImpl.class);
        waitFor("tasks", () -> texts(card).contains("Crit!"));
        assertShows(card, "Log in 5 days|(3/5)|Crit!", "Train troops|(0/2)|Go", "up to  50%");
        // The hammer swings, then the crit is reported and the task list reloaded.
        tap(card, "Crit!");
        idleFor(500);
        waitForRequest("activityTaskDone");
        assertEquals("x1", fields("activityTaskDone", "activity_task_id"));
        // Tasks are left: buying first warns that the rest of the crit bonus is lost.
        tap(card.tvBuy);
        assertEquals("p_t1|task_card", values(buy(text(window(KGHintView.class), "Buy Now")), "iapId", "activityType"));
    }

    @Test
    public void optionalTabBuysTheComboAndClaimsTheFreeBox() throws Exception {
        ActivityOptionalGiftViewImpl optional = buyInTab("Optional", ActivityOptionalGiftViewImpl.class, "$4.99", "p_o1|optional_package",
                "Common|Only one pack can be bought|Combo 1|800|5|$4.99|Claim|");
        tap(optional.ivFree);
        assertEquals("p_of", claimed("recvFreePackage", "package_id"));
    }

    @Test
    public void buyNSendMTabsShowTheRuleAndBuy() throws Exception {
        buyInTab("Buy N get M", ActivityBuyNSendMViewImpl.class, "$4.99", "p_b1|buy_n_send_m", "Buy 2 more, get 1 extra|Tier 1|Buy 2 more to get 1 free|Gold+500|$4.99|");
        buyInTab("Single buy N get M", ActivitySingleBuyNSendMViewImpl.class, "$4.99", "p_sb1|single_buy_n_send_m", "Single BNGM|Buy 1 more to get 1 free|Gold+100|$4.99|");
    }

    @Test
    public void singleGroupTabBuysItsPack() throws Exception {
        buyInTab("Single group", ActivitySingleGiftPkgViewImpl.class, "$4.99", "p_sg1|single_group_sales", "Single|5|Gold +100|2 left|$4.99|");
    }

    @Test
    public void spendNTabClaimsTheDayReward() throws Exception {
        ActivityAccumulatedSpendNViewImpl days = openTab("Spend N", ActivityAccumulatedSpendNViewImpl.class);
        assertShows(days, "Day 1|");
        assertEquals("Claim", days.tv_buy.getText().toString());
        tap(days.tv_buy);
        assertEquals("at1", claimed("recvActivityPackage", "activity_task_id"));
    }

    @Test
    public void payProgressTabBuysAPackAndClaimsTheReachedBox() throws Exception {
        server.answer("init", dataFile("init", PAY_PROGRESS_REACHED));
        ActivityCumulativePurchaseViewImpl progress = buyInTab("Cumulative", ActivityCumulativePurchaseViewImpl.class, "$9.99", "p_pc1|pay_progress",
                "Supplies（Progress+50）|$9.99|+900|Limit: 2|");
        // The box of the reached score opens for free.
        tap(find(find(progress, CumulativeBoxView.class).get(0), ImageView.class).get(1));
        assertEquals("pp1", claimed("recvActivityPackage", "activity_task_id"));
    }
}
