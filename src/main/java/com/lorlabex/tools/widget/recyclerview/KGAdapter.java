/*
 * Base RecyclerView adapter whose subclasses own the backing list; it swaps that list's contents
 * in place and stores the click listener that KGHolder looks up on each click.
 */
package com.lorlabex.tools.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over the live list returned by getData(). It keeps the item click listener that its
 * KGHolders call.
 */
public abstract class KGAdapter<H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

    private OnItemClickListener mOnItemClickListener;

    public abstract List<?> getData();

    /**
     * Replaces the contents of getData() with data (null empties it). The caller notifies the
     * change.
     */
    @SuppressWarnings("unchecked")
    public void updateAllData(List<?> data) {
        List<Object> list = (List<Object>) getData();
        // Passing the same list would let clear() empty it before addAll copied from it, leaving
        // nothing, so passing getData() itself changes nothing.
        if (list == data) {
            return;
        }
        // getData() must return a mutable list, since its contents are cleared and refilled rather
        // than replaced: [a, b] updated with [c] leaves [c].
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        List<?> data = getData();
        return data == null ? 0 : data.size();
    }
}
