/*
 * Receives calls from Unity, logs each one and forwards it to the KGGiftStore singleton. The
 * callback registered in initWithConfig turns each store result into a string and sends it to
 * Unity's nativeGiftStoreCallback on the object named by gameObject. That name is read each time
 * the callback fires, so setGameObject should be called before results arrive.
 */
package com.lorlabex.giftstore.unity;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Unity桥接类，作为Unity与原生代码的通信入口。
 * 该类提供了静态方法，用于管理Gift Store SDK的初始化、消息传递以及窗口管理等功能。
 * 所有与Unity交互的操作都通过此类进行封装和分发。
 */
public class UnityBridge {
    /**
     * Name of the Unity object that UnitySendMessage targets. A later setGameObject call redirects
     * every result sent after it.
     */
    private static String gameObject;

    public static void setGameObject(String gameObject) {
        KGLog.i("[sdk-log-gift-store]", "[setGameObject|from-unity]==> gameObject: ", gameObject);
        UnityBridge.gameObject = gameObject;
    }

    public static void initWithConfig(String json) {
        KGLog.i("[sdk-log-gift-store]", "[initWithConfig|from-unity]==> ", json);
        KGGiftStore.get().initWithConfig(json, new OnGiftStoreCallback() {
            @Override
            public void onGiftStoreCallback(JSONObject data) {
                String stringify = StrUtil.toString(data);
                KGLog.i("[sdk-log-gift-store]", "[to-unity]==> ", stringify);
                UnityPlayer.UnitySendMessage(gameObject, "nativeGiftStoreCallback", stringify);
            }
        });
    }

    public static void sendMessageToSdk(String message) {
        KGLog.i("[sdk-log-gift-store]", "[sendMessageToSdk|from-unity]==> ", message);
        KGGiftStore.get().sendMessageToSdk(JsonUtil.buildJSONObject(message));
    }

    public static void cleanAllGiftStoreWindow() {
        // Runs on the UI thread through ThreadUtil and closes every window registered under the
        // group named by KGGiftStore's class name.
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGWindowManager.closeWindowsByGroup(KGGiftStore.class.getName());
            }
        });
    }
}
