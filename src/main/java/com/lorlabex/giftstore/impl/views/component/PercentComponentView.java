/*
 * A base for components laid out in design units. Subclasses call setBase with their design size,
 * then convert units to pixels with getRelateWidth and getRelateHeight against the real size given
 * to the constructor.
 */
package com.lorlabex.giftstore.impl.views.component;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class PercentComponentView extends RelativeLayout {

    private int width;
    private int height;
    private int baseWidth;
    private int baseHeight;

    public PercentComponentView(Context context, int w, int h) {
        super(context);
        this.width = w;
        this.height = h;
    }

    /**
     * Subclasses call this first in their constructors, before any conversion uses the base.
     */
    protected void setBase(int w, int h) {
        this.baseWidth = w;
        this.baseHeight = h;
    }

    // Scales a value given in base units to the actual view width.
    protected int getRelateWidth(int w) {
        return (int) ((double) (w * this.width) / this.baseWidth);
    }

    protected int getRelateHeight(int h) {
        return (int) ((double) (h * this.height) / this.baseHeight);
    }

}
