/*
 * Lists the entries inside a gift package as rows, each with a square icon on the left and a text
 * box to its right. updateAllData(GiftPkgItemInfo) keeps the package and loads either its item
 * props or its altar summon list into the adapter. At bind time each holder checks that stored
 * package: when it has item props, the row shows a rich-text description and no count; otherwise
 * it shows the entry's name and a count badge. The holder is a non-static class, so it reads the
 * adapter's row size and package directly.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.ItemPropInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class PropsItemsAdapter extends KGAdapter<PropsItemsAdapter.PropItemsHolder> {

    private int width;
    private int height;
    /**
     * The package decides the text mode for every row; while it is null, a bind only sets the text
     * size and leaves the row otherwise unbound.
     */
    private GiftPkgItemInfo pkgItemInfo;
    private List<ItemPropInfo> mData;

    public PropsItemsAdapter(int itemW, int itemH) {
        super();
        this.height = itemH;
        this.width = itemW;
        this.mData = new ArrayList<>();
    }

    @Override
    public List<ItemPropInfo> getData() {
        return mData;
    }

    /**
     * Item props take priority when both lists have entries. If both are empty, the new package is
     * still stored but the list overload of updateAllData is not called.
     */
    public void updateAllData(GiftPkgItemInfo pkgItemInfo) {
        this.pkgItemInfo = pkgItemInfo;
        if (!pkgItemInfo.getItemPropInfos().isEmpty()) {
            updateAllData(pkgItemInfo.getItemPropInfos());
        } else if (!pkgItemInfo.getAltar_summon().isEmpty()) {
            updateAllData(pkgItemInfo.getAltar_summon());
        }
    }

    @NonNull
    @Override
    public PropItemsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout rel_root = new RelativeLayout(parent.getContext());
        rel_root.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return new PropItemsHolder(rel_root).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull PropItemsHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }

    class PropItemsHolder extends KGHolder<PropItemsHolder> {

        private PropIconView propIconView;
        /**
         * Set the first time this holder binds in name mode and never cleared; it also decides
         * whether description mode has to empty the badge.
         */
        private boolean hasCountView;
        private TextView mPropItemDesc;
        private RelativeLayout.LayoutParams mLpPropItemDesc;

        public PropItemsHolder(View itemView) {
            super(itemView);
            RelativeLayout mRelativeLayout = (RelativeLayout) itemView;

            // view
            {
                // The icon is a square as tall as the row.
                int w = height;
                int r = KGGiftStore.realSize(3);
                Context mContext = mRelativeLayout.getContext();
                // prop icon
                {
                    propIconView = new PropIconView(mContext, w);
                    propIconView.setId(VTools.getId());
                    mRelativeLayout.addView(propIconView, new RelativeLayout.LayoutParams(w, w));
                }
                // desc
                {
                    mPropItemDesc = new TextView(mRelativeLayout.getContext());
                    int desc_padding = KGGiftStore.realSize(5);
                    mPropItemDesc.setId(VTools.getId());
                    mPropItemDesc.setTextColor(Color.rgb(135, 130, 112));
                    mPropItemDesc.setIncludeFontPadding(false);
                    mPropItemDesc.setGravity(Gravity.START);
                    mPropItemDesc.setMaxLines(3);
                    mPropItemDesc.setPadding(desc_padding, desc_padding, desc_padding, desc_padding);
                    // The text box is as tall as the icon and takes the remaining width: a width
                    // of 400, a height of 80, a scaled r of 3 and a padding of 5 give 400 - 6 - 80
                    // - 5 = 309.
                    mLpPropItemDesc = new RelativeLayout.LayoutParams(width - 2 * r - w - desc_padding, w);
                    mLpPropItemDesc.addRule(RelativeLayout.RIGHT_OF, propIconView.getId());
                    mRelativeLayout.addView(mPropItemDesc, mLpPropItemDesc);
                }
            }
        }

        protected void bindHolder(ItemPropInfo propInfo) {
            // The text size is set in pixels on every bind, so each fit starts from the same
            // scaled size.
            mPropItemDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            if (PropsItemsAdapter.this.pkgItemInfo != null) {
                // The mode comes from the adapter's current package, not from propInfo, so all
                // rows of one package use the same mode.
                if (!PropsItemsAdapter.this.pkgItemInfo.getItemPropInfos().isEmpty()) {
                    TvUtil.autoFitMoreLineHtml(mPropItemDesc, propInfo.getItemPropMsgSpan(), mLpPropItemDesc.width, mLpPropItemDesc.height);
                    // A badge left by an earlier name-mode bind is emptied, so no stale count shows.
                    if (hasCountView) {
                        propIconView.setCountText(null);
                    }
                    propIconView.setIconImage(propInfo.getImage_quality(), propInfo.getImage(), propInfo.getImage_chip(), propInfo.defQualityImg());
                } else {
                    // Name mode fits plain text into the same box, using the no-padding variant.
                    TvUtil.autoFitMoreLineWithNoPadding(mPropItemDesc, propInfo.getName(), mLpPropItemDesc.width, mLpPropItemDesc.height);
                    // The count badge is configured only in the name branch, once per holder, since
                    // each setCountViewParams call adds another badge.
                    if (!hasCountView) {
                        propIconView.setCountViewParams(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));
                        hasCountView = true;
                    }
                    propIconView.setCountText(Util.formatPropsCount(propInfo.getNums()));
                    propIconView.setIconImage(propInfo.getImage_quality(), propInfo.getImage(), propInfo.getImage_chip(), propInfo.defQualityImg());
                }
            }


        }
    }
}
