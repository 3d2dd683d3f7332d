/*
 * Draws its text up to twice. The first pass uses a shadow layer and no shader, and the second
 * uses the shader and no shadow, so the gradient text lies over its own shadow. With neither
 * effect set, the text is drawn normally.
 */
package com.lorlabex.giftstore.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 自定义 TextView 支持 ShadowLayer 和 Shader 效果；
 * 1. shadowLayer 文字内外阴影
 * 2. shader 文字渐变色
 */
public class KGTextView extends androidx.appcompat.widget.AppCompatTextView {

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
        // Each call replaces the previous shadow. No invalidate is issued here, so the change
        // shows at the next onDraw.
        mKgShadowLayer = new KGShadowLayer(radius, dx, dy, shadowColor);
    }

    public void setKgShader(Shader kgShader) {
        this.mKgShader = kgShader;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mKgShadowLayer != null || mKgShader != null) {
            if (mKgShadowLayer != null) {
                getPaint().setShadowLayer(mKgShadowLayer.radius, mKgShadowLayer.dx, mKgShadowLayer.dy, mKgShadowLayer.shadowColor);
                // The shader is cleared so the shadow pass draws the text in its plain text color.
                getPaint().setShader(null);
                super.onDraw(canvas);
            }
            if (mKgShader != null) {
                // The shadow is cleared so the gradient pass does not add a second shadow. The
                // paint keeps this shader after drawing.
                getPaint().clearShadowLayer();
                getPaint().setShader(mKgShader);
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    private static class KGShadowLayer {
        private float radius;
        private float dx;
        private float dy;
        private int shadowColor;

        public KGShadowLayer(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.shadowColor = color;
        }
    }
}
