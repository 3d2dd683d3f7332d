/*
 * Renders a list of tasks, each row a fixed-size RelativeLayout built in code with a title, a
 * progress line, a status text, an action button, a hammer image, a guide image and a divider. On
 * each bind the holder picks one of four display states from the task's status, its goTo value and
 * the adapter-wide payStatus flag. Taps are reported through TaskClickListener: the critical-hit
 * button starts a hammer animation and then calls back, while the go button calls back with goTo.
 * The guide can appear only on the first row. Tapping either button hides it and records it as
 * done in KGConfig.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.impl.views.MagicTextView;
import com.lorlabex.giftstore.utils.BigDecimalUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

public class TaskAdapter extends KGAdapter<RecyclerView.ViewHolder> {
    /**
     * When true, this hides the guide and both buttons and switches the fallback text to the
     * completed string. Setting it does not rebind rows; they pick up the new value on their next
     * bind.
     */
    private boolean payStatus = false;
    private TaskClickListener taskClickListener;
    /**
     * Final and returned live by getData, so its contents are changed in place rather than
     * replaced.
     */
    private final List<TaskInfo> mData = new ArrayList<>();

    @Override
    public List<TaskInfo> getData() {
        return mData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The scaled width 415 matches the divider width set in the holder.
        int itemWidth = KGGiftStore.realSize(415);
        RelativeLayout itemView = new RelativeLayout(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth,KGGiftStore.realSize(94));
        itemView.setLayoutParams(params);

        return new TaskGiftHolder(itemView).setAdapter(this);
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates TaskGiftHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TaskGiftHolder) holder).bindHolder(mData.get(position),position);
    }

    public void setPayStatus(boolean status) {

        payStatus = status;
    }

    public void setTaskClickListener(TaskClickListener listener) {
        taskClickListener = listener;
    }

    /**
     * Being an inner class lets click handlers read the current payStatus and taskClickListener at
     * the time of the tap, not at bind time.
     */
    private class TaskGiftHolder extends KGHolder<TaskGiftHolder> {
        private TextView tvTitle;
        private TextView tvTimes;
        private TextView tvStatus;
        private MagicTextView tvButton;
        private ImageView ivHammer;
        private ImageView ivGuide;
        private RelativeLayout item;

        TaskGiftHolder(View itemView) {

            super(itemView);

            item = (RelativeLayout) itemView;

            Context context = itemView.getContext();
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");

            tvTitle = new TextView(context);
            tvTitle.setTextColor(Color.parseColor("#563E27"));
            tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(19));
            // The title occupies the top-left 280 by 60 box. The progress text below uses the same
            // width, anchored to the bottom.
            item.addView(tvTitle, new RelativeLayout.LayoutParams(KGGiftStore.realSize(280), KGGiftStore.realSize(60)));

            tvTimes = new TextView(context);
            tvTimes.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(17));
            RelativeLayout.LayoutParams timesParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(280), KGGiftStore.realSize(23));
            timesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            timesParams.bottomMargin = KGGiftStore.realSize(8);
            item.addView(tvTimes, timesParams);

            tvStatus = new TextView(context);
            tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(21));
            tvStatus.setTextColor(Color.parseColor("#7F6034"));
            tvStatus.setGravity(Gravity.CENTER);
            tvStatus.setTypeface(typeface);
            // These params are shared by tvStatus and tvButton, so both sit in the same right-hand
            // slot. bindHolder shows at most one of them.
            RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(114),KGGiftStore.realSize(42));
            statusParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            statusParams.addRule(RelativeLayout.CENTER_VERTICAL);
            statusParams.setMarginEnd(KGGiftStore.realSize(28));
            item.addView(tvStatus, statusParams);

            tvButton = new MagicTextView(context);
            tvButton.setTextSize(KGGiftStore.realSize(23));
            tvButton.setTextColor(Color.WHITE);
            tvButton.setShadow(KGGiftStore.realSize(2), Color.BLACK);
            item.addView(tvButton, statusParams);

            ivHammer = new ImageView(context);
            RelativeLayout.LayoutParams hammerParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(90),KGGiftStore.realSize(92));
            hammerParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            hammerParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The negative end margin pushes the hammer slightly past the row's right edge.
            hammerParams.setMarginEnd( - KGGiftStore.realSize(6));
            item.addView(ivHammer, hammerParams);

            ImgLoader.load("android_asset://kg-gift-store/sdk__hammer.png").asDrawable().into(ivHammer);

            ivGuide = new ImageView(context);
            RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(99), KGGiftStore.realSize(56));
            guideParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            guideParams.topMargin = KGGiftStore.realSize(20);
            guideParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            guideParams.setMarginEnd(KGGiftStore.realSize(180));
            item.addView(ivGuide, guideParams);

            ImgLoader.load("android_asset://kg-gift-store/sdk__task_guide.png").asDrawable().into(ivGuide);

            ImageView ivDivider = new ImageView(context);
            RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(415), KGGiftStore.realSize(3));
            dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            dividerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            item.addView(ivDivider, dividerParams);

            ImgLoader.load("android_asset://kg-gift-store/sdk__task_list_divider.png").asDrawable().into(ivDivider);
        }

        public void bindHolder(final TaskInfo taskInfo,int position) {

            KGConfig config = KGGiftStore.get().getConfig();
            // The guide shows only when payStatus is off, the row is first, the config still
            // allows this guide type, and the task is in one of the two button states below.
            // Status 1 or status 0 with a non-empty goTo are exactly those states.
            if (!payStatus && position == 0 && config.isShowGuideByType("click_task_package") && (taskInfo.status == 1 || ( taskInfo.status == 0 && !TextUtils.isEmpty(taskInfo.goTo) && !payStatus) )) {
                ivGuide.setVisibility(View.VISIBLE);
                AnimationSet guideAnim = (AnimationSet) AnimationUtils.loadAnimation(KGTools.getActivity().getApplicationContext(), R.anim.kg_sdk_giftstore__guide);
                ivGuide.startAnimation(guideAnim);
            }else {
                ivGuide.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams tvTitleParams = tvTitle.getLayoutParams();
            // The size is reset before fitting on every bind, so a recycled row does not start
            // from a previously fitted size.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(19));
            TvUtil.autoFitMoreLine(tvTitle, taskInfo.desc, tvTitleParams.width, tvTitleParams.height);

            // For example, process 3 and param_x 5 give "(3/5)".
            tvTimes.setText("(" + taskInfo.process + "/" + taskInfo.param_x + ")");

            // Status 2 is checked first, so it shows the bonus text whatever payStatus is.
            if (taskInfo.status == 2) {
                tvButton.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                // The value is scaled to a percentage before formatting. For example, 0.15 becomes
                // 15.00, and the result is shown with a leading "+" and a trailing "%".
                String probability = BigDecimalUtil.toUpLongString(taskInfo.probability_val.multiply(new BigDecimal(100)));
                tvStatus.setText("+" + probability + "%");
                ivHammer.setVisibility(View.GONE);
            } else if (taskInfo.status == 1 && !payStatus) {
                tvStatus.setVisibility(View.GONE);
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__taskcard_critical_hit"));
                ImgLoader.load("android_asset://kg-gift-store/sdk__button_yellow.png").asDrawable().into(tvButton);
                ivHammer.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind, so a recycled holder always reports the
                // task it currently shows.
                tvButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnimationSet hammerAnim = (AnimationSet) AnimationUtils.loadAnimation(KGTools.getActivity().getApplicationContext(), R.anim.kg_sdk_giftstore__hammer);
                        ivHammer.startAnimation(hammerAnim);
                        // Without a listener only the hammer animation plays; the guide stays
                        // visible and the config is left unchanged.
                        if (taskClickListener != null) {
                            // The callback and the guide dismissal go through ThreadUtil.runOnUI
                            // with 490 passed alongside, after the hammer animation has been
                            // started.
                            ThreadUtil.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    taskClickListener.onCriticalClick(taskInfo);
                                    ivGuide.clearAnimation();
                                    ivGuide.setVisibility(View.GONE);
                                    // Recording this in the config means the first-row guide is
                                    // not shown again on later binds.
                                    config.setNoShowGuideByType("click_task_package");
                                }
                            }, 490);
                        }
                    }
                });
            } else if (taskInfo.status == 0 && !TextUtils.isEmpty(taskInfo.goTo) && !payStatus) {
                tvStatus.setVisibility(View.GONE);
                ivHammer.setVisibility(View.GONE);
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__taskcard_go"));
                tvButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a row whose guide is showing, which can only be the first row,
                        // clears it and records it in the config.
                        if (ivGuide.getVisibility()==View.VISIBLE) {
                            ivGuide.clearAnimation();
                            ivGuide.setVisibility(View.GONE);
                            config.setNoShowGuideByType("click_task_package");
                        }
                        if (taskClickListener != null) {
                            taskClickListener.onGotoClick(taskInfo.goTo);
                        }
                    }
                });

                ImgLoader.load("android_asset://kg-gift-store/sdk__button_blue.png").asDrawable().into(tvButton);
            } else {
                // Reached for any other status, for status 0 with an empty goTo, or for status 0
                // or 1 while payStatus is on. The text shows completed when payStatus is on and
                // incomplete otherwise.
                ivHammer.setVisibility(View.GONE);
                tvButton.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);

                String incompleteS = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__taskcard_incomplete");
                String completedS = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__taskcard_completed");
                tvStatus.setText(payStatus ? completedS : incompleteS);
            }
        }
    }

    /**
     * The adapter's only outlet for row taps. onCriticalClick receives the whole task, while
     * onGotoClick receives only its goTo string.
     */
    public interface TaskClickListener {
        void onCriticalClick(TaskInfo taskInfo);

        void onGotoClick(String scheme);
    }
}
