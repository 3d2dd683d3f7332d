/*
 * Hook that Request and GifImageView's frame drawable call to rework a decoded bitmap before it is
 * shown.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;

/** Changes a loaded bitmap. {@code before} belongs to the transform (it may recycle it); the returned one is used. */
public interface ITransformBitmap {

    Bitmap transform(Request request, Bitmap before);
}
