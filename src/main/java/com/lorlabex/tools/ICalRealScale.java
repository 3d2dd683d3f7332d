/*
 * A view maps design sizes to screen pixels by its own scale factor, as int or float.
 */
package com.lorlabex.tools;

/**
 * A view that scales its design sizes to the screen by its own factor.
 */
public interface ICalRealScale {

    float calculateScale();

    float currentScale();

    int realSize(float designSize);

    float realSizeF(float designSize);
}
