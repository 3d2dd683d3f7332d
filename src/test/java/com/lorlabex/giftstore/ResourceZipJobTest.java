/*
 * Checks that init downloads the resource zip, checks its md5, and unpacks it into the cache that
 * Util.getCacheFileByKey reads. A store opened afterwards must then draw the unpacked background
 * in its first ImageView. The second test gives the zip a wrong md5 and expects no cache file.
 * Native graphics mode gives decoded bitmaps real pixels to sample.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.utils.Util;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Job 13: init gets the zip list, downloads 2_res.zip, checks its md5 and unpacks it into the image
 * cache; its images are not on the CDN (img/), so one that shows came from the zip.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceZipJobTest extends StoreTestBase {
    /**
     * The colour expected at the centre of big_bg.png when the image comes from the zip.
     */
    private static final int BIG_BG = Color.rgb(0xd8, 0xbc, 0x56);

    private static void dropCached(String key) {
        // Deletes any cached copy first, so a test cannot pass on a file left by an earlier one.
        File file = Util.getCacheFileByKey(key);
        if (file != null) file.delete();
    }

    private static int color(ImageView view) {
        // Anything but a bitmap gives 0, which differs from BIG_BG, so waitFor keeps polling until
        // the decoded image is set.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return 0;
        android.graphics.Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Alpha is forced to opaque so only RGB is compared; a half-transparent pixel of the same
        // colour still matches.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) | 0xff000000;
    }

    @Test
    public void unpackedImageShowsAsStoreBackground() {
        dropCached("big_bg.png");
        init("");
        assertNotNull(Util.getCacheFileByKey("big_bg.png"));
        openStore("");
        // The tab's first chain names big_bg.png as the window background.
        ImageView background = find(window(KGGiftStoreView.class), ImageView.class).get(0);
        waitFor("background from the zip", () -> color(background) == BIG_BG);
    }

    @Test
    public void zipWithWrongMd5IsNotUnpacked() {
        dropCached("big_bg.png");
        // Lists 2_res.zip in group 2 with an md5 that does not match, so the check fails and
        // nothing is unpacked.
        server.answer("resourcePackage", "{\"errCode\":0,\"data\":{\"cdn_path_zip\":\"${BASE}/zip/\",\"cdn_path_image\":\"${BASE}/img/\","
                + "\"resource_version\":{\"2\":[{\"id\":\"1\",\"package_number\":\"2_res.zip\",\"md5\":\"0123456789abcdef0123456789abcdef\"}]}}}");
        init("");
        assertNull(Util.getCacheFileByKey("big_bg.png"));
    }
}
