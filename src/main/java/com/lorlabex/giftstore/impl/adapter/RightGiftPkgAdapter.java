/*
 * Lays out gift package cards in three shapes: a wide card for a first package with template 0, a
 * full-width group card for template 2, and a narrow card for everything else. getItemViewType
 * picks the shape, onCreateViewHolder builds a RelativeLayout of the matching size, and the bind
 * methods hand the GiftPkgChainInfo to whichever holder type was created. All cards share one
 * scaled height and a top margin that centers them in the list.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public class RightGiftPkgAdapter extends KGAdapter<RecyclerView.ViewHolder> {

    private final int big_gift = 1;
    private final int group_gift = 2;
    private int paddingTop = 0;
    /**
     * Field initializers run before the constructor body, so this height is already set when the
     * constructor compares against it.
     */
    private final int itemHeight = KGGiftStore.realSize(546);

    private final List<GiftPkgChainInfo> mData;

    public RightGiftPkgAdapter(int recyclerHeight) {
        // center the items vertically when the list is taller than an item
        if (recyclerHeight > itemHeight) {
            // For example, a list 746 pixels tall with a card height of 546 gets a top margin of
            // 100.
            paddingTop = (recyclerHeight - itemHeight) / 2;
        }
        this.mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgChainInfo> getData() {
        return mData;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can become the wide card; template 0 anywhere else falls through to the
        // narrow card, as does any template other than 2.
        if (position == 0 && mData.get(position).packageTpl == 0) {
            return big_gift;
        }
        if (mData.get(position).packageTpl == 2) {
            return group_gift;
        }
        // 0 is the narrow-card type, which the else branch of onCreateViewHolder builds.
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context mContext = parent.getContext();
        if (viewType == big_gift) {
            int item_w = KGGiftStore.realSize(886);
            RelativeLayout rel_root = new RelativeLayout(mContext);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(item_w, itemHeight);
            lp.leftMargin = KGGiftStore.realSize(10);
            lp.topMargin = paddingTop;
            rel_root.setLayoutParams(lp);
            return new BigGiftPkgHolder(rel_root).setAdapter(this);
        } else if (viewType == group_gift) {
            RelativeLayout rel_root = new RelativeLayout(mContext);
            // Group cards span the list's full width and get no left margin.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            lp.topMargin = paddingTop;
            rel_root.setLayoutParams(lp);
            return new GroupGiftPkgHolder(rel_root).setAdapter(this);
        } else {
            int item_w = KGGiftStore.realSize(355);
            RelativeLayout rel_root = new RelativeLayout(mContext);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(item_w, itemHeight);
            lp.leftMargin = KGGiftStore.realSize(10);
            lp.topMargin = paddingTop;
            rel_root.setLayoutParams(lp);
            return new SmallGiftPkgHolder(rel_root).setAdapter(this);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which goes to the two-argument overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            GiftPkgChainInfo data = mData.get(position);
            // Partial binds use only the first payload, and group holders get nothing on a partial
            // bind.
            if (holder instanceof BigGiftPkgHolder) {
                ((BigGiftPkgHolder) holder).bindHolder(data, payloads.get(0));
            } else if (holder instanceof SmallGiftPkgHolder) {
                ((SmallGiftPkgHolder) holder).bindHolder(data, payloads.get(0));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GiftPkgChainInfo data = mData.get(position);
        if (holder instanceof BigGiftPkgHolder) {
            ((BigGiftPkgHolder) holder).bindHolder(data);
        } else if (holder instanceof SmallGiftPkgHolder) {
            ((SmallGiftPkgHolder) holder).bindHolder(data);
        } else if (holder instanceof GroupGiftPkgHolder) {
            ((GroupGiftPkgHolder) holder).bindHolder(data);
        }
    }
}
