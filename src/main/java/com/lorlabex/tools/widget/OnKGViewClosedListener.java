/*
 * Single-method callback through which a window hands back its result.
 */
package com.lorlabex.tools.widget;

/**
 * Called when a window closes, or when it reports a choice; data is the result or null.
 */
public interface OnKGViewClosedListener {
    void onClosed(Object data);
}
