/*
 * Downloads, verifies and unpacks gift-store resource zips, and handles the UI after a purchase
 * succeeds. Zips are checked against their md5, downloaded where missing or wrong, and counted
 * down by a shared AtomicInteger. Once every entry has reported in, all zips are unpacked into the
 * image loader's disk cache. The newest completed version is then stored in the store config and
 * SharedPreferences, and the config is marked resource-ready. The payment side closes leftover
 * payment windows and picks a success popup from the IAP type, the cached PayParams and whether a
 * store window is open. gotoPay either switches the store to a purchasable tab or asks the game,
 * through the store callback, to open its own IAP window.
 */
package com.lorlabex.giftstore.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.ResourceVersion;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.giftstore.impl.views.PopBuyHintView;
import com.lorlabex.giftstore.impl.views.PopGoldHintView;
import com.lorlabex.giftstore.interfaces.IStartBuy;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGMaskView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

/**
 * Has no fields: each call works only on its arguments, the singleton store config and the windows
 * tracked by KGWindowManager.
 */
public final class KGHelper {

    /**
     * Every entry in infos must end in exactly one call to startUnzipResourceIfDownloadComplete:
     * directly for a valid cached zip, or from the download callback on success or error.
     * Otherwise the counter never reaches zero, and the unzip and version update never run.
     */
    public void downloadResourceZipIfNeed(final List<ResourceVersion> infos) {
        if(infos == null || infos.isEmpty()) {
            // A null or empty list skips all downloading but still marks resources ready through
            // checkCurrentResourceVersion.
            checkCurrentResourceVersion(infos);
            return;
        }

        // Starts at the number of entries, so with 3 entries the third report (3 to 2 to 1 to 0)
        // is the one that triggers unzipping.
        AtomicInteger counter = new AtomicInteger(infos.size());
        KGApi        api     = new KGApi();

        File rootZipDir = FileUtil.getFilesCacheDir(KGTools.getActivity(), KGGiftStore.ZIP_DIR_TMP);
        for(ResourceVersion info : infos) {
            File zip = info.getLocalFile(rootZipDir);
            // A zip kept from an earlier run is reused only if its md5 matches the expected one;
            // then it counts as done at once, with no network call.
            if(FileUtil.isExistsFile(zip)) {
                String md5 = KGTools.md5(zip);
                if(md5.equals(info.md5)) {
                    info.localFile = zip;
                    info.isComplete = true;
                    startUnzipResourceIfDownloadComplete(infos, counter);
                } else {
                    // A stale or corrupt cached zip is removed before the new download is started,
                    // so the download starts without that old file in place.
                    FileUtil.delete(zip);
                    api.downloadResourceZip(info, getDownloadZipCallback(infos, counter));
                    KGLog.w_F("[sdk-log-gift-store]", "[KGHelper|downloadResourceZipIfNeed]==> md5 error, cal: {0} & src: {1}", md5, info.md5);
                }
            } else {
                api.downloadResourceZip(info, getDownloadZipCallback(infos, counter));
            }
        }

    }

    /**
     * The one callback object is shared by the whole batch, so each result decrements the same
     * counter over the same list.
     */
    private KGApi.LoadCallback<ResourceVersion> getDownloadZipCallback(final List<ResourceVersion> infos, final AtomicInteger counter) {
        return new KGApi.LoadCallback<ResourceVersion>() {
            @Override
            public void onSucceed(ResourceVersion one) {
                String md5 = KGTools.md5(one.localFile);
                if(!md5.equals(one.md5)) {
                    one.isComplete = false;

                    // Clearing localFile makes unzipResource skip this entry and leave it
                    // incomplete, so a bad download can never become the current version.
                    FileUtil.delete(one.localFile);
                    one.localFile = null;

                    // The failure is reported as the expected md5, then "||", then the resource
                    // name.
                    String md5Info = new StringBuilder(one.md5).append("||").append(one.name).toString();
                    BiUtil.get().downloadResourceFailed("md5", md5Info);

                    KGLog.w_F("[sdk-log-gift-store]", "[KGHelper|getDownloadZipCallback]==> md5 error, cal: {0} & src: {1}", md5, one.md5);
                }

                startUnzipResourceIfDownloadComplete(infos, counter);
            }

            @Override
            public void onError(String errMsg) {
                // A failed download still counts down, so one error cannot stall the rest of the
                // batch; the entry keeps whatever isComplete it had.
                startUnzipResourceIfDownloadComplete(infos, counter);
            }
        };
    }

