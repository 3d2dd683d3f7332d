/*
 * Base for the Robolectric job tests, which drive the store SDK the way the game would. Each test
 * gets a new local HTTP server loaded with the store's data files and a fresh Activity, sends JSON
 * commands through UnityBridge, and reads what comes back in UnityPlayer.MESSAGES. Most helpers
 * pump the main looper with short real sleeps between rounds, because server answers arrive on
 * background threads while views change only on the main looper. Views are found by type or by
 * shown text, and texts are compared as one string joined with "|".
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.LeftTabAdapter;
import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.giftstore.unity.UnityBridge;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.stubs.StoreServer;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGWindowManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the game's part for the job tests: the game's Activity, the stand-in store server, and
 * UnityBridge calls; callbacks are read from the UnityPlayer stand-in. Taps go to what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1136dp-h640dp-land-mdpi")
public abstract class StoreTestBase {
    /**
     * A setAppStoreIapList message listing five products, each built by iap; the tests send it
     * before opening the store or a popup.
     */
    public static final String IAP_LIST = "{\"method\":\"setAppStoreIapList\",\"parameters\":{\"iapConfig\":["
            + iap("com.funplus.koa.gold0", "0.99") + "," + iap("com.funplus.koa.gold1", "4.99") + "," + iap("com.funplus.koa.gold2", "9.99") + ","
            + iap("com.funplus.koa.gold3", "19.99") + "," + iap("com.funplus.koa.gold4", "49.99") + "]}}";
    /**
     * Sent as a quoted JSON string inside the init config, but embedded as a plain object in the
     * mall parameters.
     */
    public static final String USER_INFO = "{\"gameUid\":\"u1\",\"lang\":\"en\",\"diamond\":100}";
    /**
     * A trigger answer with an empty list. Tests set it so that init shows no trigger popup.
     */
    static final String NO_TRIGGERS = "{\"errCode\":0,\"data\":[]}";
    /** Init answer edits (pairs: from, to): the pay progress tab gets a pack group, and its first box (task pp1) is reached and free. */
    static final String[] PAY_PROGRESS_REACHED = {
            "\"window_id\":\"24\",\"title\":\"Cumulative\",\"group_data\":[]", "\"window_id\":\"24\",\"title\":\"Cumulative\",\"group_data\":[{\"group_id\":\"pc\","
                    + "\"name\":\"Supplies\",\"gift_package\":[{\"package_id\":\"p_pc1\",\"product_id\":\"com.funplus.koa.gold2\",\"mall_group\":\"6\",\"discount\":\"200\","
                    + "\"times\":2,\"gold\":\"900\",\"bonus_gold\":\"0\",\"md5_code\":\"m23\",\"score\":50,\"gift_package_item\":[]}]}]",
            "\"product_id\":\"com.funplus.koa.gold1\",\"mall_group\":\"6\"", "\"product_id\":\"com.funplus.koa.free\",\"pay_id\":\"com.funplus.koa.free\",\"mall_group\":\"6\"",
            "\"score\":10,\"target_score\":100,\"rec_status\":0", "\"score\":10,\"target_score\":100,\"rec_status\":1"};

    /**
     * A new server is started for each test. GET answers and any answers set by a test last only
     * for that test.
     */
    protected StoreServer server;
    protected Activity activity;

    /**
     * Price is the product's price in millionths, and diamond is the price × 100, both cut by
     * casts that truncate. Example: "9.99" gives price 9990000, formattedPrice "$9.99" and diamond
     * 999.
     */
    static String iap(String id, String price) {
        return "{\"product_id\":\"" + id + "\",\"price\":" + (long) (Double.parseDouble(price) * 1000000) + ",\"currency\":\"$\",\"formattedPrice\":\"$" + price + "\",\"diamond\":" + (int) (Double.parseDouble(price) * 100) + "}";
    }

    /**
     * The order matters. The server must be running before init can put its url into the config.
     * MESSAGES is cleared so that callbacks counted by earlier tests are not read as new ones.
     */
    @Before
    public void startGame() throws Exception {
        // The key settings are read from the app's own resource file, so the server's encryption
        // and signing use the same values as the code under test.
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
        // Lets pending main-looper work and requests in flight finish before the server goes away.
        idle();
        server.stop();
    }

    /** initWithConfig with baseUrl at the stand-in server, then waits for the init callback. */
    protected void init(String extraConfig) {
        // extraConfig is pasted after userInfo inside the same object, so it must be empty or
        // start with a comma, e.g. ",\"x\":1". The same rule holds for extraParameters in
        // openStore and showPopupWindow.
        expectCallback("init", () -> UnityBridge.initWithConfig("{\"baseUrl\":\"" + server.url() + "/\",\"userInfo\":" + JSONObject.quote(USER_INFO) + extraConfig + "}"));
    }

    protected void send(String method, String parameters) {
        // parameters must already be JSON text; it is pasted unquoted into the envelope.
        UnityBridge.sendMessageToSdk("{\"method\":\"" + method + "\",\"parameters\":" + parameters + "}");
        idle();
    }

    protected void push(String cmd, String payload) {
        // payload must be JSON text; it is pasted unquoted as the value of "payload".
        send("pushMessage", "{\"cmd\":\"" + cmd + "\",\"payload\":" + payload + "}");
    }

    /** Opens the store as the game does, with its product list; gives the store window (null while it is not open). */
    protected KGGiftStoreViewImpl openStore(String extraParameters) {
        // No idle is needed here, because send idles after the mall message. The extra idle below
        // gives images and requests more time.
        UnityBridge.sendMessageToSdk(IAP_LIST);
        send("mall", "{\"userInfo\":" + USER_INFO + ",\"bi_track_key\":\"track\"" + extraParameters + "}");
        idle();
        // The cast passes null through, so the result is null when the store did not open.
        return (KGGiftStoreViewImpl) KGWindowManager.getNativeWindow(KGGiftStoreView.class);
    }

    /** Asks for a popup as the game does, with its product list. */
    protected void showPopupWindow(String extraParameters) {
        // The product list goes first, so the popup has prices when it is built.
        UnityBridge.sendMessageToSdk(IAP_LIST);
        send("showPopupWindow", "{\"bi_track_key\":\"track\"" + extraParameters + "}");
    }

    protected void cleanAllGiftStoreWindow() {
        UnityBridge.cleanAllGiftStoreWindow();
        idle();
    }

    /** Opens the store (once), taps the left tab of this title and gives the view of this class it shows. */
    protected <T extends View> T openTab(String title, Class<T> viewClass) {
        KGGiftStoreView store = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
        // The store is opened only on the first call. Later calls reuse the open store and only
        // switch tabs.
        if (store == null) {
            init("");
            // A returning user: the looping "tap here" hand of the task card is no longer shown.
            KGGiftStore.get().getConfig().setNoShowGuideByType("click_task_package");
            store = openStore("");
        }
        // The left tab list is the RecyclerView whose adapter is a LeftTabAdapter; get() throws if
        // there is none.
        RecyclerView tabs = find(store, RecyclerView.class).stream().filter(rv -> rv.getAdapter() instanceof LeftTabAdapter).findFirst().get();
        List<TabInfo> data = ((LeftTabAdapter) tabs.getAdapter()).getData();
        // Runs past the end of the list, throwing IndexOutOfBoundsException, when no tab has this
        // title.
        int position = 0;
        while (!data.get(position).title.equals(title)) position++;
        // RecyclerView binds only rows on screen. Without the scroll and idle,
        // findViewHolderForAdapterPosition could return null for a tab further down.
        tabs.scrollToPosition(position);
        idle();
        tap(tabs.findViewHolderForAdapterPosition(position).itemView, title);
        // Checks that the tap really switched the config's current tab, not just that a tab was
        // clicked.
        assertEquals(title, data.get(KGGiftStore.get().getConfig().currentTabIndex).title);
        // Takes the first match in drawing order, so there must be exactly one view of this class,
        // or the wanted one must come first.
        return find(store, viewClass).get(0);
    }

    /** Opens the tab, checks that it shows these texts and buys its pack at this price: the pay is for "iapId|activityType". */
    protected <T extends View> T buyInTab(String title, Class<T> viewClass, String price, String pay, String... shown) {
        T tab = openTab(title, viewClass);
        assertShows(tab, shown);
        // The price text is tapped via buy, which also checks the product check. The pay
        // callback's two fields are joined, e.g. "p_x|12".
        assertEquals(pay, values(buy(text(tab, price)), "iapId", "activityType"));
        return tab;
    }

    /** The stand-in server's data file api/NAME.json with texts replaced (pairs: from, to), each from there. */
    static String dataFile(String name, String... fromTo) throws IOException {
        // ${NOW} is filled in here so that replacement pairs can match the final text. ${BASE} is
        // left for the server to fill when the text is used as an answer.
        String text = Files.readString(Paths.get("stubs/server-data/api/" + name + ".json")).replace("${NOW}", Long.toString(System.currentTimeMillis() / 1000));
        for (int i = 0; i < fromTo.length; i += 2) {
            // Each "from" must be present, so an edit that no longer matches the data file fails
            // loudly instead of passing silently. The pairs apply in order, and an odd-length
            // array throws at fromTo[i + 1].
            assertTrue(fromTo[i], text.contains(fromTo[i]));
            text = text.replace(fromTo[i], fromTo[i + 1]);
        }
        return text;
    }

    /** Runs the main looper, and lets background requests finish, for a short while. */
    protected void idle() {
        // 30 rounds of about 10 ms give roughly 300 ms of wall time. HTTP answers come on real
        // threads, so only sleeping lets them arrive, and each idle then runs what they posted.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /** Lets this much time pass on the main looper. */
    protected static void idleFor(long ms) {
        // Advances the looper's clock, so delayed tasks due within ms run without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock deadline of 15 s. The condition is checked before each round, so a
        // condition already true returns after one final idle.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // Lets work that follows the awaited event settle before the caller asserts.
        idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turns the checked exception into an unchecked one, so the helpers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    /** The data of every callback of this type the game got, oldest first. */
    protected static List<JSONObject> callbacks(String type) {
        // The third element of each recorded message is parsed as JSON. Messages without a "data"
        // object, or with another type, are skipped.
        List<JSONObject> list = new ArrayList<>();
        for (String[] m : UnityPlayer.MESSAGES) {
            JSONObject data = JsonUtil.buildJSONObject(m[2]).optJSONObject("data");
            if (data != null && type.equals(data.optString("type"))) list.add(data);
        }
        return list;
    }

    /** Runs the action, then waits for a new callback of this type and returns its data. */
    protected JSONObject expectCallback(String type, Runnable action) {
        // Counting first means an older callback of the same type cannot satisfy the wait. If
        // several new ones arrive, the newest is returned.
        int before = callbacks(type).size();
        action.run();
        waitFor("callback " + type, () -> callbacks(type).size() > before);
        return callbacks(type).get(callbacks(type).size() - 1);
    }

    /** Runs the action, then waits until the store has loaded its data again for this reason. */
    protected void expectReload(String reason, Runnable action) {
        // A reload counts as a "bi" report whose event is request_data and whose action_type is
        // this reason.
        int before = reloads(reason);
        action.run();
        waitFor("reload " + reason, () -> reloads(reason) > before);
    }

    /** The latest report of this event and action type the game got. */
    protected static JSONObject bi(String event, String actionType) {
        // Keeps overwriting, so the last match wins. Returns null when none matches, and a caller
        // that calls optString on the result then fails with NullPointerException.
        JSONObject last = null;
        for (JSONObject bi : callbacks("bi")) {
            if (event.equals(bi.optString("event")) && actionType.equals(bi.optString("action_type"))) last = bi;
        }
        return last;
    }

    private static int reloads(String reason) {
        int n = 0;
        for (JSONObject bi : callbacks("bi")) {
            if ("request_data".equals(bi.optString("event")) && reason.equals(bi.optString("action_type"))) n++;
        }
        return n;
    }

    protected void waitForRequest(String name) {
        // Also succeeds at once if an earlier request to this name is still recorded; only buy
        // clears the record.
        waitFor("request " + name, () -> server.last(name) != null);
    }

    /** These fields of the latest request to /api/NAME, joined with "|". */
    protected String fields(String name, String... keys) {
        // Throws NullPointerException if no request to this name was recorded.
        return values(new JSONObject(server.last(name).fields), keys);
    }

    static String values(JSONObject o, String... keys) {
        StringBuilder sb = new StringBuilder();
        // opt gives null for a missing key, which is appended as "null". An empty value adds
        // nothing, so a missing window_id reads "p_tg1|" and missing fields read "null||null".
        for (String key : keys) sb.append(sb.length() > 0 ? "|" : "").append(o.opt(key));
        return sb.toString();
    }

    /** Taps a buy button: the pay callback the game gets once the server checked its pack at /api/productCheck. */
    protected JSONObject buy(View button) {
        // Clearing first makes the product check below this tap's own request.
        server.requests.clear();
        JSONObject pay = expectCallback("pay", () -> tap(button));
        // The server must have been asked about the same pack the game is told to pay for.
        assertEquals(pay.optString("iapId"), fields("productCheck", "package_id"));
        return pay;
    }

    /** Waits for the success dialog of a claim; gives these fields of the claim request (see fields). */
    protected String claimed(String request, String... keys) {
        waitFor("claimed " + request, () -> {
            KGHintView hint = KGWindowManager.getNativeWindow(KGHintView.class);
            // The dialog's joined texts must start with this text, so another hint, such as an
            // error, does not end the wait.
            return hint != null && texts(hint).startsWith("Claimed successfully!|");
        });
        return fields(request, keys);
    }

    protected <T> T window(Class<T> cls) {
        T view = KGWindowManager.getNativeWindow(cls);
        assertNotNull(cls.getSimpleName() + " is not open", view);
        return view;
    }

    protected <T> T waitForWindow(Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> KGWindowManager.getNativeWindow(cls) != null);
        return window(cls);
    }

    /** A window's close button: its last clickable image. */
    static View closeButton(ViewGroup window) {
        // Only direct children are checked. The last clickable ImageView wins, and the result is
        // null when there is none.
        View close = null;
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof ImageView && window.getChildAt(i).hasOnClickListeners()) close = window.getChildAt(i);
        }
        return close;
    }

    /** The view holder of the store's pack card at this position. */
    static RecyclerView.ViewHolder card(KGGiftStoreViewImpl store, int position) {
        // Null when that card is not laid out, e.g. scrolled out of view.
        return store.rv_gift_pkg_chain.findViewHolderForAdapterPosition(position);
    }

    /** Clicks the view, or the nearest parent that takes clicks, after the store's 400 ms double-tap guard has passed. */
    protected void tap(View view) {
        // The clock advance puts each tap past the guard even when two taps come back to back.
        idleFor(500);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    protected void tap(View root, String text) {
        tap(text(root, text));
    }

    /** Every view under root of this class (or subclass), in drawing order. */
    protected static <T extends View> List<T> find(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        collect(root, cls, found);
        return found;
    }

    private static <T extends View> void collect(View v, Class<T> cls, List<T> out) {
        // Depth-first, parent before children, which is the order find and texts report.
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
        }
    }

    /** The shown TextView under root with exactly this text. */
    static TextView text(View root, String text) {
        for (TextView tv : find(root, TextView.class)) {
            // isShown needs the view and every ancestor to be visible, so hidden tabs and cards
            // are ignored. The first match wins.
            if (tv.isShown() && text.contentEquals(tv.getText())) return tv;
        }
        // The message lists every shown text, to show what was on screen instead.
        throw new AssertionError("no '" + text + "' in " + texts(root));
    }

    /** Texts shown under root, joined with "|". */
    protected static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView tv : find(root, TextView.class)) {
            // Every text gets a trailing "|", and empty texts are skipped. So "|$5.49|" matches a
            // whole text that is not the first one, and cannot match "$15.49".
            if (tv.isShown() && tv.getText().length() > 0) sb.append(tv.getText()).append('|');
        }
        return sb.toString();
    }

    /** Asserts that root shows each of these texts (runs of shown texts joined with "|"). */
    protected static void assertShows(View root, String... parts) {
        // Each part is searched in a fresh joined string, and the assertion message shows all
        // shown texts.
        for (String part : parts) assertTrue(texts(root), texts(root).contains(part));
    }
}
