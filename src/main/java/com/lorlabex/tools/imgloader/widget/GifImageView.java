/*
 * Lets ImgLoader play an animated GIF in an ImageView. On a loader thread, Request gets a
 * GifDrawable from createGifDrawable and then sets it as the view's image. The drawable draws the
 * Movie at the current time into one reused buffer bitmap, optionally passes a copy of it through
 * the transform, and reschedules itself every FRAME_MS through the view's drawable callback.
 */
package com.lorlabex.tools.imgloader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.interfaces.ITransformBitmap;

/** ImageView that also plays animated GIFs (set by ImgLoader with asGif); still images are shown as usual. */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    /**
     * The image drawable that plays the movie; each frame goes through {@code transform} (may be null) on a private
     * copy. Built off the UI thread, so a failing transform ends in the request's error image.
     */
    public static Drawable createGifDrawable(Movie movie, ITransformBitmap transform, Request request) {
        return new GifDrawable(movie, transform, request);
    }

    /**
     * Draws the frame of the current time and asks for the next draw. Nothing draws a detached or hidden view,
     * so the animation pauses then and goes on when it is shown again.
     */
    @SuppressWarnings("deprecation")
    private static class GifDrawable extends Drawable {

        /**
         * Frame step: playback time is rounded down to 40 ms steps, and a redraw is requested
         * every 40 ms.
         */
        private static final int FRAME_MS = 40;
        private final Movie movie;
        private final ITransformBitmap transform;
        private final Request request;
        private final Bitmap buffer;
        private final Canvas bufferCanvas;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        /**
         * Playback time is counted from the moment the drawable is created.
         */
        private final long start = SystemClock.uptimeMillis();
        /**
         * Kept in one field so that unscheduleSelf can remove the pending redraw that scheduleSelf
         * queued.
         */
        private final Runnable next = this::invalidateSelf;
        /**
         * Either buffer itself, when there is no transform, or the transform's output.
         */
        private Bitmap frame;
        /**
         * Starts at -1 so that the first renderFrame(0) always draws.
         */
        private int frameTime = -1;

        GifDrawable(Movie movie, ITransformBitmap transform, Request request) {
            this.movie = movie;
            this.transform = transform;
            this.request = request;
            // decodeMovie only lets through movies with a positive width; the height is kept at
            // least 1 for createBitmap.
            buffer = Bitmap.createBitmap(movie.width(), Math.max(1, movie.height()), Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
            renderFrame(0);
        }

        private void renderFrame(int time) {
            // Skips the work when the rounded time has not changed since the last draw.
            if (time == frameTime) {
                return;
            }
            frameTime = time;
            movie.setTime(time);
            buffer.eraseColor(Color.TRANSPARENT);
            movie.draw(bufferCanvas, 0, 0);
            Bitmap old = frame;
            // The transform gets a fresh copy, because it may recycle its input and buffer is
            // reused for every frame.
            frame = transform == null ? buffer : transform.transform(request, buffer.copy(Bitmap.Config.ARGB_8888, true));
            // The previous transformed frame is recycled, but never the shared buffer and never a
            // bitmap that the transform handed back again.
            if (old != null && old != buffer && old != frame) {
                old.recycle();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            int duration = movie.duration();
            // Example: 1234 ms after start with a 1000 ms movie gives 234, which is rounded down
            // to 200.
            renderFrame((int) ((SystemClock.uptimeMillis() - start) % duration) / FRAME_MS * FRAME_MS);
            canvas.drawBitmap(frame, null, getBounds(), paint);
            // Unscheduling first keeps only one redraw pending, however often draw runs.
            unscheduleSelf(next);
            scheduleSelf(next, SystemClock.uptimeMillis() + FRAME_MS);
        }

        @Override
        public int getIntrinsicWidth() {
            // This is the frame's size, which a transform may make different from the movie's.
            return frame.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return frame.getHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