    private void startUnzipResourceIfDownloadComplete(List<ResourceVersion> infos, AtomicInteger counter) {
        // Only the call that brings the counter to zero goes on, so unpacking and the version
        // update happen once per batch.
        if(counter.decrementAndGet() == 0) {
            long start = SystemClock.elapsedRealtime();
            // Entries are unpacked one after another on the thread that made the final decrement;
            // the elapsed time is logged for the whole batch.
            for(ResourceVersion obj : infos) {
                unzipResource(obj);
            }
            long diff = SystemClock.elapsedRealtime() - start;
            KGLog.d_F("[sdk-log-gift-store]", "[KGHelper|startUnzipResourceIfDownloadComplete]==> time_diff: {0} & zipCount: {1}", diff, infos.size());

            checkCurrentResourceVersion(infos);
        }
    }

    /**
     * Sets isComplete from the unpack result, so an entry that downloaded but failed to extract is
     * treated as not available.
     */
    private void unzipResource(ResourceVersion info) {
        if(info.localFile == null) {
            KGLog.w_F("[sdk-log-gift-store]", "[KGHelper|unzipResource]==> not found local zip file: {0}", info.name);
            info.isComplete = false;
            return;
        }

        // Entries are written flat into the image loader's disk cache directory, so equal entry
        // names in different zips overwrite each other.
        File zipDir = ImgLoader.getCache().getDiskCacheDir();
        ZipInputStream zipIS = null;
        FileOutputStream fos = null;
        try {
            zipIS = new ZipInputStream(new FileInputStream(info.localFile));
            byte[]   data     = new byte[4096];
            ZipEntry zipEntry = null;
            while((zipEntry = zipIS.getNextEntry()) != null) {
                // entries are stored in the image cache under the md5 of their name
                File file = new File(zipDir, KGTools.md5(zipEntry.getName()));
                fos = new FileOutputStream(file);
                int count;
                while((count = zipIS.read(data)) != -1) {
                    fos.write(data, 0, count);
                }
                fos.flush();
                // Each entry's stream is closed before the next entry opens a new one; the finally
                // block closes only the last reference.
                KGTools.closeIO(fos);
            }
            // Set only after every entry has been copied; any exception part way through marks the
            // whole zip incomplete.
            info.isComplete = true;
            KGLog.i("[sdk-log-gift-store]", "[KGHelper|unzipResource]==> unzip success: ", info.name);
        } catch(Exception e) {
            KGLog.w("[sdk-log-gift-store]", "[KGHelper|unzipResource]==> unzip failed: " + info.localFile, e);
            info.isComplete = false;
        } finally {
            KGTools.closeIO(fos);
            KGTools.closeIO(zipIS);
            // The zip is deleted whether or not extraction worked, so a failed resource is
            // downloaded again on a later run.
            FileUtil.delete(info.localFile);
        }
    }

    /**
     * Picks the version to record from the entries whose isComplete is true.
     */
    private void checkCurrentResourceVersion(List<ResourceVersion> infos) {
        if(infos == null || infos.isEmpty()) {
            KGLog.i("[sdk-log-gift-store]", "[KGHelper|checkCurrentResourceVersion]==> no new resources need to be download");
            KGGiftStore.get().getConfig().setResourceReady();
            return;
        }

        String newVersion = KGGiftStore.get().getConfig().currentResourceVersion;
        String packageId = KGGiftStore.get().getConfig().currentPackageId;
        // Scans from the end, so the entry latest in the list that completed wins: with [a done, b
        // failed, c done] it takes c, and with [a done, b failed] it takes a. If none completed,
        // the current config values are kept.
        for(int i = infos.size() - 1; i >= 0; --i) {
            ResourceVersion info = infos.get(i);
            if(info.isComplete) {
                newVersion = info.version;
                packageId = info.id;
                break;
            }
        }

        KGGiftStore.get().getConfig().currentResourceVersion = newVersion;
        KGGiftStore.get().getConfig().currentPackageId = packageId;
        // Stored so the chosen version and package id are available in later sessions.
        SPUtil.putStr(KGTools.getActivity(), KGGiftStore.KEY_RESOURCE_VERSION, newVersion);
        SPUtil.putStr(KGTools.getActivity(), KGGiftStore.KEY_RESOURCE_PACKAGE_ID, packageId);
        KGLog.i("[sdk-log-gift-store]", "[KGHelper|checkCurrentResourceVersion]==> newVersion: ", newVersion);

        // Marked ready even if no entry completed; readers then see the previous version.
        KGGiftStore.get().getConfig().setResourceReady();

        // Runs after the version is recorded, so zips of older versions are cleared only once the
        // new one is in use.
        deleteUselessZip(newVersion);
    }

