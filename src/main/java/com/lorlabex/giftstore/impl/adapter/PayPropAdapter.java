/*
 * Lists the items of a gift package as rows showing an icon, a name and a count, on a translucent
 * panel inside each fixed-size row. Each count comes from the item's nums string. When
 * setAmountMultiple has set a multiplier other than 1, that string is replaced by a computed
 * amount before formatting; at the default of 1 it is shown unchanged.
 */
package com.lorlabex.giftstore.impl.adapter;

import static com.lorlabex.giftstore.KGGiftStore.realSize;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayPropAdapter extends KGAdapter<PayPropAdapter.PayPropHolder> {

    /**
     * onBindViewHolder reads rows from this list by position.
     */
    private List<GiftPkgItemInfo> mData;
    private int mItemWidth;
    private int mItemHeight;
    /**
     * The value is read on every bind, so a change only reaches rows bound after it; rows already
     * shown keep their old count until they are bound again. Exactly 1 skips the calculation.
     */
    private double amountMultiple = 1; //倍数，开始都用一


    public PayPropAdapter(int mItemWidth, int mItemHeight) {
        this.mItemWidth = mItemWidth;
        this.mItemHeight = mItemHeight;
        this.mData = new ArrayList<>();
    }

    @NonNull
    @Override
    public List<?> getData() {
        return mData;
    }

    @NonNull
    @Override
    public PayPropHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        // RecyclerView.LayoutParams are used because the root is a direct child of the list; every
        // row gets the same fixed size.
        relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
        return new PayPropHolder(relativeLayout).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull PayPropAdapter.PayPropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }

    class PayPropHolder extends KGHolder<PayPropHolder> implements View.OnClickListener {
        private final TextView       mCount;
        private final TextView       mDes;
        private final PropIconView   mPropView;

        public PayPropHolder(@NonNull View itemView) {
            super(itemView);
            // 底板
            Context context = itemView.getContext();

            // The icon is 54 units square. The name and count boxes use the same height, so all
            // three line up when vertically centred.
            int preSize = KGGiftStore.realSize(54);

            RelativeLayout relativeLayout_bottomBg = (RelativeLayout) itemView;
            RelativeLayout bottomBg = new RelativeLayout(context);
            bottomBg.setBackgroundColor(Color.parseColor("#4B000000"));
            // The 4-unit top margin leaves a strip of the row uncovered above the panel.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = realSize(4);
            relativeLayout_bottomBg.addView(bottomBg, params);

            /// 图标
            mPropView = new PropIconView(context, preSize);
            mPropView.setId(VTools.getId());
            RelativeLayout.LayoutParams prop_layoutParams = new RelativeLayout.LayoutParams(preSize, preSize);
            prop_layoutParams.leftMargin = realSize(16);
            prop_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Children go into the panel, not the root, so they are centred within the panel below
            // its top margin.
            bottomBg.addView(mPropView, prop_layoutParams);
            mPropView.setOnClickListener(this);

            /// 名字
            mDes = new TextView(context);
            mDes.setId(VTools.getId());
            mDes.setTextColor(Color.parseColor("#a9a291"));

            mDes.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams des_layoutParams = new RelativeLayout.LayoutParams(
                    KGGiftStore.realSize(250), preSize);

            des_layoutParams.addRule(RelativeLayout.RIGHT_OF, mPropView.getId());
            des_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            des_layoutParams.leftMargin = KGGiftStore.realSize(10);

            bottomBg.addView(mDes,des_layoutParams);

            /// 数量
            mCount = new TextView(context);
            mCount.setId(VTools.getId());
            mCount.setSingleLine();
            mCount.setGravity(Gravity.CENTER);
            mCount.setTypeface(TypefaceManager.getCalistBFont());
            mCount.setTextColor(Color.parseColor("#a9a291"));

            RelativeLayout.LayoutParams count_layoutParams = new RelativeLayout.LayoutParams(
                    KGGiftStore.realSize(100), preSize);
            // The count is pinned to the panel's right edge; the name sits 10 units right of the
            // icon.
            count_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            count_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            bottomBg.addView(mCount, count_layoutParams);
        }

        public void bindHolder(final GiftPkgItemInfo info) {
            mPropView.setIconImage(info.imgQuality(), info.img(), info.imgChip(), info.defQualityImg());

                //auto切点字
            mDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));
            TvUtil.autoFitText(mDes, info.name, mDes.getLayoutParams().width, mDes.getLayoutParams().height);

            mCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));
            // multiply produces the raw count string and Util.formatPropsCount formats it; the
            // text size is reset before each fit.
            TvUtil.autoFitText(mCount, Util.formatPropsCount(multiply(info.nums, info.sendNums)), mCount.getLayoutParams().width, mCount.getLayoutParams().height);

        }
        /**
         * Returns nums unchanged when the multiplier is exactly 1. Otherwise, if nums is greater
         * than sendNums, it computes (nums − sendNums) × (multiplier − 1); if not, nums ×
         * (multiplier − 1). The result is rounded up to a whole number. For nums "100", sendNums
         * 20 and 1.5, that is 80 × 0.5 = "40"; for nums "15", sendNums 20 and 1.5, it is 15 × 0.5
         * = 7.5, giving "8".
         */
        private String multiply(String nums, int sendNums) {
            if (amountMultiple == 1) {
                return nums;
            }
            try {
                BigDecimal numsDecimal = new BigDecimal(nums);
                BigDecimal sendNumsDecimal = BigDecimal.valueOf(sendNums);
                BigDecimal amountMultipleDecimal = BigDecimal.valueOf(amountMultiple - 1);
                BigDecimal product;
                if (numsDecimal.compareTo(sendNumsDecimal) > 0) {
                    product = numsDecimal.subtract(sendNumsDecimal).multiply(amountMultipleDecimal);
                } else {
                    product = numsDecimal.multiply(amountMultipleDecimal);
                }
                return product.setScale(0, BigDecimal.ROUND_CEILING).toString();
            } catch (ArithmeticException | NumberFormatException e) {
                e.printStackTrace();
            }
            return nums;
        }
    }

    /**
     * Only stores the value; rows are not refreshed here.
     */
    public void setAmountMultiple(double amountMultiple) {
        this.amountMultiple = amountMultiple;
    }

}
