/*
 * Scripted run that drives the store the way a game would, then renders it to files. run reads a
 * JSON array, hands each element to UnityBridge.sendMessageToSdk as text, lets the looper idle and
 * saves a picture; saveScreen advances time over four frames before writing the last one.
 */
package com.lorlabex.giftstore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.lorlabex.giftstore.unity.UnityBridge;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start: plays the game's part. Inits the store against the stand-in server, replays the
 * sendMessageToSdk messages of the JSON array file named by -Dmessages, and saves the screen after
 * each one as target/example/screen-NN.png. The UnityPlayer stand-in prints every callback.
 * Run: mvn -q test -Dtest=Example -Dmessages=example/open-store.json
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example extends StoreTestBase {
    @Test
    public void run() throws Exception {
        // Relative to the working directory; this path is used when -Dmessages is not set.
        File file = new File(System.getProperty("messages", "example/open-store.json"));
        JSONArray messages = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        activity.getActionBar().hide(); // a game runs full screen
        init("");
        new File("target/example").mkdirs();
        for (int i = 0; i < messages.length(); i++) {
            System.out.println("[example] sendMessageToSdk " + messages.get(i));
            UnityBridge.sendMessageToSdk(messages.get(i).toString());
            idle();
            // Pictures count from 01 with at least two digits: the first message gives
            // screen-01.png, the hundredth screen-100.png.
            saveScreen(new File(String.format("target/example/screen-%02d.png", i + 1)));
        }
    }

    /** Draws the window as frames half a second apart, so animations run and images arrive, and saves the last one. */
    private void saveScreen(File png) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Four frames half a second apart give animations two seconds before the saved frame.
        for (int frame = 0; frame < 4; frame++) {
            idleFor(500);
            idle();
            // View animations read the frame time from here; nothing draws frames under Robolectric.
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            // Cleared to transparent so each frame starts blank instead of drawing over the one
            // before.
            bitmap.eraseColor(0);
            screen.draw(new Canvas(bitmap));
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 changes nothing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[example] saved " + png);
    }
}
