package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlabex.giftstore.impl.views.PopTriggerActivityView;
import com.lorlabex.giftstore.unity.UnityBridge;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.KGWindowManager;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 12: trigger popups (PopTriggerActivityView) from /api/initTriggerPopData. */
public class TriggerPopupJobTest extends StoreTestBase {

    @Test
    public void triggerPopupComesBeforeTabPopupAndBuysAsTrigger() throws Exception {
        init("");
        UnityBridge.sendMessageToSdk(IAP_LIST);
        send("showPopupWindow", "{\"bi_track_key\":\"k\"}");
        KGTriggerView popup = window(KGTriggerView.class);
        assertTrue(popup instanceof PopTriggerActivityView);
        assertNull(KGWindowManager.getNativeWindow(KGPopView.class));
        String shown = texts(popup);
        // The chain, its pack's price and the countdown to the chain's end.
        assertTrue(shown, shown.contains("Welcome pack") && shown.contains("$4.99") && shown.matches("(.*\\|)?\\d+D \\d\\d:\\d\\d:\\d\\d\\|.*"));

        PopupsJobTest.click(popup, "$4.99");
        JSONObject pay = waitForCallback("pay");
        assertEquals("trigger", pay.getString("mall_action"));
        assertEquals("101", pay.getString("trigger_id"));
        assertEquals("p_tg1", server.last("productCheck").fields.get("package_id"));
        send("cancelPay", "{}");

        PopupsJobTest.closeButton(popup).performClick();
        idle();
        assertNull(KGWindowManager.getNativeWindow(KGTriggerView.class));
    }

    @Test
    public void backendPushType2ReloadsTriggersAndShowsThem() throws Exception {
        server.answer("initTriggerPopData", "{\"errCode\":0,\"data\":[]}");
        init("");
        server.answer("initTriggerPopData", new String(Files.readAllBytes(Paths.get("stubs/server-data/api/initTriggerPopData.json")), StandardCharsets.UTF_8));
        send("pushMessage", "{\"cmd\":\"cms_backend_push\",\"payload\":{\"userInfo\":" + USER_INFO + ",\"type\":2,\"trigger_id\":\"101\"}}");
        waitFor("trigger popup", () -> KGWindowManager.getNativeWindow(KGTriggerView.class) != null);
        assertEquals("101", server.last("initTriggerPopData").fields.get("trigger_id"));
        assertTrue(texts(window(KGTriggerView.class)).contains("Welcome pack"));
    }
}
