/*
 * Overrides ItemDecoration.getItemOffsets so that RecyclerView reserves space pixels before each
 * item except the first. Only one side of the offset rect is ever set, so items have no gap on the
 * cross axis.
 */
package com.lorlabex.giftstore.impl.diveder;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A fixed gap between neighbouring items, along the list's orientation (vertical unless a
 * horizontal LinearLayoutManager is set). The first item gets none.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private final int space;

    public RecyclerViewDivider(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition returns -1 (NO_POSITION) for a view with no adapter position, so
        // this test leaves both the first item and such views with zero offsets.
        if (parent.getChildAdapterPosition(view) <= 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
            // The gap goes on the left for horizontal lists and on the top otherwise, so it always
            // sits before the item in scroll order.
            outRect.left = space;
        } else {
            outRect.top = space;
        }
    }
}
