/*
 * Builds a header from a title text, an hourglass image and a time text, all sized in design units
 * through size(). update stores the tab, fits the title and draws the time once. onAttached starts
 * one runnable on the main thread that redraws the time left and posts itself again every second
 * until the view reports itself detached. Each redraw works out the seconds from the tab's end
 * time and the synced server clock. Whether the hourglass shows depends on whether any time text
 * came out.
 */
package com.lorlabex.giftstore.impl.views.component;

import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

/**
 * Head of an activity view: the activity title, then an hourglass and the time left until the
 * tab's end time, either after the title or on a row below it. While attached the countdown ticks
 * once a second on the main thread; the hourglass hides once no time is left.
 */
public class ActivityTitleBar extends KGViewGroup {

    /**
     * Bundled image, shown by default and also used by setHourglass while loading and on failure.
     */
    private static final String HOURGLASS = "android_asset://kg-gift-store/sdk__time_count_down.png";

    public final TextView tv_title, tv_time;
    public final ImageView iv_hourglass;
    private final float scale;
    /**
     * Reused on every tick: it is cleared with setLength(0) rather than allocated again.
     */
    private final StringBuilder timeAndCount = new StringBuilder();
    private ActivityTabInfo mTabInfo;

    /**
     * After each run it posts itself again 1000 ms later, so one runnable drives the whole
     * countdown. Once isDetached() is true it draws one last time and stops.
     */
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            showTimeLeft();
            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };

    /**
     * Sizes are design units, scaled by realSize and then by scale. height is the title's height;
     * the time row below the title is 25 units high.
     */
    public ActivityTitleBar(Context context, float scale, float titleWidth, float timeWidth, float height, boolean timeBelowTitle) {
        super(context);
        setId(VTools.getId());
        setIsAddToWindowManager(false);
        this.scale = scale;

        tv_title = new TextView(context);
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setIncludeFontPadding(false);
        tv_title.setGravity(Gravity.CENTER_VERTICAL);
        tv_title.setTypeface(TypefaceManager.getCalistBFont());
        tv_title.setTextColor(Color.parseColor("#F3CD8F"));
        addView(tv_title, new LayoutParams((int) size(titleWidth), (int) size(height)));

        iv_hourglass = new ImageView(context);
        iv_hourglass.setId(VTools.getId());
        iv_hourglass.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lp = new LayoutParams((int) size(20F), (int) size(25F));
        lp.addRule(timeBelowTitle ? BELOW : RIGHT_OF, tv_title.getId());
        // Below the title, the hourglass sits 10 units under it. Beside the title, it is centred
        // vertically: a height of 40 gives (40 - 25) / 2 = 7.5 scaled units of top margin before
        // the int cast.
        lp.topMargin = (int) (timeBelowTitle ? size(10F) : (size(height) - size(25F)) / 2);
        addView(iv_hourglass, lp);
        ImgLoader.load(HOURGLASS).size(lp.width, lp.height).into(iv_hourglass);

        tv_time = new TextView(context);
        tv_time.setSingleLine();
        tv_time.setIncludeFontPadding(false);
        tv_time.setGravity(Gravity.CENTER_VERTICAL);
        tv_time.setTextColor(Color.parseColor("#58A51E"));
        tv_time.setPadding((int) size(6F), 0, 0, 0);
        // Below the title the time row is as high as the hourglass; after it, as high as the title.
        lp = new LayoutParams((int) size(timeWidth), timeBelowTitle ? lp.height : (int) size(height));
        lp.addRule(RIGHT_OF, iv_hourglass.getId());
        if (timeBelowTitle) {
            lp.addRule(ALIGN_TOP, iv_hourglass.getId());
        }
        addView(tv_time, lp);
    }

    private void showTimeLeft() {
        // Until the first update there is no tab, so ticks only schedule the next one.
        if (mTabInfo == null) {
            return;
        }
        timeAndCount.setLength(0);
        // Milliseconds left, divided by 1000 and cast to int. An end time 90,500 ms ahead of
        // server time gives 90 seconds; an end time already passed gives a negative count.
        Util.conversion(timeAndCount, (int) ((mTabInfo.endTime - KGGiftStore.get().getConfig().syncServerTime()) / 1000), Integer.MAX_VALUE);
        // An empty text means no time is left. INVISIBLE rather than GONE keeps the hourglass's
        // space, so the time text laid out RIGHT_OF it stays in place.
        iv_hourglass.setVisibility(timeAndCount.length() == 0 ? INVISIBLE : VISIBLE);
        // Reset to 22 units before every fit, so each tick starts from the same size whatever the
        // previous fit chose.
        tv_time.getPaint().setTextSize(size(22F));
        TvUtil.autoFitText(tv_time, timeAndCount.toString(), tv_time.getLayoutParams().width, tv_time.getLayoutParams().height);
    }

    /**
     * Converts design units to pixels: realSizeF first, then this bar's scale. A scale of 0.5
     * halves every size.
     */
    private float size(float units) {
        return realSizeF(units) * scale;
    }

    /**
     * The activity's own hourglass image, with the bundled one while it loads and on failure.
     */
    public ActivityTitleBar setHourglass(String key) {
        GiftImgLoader.load(key).placeholder(HOURGLASS).error(HOURGLASS)
                .size(iv_hourglass.getLayoutParams().width, iv_hourglass.getLayoutParams().height).into(iv_hourglass);
        return this;
    }

    /**
     * Shows the tab's title and counts down to its end time from now on.
     */
    public void update(ActivityTabInfo tabInfo) {
        mTabInfo = tabInfo;
        tv_title.getPaint().setTextSize(size(26F));
        // Fits the title into the box its layout params give, starting from 26 units.
        TvUtil.autoFitText(tv_title, tabInfo.activityTitle, tv_title.getLayoutParams().width, tv_title.getLayoutParams().height);
        showTimeLeft();
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // A tick still queued from an earlier attach is dropped, so only one countdown runs.
        ThreadPools.getInstance().getMainHandler().removeCallbacks(timer);
        // Draws at once and schedules the next tick.
        timer.run();
    }
}
