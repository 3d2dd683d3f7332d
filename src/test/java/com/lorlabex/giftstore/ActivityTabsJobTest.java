package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.giftstore.impl.views.ActivityTaskCardViewImpl;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** Job 11: activity tabs with their own layouts (task card, optional, buy N send M, spend N, pay progress, single packs). */
public class ActivityTabsJobTest extends TabsTestBase {
    @Test
    public void taskCardCritsATaskThenBuysAfterTheWarning() throws Exception {
        ActivityTaskCardViewImpl card = openTab("Task Card", ActivityTaskCardViewImpl.class);
        waitForRequest("activityEvent");
        String shown = texts(card);
        assertTrue(shown, shown.contains("Log in 5 days|(3/5)|Crit!") && shown.contains("Train troops|(0/2)|Go") && shown.contains("up to  50%"));
        // The hammer swings, then the crit is reported and the task list reloaded.
        clickText(card, "Crit!");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitForRequest("activityTaskDone");
        assertEquals("x1", server.last("activityTaskDone").fields.get("activity_task_id"));
        // Tasks are left: buying first warns that the rest of the crit bonus is lost.
        click(card.tvBuy);
        clickText(window(KGHintView.class), "Buy Now");
        JSONObject pay = paid("productCheck");
        assertEquals("p_t1", pay.getString("iapId"));
        assertEquals("task_card", pay.getString("activityType"));
    }
}
