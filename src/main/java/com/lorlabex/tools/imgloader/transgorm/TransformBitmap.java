package com.lorlabex.tools.imgloader.transgorm;

import com.lorlabex.tools.imgloader.interfaces.ITransformBitmap;

/** Base of the bitmap transforms; subclasses implement {@link #transform}. */
public abstract class TransformBitmap implements ITransformBitmap {
}
