/*
 * Time, money and count formatting, gift-store popup placement and small device, language and URL
 * helpers, all as stateless static methods. The popup helpers share one pattern: read the anchor's
 * and the container's window coordinates with getLocationInWindow, subtract to get a position
 * relative to the container, then either add the view to that container or show it through
 * KGTools. Several of them first ask KGWindowManager whether a popup of the same class name is
 * already open, and return early if so, so repeated taps do not stack duplicates.
 */
package com.lorlabex.giftstore.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.ItemPropInfo;
import com.lorlabex.giftstore.impl.views.AccumulatedPopPropsView;
import com.lorlabex.giftstore.impl.views.FirstChargePopPropsView;
import com.lorlabex.giftstore.impl.views.PropDetailsView;
import com.lorlabex.giftstore.impl.views.PropPkgDetailsView;
import com.lorlabex.giftstore.views.PropTextView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONObject;

public class Util {

    /**
     * Same as the four-argument form with show0 false, so a time below one second appends nothing.
     */
    public static void conversion(final StringBuilder stringBuilder, int time, final int showDay) {
        conversion(stringBuilder, time, showDay, false);
    }

    /**
     * Appends seconds as "[dD ]hh:mm:ss" to sb. For example, 90061 gives day 1 with 3661 seconds
     * left, so hour 1, minute 1, second 1, and the result is "1D 01:01:01". Hours are not capped
     * at 24 once days are split off, because days are removed first.
     */
    public static void conversion(final StringBuilder sb, int time, final int showDay, boolean show0) {

        // Values under one second are either clamped to zero, giving "00:00:00", or skipped
        // entirely.
        if (time < 1) {
            if (show0) {
                time = 0;
            } else {
                return;
            }
        }

        final int day = time / (60 * 60 * 24); // 60秒 * 60分 * 24小时

        time = time - (day * 24 * 60) * 60; // 剔除天数 转换小时
        final int hour = time / 60 / 60;
        time = time - (hour * 60) * 60; // 剔除小时 转换分钟
        final int mim = time / 60;
        time = time - mim * 60;         // 剔除分钟 转换秒
        final int second = time;

        // Durations longer than showDay days append nothing, so callers can hide far-off
        // countdowns.
        if (day > showDay) {
            return;
        }

        if (day > 0) {
            sb.append(day);
            sb.append('D');
            sb.append(' ');
        }

        if (hour < 10) {
            sb.append('0');
            sb.append(hour);
            sb.append(':');
        } else {
            sb.append(hour);
            sb.append(':');
        }

        if (mim < 10) {
            sb.append('0');
            sb.append(mim);
            sb.append(':');
        } else {
            sb.append(mim);
            sb.append(':');
        }

        if (second < 10) {
            sb.append('0');
            sb.append(second);
        } else {
            sb.append(second);
        }
    }

    /**
     * Inserts a comma every three digits and puts symbol in front, e.g. "1234567" with "$" becomes
     * "$1,234,567". It walks the string backwards and reverses at the end, so grouping starts from
     * the rightmost digit.
     */
    public static String formatGold(String gold, String symbol) {


        // Short amounts with no symbol need no grouping and are returned as given.
        if (gold.length() <= 3 && TextUtils.isEmpty(symbol)) {
            return gold;
        }

        StringBuilder sb = new StringBuilder();

        if (StrUtil.length(gold) > 3) {

            int i = gold.length() - 1;
            int j = 0;

            for (; i >= 0; --i) {

                ++j;
                sb.append(gold.charAt(i));

                if (j == 3) {
                    sb.append(',');
                    j = 0;
                }
            }

            // When the length is a multiple of three, e.g. "123456", the loop leaves a comma after
            // the last group; dropping it keeps the reversed result from starting with ",".
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.setLength(sb.length() - 1);
            }

            if (!TextUtils.isEmpty(symbol)) {
                // The symbol is appended back to front so that the final reverse puts it first, in
                // its original order.
                for (i = symbol.length() - 1; i >= 0; --i) {
                    sb.append(symbol.charAt(i));
                }
            }

            return sb.reverse().toString();
        }

