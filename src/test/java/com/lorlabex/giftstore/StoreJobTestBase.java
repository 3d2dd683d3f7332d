package com.lorlabex.giftstore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlabex.tools.KGWindowManager;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Taps on what the user sees, for the store job tests */
abstract class StoreJobTestBase extends StoreTestBase {
    /** The shown TextView under root with exactly this text. */
    static TextView text(View root, String text) {
        for (TextView tv : find(root, TextView.class)) {
            if (tv.isShown() && text.contentEquals(tv.getText())) return tv;
        }
        throw new AssertionError("no '" + text + "' in " + texts(root));
    }

    /** Clicks the view, or the nearest parent that takes clicks, after the store's double-tap guard has passed. */
    void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    void tap(View root, String text) {
        tap(text(root, text));
    }

    /** The stand-in server's /api/init answer, to be changed and served with server.answer. */
    static JSONObject initAnswer() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data/api/init.json")), StandardCharsets.UTF_8)
                .replace("${NOW}", Long.toString(System.currentTimeMillis() / 1000)));
    }

    /** Runs the action, then waits until the store has loaded its data again for this reason. */
    void expectReload(String reason, Runnable action) {
        int before = reloads(reason);
        action.run();
        waitFor("reload " + reason, () -> reloads(reason) > before);
    }

    /** Runs the action, then waits for a new callback of this type and returns its data. */
    JSONObject expectCallback(String type, Runnable action) {
        int before = callbacks(type).size();
        action.run();
        waitFor("callback " + type, () -> callbacks(type).size() > before);
        return callbacks(type).get(callbacks(type).size() - 1);
    }

    <T> T waitForWindow(Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> KGWindowManager.getNativeWindow(cls) != null);
        return window(cls);
    }

    /** These fields of the latest request to /api/name, joined with "|". */
    String fields(String name, String... keys) {
        return values(new JSONObject(server.last(name).fields), keys);
    }

    static String values(JSONObject o, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) sb.append(sb.length() > 0 ? "|" : "").append(o.opt(key));
        return sb.toString();
    }

    private static int reloads(String reason) {
        int n = 0;
        for (JSONObject bi : callbacks("bi")) {
            if ("request_data".equals(bi.optString("event")) && reason.equals(bi.optString("action_type"))) n++;
        }
        return n;
    }
}
