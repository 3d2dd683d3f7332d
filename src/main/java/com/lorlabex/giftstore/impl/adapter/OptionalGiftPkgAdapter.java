/*
 * Shows optional gift packages as fixed-size rows built entirely in code: a numbered title, a gold
 * icon with the package's gold amount, a plus sign, a horizontal list of the package's props, and
 * a price button that a purchased stamp replaces once that package is bought. updateAllData scans
 * the incoming list so the adapter-wide isPurchased flag is set before rows are bound again. Each
 * holder reads that flag, the shared image source and the row height from the enclosing adapter.
 * Row backgrounds cycle through three colours by position, and tapping a prop opens a details
 * popup anchored at that prop's right edge.
 */
package com.lorlabex.giftstore.impl.adapter;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class OptionalGiftPkgAdapter extends KGAdapter<OptionalGiftPkgAdapter.OptionalGiftPkgHolder> {
    /**
     * onBindViewHolder reads rows from this list by position, so the list order decides each row's
     * combo number and background colour.
     */
    private List<GiftPkgInfo> mData;
    /**
     * mWidth and mHeight give the pixel size of every row root in onCreateViewHolder; mHeight is
     * also the title's height in each holder.
     */
    private int mWidth;
    private int mHeight;
    /**
     * True when any package in the last list passed to updateAllData has buyStatus() set. While it
     * is true, every row's buy button is greyed and loses its click listener, not only the row
     * that was bought.
     */
    private boolean isPurchased;
    /**
     * Read once from the store config when the adapter is built and kept for the adapter's
     * lifetime; holders take every icon, button and background key from it.
     */
    private BaseImgSource baseImgSource;
    @NonNull
    @Override
    public List<GiftPkgInfo> getData() {
        return mData;
    }

    public OptionalGiftPkgAdapter(int width, int height) {
        super();
        this.mWidth = width;
        this.mHeight = height;
        this.mData = new ArrayList<>();
        baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;
    }

    @Override
    public void updateAllData(List<?> data) {
        // Reset before the scan so that a list with no bought package clears a flag left by an
        // earlier list; the loop stops at the first bought package it finds.
        isPurchased = false;
        for (int i = 0; i < data.size(); i++) {
            // Every element must be a GiftPkgInfo, or this cast throws ClassCastException.
            GiftPkgInfo obj = (GiftPkgInfo) data.get(i);
            if (obj.buyStatus()) {
                isPurchased = true;//任意一个组合已被购买
                break;
            }
        }
        // The flag is settled before this call, so rows bound after the data change already see
        // the new purchase state.
        super.updateAllData(data);
    }

    @Override
    public OptionalGiftPkgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        // The root gets its layout params before the holder is built, because the holder
        // constructor reads layoutParams.height for the gold text and the prop list; without them
        // that read would hit null.
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        return new OptionalGiftPkgHolder(relativeLayout).setAdapter(this);
    }



    @Override
    public void onBindViewHolder(@NonNull OptionalGiftPkgHolder holder, int position) {
        // The adapter position doubles as the combo index: bindHolder uses it for the title number
        // and to pick the background colour.
        holder.bindHolder(mData.get(position), position);
    }

    /**
     * Non-static inner class, so each holder can read the adapter's mHeight, baseImgSource and
     * isPurchased. All child views are built once in the constructor; bindHolder only changes
     * their content, visibility, filter and listeners.
     */
    public class OptionalGiftPkgHolder extends KGHolder<OptionalGiftPkgHolder>
            implements View.OnClickListener {

        private RelativeLayout lyBg;
        public ImageView iv_price;
        public TextView   tv_price;
        private ImageView iv_Purchased;
        private TextView  tv_purchased;//购买成功时候显示的文字
        private TextView tvGold;
        private TextView optionTitle;
        private PropsAdapter propAdapter;
        private ColorMatrixColorFilter colorFilter;

        public OptionalGiftPkgHolder(@NonNull View itemView) {
            super(itemView);
            // onCreateViewHolder always passes a RelativeLayout here. Children are placed with
            // RelativeLayout rules, so each view that another view refers to through RIGHT_OF or
            // ALIGN_* gets an id from VTools.getId() before that rule is added.
            lyBg = (RelativeLayout) itemView;

            Context context = lyBg.getContext();

            //背景
            ViewGroup.LayoutParams layoutParams = lyBg.getLayoutParams();

            //橙白色字体颜色
            int titleColor = Color.parseColor("#f9f3a4");
            // Loaded from the app assets once per holder and shared by the title, the gold count
            // and the price text.
            Typeface calistbFont = Typeface.createFromAsset(lyBg.getContext().getAssets(), "fonts/CALISTB.TTF");

            /// 标题
            optionTitle = new TextView(lyBg.getContext());
            optionTitle.setSingleLine();
            optionTitle.setTextColor(titleColor);
            optionTitle.setTypeface(calistbFont);
            optionTitle.setGravity(Gravity.CENTER);
            // The title has no horizontal rule, so it sits at the row's left edge over the full
            // row height; the gold icon is pushed right of it by a 168-unit left margin rather
            // than by a rule.
            RelativeLayout.LayoutParams title_layoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(140)
                    , mHeight);
            optionTitle.setLayoutParams(title_layoutParams);
            lyBg.addView(optionTitle, title_layoutParams);

            /// 金币图标
            ImageView goldImg = new ImageView(lyBg.getContext());
            goldImg.setId(VTools.getId());
            goldImg.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams gold_img_layoutParams = new RelativeLayout.LayoutParams(KGGiftStore
                    .realSize(71), KGGiftStore.realSize(71));
            gold_img_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            gold_img_layoutParams.leftMargin = KGGiftStore.realSize(168);
            lyBg.addView(goldImg,gold_img_layoutParams);
            // The image key is used both to build the URL and as the custom cache key, and the
            // load is sized to the view's own width and height; every image in the row follows
            // this pattern.
            String keyOptGold = baseImgSource.optional_package_glod();
            ImgLoader.load(ImgToUrl.keyToUrl(keyOptGold))
                    .setCustomKey(keyOptGold)
                    .size(gold_img_layoutParams.width, gold_img_layoutParams.height)
                    .into(goldImg);

            /// 金币数
            tvGold = new TextView(lyBg.getContext());
            tvGold.setId(VTools.getId());
            tvGold.setIncludeFontPadding(false);
            tvGold.setGravity(Gravity.CENTER);
            tvGold.setTextColor(titleColor);
            tvGold.setTypeface(calistbFont);

            RelativeLayout.LayoutParams gold_layoutParams =
                    new RelativeLayout.LayoutParams(KGGiftStore.realSize(93), layoutParams.height);

            tvGold.setLayoutParams(gold_layoutParams);

            // Adding the rule after setLayoutParams still takes effect, because this same params
            // object is the one passed to addView.
            gold_layoutParams.addRule(RelativeLayout.RIGHT_OF, goldImg.getId()); //固定在那个控件的右边
            lyBg.addView(tvGold, gold_layoutParams);

            /// 加号
            ImageView plusImg = new ImageView(lyBg.getContext());
            plusImg.setId(VTools.getId());
            plusImg.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams plusImg_layoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(34), KGGiftStore.realSize(34));
            plusImg_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            plusImg_layoutParams.addRule(RelativeLayout.RIGHT_OF, tvGold.getId());
            lyBg.addView(plusImg, plusImg_layoutParams);
            String keyOptPlus = baseImgSource.optional_package_plus();
            ImgLoader.load(ImgToUrl.keyToUrl(keyOptPlus))
                    .setCustomKey(keyOptPlus)
                    .size(plusImg_layoutParams.width, plusImg_layoutParams.height)
                    .into(plusImg);

            /// 道具展示列表
            int bottom = KGGiftStore.realSize(9);
            RecyclerView lvProp = new RecyclerView(lyBg.getContext());
            lvProp.setId(VTools.getId());
            // Equal top and bottom padding of 9 units, inside a list as tall as the row, keeps the
            // 70-unit prop cells off the list's top and bottom edges.
            lvProp.setPadding(0, bottom, 0, bottom);
            // With nested scrolling off, this inner list does not pass its scrolls on to the outer
            // list. With no item animator, the notifyDataSetChanged on every bind runs no change
            // animations.
            lvProp.setNestedScrollingEnabled(false);
            lvProp.setItemAnimator(null);
            //去掉列表滑动到尽头时 边缘黑线
            lvProp.setOverScrollMode(View.OVER_SCROLL_NEVER);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(lyBg.getContext(), RecyclerView.HORIZONTAL, false);
            lvProp.setLayoutManager(linearLayoutManager);
            RelativeLayout.LayoutParams lvProp_layoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(270),
                    layoutParams.height);

            lvProp.addItemDecoration(new RecyclerView.ItemDecoration() {
                //列表项之间的间隔
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                           RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every prop cell, including the last, gets 3 units of space on its right.
                    outRect.set(0, 0, KGGiftStore.realSize(3), 0);
                }
            });

            lvProp_layoutParams.leftMargin = KGGiftStore.realSize(20);
            lvProp_layoutParams.addRule(RelativeLayout.RIGHT_OF, plusImg.getId());

            // One inner adapter per holder, reused across binds; bindHolder replaces its data each
            // time.
            propAdapter = new PropsAdapter(KGGiftStore.realSize(70),
                    KGGiftStore.realSize(70));
            lvProp.setAdapter(propAdapter);

            lyBg.addView(lvProp, lvProp_layoutParams);

            /// 购买按钮
            int rightMargin = KGGiftStore.realSize(25);

            iv_price = new ImageView(context);
            iv_price.setId(VTools.getId());
            iv_price.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams ivPriceLayoutParam = new RelativeLayout.LayoutParams(KGGiftStore.realSize(172),
                    KGGiftStore.realSize(45));

            ivPriceLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);

            // The button's right edge is pinned to the row's right edge, and its left edge is kept
            // to the right of the prop list.
            ivPriceLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); //永远在右边
            ivPriceLayoutParam.addRule(RelativeLayout.RIGHT_OF, lvProp.getId());


            ivPriceLayoutParam.rightMargin = rightMargin;
            // The left margin is 10 units larger than the right one: 25 units on the right and 35
            // on the left.
            ivPriceLayoutParam.leftMargin = rightMargin + KGGiftStore.realSize(10);



            lyBg.addView(iv_price, ivPriceLayoutParam);

            String optionalGiftPkgBtnBg = baseImgSource.optional_package_button_bg();
            // If the configured button image cannot be loaded, a packaged asset image is shown
            // instead.
            ImgLoader.load(ImgToUrl.keyToUrl(optionalGiftPkgBtnBg))
                    .setCustomKey(optionalGiftPkgBtnBg)
                    .size(ivPriceLayoutParam.width, ivPriceLayoutParam.height)
                    .error("android_asset://kg-gift-store/sdk__small_btn_yellow.png")
                    .into(iv_price);

            tv_price = new TextView(context);
            tv_price.setId(VTools.getId());
            tv_price.setSingleLine();
            tv_price.setGravity(Gravity.CENTER);
            tv_price.setTextColor(Color.rgb(253, 246, 229));
            tv_price.setTypeface(calistbFont);
            tv_price.setShadowLayer(realSize(1), realSize(1.5f), realSizeF(1.5f),
                    KGGiftStoreViewImpl.SHADOW_COLOR);
            int horizontalPadding = realSize(15);
            int verticalPadding = realSize(8);
            tv_price.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

            // The price text is given the button image's exact size and aligned to its top-left
            // corner, so it covers the image. The click listener therefore sits on tv_price, not
            // on iv_price.
            RelativeLayout.LayoutParams tvPriceLayoutParam =
                    new RelativeLayout.LayoutParams(ivPriceLayoutParam.width, ivPriceLayoutParam.height);

            tvPriceLayoutParam.addRule(RelativeLayout.ALIGN_TOP, iv_price.getId()); // 按照上边对齐
            tvPriceLayoutParam.addRule(RelativeLayout.ALIGN_LEFT, iv_price.getId()); // 按照左边对齐

            lyBg.addView(tv_price, tvPriceLayoutParam);
            tv_price.setLayoutParams(tvPriceLayoutParam);
            // This is only the first listener; bindHolder sets or clears it again on every bind.
            tv_price.setOnClickListener(this);

            /// 已经购买展示图
            iv_Purchased = new ImageView(lyBg.getContext());
            iv_Purchased.setId(VTools.getId());
            iv_Purchased.setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout.LayoutParams purchasedLayoutParam =
                    new RelativeLayout.LayoutParams(KGGiftStore.realSize(140), KGGiftStore.realSize(78));

            purchasedLayoutParam.leftMargin = KGGiftStore.realSize(45);
            purchasedLayoutParam.rightMargin = KGGiftStore.realSize(45);

            // The stamp takes the same slot as the price button, right of the prop list and
            // against the row's right edge, so bindHolder only has to swap their visibility.
            purchasedLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            purchasedLayoutParam.addRule(RelativeLayout.RIGHT_OF, lvProp.getId());
            purchasedLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
            lyBg.addView(iv_Purchased, purchasedLayoutParam);
            String keyOptPurchasedBg = baseImgSource.optional_package_purchased_bg();
            ImgLoader.load(ImgToUrl.keyToUrl(keyOptPurchasedBg))
                    .setCustomKey(keyOptPurchasedBg)
                    .size(purchasedLayoutParam.width, purchasedLayoutParam.height)
                    .into(iv_Purchased);

            //已经购买的显示字体
            tv_purchased = new TextView(lyBg.getContext());
            tv_purchased.setGravity(Gravity.CENTER);
            tv_purchased.setSingleLine();
            // The text is turned 20 degrees and laid over the stamp at the stamp's size, aligned
            // to the stamp's top-left corner.
            tv_purchased.setRotation(-20);
            tv_purchased.setTextColor(Color.parseColor("#878270"));

            RelativeLayout.LayoutParams purchasedTVLayoutParam =
                    new RelativeLayout.LayoutParams(purchasedLayoutParam.width, purchasedLayoutParam.height);

            purchasedTVLayoutParam.addRule(RelativeLayout.ALIGN_LEFT, iv_Purchased.getId());
            purchasedTVLayoutParam.addRule(RelativeLayout.ALIGN_TOP, iv_Purchased.getId());
            lyBg.addView(tv_purchased, purchasedTVLayoutParam);
            // A starting size is set on the paint. The localized label is then fitted to the
            // stamp's width and height; it is set only here, never per bind.
            tv_purchased.getPaint().setTextSize(KGGiftStore.realSizeF(12));
            TvUtil.autoFitText(tv_purchased, UIUtil.getString(context,"kg_gift_store__optional_purchased"), purchasedTVLayoutParam.width, purchasedTVLayoutParam.height);
        }

        /**
         * Holders are recycled, so each visibility, colour filter, listener and text size is set
         * in both branches rather than only when it changes.
         */
        public void bindHolder(GiftPkgInfo info, int optionPos) {
            //显示这个是否已经购买。
            if (info.buyStatus()){
                iv_Purchased.setVisibility(View.VISIBLE);
                tv_purchased.setVisibility(View.VISIBLE);

                // INVISIBLE rather than GONE keeps the hidden views in the layout, so rows look
                // the same size and shape whether or not their package was bought.
                iv_price.setVisibility(View.INVISIBLE);
                tv_price.setVisibility(View.INVISIBLE);
            }else{
                iv_Purchased.setVisibility(View.INVISIBLE);
                tv_purchased.setVisibility(View.INVISIBLE);
                iv_price.setVisibility(View.VISIBLE);
                tv_price.setVisibility(View.VISIBLE);
            }

            //找到按钮背景图，看是否需要去色
            if (!isPurchased){
                if(colorFilter==null) {//防止多创建
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0.0f);
                    colorMatrix.setSaturation(0);
                    colorFilter = new ColorMatrixColorFilter(colorMatrix);
                }
                iv_price.clearColorFilter(); //恢复原色
                tv_price.setOnClickListener(this);
            }else{
                //灰色
                if(colorFilter==null) {//防止多创建
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0.0f);
                    colorMatrix.setSaturation(0);
                    colorFilter = new ColorMatrixColorFilter(colorMatrix);
                }
                iv_price.setColorFilter(colorFilter); //变灰
                tv_price.setOnClickListener(null);
            }

            // The background key depends on the position; it is loaded as a drawable onto the row
            // root, sized to the root's params.
            String keyOptionBg = option_bg(optionPos);
            ImgLoader.load(ImgToUrl.keyToUrl(keyOptionBg))
                    .setCustomKey(keyOptionBg)
                    .asDrawable()
                    .size(lyBg.getLayoutParams().width, lyBg.getLayoutParams().height)
                    .into(lyBg);


            String goldStr = Util.formatGold(info.gold, "");

            // Each text size is reset to 20 units before fitting, so every fit starts from the
            // same size whatever an earlier bind of this recycled view left.
            tvGold.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(20));
            TvUtil.autoFitText(tvGold, goldStr, tvGold.getLayoutParams().width, tvGold.getLayoutParams().height);

            optionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(20));

            String optionStr_ = UIUtil.getString(optionTitle.getContext(), "kg_gift_store__optional_combo");
            //replace combo
            String optionStr = StrUtil.format(optionStr_, "{0}", Integer.toString(optionPos+1));
            TvUtil.autoFitText(optionTitle, optionStr, optionTitle.getLayoutParams().width, optionTitle.getLayoutParams().height);

            // The inner list gets this package's items. The listener is replaced on each bind so
            // that its closure captures this bind's info, not one from an earlier bind.
            propAdapter.updateAllData(info.giftPkgItemInfos);
            propAdapter.notifyDataSetChanged();
            propAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder helper, View v, int position) {
                    ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());
                    int[] ints = new int[2];
                    // Takes the tapped cell's window coordinates and moves x by the cell's width
                    // to anchor the popup at its right edge; a cell at x=300 that is 70 wide gives
                    // 370. position indexes info.giftPkgItemInfos, the same list handed to
                    // propAdapter.
                    v.getLocationInWindow(ints);
                    ints[0] = ints[0] + v.getWidth();
                    Util.showPropDetailsView(contentView, ints, info.giftPkgItemInfos.get(position));
                }
            });

            tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(20));
            //自适应整个tv_price区域的字体
            TvUtil.autoFitHtml(tv_price, info.priceSpanned(), tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);
        }

        private String option_bg(int opPos) {
            String p ;
            // Cycles three backgrounds. Positions 0, 3 and 6 get red, 1 and 4 get blue, 2 and 5
            // get orange; position 7 gives 7 % 3 = 1, so blue. A negative position gives a
            // negative remainder and falls to the red default.
            switch (opPos % 3){
                case 0:
                    p = baseImgSource.optional_package_option_red_bg();
                    break;
                case 1:
                    p = baseImgSource.optional_package_option_blue_bg();
                    break;
                case 2:
                    p = baseImgSource.optional_package_option_orange_bg();
                    break;
                default:
                    p = baseImgSource.optional_package_option_red_bg();
            }
            return p;
        }

    }
}
