/*
 * A bubble layer whose size is worked out in the constructor from the package's item count. The
 * gold line takes a fixed 36-unit row and the props sit in a grid below it. setLocationInWindow
 * then adds the bubble to this layer at a position clamped to the screen.
 */
package com.lorlabex.giftstore.impl.views;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.adapter.ActivitySingleGiftPkgPropAdapter;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.KGViewGroup;

import kg.sdk.giftstore.R;

/**
 * Tips bubble with the contents of a first-charge package: its gold, then its props in rows of up
 * to five. A tap outside the bubble closes it, and a tap inside does not.
 */
public class FirstChargePopPropsView extends KGViewGroup {

    private final RelativeLayout rl_tips;
    /**
     * Both values are fixed at construction. They size the background image and the bubble's
     * layout params and bound its placement.
     */
    private final int mWidth, mHeight;

    public FirstChargePopPropsView(GiftPkgInfo giftPkgInfo) {
        super(KGTools.getActivity());
        int itemSize = realSize(78F);
        int padding = realSize(12F);
        int count = giftPkgInfo.giftPkgItemInfos.size();
        // The column count is the item count clamped to 1..5. For example, 7 items give 5 columns
        // and 2 rows, and 0 items give 1 column and 0 rows.
        int columns = Math.max(1, Math.min(count, 5));
        // This is ceiling division: (7 + 5 - 1) / 5 = 2.
        int rows = (count + columns - 1) / columns;
        // The width is at least 200 scaled units plus padding. Two items need 156 unscaled units,
        // so the bubble is 200 + 24 = 224 units wide.
        mWidth = Math.max(columns * itemSize, realSize(200F)) + padding * 2;
        // 36 units are for the gold row, then one item height per row, plus padding top and
        // bottom.
        mHeight = realSize(36F) + rows * itemSize + padding * 2;

        rl_tips = new RelativeLayout(getContext());
        rl_tips.setPadding(padding, padding, padding, padding);
        // The configured background loads at the bubble's exact size, and the bundled tips image
        // is used while it loads or if it fails.
        GiftImgLoader.load(KGGiftStore.get().getConfig().baseImgSrc.first_charge_tips_bg())
                .placeholder("android_asset://kg-gift-store/sdk__pop_tips_bg.png")
                .error("android_asset://kg-gift-store/sdk__pop_tips_bg.png")
                .size(mWidth, mHeight).asDrawable().into(rl_tips);

        TextView tv_gold = new TextView(getContext());
        tv_gold.setId(VTools.getId());
        tv_gold.setGravity(Gravity.CENTER);
        tv_gold.setSingleLine();
        tv_gold.setTextColor(Color.parseColor("#FFFFCF"));
        // The gold row spans the bubble's inner width, its outer width minus the padding on both
        // sides.
        LayoutParams lp = new LayoutParams(mWidth - padding * 2, realSize(36F));
        rl_tips.addView(tv_gold, lp);
        tv_gold.getPaint().setTextSize(realSizeF(22F));
        // The text is the localized gold label followed by " +" and the amount, fitted into the
        // 36-unit row starting from 22 scaled units.
        TvUtil.autoFitText(tv_gold, Util.formatGold(giftPkgInfo.gold, UIUtil.getString(getContext(), R.string.kg_gift_store__gold) + " +"), lp.width, lp.height);

        RecyclerView rvProps = new RecyclerView(getContext());
        rvProps.setItemAnimator(null);
        rvProps.setOverScrollMode(OVER_SCROLL_NEVER);
        rvProps.setLayoutManager(new GridLayoutManager(getContext(), columns));
        // The grid box is exactly columns by rows cells and is centred below the gold row. With a
        // width below 200, the cells are narrower than the bubble and leave margins at both sides.
        lp = new LayoutParams(columns * itemSize, rows * itemSize);
        lp.addRule(BELOW, tv_gold.getId());
        lp.addRule(CENTER_HORIZONTAL);
        rl_tips.addView(rvProps, lp);
        // Each cell is a square of the item size, matching the grid box's dimensions.
        ActivitySingleGiftPkgPropAdapter adapter = new ActivitySingleGiftPkgPropAdapter(itemSize, itemSize);
        adapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
        rvProps.setAdapter(adapter);

        // A tap on the layer outside the bubble closes the window.
        setOnClickListener(v -> closeCurrentWindow());
        // Consumes taps on the bubble so they do not close the window.
        rl_tips.setOnClickListener(v -> {
        });
    }

    /**
     * Puts the bubble above the point, centred on it but kept on screen, and shows it. Call it
     * once: the bubble is added here.
     */
    public void setLocationInWindow(final int valx, final int valY){
        LayoutParams lp = new LayoutParams(mWidth, mHeight);
        // Centres the bubble on valx but keeps it within the screen. With valx 100 and width 224,
        // 100 - 112 = -12, which is clamped to 0. Near the right edge it stops at the screen width
        // minus the bubble width.
        lp.leftMargin = Math.max(0, Math.min(valx - mWidth / 2, UIUtil.scWidth() - mWidth));
        // The bubble's bottom sits at valY unless that would push its top above 0.
        lp.topMargin = Math.max(0, valY - mHeight);
        addView(rl_tips, lp);
    }
}
