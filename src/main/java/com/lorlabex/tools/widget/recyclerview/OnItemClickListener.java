/*
 * Receiver of the item clicks that KGHolder forwards from its adapter's rows.
 */
package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

/**
 * Click on a KGAdapter item: the holder, the clicked view inside it and the adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(KGHolder holder, View view, int position);
}
