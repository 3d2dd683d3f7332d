package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.giftstore.impl.views.ActivityAccumulatedSpendNViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityCumulativePurchaseViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityOptionalGiftViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleGiftPkgViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityTaskCardViewImpl;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** Job 11: activity tabs with their own layouts (task card, optional, buy N send M, spend N, pay progress, single packs). */
public class ActivityTabsJobTest extends TabsTestBase {
    @Test
    public void taskCardCritsATaskThenBuysAfterTheWarning() throws Exception {
        ActivityTaskCardViewImpl card = openTab("Task Card", ActivityTaskCardViewImpl.class);
        waitFor("tasks", () -> texts(card).contains("Crit!"));
        String shown = texts(card);
        assertTrue(shown, shown.contains("Log in 5 days|(3/5)|Crit!") && shown.contains("Train troops|(0/2)|Go") && shown.contains("up to  50%"));
        // The hammer swings, then the crit is reported and the task list reloaded.
        clickText(card, "Crit!");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitForRequest("activityTaskDone");
        assertEquals("x1", server.last("activityTaskDone").fields.get("activity_task_id"));
        // Tasks are left: buying first warns that the rest of the crit bonus is lost.
        click(card.tvBuy);
        JSONObject pay = buy(button(window(KGHintView.class), "Buy Now"), "productCheck");
        assertEquals("p_t1", pay.getString("iapId"));
        assertEquals("task_card", pay.getString("activityType"));
    }

    @Test
    public void optionalTabBuysTheComboAndClaimsTheFreeBox() throws Exception {
        ActivityOptionalGiftViewImpl optional = openTab("Optional", ActivityOptionalGiftViewImpl.class);
        assertTrue(texts(optional), texts(optional).contains("Common|Only one pack can be bought|Combo 1|800|5|$4.99|Claim|"));
        JSONObject pay = buy(button(optional, "$4.99"), "productCheck");
        assertEquals("p_o1", pay.getString("iapId"));
        assertEquals("optional_package", pay.getString("activityType"));
        click(optional.ivFree);
        assertEquals("p_of", claimed("recvFreePackage").get("package_id"));
    }

    @Test
    public void buyNSendMTabsShowTheRuleAndBuy() throws Exception {
        ActivityBuyNSendMViewImpl tiers = openTab("Buy N get M", ActivityBuyNSendMViewImpl.class);
        assertTrue(texts(tiers), texts(tiers).contains("Buy 2 more, get 1 extra|Tier 1|Buy 2 more to get 1 free|Gold+500|$4.99|"));
        assertEquals("p_b1", buy(button(tiers, "$4.99"), "productCheck").getString("iapId"));
        ActivitySingleBuyNSendMViewImpl single = openTab("Single buy N get M", ActivitySingleBuyNSendMViewImpl.class);
        assertTrue(texts(single), texts(single).contains("Single BNGM|Buy 1 more to get 1 free|Gold+100|$4.99|"));
        JSONObject pay = buy(button(single, "$4.99"), "productCheck");
        assertEquals("p_sb1", pay.getString("iapId"));
        assertEquals("single_buy_n_send_m", pay.getString("activityType"));
    }

    @Test
    public void singleGroupTabBuysItsPack() throws Exception {
        ActivitySingleGiftPkgViewImpl single = openTab("Single group", ActivitySingleGiftPkgViewImpl.class);
        assertTrue(texts(single), texts(single).contains("Single|5|Gold +100|2 left|$4.99|"));
        JSONObject pay = buy(single.rl_price_parent, "productCheck");
        assertEquals("p_sg1", pay.getString("iapId"));
        assertEquals("single_group_sales", pay.getString("activityType"));
    }

    @Test
    public void spendNTabClaimsTheDayReward() throws Exception {
        ActivityAccumulatedSpendNViewImpl days = openTab("Spend N", ActivityAccumulatedSpendNViewImpl.class);
        assertTrue(texts(days), texts(days).contains("Day 1|"));
        assertEquals("Claim", days.tv_buy.getText().toString());
        click(days.tv_buy);
        assertEquals("at1", claimed("recvActivityPackage").get("activity_task_id"));
    }

    @Test
    public void payProgressTabBuysAPackAndClaimsTheReachedBox() throws Exception {
        initWith("\"window_id\":\"24\",\"title\":\"Cumulative\",\"group_data\":[]", "\"window_id\":\"24\",\"title\":\"Cumulative\",\"group_data\":[{\"group_id\":\"pc\","
                        + "\"name\":\"Supplies\",\"gift_package\":[{\"package_id\":\"p_pc1\",\"product_id\":\"com.funplus.koa.gold2\",\"mall_group\":\"6\",\"discount\":\"200\","
                        + "\"times\":2,\"gold\":\"900\",\"bonus_gold\":\"0\",\"md5_code\":\"m23\",\"score\":50,\"gift_package_item\":[]}]}]",
                "\"product_id\":\"com.funplus.koa.gold1\",\"mall_group\":\"6\"", "\"product_id\":\"com.funplus.koa.free\",\"pay_id\":\"com.funplus.koa.free\",\"mall_group\":\"6\"",
                "\"score\":10,\"target_score\":100,\"rec_status\":0", "\"score\":10,\"target_score\":100,\"rec_status\":1");
        ActivityCumulativePurchaseViewImpl progress = openTab("Cumulative", ActivityCumulativePurchaseViewImpl.class);
        assertTrue(texts(progress), texts(progress).contains("Supplies（Progress+50）|$9.99|+900|Limit: 2|"));
        JSONObject pay = buy(button(progress, "$9.99"), "productCheck");
        assertEquals("p_pc1", pay.getString("iapId"));
        assertEquals("pay_progress", pay.getString("activityType"));
        // The box of the reached score opens for free.
        CumulativeBoxView box = find(progress, CumulativeBoxView.class).get(0);
        click(find(box, android.widget.ImageView.class).get(1));
        assertEquals("pp1", claimed("recvActivityPackage").get("activity_task_id"));
    }
}
