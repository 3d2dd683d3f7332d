/*
 * Carries one image load from the UI thread to the loader pool and back. into() records this
 * request as the view's latest in TARGETS, takes the size from the layout params, and shows a
 * memory-cached result or placeholder at once; otherwise it queues run(). run() loads the
 * placeholder, then the main uri, falling back to the error source, through the shared ImgCache
 * and ImgDecoder. It posts each result to apply(), which drops the result when another request has
 * taken the view in the meantime.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.imgloader.interfaces.ITransformBitmap;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.imgloader.widget.GifImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One load: configured in any order, ended by {@link #into(View)}. Decoding runs on the loader's threads and the
 * result is set on the UI thread, as an ImageView's image, a View's background ({@link #asDrawable()}) or a
 * GifImageView's animation ({@link #asGif()}). A failure shows the error image, or clears the target.
 */
public class Request implements Runnable {

    static final String TAG = "[sdk-log-img-loader]";
    /** The latest request of each target view (UI thread only); results of older ones are dropped. */
    private static final Map<View, Request> TARGETS = new WeakHashMap<>();
    private static final int BITMAP = 0, DRAWABLE = 1, GIF = 2;

    private final String uri;
    private String customKey;
    private boolean skipMemoryCache;
    private int width, height;
    /** Each a uri String or a File. */
    private Object placeholder, error;
    private int mode = BITMAP;
    private TransformTo9Patch transform9Patch;
    private ITransformBitmap transformBitmap;
    private WeakReference<View> target;
    /**
     * Set by into() when the placeholder came from memory, so run() does not load and post it a
     * second time.
     */
    private boolean placeholderShown;

    Request(String uri) {
        this.uri = uri;
    }

    /** Key of the caches instead of the uri (the disk file is {@code md5(key)}); null or empty keeps the uri. */
    public Request setCustomKey(String key) {
        customKey = key;
        return this;
    }

    public Request skipMemoryCache() {
        skipMemoryCache = true;
        return this;
    }

    /** Decode bound: the image is sampled down while it stays at least w x h. */
    public Request size(int w, int h) {
        width = w;
        height = h;
        return this;
    }

    public Request size(int wh) {
        return size(wh, wh);
    }

    public Request placeholder(String uri) {
        placeholder = uri;
        return this;
    }

    public Request placeholder(File file) {
        placeholder = file;
        return this;
    }

    public Request error(String uri) {
        error = uri;
        return this;
    }

    public Request error(File file) {
        error = file;
        return this;
    }

    /** The result becomes the target's background. */
    public Request asDrawable() {
        mode = DRAWABLE;
        return this;
    }

    public Request asBitmap() {
        mode = BITMAP;
        return this;
    }

    /** An animated GIF plays in a GifImageView target; other sources and targets get a still image. */
    public Request asGif() {
        mode = GIF;
        return this;
    }

    /** The background is drawn as a nine-patch stretched along the transform's divs. */
    public Request transformDrawable(TransformTo9Patch transform) {
        transform9Patch = transform;
        return this;
    }

    /** Applied to the main image (each GIF frame) on a private bitmap; placeholder and error images are left as they are. */
    public Request transformBitmap(ITransformBitmap transform) {
        transformBitmap = transform;
        return this;
    }