    /**
     * Removes zips in the temporary zip directory whose version prefix is numerically lower than
     * currVersion.
     */
    private void deleteUselessZip(String currVersion) {
        try {
            File rootZipDir = FileUtil.getFilesCacheDir(KGTools.getActivity(), KGGiftStore.ZIP_DIR_TMP);

            String[] fileNames = rootZipDir.list();
            if(fileNames == null || fileNames.length == 0) return;

            // file names start with "<version>_"; older versions are removed
            long newLong = NumberUtil.toLong(currVersion);
            for(String fileName : fileNames) {
                int pos = fileName.indexOf("_");
                // With currVersion "12", "11_x.zip" gives 11 < 12 and is deleted, while "12_y.zip"
                // and "13_z.zip" are kept.
                long curr = NumberUtil.toLong(fileName.substring(0, pos));
                if(curr < newLong) {
                    FileUtil.delete(new File(rootZipDir, fileName));
                }
            }
        } catch(Exception e) {
            KGLog.e("[sdk-log-gift-store]", "[deleteUselessZip] error", e);
        }
    }

    /**
     * Closes the payment overlays, then shows one of several success popups depending on iap_type
     * and the cached order data.
     */
    public void handlePaySucceedPush(String iap_type, final String orderNo, final double buyAmount) {
        // The mask and the external payment view are closed first, so the success popup is not
        // left under them.
        KGWindowManager.closeWindow(KGMaskView.class);
        closeFpIapView();

        // Type "1" shows a fixed message and does not read the pay-info cache.
        if("1".equals(iap_type)) {
            Activity ctx = KGTools.getActivity();
            new KGHintView().setOnlyOneButton()
                    .setTitleText(UIUtil.getString(ctx, R.string.kg_gift_store__purchase_success))
                    .setMessage(UIUtil.getString(ctx, R.string.kg_gift_store__purchase_success_hint))
                    .setFirstBtnText(UIUtil.getString(ctx, R.string.kg_gift_store__confirm))
                    .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                        @Override
                        public void onClick(KGHintView view, View v) {
                            view.closeCurrentWindow();
                        }
                    })
                    .show();
            return;
        }

        // Types "10" and "11" show only the gold count from the cached gift package.
        if("10".equals(iap_type) || "11".equals(iap_type)) {
            final PayParams payParams = KGGiftStore.get().getConfig().findAndRemovePayInfoOnCache(orderNo);
            // As below, no cached pay info for this order means no popup at all.
            if(payParams == null) return;
            Activity        activity  = KGTools.getActivity();
            new PopGoldHintView().setOnlyOneButton()
                    .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__purchase_success))
                    .setGoldCount(payParams.giftPkgInfo().gold)
                    .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                    .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setOnFirstBtnClickListener(new OnKGClickListener<PopGoldHintView>() {
                        @Override
                        public void onClick(PopGoldHintView view, View v) {
                            view.closeCurrentWindow();
                        }
                    })
                    .show();
            return;
        }

        // Any other type needs the cached order; without it no popup is shown.
        final PayParams payParams = KGGiftStore.get().getConfig().findAndRemovePayInfoOnCache(orderNo);
        if(payParams == null) return;

        final PayParams temp  = KGGiftStore.get().getConfig().findPayInfoOnCurrent(payParams);
        // If the current offer has no matching entry, or its times is 0, it cannot be bought
        // again, so only a single confirm button is offered.
        if(temp == null || temp.giftPkgInfo().times == 0) {
            Activity activity = KGTools.getActivity();
            PopBuyHintView hint = new PopBuyHintView().setAmountMultiple(buyAmount).setOnlyOneButton()
                    .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__purchase_success))
                    .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__reward))
                    .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                    .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setOnFirstBtnClickListener(new OnKGClickListener<PopBuyHintView>() {
                        @Override
                        public void onClick(PopBuyHintView view, View v) {
                            view.closeCurrentWindow();
                            BiUtil.get().payResultClick(payParams, "none");
                        }
                    });
            if(payParams != null) {
                hint.setGoldCount(payParams.giftPkgInfo().gold);
                hint.setPropsData(payParams.giftPkgInfo().giftPkgItemInfos);
                hint.setBigBanner(payParams.bigBanner());
            }
            hint.show();
            return;
        }

        // The buy-again path needs an open window that can start a purchase: either the full store
        // view or the pop view.
        final IStartBuy parent = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
        final IStartBuy parent2 = KGWindowManager.getNativeWindow(KGPopView.class);
        if(parent == null && parent2 == null) {
            Activity activity = KGTools.getActivity();
            PopBuyHintView hint2 = new PopBuyHintView().setAmountMultiple(buyAmount).setOnlyOneButton()
                    .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__purchase_success))
                    .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__reward))
                    .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                    .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setOnFirstBtnClickListener(new OnKGClickListener<PopBuyHintView>() {
                        @Override
                        public void onClick(PopBuyHintView view, View v) {
                            view.closeCurrentWindow();
                            BiUtil.get().payResultClick(payParams, "none");
                        }
                    });
            if(payParams != null) {
                hint2.setGoldCount(payParams.giftPkgInfo().gold);
                hint2.setPropsData(payParams.giftPkgInfo().giftPkgItemInfos);
                hint2.setBigBanner(payParams.bigBanner());
            }
            hint2.show();
            return;
        }

        // The store view is preferred; the pop view is used only when the store view is not open.
        IStartBuy parent_ = parent;
        if(parent == null) parent_ = parent2;
        final IStartBuy togglePay = parent_;

        Activity activity = KGTools.getActivity();
        PopBuyHintView hint = new PopBuyHintView().setAmountMultiple(buyAmount)
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__purchase_success))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__reward))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__purchase_again))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_yellow.png")
                .setSecondBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setSecondBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<PopBuyHintView>() {
                    @Override
                    public void onClick(PopBuyHintView view, View v) {
                        view.closeCurrentWindow();
                        // Marks the repeat purchase as coming from this popup before it is handed
                        // to the open window.
                        temp.extendData = "again_popup";
                        togglePay.startBuy(temp);
                        BiUtil.get().payResultClick(payParams, "again");
                    }
                })
                .setOnSecondBtnClickListener(new OnKGClickListener<PopBuyHintView>() {
                    @Override
                    public void onClick(PopBuyHintView view, View v) {
                        view.closeCurrentWindow();
                        BiUtil.get().payResultClick(payParams, "submit");
                    }
                });
        if(payParams != null) {
            hint.setGoldCount(payParams.giftPkgInfo().gold);
            hint.setPropsData(payParams.giftPkgInfo().giftPkgItemInfos);
            hint.setBigBanner(payParams.bigBanner());
        }
        hint.show();
    }

    /**
     * Opens the store on the first tab that can be bought from, or hands the purchase to the game
     * when no tab qualifies.
     */
    public void gotoPay() {
        boolean needFallback = true;

        List<TabInfo> tabInfos = KGGiftStore.get().getConfig().tabInfos();
        for(int i = 0, size = tabInfos.size(); i < size; ++i) {
            TabInfo info = tabInfos.get(i);
            // A tab qualifies if windowType is 1, or if windowType is 2 and its activity type is
            // not "accumulated_spend_n"; windowType 2 tabs are cast to ActivityTabInfo to read
            // that type.
            if(info.windowType == 1
                    || (info.windowType == 2 && !"accumulated_spend_n".equals(((ActivityTabInfo) info).activityType))) {
                KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                if(popView != null) {
                    // Closed with isSendGameClose false, so closing the pop view to switch to the
                    // store does not count as the game UI closing.
                    popView.isSendGameClose = false;
                    popView.closeCurrentWindow();
                }

                KGGiftStoreView view = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                // An existing store view is reused; a new one gets isSendGameClose true before it
                // is shown.
                if(view == null) {
                    view = KGGiftStoreView.create(KGGiftStore.get().getConfig().safeWidthRate);
                    view.isSendGameClose = true;
                    KGTools.showKGView(view);
                }
                // i is the tab's index in the config's list, so the store switches to the same tab
                // that matched.
                view.switchTabInfo(i);
                needFallback = false;
                break;
            }
        }

        // no suitable tab: close the store windows and let the game open its own IAP window
        if(needFallback) {
            KGGiftStoreView parent = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
            if(parent != null) parent.closeCurrentWindow();

            KGPopView parent2 = KGWindowManager.getNativeWindow(KGPopView.class);
            if(parent2 != null) parent2.closeCurrentWindow();

            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
            if(callback != null) {
                JSONObject result = new JSONObject();
                JsonUtil.put(result, "code", 0);
                JsonUtil.put(result, "message", "ok");

                // The callback receives
                // {"code":0,"message":"ok","data":{"type":"openGameUI","event":"open_iap_window"}}.
                JSONObject data = JsonUtil.put("type", "openGameUI");
                JsonUtil.put(data, "event", "open_iap_window");

                JsonUtil.put(result, "data", data);
                callback.onGiftStoreCallback(result);
            }
        }
    }

    /**
     * Calls the static closeView of an external payment view by reflection; if the class or method
     * is absent, the Throwable is swallowed and nothing happens.
     */
    private void closeFpIapView() {
        try {
            Class.forName("com.funplus.sdk.payment.funplus_iap.view.FPIAPView").getMethod("closeView").invoke(null);
        } catch(Throwable ignore) {}
    }
}
