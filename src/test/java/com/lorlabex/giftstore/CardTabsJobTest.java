/*
 * Tests of the activity tabs whose contents are package cards: each buys a card through buyInTab
 * and checks the pay callback's iapId and activity type, then claims whatever the tab gives for
 * free. The growth fund test also follows its bought state from the init answer through a reload.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorlabex.giftstore.impl.views.ActivityDailyPackageViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityFirstChargeVIewImpl;
import com.lorlabex.giftstore.impl.views.ActivityGrowthFundViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityWeekMonthCardViewImpl;

import org.junit.Test;

/** Job 11: the activity tabs shown as package cards (first charge, daily, week/month card, growth fund). */
public class CardTabsJobTest extends StoreTestBase {
    @Test
    public void firstChargeTabBuysItsCard() throws Exception {
        buyInTab("First charge", ActivityFirstChargeVIewImpl.class, "$0.99", "p_fc1|first_charge", "First|5|Gold +100|Limited to 1 purchase|$0.99|1000%|");
    }

    @Test
    public void dailyTabBuysAPackAndClaimsTheFreeOne() throws Exception {
        // Two cards: the paid p_dp1 at $0.99, then a free one with Gold +0 whose button reads
        // Claim.
        ActivityDailyPackageViewImpl cards = buyInTab("Daily must-buy", ActivityDailyPackageViewImpl.class, "$0.99", "p_dp1|daily_package",
                "Daily|5|Gold +100|Limited to 1 purchase|$0.99|", "|Free|5|Gold +0|Limited to 1 purchase|Claim|");
        tap(cards, "Claim");
        assertEquals("p_daf", claimed("recvFreePackage", "package_id"));
    }

    @Test
    public void weekMonthCardTabBuysACardAndClaimsTheDailySupply() throws Exception {
        // A card shows what it hands out each day.
        ActivityWeekMonthCardViewImpl cards = buyInTab("Week/Month card", ActivityWeekMonthCardViewImpl.class, "$9.99", "p_wm1|supply_package",
                "Week card|1K|Gold +300|Limited to 1 purchase|$9.99|");
        tap(cards, "Claim");
        // Claiming the supply goes through receiveSupply, not recvFreePackage, with the card's
        // free package p_suf.
        assertEquals("p_suf", claimed("receiveSupply", "package_id"));
    }

    @Test
    public void growthFundTabBuysTheFundThenClaimsAReachedTier() throws Exception {
        // is_buy 0 starts the fund unbought.
        server.answer("init", dataFile("init", "\"is_buy\":1", "\"is_buy\":0"));
        ActivityGrowthFundViewImpl fund = openTab("Growth fund", ActivityGrowthFundViewImpl.class);
        // The Level 10 tier pays Gold +1,000, and the fund itself costs $49.99.
        assertShows(fund, "Level 10|Gold +1,000|Limited to 1 purchase|Claim|$49.99|");
        // Not bought yet: the tier cannot be claimed.
        tap(fund, "Claim");
        assertNull(server.last("receiveGrowthFund"));
        // The fund is checked at /api/checkGrowthFund, not /api/productCheck.
        assertEquals("p_gf|growth_fund", values(expectCallback("pay", () -> tap(fund, "$49.99")), "iapId", "activityType"));
        assertEquals("108", fields("checkGrowthFund", "activity_id"));
        // The game reports the payment; the store reloads with the fund bought.
        server.answer("init", dataFile("init"));
        push("cms_iap_center_success", "{\"iap_type\":\"2\",\"iap_id\":\"p_gf\"}");
        // The price disappearing is the sign that the reload has landed.
        waitFor("fund bought", () -> !texts(fund).contains("$49.99"));
        tap(fund, "Claim");
        assertEquals("gft1", claimed("receiveGrowthFund", "activity_task_id"));
    }
}