    public void into(View view) {
        if (view == null) {
            return;
        }
        target = new WeakReference<>(view);
        TARGETS.put(view, this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Layout sizes are used only when no size was given. MATCH_PARENT and WRAP_CONTENT are
        // negative, so they leave the decode unbounded.
        if (width <= 0 && height <= 0 && lp != null) {
            width = lp.width;
            height = lp.height;
        }
        // A memory hit for the main image is applied at once on the calling thread, and no
        // background work is queued.
        Bitmap cached = cached(uri, true);
        if (cached != null) {
            apply(cached);
            return;
        }
        cached = cached(placeholder, false);
        if (cached != null) {
            apply(cached);
            placeholderShown = true;
        }
        // run() then executes on a loader thread.
        ImgLoader.execute(this);
    }

    @Override
    public void run() {
        if (!placeholderShown) {
            Object shown = loadQuietly(placeholder, false);
            if (shown != null) {
                post(shown);
            }
        }
        // The main image is loaded after the placeholder. Both posts reach the UI thread in this
        // order, so the main result replaces the placeholder.
        Object result = loadQuietly(uri, true);
        if (result == null) {
            result = loadQuietly(error, false);
        }
        // When both the main and the error source fail, null is posted, which clears the target.
        post(result);
    }

    private Object loadQuietly(Object src, boolean main) {
        // With no source configured there is nothing to load.
        if (src == null || "".equals(src)) {
            return null;
        }
        try {
            return load(src, main);
        } catch (Throwable e) {
            KGLog.w(TAG, "load failed: " + src, e);
            return null;
        }
    }

    /** Memory, then the source bytes; a GIF for a GifImageView becomes its animation, anything else a bitmap. */
    private Object load(Object src, boolean main) throws Exception {
        Bitmap bitmap = cached(src, main);
        if (bitmap != null) {
            return bitmap;
        }
        // Placeholder and error strings use their own text as the disk key, while the main image
        // uses cacheKey(). File sources are read directly and never downloaded.
        byte[] data = src instanceof File ? ImgDecoder.readFile((File) src) : ImgLoader.getDecoder().load((String) src, main ? cacheKey() : (String) src);
        // A cleared view reference fails the instanceof check and falls back to a still bitmap. A
        // GIF drawable is returned before the cache step, so it is never kept in memory.
        if (main && mode == GIF && target.get() instanceof GifImageView) {
            Movie movie = decodeMovie(data);
            if (movie != null) {
                return GifImageView.createGifDrawable(movie, transformBitmap, this);
            }
        }
        bitmap = ImgLoader.getDecoder().decode(data, null, width, height);
        // The transform runs before caching, so the cache holds the transformed bitmap.
        if (bitmap != null && main && transformBitmap != null) {
            bitmap = transformBitmap.transform(this, bitmap);
        }
        if (bitmap != null && !skipMemoryCache) {
            ImgLoader.getCache().put(memoryKey(src, main), bitmap);
        }
        return bitmap;
    }

    /** An animated GIF, or null (not a GIF, a single frame, or a host without Movie support). */
    @SuppressWarnings("deprecation")
    private static Movie decodeMovie(byte[] data) {
        try {
            Movie movie = Movie.decodeByteArray(data, 0, data.length);
            return movie != null && movie.duration() > 0 && movie.width() > 0 ? movie : null;
        } catch (Throwable e) {
            return null;
        }
    }

    private String cacheKey() {
        return TextUtils.isEmpty(customKey) ? uri : customKey;
    }

    private String memoryKey(Object src, boolean main) {
        // Example: uri "a.png" with size(200) gives "a.png|200x200". With a transform, its class
        // name is appended, so transformed and untransformed results of one uri never share an
        // entry.
        return (main ? cacheKey() : src.toString()) + "|" + width + "x" + height
                + (main && transformBitmap != null ? "|" + transformBitmap.getClass().getName() : "");
    }

    private Bitmap cached(Object src, boolean main) {
        // With skipMemoryCache nothing is read here, which matches load(), which then stores
        // nothing.
        if (skipMemoryCache || src == null || "".equals(src)) {
            return null;
        }
        return ImgLoader.getCache().get(memoryKey(src, main));
    }

    private void post(Object result) {
        ThreadPools.postToUI(() -> apply(result));
    }

    /** Sets a GIF animation, a Bitmap or (null) nothing on the target, unless a later request took the view over. */
    private void apply(Object result) {
        View view = target.get();
        // Runs on the UI thread. The TARGETS check drops the results of a request that a later
        // into() on the same view has replaced.
        if (view == null || TARGETS.get(view) != this) {
            return;
        }
        Bitmap bitmap = result instanceof Bitmap ? (Bitmap) result : null;
        // A non-Bitmap result is either the GIF drawable or null. A Bitmap becomes a nine-patch
        // only in asDrawable mode with transformDrawable set; otherwise it becomes a plain
        // BitmapDrawable.
        Drawable drawable = bitmap == null ? (Drawable) result : transform9Patch != null && mode == DRAWABLE
                ? transform9Patch.toDrawable(view.getResources(), bitmap) : new BitmapDrawable(view.getResources(), bitmap);
        // In asDrawable mode, and for views that are not ImageViews, the drawable becomes the
        // background instead.
        if (mode != DRAWABLE && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
}
