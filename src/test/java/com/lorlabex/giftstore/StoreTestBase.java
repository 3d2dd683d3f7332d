package com.lorlabex.giftstore;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.giftstore.unity.UnityBridge;
import com.lorlabex.stubs.StoreServer;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGWindowManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Plays the game's part for the job tests: the game's Activity, the stand-in store server, and
 * UnityBridge calls; callbacks are read from the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1136dp-h640dp-land-mdpi")
public abstract class StoreTestBase {
    public static final String IAP_LIST = "{\"method\":\"setAppStoreIapList\",\"parameters\":{\"iapConfig\":["
            + iap("com.funplus.koa.gold0", "0.99") + "," + iap("com.funplus.koa.gold1", "4.99") + "," + iap("com.funplus.koa.gold2", "9.99") + ","
            + iap("com.funplus.koa.gold3", "19.99") + "," + iap("com.funplus.koa.gold4", "49.99") + "]}}";
    public static final String USER_INFO = "{\"gameUid\":\"u1\",\"lang\":\"en\",\"diamond\":100}";

    protected StoreServer server;
    protected Activity activity;

    static String iap(String id, String price) {
        return "{\"product_id\":\"" + id + "\",\"price\":" + (long) (Double.parseDouble(price) * 1000000) + ",\"currency\":\"$\",\"formattedPrice\":\"$" + price + "\",\"diamond\":" + (int) (Double.parseDouble(price) * 100) + "}";
    }

    @Before
    public void startGame() throws Exception {
        server = new StoreServer(new File("stubs/server-data"), new File("src/main/res/values/kg_gift_store_settings.xml")).start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.MESSAGES.clear();
        UnityBridge.setGameObject("GiftStore");
    }

    @After
    public void stopGame() {
        // Closes every window left open (dialogs and masks too, not only the store's group), so
        // none stays registered for the next test.
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeAllViews();
        idle();
        server.stop();
    }

    /** initWithConfig with baseUrl at the stand-in server, then waits for the init callback. */
    protected void init(String extraConfig) {
        UnityBridge.initWithConfig("{\"baseUrl\":\"" + server.url() + "/\",\"userInfo\":" + JSONObject.quote(USER_INFO) + extraConfig + "}");
        waitForCallback("init");
    }

    protected void send(String method, String parameters) {
        UnityBridge.sendMessageToSdk("{\"method\":\"" + method + "\",\"parameters\":" + parameters + "}");
        idle();
    }

    /** Opens the store as the game does, with its product list. */
    protected void openStore(String extraParameters) {
        UnityBridge.sendMessageToSdk(IAP_LIST);
        send("mall", "{\"userInfo\":" + USER_INFO + ",\"bi_track_key\":\"track\"" + extraParameters + "}");
        idle();
    }

    /** Runs the main looper, and lets background requests finish, for a short while. */
    protected void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The data of every callback of this type the game got, oldest first. */
    protected static List<JSONObject> callbacks(String type) {
        List<JSONObject> list = new ArrayList<>();
        for (String[] m : UnityPlayer.MESSAGES) {
            JSONObject data = JsonUtil.buildJSONObject(m[2]).optJSONObject("data");
            if (data != null && type.equals(data.optString("type"))) list.add(data);
        }
        return list;
    }

    protected JSONObject waitForCallback(String type) {
        int before = callbacks(type).size();
        waitFor("callback " + type, () -> callbacks(type).size() > before || (before == 0 && !callbacks(type).isEmpty()));
        List<JSONObject> list = callbacks(type);
        return list.get(list.size() - 1);
    }

    protected void waitForRequest(String name) {
        waitFor("request " + name, () -> server.last(name) != null);
    }

    protected <T> T window(Class<T> cls) {
        T view = KGWindowManager.getNativeWindow(cls);
        assertNotNull(cls.getSimpleName() + " is not open", view);
        return view;
    }

    /** Every view under root of this class (or subclass), in drawing order. */
    protected static <T extends View> List<T> find(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        collect(root, v -> cls.isInstance(v), found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collect(View v, Predicate<View> p, List<T> out) {
        if (p.test(v)) out.add((T) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), p, out);
        }
    }

    /** Texts shown under root, joined with "|". */
    protected static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (android.widget.TextView tv : find(root, android.widget.TextView.class)) {
            if (tv.isShown() && tv.getText().length() > 0) sb.append(tv.getText()).append('|');
        }
        return sb.toString();
    }

    protected static JSONArray array(JSONObject o, String key) {
        return o.optJSONArray(key);
    }
}
