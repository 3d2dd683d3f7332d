/*
 * Drives the homepage gift-pack switcher list, where each item is a RelativeLayout built in code
 * with a banner image, a title drawn over a bundled background, and a discount badge. Items bind
 * by position from mData, and selectIndex marks the single item that gets the highlight
 * background. A click first goes to the caller's listener, then moves selectIndex and refreshes
 * the old and new rows with the SELECT payload, so only their backgrounds are redrawn. The
 * DISCOUNT payload refreshes only the badge, using the chain's current pack.
 */
package com.lorlabex.giftstore.impl.adapter.homepage;

import static com.lorlabex.giftstore.KGGiftStore.realSize;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.impl.views.component.DiscountView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页礼包切换
 *
 */
public class GiftPackAdapter extends KGAdapter<GiftPackAdapter.GiftPackHolder> {

    /**
     * Payload tokens for partial rebinds; onBindViewHolder compares them with equals, so callers
     * must pass these exact constants.
     */
    public final static String SELECT = "select";
    public final static String DISCOUNT = "discount";
    private List<GiftPkgChainInfo> mData = new ArrayList<>();
    /**
     * Position in mData of the highlighted item. It starts at 0, so the first item is highlighted
     * until a click moves it.
     */
    private int selectIndex = 0;

    @Override
    public List<GiftPkgChainInfo> getData() {
        return mData;
    }

    @Override
    public GiftPackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder chains setAdapter and returns itself, so the new holder comes back fully
        // built.
        return new GiftPackHolder(new RelativeLayout(parent.getContext())).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(GiftPackHolder holder, int position) {
        holder.bindHolder(mData.get(position), position == selectIndex);
    }

    @Override
    public void onBindViewHolder(GiftPackHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise only the first payload is read, so
        // if several payloads are merged for one row, only the first one takes effect.
        if (payloads.isEmpty()) onBindViewHolder(holder, position);
        else {
            Object payload = payloads.get(0);
            if (SELECT.equals(payload))
                holder.onSelect(position == selectIndex);
            else if (DISCOUNT.equals(payload))
                holder.updateDiscount(mData.get(position));
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        // The lambda's selectIndex parameter shadows the field, so this.selectIndex is the old
        // selection and the bare name is the clicked position.
        super.setOnItemClickListener((holder, view, selectIndex) -> {
            if (l != null) l.onItemClick(holder, view, selectIndex);
            // Notify the old row before overwriting the field. The rebinds run later, after the
            // field holds the new index. For example, with 0 selected and 2 clicked, row 0 rebinds
            // with onSelect(false) and row 2 with onSelect(true). The caller's listener still sees
            // the old field value.
            notifyItemChanged(this.selectIndex, SELECT);
            this.selectIndex = selectIndex;
            notifyItemChanged(selectIndex, SELECT);
        });
    }

    static class GiftPackHolder extends KGHolder<GiftPackHolder> implements View.OnClickListener {

        private final RelativeLayout mainRt;
        private final ImageView bannerIv;
        private final TextView giftTitleTv;
        private final DiscountView discountView;

        public GiftPackHolder(View itemView) {
            super(itemView);
            mainRt = (RelativeLayout) itemView;
            mainRt.setLayoutParams(new RelativeLayout.LayoutParams(realSize(330), realSize(174)));

            /* 礼包背景图 */
            bannerIv = new ImageView(mainRt.getContext());
            bannerIv.setId(VTools.getId());
            RelativeLayout.LayoutParams bannerIvRLP = new RelativeLayout.LayoutParams(realSize(280), realSize(164));
            bannerIvRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            mainRt.addView(bannerIv, bannerIvRLP);

            /* 礼包名称 */
            giftTitleTv = new TextView(mainRt.getContext());
            giftTitleTv.setId(VTools.getId());
            giftTitleTv.setSingleLine();
            giftTitleTv.setGravity(Gravity.CENTER);
            giftTitleTv.setTextColor(Color.parseColor("#FFF8DF"));
            giftTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(20));
            RelativeLayout.LayoutParams giftTitleTvRLP = new RelativeLayout.LayoutParams(realSize(160), realSize(36));
            giftTitleTvRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // This aligns the title to the banner's left edge, which works only because the banner
            // was given an id first.
            giftTitleTvRLP.addRule(RelativeLayout.ALIGN_LEFT, bannerIv.getId());
            giftTitleTvRLP.topMargin = realSize(36);
            mainRt.addView(giftTitleTv, giftTitleTvRLP);

            // The title's background is set once per holder here, not on each bind.
            ImgLoader.load("android_asset://kg-gift-store/sdk__text_bg.png").asDrawable().into(giftTitleTv);

            /* 折扣 */
            discountView = new DiscountView(itemView.getContext());
            discountView.setId(VTools.getId());
            discountView.setBackground("");
            RelativeLayout.LayoutParams discountViewRLP = new RelativeLayout.LayoutParams(realSize(84), realSize(84));
            discountViewRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            discountViewRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            discountViewRLP.topMargin = realSize(10);
            mainRt.addView(discountView, discountViewRLP);

            // The whole item is the click target, and the holder itself is the listener.
            mainRt.setOnClickListener(this);
        }

        public void bindHolder(GiftPkgChainInfo gpci, boolean isSelect) {
            onSelect(isSelect);

            GiftImgLoader.load(gpci.smallBanner())
                    .placeholder("android_asset://kg-gift-store/sdk__def_small_banner.png")
                    .error("android_asset://kg-gift-store/sdk__def_small_banner.png")
                    .into(bannerIv);

            ViewGroup.LayoutParams titleLp = giftTitleTv.getLayoutParams();
            // The paint size is set before the fit call as its starting size. The layout params'
            // width and height form the box to fit into.
            giftTitleTv.getPaint().setTextSize(realSize(26));
            TvUtil.autoFitTextWithNoPadding(giftTitleTv, gpci.name, titleLp.width, titleLp.height);

            // Shows the discount of the pack at curGiftPkgIndex followed by "%", so a discount of
            // 30 reads "30%". curGiftPkgIndex must be a valid index into giftPkgInfos.
            discountView.setDiscount(gpci.giftPkgInfos.get(gpci.curGiftPkgIndex).discount+"%", realSize(18));
        }

        public void onSelect(boolean isSelect) {
            if (isSelect) {
                // A selected item loads the highlight asset as its background. A deselected one
                // has its background cleared.
                ImgLoader.load("android_asset://kg-gift-store/homepage/gift_pack_select_bg.png").asDrawable().into(mainRt);
            } else
                mainRt.setBackground(null);
        }

        public void updateDiscount(GiftPkgChainInfo gpci) {
            // This uses the same formatting as bindHolder, so a DISCOUNT refresh matches a full
            // bind.
            discountView.setDiscount(gpci.giftPkgInfos.get(gpci.curGiftPkgIndex).discount+"%", realSize(18));
        }
    }
}
