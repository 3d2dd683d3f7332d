package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlabex.giftstore.impl.views.ActivityDailyPackageViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityFirstChargeVIewImpl;
import com.lorlabex.giftstore.impl.views.ActivityGrowthFundViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityWeekMonthCardViewImpl;

import org.json.JSONObject;
import org.junit.Test;

/** Job 11: the activity tabs shown as package cards (first charge, daily, week/month card, growth fund). */
public class CardTabsJobTest extends TabsTestBase {
    @Test
    public void firstChargeTabBuysItsCard() throws Exception {
        ActivityFirstChargeVIewImpl cards = openTab("First charge", ActivityFirstChargeVIewImpl.class);
        assertTrue(texts(cards), texts(cards).contains("First|5|Gold +100|Limited to 1 purchase|$0.99|1000%|"));
        JSONObject pay = buy(button(cards, "$0.99"), "productCheck");
        assertEquals("p_fc1", pay.getString("iapId"));
        assertEquals("first_charge", pay.getString("activityType"));
    }

    @Test
    public void dailyTabBuysAPackAndClaimsTheFreeOne() throws Exception {
        ActivityDailyPackageViewImpl cards = openTab("Daily must-buy", ActivityDailyPackageViewImpl.class);
        assertTrue(texts(cards), texts(cards).contains("Daily|5|Gold +100|Limited to 1 purchase|$0.99|") && texts(cards).contains("|Free|5|Gold +0|Limited to 1 purchase|Claim|"));
        assertEquals("p_dp1", buy(button(cards, "$0.99"), "productCheck").getString("iapId"));
        clickText(cards, "Claim");
        assertEquals("p_daf", claimed("recvFreePackage").get("package_id"));
    }

    @Test
    public void weekMonthCardTabBuysACardAndClaimsTheDailySupply() throws Exception {
        ActivityWeekMonthCardViewImpl cards = openTab("Week/Month card", ActivityWeekMonthCardViewImpl.class);
        // A card shows what it hands out each day.
        assertTrue(texts(cards), texts(cards).contains("Week card|1K|Gold +300|Limited to 1 purchase|$9.99|"));
        JSONObject pay = buy(button(cards, "$9.99"), "productCheck");
        assertEquals("p_wm1", pay.getString("iapId"));
        assertEquals("supply_package", pay.getString("activityType"));
        clickText(cards, "Claim");
        assertEquals("p_suf", claimed("receiveSupply").get("package_id"));
    }

    @Test
    public void growthFundTabBuysTheFundThenClaimsAReachedTier() throws Exception {
        initWith("\"is_buy\":1", "\"is_buy\":0");
        ActivityGrowthFundViewImpl fund = openTab("Growth fund", ActivityGrowthFundViewImpl.class);
        assertTrue(texts(fund), texts(fund).contains("Level 10|Gold +1,000|Limited to 1 purchase|Claim|$49.99|"));
        // Not bought yet: the tier cannot be claimed.
        clickText(fund, "Claim");
        assertNull(server.last("receiveGrowthFund"));
        JSONObject pay = buy(button(fund, "$49.99"), "checkGrowthFund");
        assertEquals("p_gf", pay.getString("iapId"));
        assertEquals("growth_fund", pay.getString("activityType"));
        // The game reports the payment; the store reloads with the fund bought.
        initWith();
        send("pushMessage", "{\"cmd\":\"cms_iap_center_success\",\"payload\":{\"iap_type\":\"2\",\"iap_id\":\"p_gf\"}}");
        waitFor("fund bought", () -> !texts(fund).contains("$49.99"));
        clickText(fund, "Claim");
        assertEquals("gft1", claimed("receiveGrowthFund").get("activity_task_id"));
    }
}