        // Reached only for three or fewer characters with a non-empty symbol, so there are no
        // separators, just the prefix.
        return sb.append(symbol).append(gold).toString();
    }

    /**
     * The image loader's disk cache is keyed by the MD5 of the URL, so hashing the same way finds
     * the file it stored.
     */
    public static File getCacheFileByUrl(String url) {
        return ImgLoader.getCache().findFileFromDisk(KGTools.md5(url));
    }

    public static File getCacheFileByKey(String key) {
        return ImgLoader.getCache().findFileFromDisk(KGTools.md5(key));
    }

    /**
     * Shows a details popup beside targetView, on its right when the remaining screen width
     * exceeds the popup width, otherwise on its left. With a 1080 px screen, a target at x 700 and
     * 100 px wide, and a 280 px popup, 1080 - 800 = 280 is not greater than 280, so x becomes 700
     * - 280 = 420.
     */
    public static void showPropDetailsViewNew(View targetView, GiftPkgItemInfo iteminfo, boolean isPackage) {
        if (KGWindowManager.getNativeWindow(PropDetailsView.class.getName()) != null ||
                KGWindowManager.getNativeWindow(PropPkgDetailsView.class.getName()) != null) {
            return;
        }

        int[] targetViewLocation = new int[2];
        int targetViewWidth = targetView.getWidth();
        targetView.getLocationInWindow(targetViewLocation);

        int width = KGGiftStore.realSize(280f);

        // Packages and items without sub-props use the single-item view; items with sub-props use
        // the package view that can list them.
        if (isPackage || iteminfo.getItemPropInfos().size() == 0) {
            PropDetailsView impl = new PropDetailsView(iteminfo, width);

            if ((UIUtil.scWidth() - (targetViewLocation[0] + targetViewWidth)) > width) {
                impl.setLocationInWindow(targetViewLocation[0] + targetViewWidth, targetViewLocation[1]);
                KGTools.showKGView(impl);
            } else {
                impl.setLocationInWindow(targetViewLocation[0] - width, targetViewLocation[1]);
                KGTools.showKGView(impl);
            }
        } else {
            PropPkgDetailsView impl = new PropPkgDetailsView(iteminfo, width);
            if ((UIUtil.scWidth() - (targetViewLocation[0] + targetViewWidth)) > width) {
                impl.setLocationInWindow(targetViewLocation[0] + targetViewWidth, targetViewLocation[1]);
                KGTools.showKGView(impl);
            } else {
                impl.setLocationInWindow(targetViewLocation[0] - width, targetViewLocation[1]);
                KGTools.showKGView(impl);
            }
        }
    }

    /**
     * Offsets by the full width and height so the text popup's bottom-right corner lands on the
     * touch point.
     */
    public static void showPropTextView(ViewGroup container, int[] touchLocation, SpannableString text) {
        int[] containerLocation = new int[2];
        container.getLocationInWindow(containerLocation);

        int width = KGGiftStore.realSize(308f);
        int height = KGGiftStore.realSize(154f);

        PropTextView impl = new PropTextView(text, width, height);
        impl.setLocationInWindow(touchLocation[0] - containerLocation[0] - width,
                touchLocation[1] - containerLocation[1] - height);

        // MATCH_PARENT lets the view cover the container, with its own content placed at the
        // location set above.
        container.addView(impl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void showPropDetailsView(ViewGroup container, int[] touchLocation, GiftPkgItemInfo iteminfo) {
        showPropDetailsView(container, touchLocation, iteminfo, false, true);
    }

    public static void showPropDetailsView(ViewGroup container, int[] touchLocation, GiftPkgItemInfo iteminfo, boolean isBox) {
        showPropDetailsView(container, touchLocation, iteminfo, isBox, true);
    }

    public static void showPropDetailsView(ViewGroup container, int[] touchLocation, GiftPkgItemInfo iteminfo, boolean isBox, boolean anchorView) {
        if (KGWindowManager.getNativeWindow(PropDetailsView.class.getName()) != null ||
                KGWindowManager.getNativeWindow(PropPkgDetailsView.class.getName()) != null) {
            return;
        }

        // When anchorView is set and the host's tips callback returns true, the host has shown the
        // tip itself, so no popup is added.
        if (anchorView && KGGiftStore.get().callbackTips(iteminfo)) {
            return;
        }

        int[] containerLocation = new int[2];
        container.getLocationInWindow(containerLocation);

        int width = KGGiftStore.realSize(280f);

        PropPkgDetailsView impl = new PropPkgDetailsView(iteminfo, width);
        int x = touchLocation[0] - containerLocation[0];
        int y = touchLocation[1] - containerLocation[1];
        impl.setLocationInWindow(x, y);
        container.addView(impl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike the other detail helpers, this one performs no already-open check, so each call adds
     * another view.
     */
    public static void showPropInfoItemTipView(ViewGroup container, int[] touchLocation, ItemPropInfo iteminfo) {

        int[] containerLocation = new int[2];
        container.getLocationInWindow(containerLocation);

        int width = KGGiftStore.realSize(280f);

        PropDetailsView impl = new PropDetailsView(
                iteminfo.getImage_quality(),
                iteminfo.getImage(), iteminfo.getImage_chip(),
                iteminfo.defQualityImg(),
                iteminfo.getQualityColor(),
                iteminfo.getName(),
                iteminfo.getDesc(),
                width);

        int x = touchLocation[0] - containerLocation[0];
        int y = touchLocation[1] - containerLocation[1];
        impl.setLocationInWindow(x, y);
        container.addView(impl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Anchors the popup at the horizontal centre of v's top edge, converted into coordinates of
     * the activity's content view.
     */
    public static void showPropDetailsViewAtTop(View v, GiftPkgInfo giftPkgInfo) {
        if (KGWindowManager.getNativeWindow(AccumulatedPopPropsView.class.getName()) != null) {
            return;
        }

        ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());

        int[] touchLocation = new int[2];
        v.getLocationInWindow(touchLocation);
        touchLocation[0] += v.getWidth() / 2;

        int[] containerLocation = new int[2];
        contentView.getLocationInWindow(containerLocation);

        int width = KGGiftStore.realSize(189f);

        AccumulatedPopPropsView impl = new AccumulatedPopPropsView(giftPkgInfo, width);
        impl.setLocationInWindow(touchLocation[0] - containerLocation[0], touchLocation[1] - containerLocation[1]);
        contentView.addView(impl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The open-popup check looks up the AccumulatedPopPropsView window name, so an open
     * accumulated popup also blocks this one.
     */
    public static void showFirstChargeBoxDetails(View v, GiftPkgInfo giftPkgInfo) {
        if (KGWindowManager.getNativeWindow(AccumulatedPopPropsView.class.getName()) != null) {
            return;
        }

        ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());

        int[] touchLocation = new int[2];
        v.getLocationInWindow(touchLocation);
        touchLocation[0] += v.getWidth() / 2;

        int[] containerLocation = new int[2];
        contentView.getLocationInWindow(containerLocation);

        FirstChargePopPropsView impl = new FirstChargePopPropsView(giftPkgInfo);
        impl.setLocationInWindow(touchLocation[0] - containerLocation[0], touchLocation[1] - containerLocation[1]);
        contentView.addView(impl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Abbreviates by digit count, keeping at most two decimals rounded down: "1234" gives "1.23K"
     * and "2000" gives 2.00, stripped to "2K". For "10000000", 10.00 strips to 1E+1, and
     * toPlainString turns that back into "10M".
     */
    public static String formatPropsCount(String count) {
        if (count == null) return "0";
        if (count.length() < 4) {
            return count;
        } else if (count.length() < 7) { // 千
            return new BigDecimal(count).divide(new BigDecimal("1000"), 2, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString() + "K";
        } else if (count.length() < 10) {
            return new BigDecimal(count).divide(new BigDecimal("1000000"), 2, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString() + "M";
        } else {
            return new BigDecimal(count).divide(new BigDecimal("1000000000"), 2, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString() + "B";
        }
    }

    /**
     * Builds a JSON string with device_type (manufacturer plus model), device_os and
     * device_system_version.
     */
    public static String getDeviceInfo() {
        final String device_type = Build.MANUFACTURER + " "
                + Build.MODEL; // 手机品牌型号
        final String device_os = "android";
        final String device_system_version = Build.VERSION.RELEASE; // 手机操作系统版本 android-android版本
        JSONObject deice = JsonUtil.put("device_type", device_type);
        JsonUtil.put(deice, "device_os", device_os);
        JsonUtil.put(deice, "device_system_version", device_system_version);
        return deice.toString();
    }

    /**
     * Sums element 1 of each package's product info and prefixes the currency symbol taken from
     * the first package, rounded half-up to two places. "1.005" plus "2" with "$" gives "$3.01".
     */
    public static String sumPkgGold(List<GiftPkgInfo> giftPkgInfos) {
        if (giftPkgInfos == null || giftPkgInfos.size() == 0) {
            return "0";
        }
        String symbol = "";
        try {
            BigDecimal bigDecimal = new BigDecimal(0);
            for (int i = 0; i < giftPkgInfos.size(); i++) {
                String[] productInfo = giftPkgInfos.get(i).getProductInfo();
                bigDecimal = bigDecimal.add(new BigDecimal(productInfo[1]));
                if (i == 0) {
                    symbol = productInfo[2];
                }
            }
            return symbol + bigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {

        }
        return "0";
    }

    public static boolean isCnLang() {
        String lang = (String) KGTools.getProperties("lang");
        String cn1 = "zh-cn";
        String cn2 = "zh_cn";
        // A null lang makes both comparisons false, so a missing property counts as non-Chinese.
        return cn1.equalsIgnoreCase(lang) || cn2.equalsIgnoreCase(lang);
    }

    /**
     * discount is the percentage paid. Chinese shows tenths with integer division (80 or 85 both
     * give "8折"); other languages show the amount saved, e.g. 80 gives "20%off". Subtraction binds
     * before string concatenation here, so 100 - discount is computed first.
     */
    public static String conversionDiscount(int discount, boolean wrapLine) {
        if (Util.isCnLang()) {
            return discount / 10 + "折";
        } else if (wrapLine) {
            return 100 - discount + "%\noff";
        } else {
            return 100 - discount + "%off";
        }
    }

    public static boolean openUrl(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Without a matching activity, startActivity would throw, so the method returns false
            // instead; any other throwable is also reported as false.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return true;
            }
        } catch (Throwable t) {
        }
        return false;
    }
}
