/*
 * T is the dialog's own type, so KGHintView handlers receive a KGHintView.
 */
package com.lorlabex.common.view.interfaces;

import android.view.View;

/**
 * Button click in a dialog window; the window is passed so the handler can close it.
 */
public interface OnKGClickListener<T> {
    void onClick(T window, View view);
}
