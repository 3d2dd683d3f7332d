/*
 * Holder base that turns clicks on child views into item clicks: the holder itself is the
 * OnClickListener, and on each click it reads the listener from its adapter at that moment, so a
 * listener set later still applies.
 */
package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that knows its adapter. Holders pass themselves as click listener to their child
 * views; a click reaches the adapter's OnItemClickListener with the clicked child.
 */
public abstract class KGHolder<H extends KGHolder<H>> extends RecyclerView.ViewHolder implements View.OnClickListener {

    private KGAdapter<?> mAdapter;

    public KGHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public H setAdapter(KGAdapter<?> adapter) {
        // Returns the holder as its own subtype so a subclass can chain calls after setAdapter
        // without a cast.
        mAdapter = adapter;
        return (H) this;
    }

    public KGAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onClick(View v) {
        int position = getBindingAdapterPosition();
        // No position while the holder is being removed or the data was just replaced.
        if (mAdapter == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        OnItemClickListener l = mAdapter.getOnItemClickListener();
        if (l != null) {
            l.onItemClick(this, v, position);
        }
    }
}
