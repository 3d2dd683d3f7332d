/*
 * A tappable box tile whose look is chosen once, in initView, from the gift package's rec_status.
 * Status 1 shows a closed box that shakes over an animated background, status 2 shows an opened
 * box, and any other value shows a still closed box. Every child size goes through realSizeSelf or
 * realSizeFSelf, which multiply the store's real size by the scale given to the constructor. A tap
 * on the box is forwarded to the registered listener when rec_status is 1, and otherwise opens a
 * props view for the package and the task name. The shake is ended when the tile leaves the
 * window.
 */
package com.lorlabex.giftstore.impl.views.component;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.CumulativePropsView;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class CumulativeBoxView extends RelativeLayout implements View.OnClickListener {

    private ImageView iv_box_bg;
    private ImageView iv_box;
    private TextView tv_progress;

    private ObjectAnimator objectAnimator;
    /**
     * This multiplier is applied on top of the KGGiftStore sizing by realSizeSelf and
     * realSizeFSelf, and it is fixed at construction.
     */
    private final float scale;

    private ActivityTask activityTask;
    private GiftPkgInfo giftPkgInfo;
    private int boxLevel;
    private View.OnClickListener onClicker;

    public CumulativeBoxView(Context context, int boxLevel, GiftPkgInfo info, ActivityTask task, float scale) {
        super(context);
        // The level is capped at 9, so the box image name never goes above level 9; smaller
        // values, including negatives, pass through unchanged.
        this.boxLevel = Math.min(boxLevel, 9);
        this.giftPkgInfo = info;
        this.activityTask = task;
        this.scale = scale;
        // initView reads giftPkgInfo, boxLevel and scale, so these fields must be assigned before
        // it runs.
        initView();
    }

    /**
     * The listener is only consulted when rec_status is 1; if it is left null, such a tap does
     * nothing.
     */
    public void setOnClicker(OnClickListener onClicker) {
        this.onClicker = onClicker;
    }

    private void initView() {
        this.iv_box_bg = new ImageView(this.getContext());
        this.iv_box_bg.setId(VTools.getId());
        this.iv_box_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_TOP);
        this.addView(this.iv_box_bg, params);

        this.iv_box = new ImageView(this.getContext());
        this.iv_box.setId(VTools.getId());
        this.iv_box.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new LayoutParams(realSizeSelf(110f), realSizeSelf(88f));
        params.leftMargin = realSizeSelf(30);
        params.bottomMargin = realSizeSelf(15);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        this.addView(this.iv_box, params);
        // Only the box image listens for taps, not the whole tile.
        this.iv_box.setOnClickListener(this);

        tv_progress = new TextView(getContext());
        tv_progress.setSingleLine();
        tv_progress.setTextColor(Color.parseColor("#FFFFDB6D"));
        tv_progress.setPadding(realSizeFSelf(4), 0, realSizeFSelf(4), 0);
        tv_progress.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(18));
        tv_progress.setShadowLayer(realSizeSelf(1), realSizeSelf(1.5f), realSizeFSelf(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_progress.setGravity(Gravity.CENTER);
        tv_progress.setTypeface(TypefaceManager.getCalistBFont());
        LayoutParams s_param = new LayoutParams(realSizeSelf(86), realSizeSelf(32));
        s_param.addRule(CENTER_HORIZONTAL);
        s_param.addRule(ALIGN_PARENT_BOTTOM);
        this.addView(tv_progress, s_param);

        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_level.png").asDrawable().into(tv_progress);
        // This shows the package's target score as text, fitted into the scaled 86 by 32 box.
        TvUtil.autoFitText(tv_progress, giftPkgInfo.target_score + "", s_param.width, s_param.height);

        if (giftPkgInfo.rec_status == 1) {
            // The animator is kept in a field so that onDetachedFromWindow can end it.
            this.objectAnimator = AnimationUtil.startShakeByPropertyAnim(this.iv_box, 1.0f, 1.0f, 10.0f, 3000);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_close_" + boxLevel + ".png").into(iv_box);
            // The cast that follows requires this resource to be an AnimationDrawable; any other
            // drawable type throws ClassCastException.
            iv_box_bg.setImageDrawable(UIUtil.getDrawable(getContext(), "kg_sdk_giftstore__comp"));
            ((AnimationDrawable) iv_box_bg.getDrawable()).start();
        } else if (giftPkgInfo.rec_status == 2) {
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_open_" + boxLevel + ".png").into(iv_box);
        } else {
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_close_" + boxLevel + ".png").into(iv_box);
        }
    }

    @Override
    public void onClick(View v) {
        // rec_status is read again at click time, but the images were fixed in initView, so a
        // later change alters tap handling without changing the look.
        if (giftPkgInfo.rec_status == 1) {
            if (this.onClicker != null) {
                this.onClicker.onClick(v);
            }
            return;
        }
        CumulativePropsView propsView = new CumulativePropsView(this.giftPkgInfo, this.activityTask.getName());
        propsView.show(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ending the animator stops the endless shake once the tile is detached.
        if (this.objectAnimator != null && this.objectAnimator.isRunning()) {
            this.objectAnimator.end();
        }
    }

    protected int realSizeSelf(float size) {
        // The result is truncated to an int after scaling; for example, a real size of 101 with a
        // scale of 0.5 gives 50.
        return (int) (KGGiftStore.realSize(size) * this.scale);
    }

    protected int realSizeFSelf(float size) {
        return (int) (KGGiftStore.realSizeF(size) * this.scale);
    }
}
