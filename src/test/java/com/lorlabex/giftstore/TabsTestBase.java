package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.LeftTabAdapter;
import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The store opened on one tab, switched to by a tap on its left tab as the user does. */
abstract class TabsTestBase extends StoreTestBase {
    protected KGGiftStoreView store;

    /** Opens the store, taps the left tab of this title and gives the view it shows. */
    protected <T extends View> T openTab(String title, Class<T> viewClass) {
        if (store == null) {
            init("");
            // A returning user: the looping "tap here" hand of the task card is no longer shown.
            KGGiftStore.get().getConfig().setNoShowGuideByType("click_task_package");
            openStore("");
            store = window(KGGiftStoreView.class);
        }
        RecyclerView tabs = null;
        for (RecyclerView rv : find(store, RecyclerView.class)) {
            if (rv.getAdapter() instanceof LeftTabAdapter) tabs = rv;
        }
        List<TabInfo> data = ((LeftTabAdapter) tabs.getAdapter()).getData();
        int position = 0;
        while (!data.get(position).title.equals(title)) position++;
        tabs.scrollToPosition(position);
        idle();
        click(((ViewGroup) tabs.findViewHolderForAdapterPosition(position).itemView).getChildAt(1));
        assertEquals(title, data.get(KGGiftStore.get().getConfig().currentTabIndex).title);
        return find(store, viewClass).get(0);
    }

    /** A tap after the store's 400 ms double-tap guard. */
    protected void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.performClick();
        idle();
    }

    /** Taps the text shown under root (or the button that holds it). */
    protected void clickText(View root, String text) {
        click(button(root, text));
    }

    /** The text shown under root, or the button that holds it. */
    protected static View button(View root, String text) {
        View view = shown(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    /** The shown TextView under root with exactly this text. */
    protected static TextView shown(View root, String text) {
        for (TextView tv : find(root, TextView.class)) {
            if (tv.isShown() && tv.getText().toString().equals(text)) return tv;
        }
        throw new AssertionError("no \"" + text + "\" in " + texts(root));
    }

    /** Taps a buy button: the pay callback the purchase sent the game after /api/productCheck (or checkGrowthFund). */
    protected JSONObject buy(View button, String check) {
        UnityPlayer.MESSAGES.clear();
        server.requests.clear();
        click(button);
        waitFor("pay", () -> !callbacks("pay").isEmpty());
        assertNotNull(server.last(check));
        return callbacks("pay").get(0);
    }

    /** Waits for the claim's success dialog; gives the fields of the claim request. */
    protected Map<String, String> claimed(String request) {
        waitFor("claimed " + request, () -> {
            KGHintView hint = KGWindowManager.getNativeWindow(KGHintView.class);
            return hint != null && texts(hint).startsWith("Claimed successfully!|");
        });
        return server.last(request).fields;
    }

    /** init.json with texts replaced (pairs: from, to), answered for /api/init. */
    protected void initWith(String... fromTo) throws Exception {
        String init = new String(Files.readAllBytes(Paths.get("stubs/server-data/api/init.json")), "UTF-8");
        for (int i = 0; i < fromTo.length; i += 2) {
            assertNotNull(fromTo[i], init.contains(fromTo[i]) ? init : null);
            init = init.replace(fromTo[i], fromTo[i + 1]);
        }
        server.answer("init", init);
    }
}
