/*
 * Adds an optional drop shadow and an optional paint shader to a text view, drawn as separate
 * passes over the same text. The setters only store the settings. onDraw applies them by
 * reconfiguring the shared text paint before each pass.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class KGTextView extends AppCompatTextView {
    private KGShadowLayer mKgShadowLayer;
    private Shader mKgShader;

    public KGTextView(Context context) {
        super(context);
    }

    public KGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setKgShadowLayer(float radius, float dx, float dy, int shadowColor) {
        mKgShadowLayer = new KGShadowLayer(radius, dx, dy, shadowColor);
    }

    public void setKgShader(Shader shader) {
        this.mKgShader = shader;
    }

    // Draws the text once with the shadow, then once more with the shader on top.
    @Override
    protected void onDraw(Canvas canvas) {
        // With neither effect set, the view draws exactly as a plain AppCompatTextView.
        if (mKgShadowLayer == null && mKgShader == null) {
            super.onDraw(canvas);
            return;
        }
        if (mKgShadowLayer != null) {
            getPaint().setShadowLayer(mKgShadowLayer.radius, mKgShadowLayer.dx, mKgShadowLayer.dy, mKgShadowLayer.shadowColor);
            // Clearing the shader makes the shadow pass use the plain text color, so only the
            // second pass shows the shader.
            getPaint().setShader(null);
            super.onDraw(canvas);
        }

        if (mKgShader != null) {
            // Removing the shadow here keeps it from being painted a second time under the shaded
            // text.
            getPaint().clearShadowLayer();
            getPaint().setShader(mKgShader);
            super.onDraw(canvas);
        }


    }

    /**
     * Holds the four Paint.setShadowLayer arguments until onDraw applies them.
     */
    static private class KGShadowLayer {
        private float radius;
        private float dx;
        private float dy;
        private int shadowColor;

        public KGShadowLayer(float radius, float dx, float dy, int shadowColor) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.shadowColor = shadowColor;
        }
    }

}
