/*
 * Sends the gift store's HTTP requests and turns their JSON replies into callback results and into
 * updates of the shared KGConfig from KGGiftStore.get().getConfig(). Each request method builds
 * its fields in one of two ways. When the static mEncrypt flag is set, the fields go into a
 * TreeMap that is serialized, passed through EncryptUtil.aesCBCEncrypt into a single request_data
 * field, and signed into a sign header. Otherwise each field is added in plain form, and replies
 * are decrypted under the same flag before parsing. Calls share config state:
 * queryResourceVersionInfo stores the zip CDN prefix that downloadResourceZip later puts in front
 * of the package name, and both init and initTriggerPopData write the image CDN path. Results
 * reach callers either directly from the response handler or through callbackOnUIThreadSucceed and
 * callbackOnUIThreadError, which post them to the UI thread.
 */
package com.lorlabex.giftstore;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.GiftPkgTabInfo;
import com.lorlabex.giftstore.data.GoldPkgTabInfo;
import com.lorlabex.giftstore.data.HomePageTabInfo;
import com.lorlabex.giftstore.data.InitIconInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.ResourceVersion;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.impl.KGConfigImpl;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.EncryptUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state. The only shared values are the static mEncrypt flag and the KGConfig
 * that each method fetches afresh, so instances are interchangeable and the static methods
 * getTaskList, readMysteryShop and readBlackMysteryShop need no instance.
 */
public final class KGApi {

    /**
     * Read once when a request is built and again inside each response handler. If it changes
     * while a request is in flight, the reply is decoded under a different setting than the one
     * the request was sent with.
     */
    public static boolean mEncrypt;
    /**
     * Header name that carries the EncryptUtil.createSign result; it is only added when mEncrypt
     * is true.
     */
    private static final String SIGN = "sign";

    /**
     * Asks the server which resource packages exist, writes the zip and image CDN prefixes into
     * the shared config, and returns one ResourceVersion per package entry. It has to run before
     * downloadResourceZip, because that method builds its URL from config.cdnPath4Zip, which is
     * set here.
     */
    void queryResourceVersionInfo(final LoadCallback<List<ResourceVersion>> callback) {
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequestBody requestBody = new KGRequestBody();
        KGRequest request = new KGRequest();

        // Both branches send the same keys. Changing one branch without the other makes the plain
        // and encrypted requests carry different fields.
        if (mEncrypt) {
            // A TreeMap keeps its keys sorted, so the JSON payload and the sign computed from the
            // same map always see the fields in one fixed order, whatever order they were put in.
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("trackKey", config.getBiTrackKey());
            treeMap.put("resource_version", config.currentResourceVersion);
            treeMap.put("resource_package_id", config.currentPackageId);
            JSONObject params = new JSONObject(treeMap);
            // The sign is computed from the map of plain values, not from the encrypted text added
            // to the body below.
            String sign = EncryptUtil.createSign(treeMap);
            // In encrypted mode the server gets a single request_data field; the individual values
            // travel only inside it and in the signature header.
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(params.toString()));
            request.addHeader(SIGN, sign);
        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("resource_version", config.currentResourceVersion)
                    .add("resource_package_id", config.currentPackageId);
        }

        // Retried once on failure. backOnThread is set, but the handlers below call the
        // LoadCallback directly instead of posting to the UI thread.
        request.url(config.baseUrl + "/api/resourcePackage")
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.d("[sdk-log-gift-store]", "[KGApi|queryResourceVersionInfo|onResponse]==> " + response.string());
                        // The body is read as a string and, in encrypted mode, replaced by its
                        // decrypted form before any JSON parsing.
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        KGLog.d("[sdk-log-gift-store]", "解密：" + responseStr);
                        JSONObject resJson = JsonUtil.buildJSONObject(responseStr);
                        // A missing or non-numeric errCode becomes -1, which takes the error
                        // branch and is reported as errCode: -1.
                        final int errCode = resJson.optInt("errCode", -1);

                        try {
                            if (errCode == 0) {
                                KGConfig config = KGGiftStore.get().getConfig();
                                JSONObject data = resJson.getJSONObject("data");
                                // These overwrite the shared config every time. optString returns
                                // an empty string for an absent key, so a reply without
                                // cdn_path_zip leaves downloadResourceZip with only the package
                                // name as its URL.
                                config.cdnPath4Zip = data.optString("cdn_path_zip");
                                config.cdnPath4Img = data.optString("cdn_path_image");

                                List<ResourceVersion> rvInfos = new ArrayList<>();
                                // resource_version is an object keyed by version string, and each
                                // value is an array of packages. For example
                                // {"v2":[{"id":"1"},{"id":"2"}]} gives two ResourceVersion
                                // entries, both with version v2, with ids 1 and 2.
                                JSONObject resources = data.optJSONObject("resource_version");
                                if (resources != null && resources.length() > 0) {
                                    Iterator<String> iter = resources.keys();
                                    while (iter.hasNext()) {
                                        String versionKey = iter.next();
                                        // getJSONArray throws if a version's value is not an
                                        // array. The whole parse then goes to the catch below, so
                                        // no partial list is delivered.
                                        JSONArray dataArr = resources.getJSONArray(versionKey);
                                        for (int i = 0; i < dataArr.length(); i++) {
                                            JSONObject rvObj = dataArr.getJSONObject(i);
                                            ResourceVersion rvInfo = new ResourceVersion();
                                            rvInfo.version = versionKey;
                                            rvInfo.id = rvObj.optString("id");
                                            rvInfo.name = rvObj.optString("package_number");
                                            rvInfo.md5 = rvObj.optString("md5");
                                            rvInfos.add(rvInfo);
                                        }
                                    }
                                }
                                // Also called when resource_version is missing or empty; the
                                // result is then an empty list, not an error.
                                callback.onSucceed(rvInfos);

                            } else {
                                KGLog.w("[sdk-log-gift-store]", "[KGApi|queryResourceVersionInfo|onResponse]==> errCode: " + errCode);
                                callback.onError("errCode: " + errCode);

                                // Every failure path also reports a list-stage failure to BiUtil.
                                // The detail is the errCode, the word catch for a parse failure,
                                // or null for a transport error.
                                BiUtil.get().downloadResourceFailed("list", Integer.toString(errCode));
                            }

                        } catch (Exception e) {
                            KGLog.w("[sdk-log-gift-store]", "[KGApi|queryResourceVersionInfo|onResponse]==> parse failed", e);
                            callback.onError("parse failed");

                            BiUtil.get().downloadResourceFailed("list", "catch");
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        // Transport errors pass the response's toString as the message to the
                        // caller.
                        final String errMsg = response.toString();
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|queryResourceVersionInfo|onError]==> " + errMsg);
                        callback.onError(errMsg);

                        BiUtil.get().downloadResourceFailed("list", null);
                    }
                })
                .retryCount(1)
                .backOnThread()
                .start();
    }

    /**
     * Runs the download on ThreadPools' limited executor. The request inside starts on the current
     * thread, so the network transfer and the file write both happen on that pool thread, not on
     * the caller's thread.
     */
    public void downloadResourceZip(final ResourceVersion resourceVersion, final LoadCallback<ResourceVersion> callback) {
        ThreadPools.getInstance().limitExecute(new Runnable() {
            @Override
            public void run() {
                downloadResourceZipImpl(resourceVersion, callback);
            }
        });
    }

    /**
     * Downloads cdnPath4Zip plus the package name into the temporary zip directory, then sets
     * resourceVersion.localFile and passes the same object back. For example, prefix cdn/ and name
     * p1.zip give the URL cdn/p1.zip and the file p1.zip inside the temporary zip directory.
     */
    private void downloadResourceZipImpl(final ResourceVersion resourceVersion, final LoadCallback<ResourceVersion> callback) {
        KGRequestBody requestBody = new KGRequestBody();
        final String url = KGGiftStore.get().getConfig().cdnPath4Zip + resourceVersion.name;

        // Sixty-second timeout and one retry. startOnCurrentThread starts the request on the
        // thread that calls it, which here is the pool thread picked by downloadResourceZip.
        new KGRequest()
                .url(url)
                .get()
                .body(requestBody)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|downloadResourceZip|onResponse]==> start download: ", response.request().url());

                        // The destination file is named after resourceVersion.name, which
                        // queryResourceVersionInfo fills from the server's package_number. A name
                        // that resolves outside tmpDir is rejected by the isInsideDir check below.
                        File tmpDir = FileUtil.getFilesCacheDir(KGTools.getActivity(), KGGiftStore.ZIP_DIR_TMP);
                        final File dstFile = new File(tmpDir, resourceVersion.name);

                        BufferedInputStream bufIn = null;
                        BufferedOutputStream bufOut = null;
                        try {
                            // A rejection throws into the catch. The caller then gets onError, and
                            // BiUtil gets the name with catch:invalid file name as the detail.
                            if (!isInsideDir(tmpDir, dstFile)) {
                                throw new IOException("invalid file name: " + resourceVersion.name);
                            }
                            // The file is created before the stream is opened. FileOutputStream
                            // then truncates any earlier content of a file with the same name.
                            FileUtil.createFile(tmpDir, dstFile);
                            bufIn = new BufferedInputStream(response.getInputStream());
                            bufOut = new BufferedOutputStream(new FileOutputStream(dstFile));

                            // Copies in 4096-byte chunks, and read returns -1 only at end of
                            // stream. A short read writes just readSize bytes, so a 10000-byte
                            // body read with full buffers is written as 4096, 4096 and 1808.
                            byte[] buffer = new byte[4096];
                            int readSize;
                            while ((readSize = bufIn.read(buffer)) != -1) {
                                bufOut.write(buffer, 0, readSize);
                            }
                            // The flush puts the buffered tail into the file before onSucceed
                            // hands out localFile. The streams are closed only later, in finally.
                            bufOut.flush();

                            // localFile is set only on this path, after the whole stream has been
                            // written, so it is assigned only when onSucceed fires.
                            resourceVersion.localFile = dstFile;
                            callback.onSucceed(resourceVersion);

                        } catch (Exception e) {
                            KGLog.w("[sdk-log-gift-store]", "[KGApi|downloadResourceZip|onResponse]==> download failed: " + resourceVersion, e);
                            callback.onError("download failed: " + resourceVersion.name);

                            // The detail has the form name||catch:message, for example
                            // p1.zip||catch:invalid file name: p1.zip.
                            String des = resourceVersion.name + "||catch:" + e.getMessage();
                            BiUtil.get().downloadResourceFailed("download", des);
                        } finally {
                            KGTools.closeIO(bufOut, bufIn);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        String errMsg = response.toString();
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|downloadResourceZip|onError]==> " + errMsg);
                        String md5Res = null;
                        // A 206 reply is treated as an error, but its body is still saved, hashed
                        // with KGTools.md5 and deleted, so the hash can go into the failure
                        // report. Nothing stays on disk, and the callback still gets onError.
                        if (response.code() == 206) {
                            final File tmpDir = FileUtil.getFilesCacheDir(KGTools.getActivity(), KGGiftStore.ZIP_DIR_TMP);
                            final File dstFile = new File(tmpDir, resourceVersion.name);

                            BufferedInputStream bufIn = null;
                            BufferedOutputStream bufOut = null;
                            try {
                                if (!isInsideDir(tmpDir, dstFile)) {
                                    throw new IOException("invalid file name: " + resourceVersion.name);
                                }
                                FileUtil.createFile(tmpDir, dstFile);
                                bufIn = new BufferedInputStream(response.getInputStream());
                                bufOut = new BufferedOutputStream(new FileOutputStream(dstFile));

                                byte[] buffer = new byte[4096];
                                int readSize;
                                while ((readSize = bufIn.read(buffer)) != -1) {
                                    bufOut.write(buffer, 0, readSize);
                                }
                                bufOut.flush();
                                md5Res = KGTools.md5(dstFile);
                                // The file is removed right after hashing. If any step throws, the
                                // exception is only logged and md5Res stays null, so the report
                                // below leaves out the md5 part.
                                FileUtil.delete(dstFile);

                            } catch (Exception e) {
                                KGLog.e("[sdk-log-gift-store]", "[KGApi|downloadResourceZipImpl|onError206]", e);
                            } finally {
                                KGTools.closeIO(bufOut, bufIn);
                            }
                        }

                        // onError is delivered for every reply that reaches this handler, 206
                        // included, before the report is built.
                        callback.onError(errMsg);

                        // The detail has the form name||code, with ||md5: and the hash appended
                        // only when a hash was computed; for example p1.zip||404, or
                        // p1.zip||206||md5: followed by the hash.
                        StringBuilder desBuilder = new StringBuilder();
                        desBuilder.append(resourceVersion.name).append("||").append(response.code());
                        if (!TextUtils.isEmpty(md5Res)) {
                            desBuilder.append("||md5:").append(md5Res);
                        }
                        BiUtil.get().downloadResourceFailed("download", desBuilder.toString());
                    }
                })
                .timeout(60000)
                .retryCount(1)
                .backOnThread()
                .startOnCurrentThread();
    }

    /**
     * Loads the trigger pop-up list for one action and replaces config.triggerInfos and
     * config.triggerEnters with it, then notifies KGGiftStore through callbackTriggerInfo. The
     * Boolean result tells whether the server answered with errCode 0. A reply that fails to parse
     * goes to onError instead.
     */
    public void initTriggerPopData(String actionType, String triggerId, String trackKey, final LoadCallback<Boolean> loadCallback) {
        final KGConfig config = KGGiftStore.get().getConfig();
        KGRequestBody requestBody = new KGRequestBody();
        KGRequest request = new KGRequest();

        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("trackKey", trackKey);
            treeMap.put("action", actionType);
            // trigger_id is left out when empty, so it is then neither in the payload nor covered
            // by the sign.
            if (!TextUtils.isEmpty(triggerId)) {
                treeMap.put("trigger_id", triggerId);
            }
            JSONObject params = new JSONObject(treeMap);
            String sign = EncryptUtil.createSign(treeMap);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(params.toString()));
            request.addHeader(SIGN, sign);
        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("trackKey", trackKey)
                    .add("action", actionType);
            if(!TextUtils.isEmpty(triggerId)){
                requestBody.add("trigger_id", triggerId);
            }
        }

        // Thirty-second timeout, with no retry and no backOnThread call, unlike the resource
        // requests above.
        request.url(config.baseUrl + "/api/initTriggerPopData")
                .post()
                .body(requestBody)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|initTriggerPopData|onResponse]==> ", response);
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                            KGLog.i("[sdk-log-gift-store]", "[KGApi|initTriggerPopData|onResponseStr]==> ", responseStr);
                        }
                        JSONObject resJson = JsonUtil.buildJSONObject(responseStr);
                        final int errCode ;
                        try {
                            // The success analytics event is sent as soon as a reply arrives,
                            // before errCode is checked, so a reply with a non-zero code also
                            // counts as a received request.
                            BiUtil.get().requestData("trigger", true);
                            errCode = resJson.optInt("errCode", -1);
                            if (errCode == 0) {
                                List<TriggerInfo> triggerInfoList = new ArrayList<>();
                                List<InitIconInfo> triggerEnterList = new ArrayList<>();

                                // data is an array here, while init reads its data as an object.
                                JSONArray jsonArray = resJson.optJSONArray("data");
                                if (jsonArray != null && jsonArray.length() != 0)  {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each element yields one TriggerInfo and one matching
                                        // trigger-type InitIconInfo. The two are added together,
                                        // so index i in one list matches index i in the other.
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        TriggerInfo triggerInfo = new TriggerInfo();
                                        triggerInfo.parseJsonObject(jsonObject);

                                        GiftPkgChainInfo giftPkgChainInfo = triggerInfo.chainInfo;
                                        InitIconInfo initIconInfo = new InitIconInfo();

                                        initIconInfo.type = "trigger";
                                        initIconInfo.icon = ImgToUrl.keyToUrl(triggerInfo.icon_default);
                                        // Integer.parseInt throws on a non-numeric trigger_id, and
                                        // get(0) below throws when the chain has no packages.
                                        // Either one ends the loop in the catch, which leaves the
                                        // config lists unchanged and skips callbackTriggerInfo.
                                        initIconInfo.windowId = Integer.parseInt(triggerInfo.trigger_id);
                                        initIconInfo.name = triggerInfo.icon_name;

                                        initIconInfo.dot = triggerInfo.dot;

                                        initIconInfo.endTime = giftPkgChainInfo.endTime;
                                        // The entry's group, package and product ids all come from
                                        // the first package of the trigger's chain.
                                        initIconInfo.groupId = giftPkgChainInfo.giftPkgInfos.get(0).pkgGroupId;
                                        initIconInfo.pkgId = giftPkgChainInfo.giftPkgInfos.get(0).packageId;
                                        initIconInfo.productId = giftPkgChainInfo.giftPkgInfos.get(0).productId;
                                        initIconInfo.eventId = triggerInfo.event_id;

                                        triggerEnterList.add(initIconInfo);

                                        triggerInfoList.add(triggerInfo);
                                        // Only the first element's cdn_path_image is read. init
                                        // fills the image path only when it is empty, but a
                                        // non-empty value here overwrites it every time.
                                        if(i == 0){
                                            String imgCdnPath = jsonObject.optString("cdn_path_image");
                                            //闪图每次返回都要替换一次服务端CDN的路径
                                            if(!TextUtils.isEmpty(imgCdnPath)) {
                                                config.cdnPath4Img = imgCdnPath;
                                            }
                                        }
                                    }
                                    // The lists are built in local variables and assigned only
                                    // after the whole array has parsed, so the config never holds
                                    // a half-filled list from this call.
                                    config.triggerInfos = triggerInfoList;
                                    config.triggerEnters = triggerEnterList;
                                }else {
                                    // A missing or empty data array clears both lists, and the
                                    // call still succeeds with true.
                                    config.triggerInfos = new ArrayList<>();
                                    config.triggerEnters = new ArrayList<>();
                                }
                                // KGGiftStore is notified on both the success path and the
                                // non-zero errCode path, so its listeners also see the cleared
                                // lists.
                                KGGiftStore.get().callbackTriggerInfo();
                                loadCallback.onSucceed(true);
                            }else {
                                //初始化返回code不为0，置空俩列表
                                config.triggerInfos = new ArrayList<>();
                                config.triggerEnters = new ArrayList<>();
                                KGGiftStore.get().callbackTriggerInfo();
                                loadCallback.onSucceed(false);
                                KGLog.e("[sdk-log-gift-store]","[KGApi|initTriggerPopData] ==> code=" + errCode);
                            }
                        } catch (Exception e) {
                            // Only the exception's message is passed on. No failure analytics
                            // event is sent here, because requestData with true was already sent
                            // above.
                            loadCallback.onError(e.getMessage());
                            KGLog.e("[sdk-log-gift-store]", "[KGApi|initTriggerPopData|exception]", e);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        // Transport errors report requestData with false and leave the existing
                        // trigger lists as they were.
                        loadCallback.onError(response.message());
                        BiUtil.get().requestData("trigger", false);
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|initTriggerPopData|onError]==> " + response.toString());
                    }
                }).timeout(1000 * 30)
                .start();
    }


    /**
     * Requests the store's initial configuration. On errCode 0 it builds a new KGConfigImpl from
     * the reply and posts it to the UI thread; the shared config only gets the image CDN path and
     * the retry state. isInit chooses between the actions init and sync_data, and only an init
     * call schedules automatic retries after a transport failure.
     */
    public void init(final boolean isInit, String windowIds, String trackKey, final String actionType, final LoadCallback<KGConfig> callback) {
        final KGConfig config = KGGiftStore.get().getConfig();
        // Cancels any retry still waiting on the main handler before sending, so a manual call and
        // a pending retry do not both run.
        if(config.retryInitRequest != null){
            ThreadPools.getInstance().getMainHandler().removeCallbacks(config.retryInitRequest);
            config.retryInitRequest = null;
        }

        KGRequestBody requestBody = new KGRequestBody();
        KGRequest request = new KGRequest();

        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("action", isInit ? "init" : "sync_data");
            treeMap.put("trackKey", trackKey);
            treeMap.put("device_info", Util.getDeviceInfo());
            if (!TextUtils.isEmpty(windowIds)) {
                treeMap.put("window_id", windowIds);
            }
            JSONObject params = new JSONObject(treeMap);
            String sign = EncryptUtil.createSign(treeMap);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(params.toString()));
            request.addHeader(SIGN, sign);
        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("action", isInit ? "init" : "sync_data")
                    .add("trackKey", trackKey)
                    .add("device_info", Util.getDeviceInfo());

            if (!TextUtils.isEmpty(windowIds)) {
                requestBody.add("window_id", windowIds);
            }
        }

        request.url(config.baseUrl + "/api/init")
                .post()
                .body(requestBody)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        // The whole handler, decryption included, sits inside the try. Any failure
                        // to decode or parse therefore ends in a UI-thread onError with the
                        // message response parse failed.
                        try {
                            String responseStr = response.string();
                            if (mEncrypt) {
                                responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                            }

                            KGLog.i("[sdk-log-gift-store]", "[KGApi|init|onResponse]==> ", responseStr);
                            JSONObject resJson = JsonUtil.buildJSONObject(responseStr);
                            final int errCode = resJson.optInt("errCode", -1);
                            if (errCode == 0) {
                                // The elapsed-realtime reading is taken before parsing and passed
                                // along with the server timestamp. The timestamp is in seconds and
                                // is scaled to milliseconds, so 5 becomes 5000, and a missing
                                // timestamp gives 0.
                                long startTime = SystemClock.elapsedRealtime();

                                // Everything parsed below goes into this new object, not into the
                                // shared config, and reaches the caller only through the success
                                // callback.
                                KGConfig kgConfig = new KGConfigImpl();
                                JSONObject data = resJson.getJSONObject("data");
                                kgConfig.setServerTime(data.optLong("timestamp") * 1000L, startTime);

                                kgConfig.popup = data.optInt("popup");
                                kgConfig.single_window_switch = data.optInt("single_window_switch", 0);
                                // The shared image CDN path is filled from this reply only while
                                // it is still empty, so a value already set by
                                // queryResourceVersionInfo or initTriggerPopData is kept.
                                if (TextUtils.isEmpty(config.cdnPath4Img)) {
                                    config.cdnPath4Img = data.optString("cdn_path_image");
                                }

                                JSONObject basicImgSource = data.optJSONObject("basic_img_source");
                                if (basicImgSource != null && basicImgSource.length() > 0) {
                                    kgConfig.baseImgSrc = new BaseImgSource();
                                    kgConfig.baseImgSrc.parseJsonObject(basicImgSource);
                                }
                                // initIconInfo.icon below reads defIcon(), so setDefIcon has to
                                // run first.
                                kgConfig.setDefIcon(data.optString("icon_default"));
                                kgConfig.pageTitle = data.optString("page_title");
                                kgConfig.setWindowBgImg(data.optString("window_bg_img"));

                                kgConfig.initIconInfo = new InitIconInfo();
                                kgConfig.initIconInfo.icon = kgConfig.defIcon();
                                kgConfig.initIconInfo.name = data.optString("icon_name");

                                // The init object and its dot and status keys are required.
                                // getJSONObject and getBoolean throw when they are missing, and
                                // the whole init then fails with response parse failed.
                                JSONObject initJson = data.getJSONObject("init");
                                kgConfig.initIconInfo.dot = initJson.getBoolean("dot");
                                kgConfig.initIconInfo.status = initJson.getBoolean("status");

                                JSONArray jsonArray = data.optJSONArray("extra_enter");
                                // Each extra entry becomes a mall-type icon with status always
                                // true. end_time is in seconds, so 120 becomes 120000 ms.
                                // extraEnters is not assigned when the array is missing or empty.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    List<InitIconInfo> extraEnter = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        InitIconInfo initIconInfo = new InitIconInfo();
                                        initIconInfo.type = "mall";
                                        initIconInfo.windowId = json.optInt("window_id");
                                        initIconInfo.windowKey = json.optString("window_key");
                                        initIconInfo.icon = ImgToUrl.keyToUrl(json.optString("icon"));
                                        initIconInfo.name = json.optString("title");
                                        initIconInfo.dot = json.optBoolean("dot");
                                        initIconInfo.status = true;
                                        initIconInfo.endTime = json.optLong("end_time") * 1000L;
                                        extraEnter.add(initIconInfo);
                                    }
                                    kgConfig.extraEnters = extraEnter;
                                }

                                // Each key of coupon_info is copied with its value read as a
                                // string, so a numeric value 12 is stored as "12".
                                JSONObject couponInfo = data.optJSONObject("coupon_info");
                                if (couponInfo != null && couponInfo.length() > 0) {
                                    Iterator<String> iterator = couponInfo.keys();
                                    HashMap<String, String> couponIds = new HashMap<>();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        String couponId = couponInfo.optString(key);
                                        couponIds.put(key, couponId);
                                    }
                                    kgConfig.couponInfo = couponIds;
                                }

                                JSONArray pageArray = data.optJSONArray("page_data");
                                if (pageArray != null && pageArray.length() > 0) {
                                    // Tabs are appended to the list returned by
                                    // kgConfig.tabInfos(), and the added tabs keep the order of
                                    // page_data.
                                    List<TabInfo> tabInfos = kgConfig.tabInfos();
                                    for (int i = 0; i < pageArray.length(); i++) {
                                        JSONObject pageData = pageArray.getJSONObject(i);
                                        // A missing window_type counts as 1, a gift package tab.
                                        // Values other than -1, 1, 2 and 3 are dropped without
                                        // creating a tab.
                                        int windowType = pageData.optInt("window_type", 1);

                                        switch (windowType) {
                                            case -1:
                                                HomePageTabInfo homePageTabInfo = new HomePageTabInfo();
                                                homePageTabInfo.parseJsonObject(pageData);
                                                tabInfos.add(homePageTabInfo);
                                                break;

                                            case 1:
                                                GiftPkgTabInfo tabInfo = new GiftPkgTabInfo();
                                                tabInfo.parseJsonObject(pageData);
                                                tabInfos.add(tabInfo);
                                                break;

                                            case 2:
                                                ActivityTabInfo activityTabInfo = new ActivityTabInfo();
                                                activityTabInfo.parseJsonObject(pageData);

                                                // Links the tab to the first extra entry it matches,
                                                // so extra_enter must be parsed above first. An
                                                // entry matches when its window id equals the tab's
                                                // window_id, or when the tab has a non-empty
                                                // window_key equal to the entry's. For example, an
                                                // entry with id 5 and key k matches a tab with
                                                // window_id 6 and window_key k, but not a tab whose
                                                // window_key is empty.
                                                if (kgConfig.extraEnters != null) {
                                                    for (InitIconInfo iconInfo : kgConfig.extraEnters) {
                                                        String windowKey = pageData.optString("window_key");
                                                        if (iconInfo.windowId != pageData.optInt("window_id", 0)
                                                                && (TextUtils.isEmpty(windowKey)
                                                                || !iconInfo.windowKey.equals(windowKey))) {
                                                            continue;
                                                        }
                                                        // The matched entry takes the activity's id, type
                                                        // and product id and is marked windowType 2. The
                                                        // break stops at the first match, so any later entry
                                                        // that would also match is left unlinked.
                                                        iconInfo.activityId = activityTabInfo.activityId;
                                                        iconInfo.activityType = activityTabInfo.activityType;
                                                        iconInfo.productId = activityTabInfo.productId;
                                                        iconInfo.windowType = 2;
                                                        break;
                                                    }
                                                }
                                                tabInfos.add(activityTabInfo);
                                                break;

                                            case 3:
                                                GoldPkgTabInfo goldPkgTabInfo = new GoldPkgTabInfo();
                                                goldPkgTabInfo.parseJsonObject(pageData);
                                                tabInfos.add(goldPkgTabInfo);
                                                break;

                                            default:
                                                break;
                                        }
                                    }

                                    // 活动信息显示到首页
                                    int defTabIndex = kgConfig.getDefTabIndex();
                                    // dot is the OR of every tab's dot, so one tab with a dot
                                    // turns on the main icon's dot when a gift package chain is
                                    // recommended. The activity branch below uses only its own
                                    // tab's dot.
                                    boolean dot = false;
                                    for (int i = 0; i < tabInfos.size(); i++) {
                                        dot |= tabInfos.get(i).dot;
                                    }
                                    // A default tab index that is out of range, negative included,
                                    // leaves the main icon as it was built from the init block.
                                    if (defTabIndex >= 0 && defTabIndex < tabInfos.size()) {
                                        TabInfo info = tabInfos.get(defTabIndex);
                                        // For a gift package tab only the first chain is checked.
                                        // Both the tab and that chain need isRecommend 1 before
                                        // the icon, end time, dot and tips are taken from the
                                        // chain.
                                        if (info.windowType == 1 && !info.giftPkgChainInfos.isEmpty()) {
                                            GiftPkgChainInfo chainInfo = info.giftPkgChainInfos.get(0);
                                            if (info.isRecommend == 1 && chainInfo.isRecommend == 1) {
                                                kgConfig.initIconInfo.endTime = chainInfo.endTime;
                                                kgConfig.initIconInfo.icon = ImgToUrl.keyToUrl(chainInfo.icon());
                                                kgConfig.initIconInfo.dot = dot;
                                                // 提示信息
                                                if (chainInfo.isTips && chainInfo.tips != null
                                                        && !TextUtils.isEmpty(chainInfo.tips.tips)) {
                                                    // Tips are taken only when flagged and non-empty,
                                                    // and their endTime is overwritten with the chain's
                                                    // end time.
                                                    kgConfig.tips = chainInfo.tips;
                                                    kgConfig.tips.endTime = chainInfo.endTime;
                                                }
                                            }
                                        } else if (info.windowType == 2) {
                                            // The cast expects a tab with windowType 2 to be the
                                            // ActivityTabInfo built in case 2 above.
                                            ActivityTabInfo activityTabInfo = (ActivityTabInfo)info;
                                            if (info.isRecommend == 1 && activityTabInfo.isRecommendActivity == 1) {
                                                kgConfig.initIconInfo.endTime = activityTabInfo.endTime;
                                                kgConfig.initIconInfo.icon = ImgToUrl.keyToUrl(activityTabInfo.icon());
                                                kgConfig.initIconInfo.dot = activityTabInfo.dot;
                                                // 提示信息
                                                if (activityTabInfo.isTips && activityTabInfo.tips != null
                                                        && !TextUtils.isEmpty(activityTabInfo.tips.tips)) {
                                                    kgConfig.tips = activityTabInfo.tips;
                                                    kgConfig.tips.endTime = activityTabInfo.endTime;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Posted through ThreadPools.postToUI, so the caller's onSucceed
                                // runs on the UI thread with the new config object.
                                callbackOnUIThreadSucceed(callback, kgConfig);

                            } else {
                                KGLog.w("[sdk-log-gift-store]", "[KGApi|init|onResponse]==> " + response.toString());
                                // A non-zero errCode is reported with the response's toString, not
                                // with a server message, and does not schedule a retry.
                                callbackOnUIThreadError(callback, response.toString());
                            }

                        } catch (Exception e) {
                            KGLog.w("[sdk-log-gift-store]", "[KGApi|init|onResponse]==> response parse failed", e);
                            callbackOnUIThreadError(callback, "response parse failed");
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|init|onError]==> " + response.toString());
                        // Only init calls retry, counted in config.retryCount[0]. Counts 0, 1 and
                        // 2 each allow one more attempt 60000 ms later, and at 3 no retry is
                        // posted. Nothing in this method resets the counter.
                        if(isInit && config.retryCount[0] < 3){
                            config.retryCount[0]++;
                            // The pending runnable is stored in config so that the next init call
                            // can cancel it.
                            config.retryInitRequest = config.new RetryInitRequest(actionType);
                            ThreadPools.getInstance().getMainHandler().postDelayed(config.retryInitRequest, 1000 * 60);
                        }
                        callbackOnUIThreadError(callback, response.toString());
                        // Every transport failure, retried or not, gets onError on the UI thread
                        // and an analytics record with the HTTP code.
                        BiUtil.get().giftStoreInitFail(response.code(), response.toString());
                    }
                }).backOnThread()
                .timeout(1000 * 30)
                .start();
    }

    /**
     * Sends the package's ids, md5_code and item list to /api/productCheck and passes the raw
     * errCode to onSucceed. On code 3 the item list in params is replaced, and on code 7 the
     * reply's data is stored in params.couponInfoJson. Any other code, including -1 when errCode
     * is missing, is passed through for the caller to handle.
     */
    public void checkGiftPackageChange(final PayParams params, final LoadCallback<Integer> callback) {
        // growth_fund activities go to checkGrowthFund instead. equals is called on
        // activityType(), so it must not be null.
        if (params.activityType().equals("growth_fund")) {
            checkGrowthFund(params, callback);
            return;
        }
        
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequestBody requestBody = new KGRequestBody();
        KGRequest request = new KGRequest();
        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("package_id", params.giftPkgInfo().packageId);
            treeMap.put("group_id", params.giftPkgInfo().pkgGroupId);
            treeMap.put("md5_code", params.giftPkgInfo().md5Code);
            treeMap.put("trackKey", config.getBiTrackKey());
            treeMap.put("item_list", params.giftPkgInfo().toJsonIdAndNums());
            treeMap.put("gift_pool", params.giftPkgInfo().giftPool);
            treeMap.put("window_id", params.windowId());
            treeMap.put("window_key", params.windowKey());
            treeMap.put("activity_id", params.activityId());
            // window_id_show is sent only when non-empty, so otherwise it is also left out of the
            // sign.
            if(!TextUtils.isEmpty(params.showWindowId())) {
                treeMap.put("window_id_show",params.showWindowId());
            }
            JSONObject jsonObject = new JSONObject(treeMap);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(jsonObject.toString()));
            String sign = EncryptUtil.createSign(treeMap);
            request.addHeader(SIGN, sign);
        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("group_id", params.giftPkgInfo().pkgGroupId)
                    .add("md5_code", params.giftPkgInfo().md5Code)
                    .add("trackKey", config.getBiTrackKey())
                    .add("item_list", params.giftPkgInfo().toJsonIdAndNums())
                    .add("gift_pool", params.giftPkgInfo().giftPool)
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("activity_id", params.activityId());
            if(!TextUtils.isEmpty(params.showWindowId())) {
                requestBody.add("window_id_show",params.showWindowId());
            }
        }

        request.url(config.baseUrl + "/api/productCheck")
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|checkGiftPackageChange|onResponse]==> ", response);
                        String responseStr = response.string();
                        JSONObject resJson = JsonUtil.buildJSONObject(mEncrypt ? EncryptUtil.aesCBCDecrypt(responseStr) : responseStr);
                        final int errCode = resJson.optInt("errCode", -1);

                        // On code 3 the package's item list is replaced in place with the server's
                        // list, so the caller sees the new items in its own params object when the
                        // code arrives.
                        if (errCode == 3) {
                            try {
                                JSONObject data = resJson.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("item_list");
                                List<GiftPkgItemInfo> items = new ArrayList<>(jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GiftPkgItemInfo info = new GiftPkgItemInfo();
                                    info.parseJsonObject(jsonArray.getJSONObject(i));
                                    items.add(info);
                                }
                                // The old items are cleared only after the whole new list has
                                // parsed. A parse failure keeps the old items and sends onError
                                // instead of the code.
                                params.giftPkgInfo().giftPkgItemInfos.clear();
                                params.giftPkgInfo().giftPkgItemInfos.addAll(items);

                            } catch (Exception e) {
                                KGLog.w("[sdk-log-gift-store]", "[KGApi|checkGiftPackageChange|onResponse]==> response parse failed", e);
                                callbackOnUIThreadError(callback, e.toString());
                                return;
                            }

                        } else if (errCode == 7) {
                            // If data is missing or not an object, couponInfoJson stays as it was.
                            JSONObject couponInfo = resJson.optJSONObject("data");
                            if (couponInfo != null) {
                                params.couponInfoJson = couponInfo;
                            }
                        }

                        // Success here only means a reply arrived and was decoded; the errCode, -1
                        // when missing, is the actual result.
                        callbackOnUIThreadSucceed(callback, errCode);
                    }

                    @Override
                    public void onError(final KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|checkGiftPackageChange|onError]==> " + response.toString());
                        callbackOnUIThreadError(callback, response.toString());
                    }
                }).backOnThread()
                .start();
    }

    /**
     * Reports which gift package chains were viewed, sending the group ids as one JSON-style array
     * string. For example [a, b] becomes ["a","b"], and an empty list becomes [], because the
     * trailing comma is cut only when something follows the opening bracket.
     */
    public void setGiftPkgChainVisited(List<String> chainGroupIds, final LoadCallback<Object> callback) {
        KGConfig config = KGGiftStore.get().getConfig();
        StringBuilder groupIdsBuilder = new StringBuilder();
        groupIdsBuilder.append('[');
        for (String groupId : chainGroupIds) {
            groupIdsBuilder.append('"').append(groupId).append('"').append(',');
        }
        if (groupIdsBuilder.length() > 1) {
            groupIdsBuilder.setLength(groupIdsBuilder.length() - 1);
        }
        groupIdsBuilder.append(']');

        KGRequest request = new KGRequest();
        KGRequestBody requestBody = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("trackKey", config.getBiTrackKey());
            treeMap.put("group_ids", groupIdsBuilder.toString());

            String sign = EncryptUtil.createSign(treeMap);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(new JSONObject(treeMap).toString()));
            request.addHeader(SIGN, sign);
        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("group_ids", groupIdsBuilder.toString());
        }

        // Retried once. The callback is invoked directly from the handler, without posting to the
        // UI thread.
        request.url(config.baseUrl + "/api/setIapPackageGroupVisitLog")
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log]", "[KGApi|setGiftPkgChainVisited|onResponse]==> ", response);
                        String responseStr = response.string();
                        JSONObject resJson = JsonUtil.buildJSONObject(mEncrypt ? EncryptUtil.aesCBCDecrypt(responseStr) : responseStr);
                        // The default here is Integer.MIN_VALUE, not -1, so a reply without
                        // errCode is reported as error code: -2147483648.
                        int errCode = resJson.optInt("errCode", Integer.MIN_VALUE);
                        if (errCode == 0) {
                            callback.onSucceed(null);
                        } else {
                            callback.onError("error code: " + errCode);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log]", "[KGApi|setGiftPkgChainVisited|onError]==> " + response);
                        callback.onError(response.message());
                    }
                }).retryCount(1)
                .start();
    }

    /**
     * Checks a growth fund activity before payment and returns the errCode in the same way as
     * checkGiftPackageChange, replacing the item list in params on code 3. Unlike that method it
     * sends device_info and activity_type and has no branch for code 7.
     */
    public void checkGrowthFund(final PayParams params, final LoadCallback<Integer> callback) {
        KGConfig config = KGGiftStore.get().getConfig();

        KGRequest request = new KGRequest();
        KGRequestBody requestBody = new KGRequestBody();

        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("trackKey", config.getBiTrackKey());
            treeMap.put("device_info", Util.getDeviceInfo());
            treeMap.put("window_id", params.windowId());
            treeMap.put("window_key", params.windowKey());
            treeMap.put("activity_id", params.activityId());
            treeMap.put("activity_type", params.activityType());

            JSONObject jsonObject = new JSONObject(treeMap);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(jsonObject.toString()));
            String sign = EncryptUtil.createSign(treeMap);
            request.addHeader(SIGN, sign);
        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("device_info", Util.getDeviceInfo())
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType());
        }

        request.url(config.baseUrl + "/api/checkGrowthFund")
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|checkGrowthFund|onResponse]==> ", response);
                        String responseStr = response.string();
                        JSONObject resJson = JsonUtil.buildJSONObject(mEncrypt ? EncryptUtil.aesCBCDecrypt(responseStr) : responseStr);
                        int errCode = resJson.optInt("errCode", -1);

                        if (errCode == 3) {
                            try {
                                JSONObject data = resJson.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("item_list");
                                List<GiftPkgItemInfo> items = new ArrayList<>(jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GiftPkgItemInfo info = new GiftPkgItemInfo();
                                    info.parseJsonObject(jsonArray.getJSONObject(i));
                                    items.add(info);
                                }
                                params.giftPkgInfo().giftPkgItemInfos.clear();
                                params.giftPkgInfo().giftPkgItemInfos.addAll(items);

                            } catch (Exception e) {
                                KGLog.w("[sdk-log-gift-store]", "[KGApi|checkGiftPackageChange|onResponse]==> response parse failed", e);
                                callbackOnUIThreadError(callback, e.toString());
                                return;
                            }
                        }
                        callbackOnUIThreadSucceed(callback, errCode);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|checkGrowthFund|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }
                }).backOnThread()
                .start();
    }

    /**
     * Claims a free package for the given window, chain group and package, and reports only the
     * server's errCode, on the UI thread; -1 stands for a reply without errCode. The data part of
     * the reply is not read.
     */
    public void receiveFreePackage(PayParams params, final LoadCallback<Integer> callback) {

        KGConfig config = KGGiftStore.get().getConfig();

        KGRequest request = new KGRequest();
        KGRequestBody requestBody = new KGRequestBody();

        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("trackKey", config.getBiTrackKey());
            treeMap.put("window_id", params.windowId());
            treeMap.put("window_key", params.windowKey());
            treeMap.put("group_id", params.chainGroupId());
            treeMap.put("package_id", params.giftPkgInfo().packageId);
            treeMap.put("activity_id", params.activityId());
            treeMap.put("activity_type", params.activityType());

            JSONObject jsonObject = new JSONObject(treeMap);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(jsonObject.toString()));
            String sign = EncryptUtil.createSign(treeMap);
            request.addHeader(SIGN, sign);

        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("group_id", params.chainGroupId())
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType());
        }

        request.url(config.baseUrl + "/api/recvFreePackage")
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|getFreePackage|onResponse]==> ", response);
                        String responseStr = response.string();
                        JSONObject resJson = JsonUtil.buildJSONObject(mEncrypt ? EncryptUtil.aesCBCDecrypt(responseStr) : responseStr);
                        final int errCode = resJson.optInt("errCode", -1);

                        callbackOnUIThreadSucceed(callback, errCode);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|getFreePackage|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Asks whether the store should refresh. The callback gets true only for errCode 0 with
     * data.is_refresh true, false when data or the flag is missing, and onError for any other
     * code. The request is retried once, and the callback is called directly.
     */
    public void initIsRefresh(final LoadCallback<Boolean> callback) {

        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody requestBody = new KGRequestBody();

        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("trackKey", config.getBiTrackKey());

            JSONObject jsonObject = new JSONObject(treeMap);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(jsonObject.toString()));
            String sign = EncryptUtil.createSign(treeMap);
            request.addHeader(SIGN, sign);
        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey());
        }

        request.url(config.baseUrl + "/api/initIsRefresh")
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|initIsRefresh|onResponse]==> ", response);
                        String responseStr = response.string();
                        JSONObject resJson = JsonUtil.buildJSONObject(mEncrypt ? EncryptUtil.aesCBCDecrypt(responseStr) : responseStr);
                        final int errCode = resJson.optInt("errCode", -1);

                        if (errCode == 0) {
                            JSONObject data = resJson.optJSONObject("data");
                            boolean isRefresh = data != null && data.optBoolean("is_refresh", false);
                            callback.onSucceed(isRefresh);
                        } else {
                            callback.onError("initIsRefresh code ==" + errCode);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|initIsRefresh|onError]==> " + response);
                        callback.onError(response.message());
                    }
                })
                .retryCount(1)
                .start();
    }

    /**
     * Claims an activity package. It sends the same fields as receiveFreePackage plus a fixed
     * action of init and the activity_task_id, and the raw errCode again comes back on the UI
     * thread.
     */
    public void receiveActivityPackage(PayParams params, final LoadCallback<Integer> callback) {

        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody requestBody = new KGRequestBody();

        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("trackKey", config.getBiTrackKey());
            treeMap.put("action", "init");
            treeMap.put("window_id", params.windowId());
            treeMap.put("window_key", params.windowKey());
            treeMap.put("group_id", params.chainGroupId());
            treeMap.put("package_id", params.giftPkgInfo().packageId);
            treeMap.put("activity_id", params.activityId());
            treeMap.put("activity_type", params.activityType());
            treeMap.put("activity_task_id", params.activity_task_id());

            JSONObject jsonObject = new JSONObject(treeMap);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(jsonObject.toString()));
            String sign = EncryptUtil.createSign(treeMap);
            request.addHeader(SIGN, sign);

        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("action", "init")
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("group_id", params.chainGroupId())
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType())
                    .add("activity_task_id", params.activity_task_id());
        }

        request.url(config.baseUrl + "/api/recvActivityPackage")
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|getFreePackage|onResponse]==> ", response);
                        String responseStr = response.string();
                        JSONObject resJson = JsonUtil.buildJSONObject(mEncrypt ? EncryptUtil.aesCBCDecrypt(responseStr) : responseStr);
                        final int errCode = resJson.optInt("errCode", -1);

                        callbackOnUIThreadSucceed(callback, errCode);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|getFreePackage|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Claims a growth fund reward at /api/receiveGrowthFund. It sends device_info where
     * receiveSupply and receiveActivityPackage send the action field, and the raw errCode comes
     * back on the UI thread.
     */
    public void receiveFund(PayParams params, final LoadCallback<Integer> callback) {
        KGConfig config = KGGiftStore.get().getConfig();

        KGRequest request = new KGRequest();
        KGRequestBody requestBody = new KGRequestBody();

        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("trackKey", config.getBiTrackKey());
            treeMap.put("device_info", Util.getDeviceInfo());
            treeMap.put("window_id", params.windowId());
            treeMap.put("window_key", params.windowKey());
            treeMap.put("group_id", params.chainGroupId());
            treeMap.put("package_id", params.giftPkgInfo().packageId);
            treeMap.put("activity_id", params.activityId());
            treeMap.put("activity_type", params.activityType());
            treeMap.put("activity_task_id", params.activity_task_id());

            JSONObject jsonObject = new JSONObject(treeMap);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(jsonObject.toString()));
            String sign = EncryptUtil.createSign(treeMap);
            request.addHeader(SIGN, sign);

        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("device_info", Util.getDeviceInfo())
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("group_id", params.chainGroupId())
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType())
                    .add("activity_task_id", params.activity_task_id());
        }

        request.url(config.baseUrl + "/api/receiveGrowthFund")
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|receiveSupply|onResponse]==> ", response);
                        String responseStr = response.string();
                        JSONObject resJson = JsonUtil.buildJSONObject(mEncrypt ? EncryptUtil.aesCBCDecrypt(responseStr) : responseStr);
                        final int errCode = resJson.optInt("errCode", -1);

                        callbackOnUIThreadSucceed(callback, errCode);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|receiveSupply|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }
                }).backOnThread()
                .start();
    }

    /**
     * Claims a supply package with the same fields as receiveActivityPackage but at
     * /api/receiveSupply; only errCode is read from the reply.
     */
    public void receiveSupply(PayParams params, final LoadCallback<Integer> callback) {
        KGConfig config = KGGiftStore.get().getConfig();

        KGRequest request = new KGRequest();
        KGRequestBody requestBody = new KGRequestBody();

        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("trackKey", config.getBiTrackKey());
            treeMap.put("action", "init");
            treeMap.put("window_id", params.windowId());
            treeMap.put("window_key", params.windowKey());
            treeMap.put("group_id", params.chainGroupId());
            treeMap.put("package_id", params.giftPkgInfo().packageId);
            treeMap.put("activity_id", params.activityId());
            treeMap.put("activity_type", params.activityType());
            treeMap.put("activity_task_id", params.activity_task_id());

            JSONObject jsonObject = new JSONObject(treeMap);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(jsonObject.toString()));
            String sign = EncryptUtil.createSign(treeMap);
            request.addHeader(SIGN, sign);

        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("action", "init")
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("group_id", params.chainGroupId())
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType())
                    .add("activity_task_id", params.activity_task_id());
        }

        request.url(config.baseUrl + "/api/receiveSupply")
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|receiveSupply|onResponse]==> ", response);
                        String responseStr = response.string();
                        JSONObject resJson = JsonUtil.buildJSONObject(mEncrypt ? EncryptUtil.aesCBCDecrypt(responseStr) : responseStr);
                        final int errCode = resJson.optInt("errCode", -1);

                        callbackOnUIThreadSucceed(callback, errCode);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|receiveSupply|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Fetches an activity's task list and its dot flag. Being static, it reads the shared config
     * directly. Before calling back, it writes the dot into each tab of config.tabInfos() whose
     * windowId equals windowId, then posts the parsed tasks to the UI thread.
     */
    public static void getTaskList(final String windowId, String activityId, boolean push, final ActivityEventCallback<List<TaskInfo>> callback) {
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody requestBody = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("window_id", windowId);
            // type=push is added only when push is true, and only then is it covered by the sign
            // in encrypted mode.
            if (push) {
                treeMap.put("type", "push");
            }
            treeMap.put("activity_id", activityId);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(new JSONObject(treeMap).toString()));
            String sign = EncryptUtil.createSign(treeMap);
            request.addHeader(SIGN, sign);
        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("window_id", windowId)
                    .add("activity_id", activityId);
            if (push) {
                requestBody.add("type", "push");
            }
        }

        request.url(config.baseUrl + "/api/activityEvent")
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|activityEvent|onResponse]==> ", response);
                        String responseStr = response.string();
                        JSONObject resJson = JsonUtil.buildJSONObject(mEncrypt ? EncryptUtil.aesCBCDecrypt(responseStr) : responseStr);
                        int errCode = resJson.optInt("errCode", -1);

                        // The caller gets neither onSucceed nor onError when errCode is non-zero,
                        // when data is missing, or when task_list is absent. In the last case the
                        // tab dots have still been updated.
                        if (errCode == 0) {
                            JSONObject data = resJson.optJSONObject("data");
                            if (data != null) {
                                JSONArray taskList = data.optJSONArray("task_list");
                                final boolean dot = data.optBoolean("dot");

                                for (TabInfo info : config.tabInfos()) {
                                    // windowId must not be null, because equals is called on it.
                                    if (windowId.equals(info.windowId)) {
                                        info.dot = dot;
                                    }
                                }

                                if (taskList != null) {
                                    // task_list is parsed inside the UI-thread task, not in the
                                    // response handler.
                                    ThreadUtil.runOnUI(() -> callback.onSucceed(dot, new TaskInfo().parseTaskArray(taskList)));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(final KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|activityEvent|onError]==> " + response);
                        ThreadUtil.runOnUI(() -> callback.onError(response.message()));
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Marks one activity task as done and returns the server's probability_val as a long on the UI
     * thread. A non-zero errCode gives onError with the server's errMsg, which is empty when
     * absent.
     */
    public void taskDone(String windowId, String activityId, String activityTaskId, final LoadCallback<Long> callback) {
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody requestBody = new KGRequestBody();

        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("window_id", windowId);
            treeMap.put("activity_id", activityId);
            treeMap.put("activity_task_id", activityTaskId);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(new JSONObject(treeMap).toString()));
            String sign = EncryptUtil.createSign(treeMap);
            request.addHeader(SIGN, sign);

        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("window_id", windowId)
                    .add("activity_id", activityId)
                    .add("activity_task_id", activityTaskId);
        }

        request.url(config.baseUrl + "/api/activityTaskDone")
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|activityTaskDone|onResponse]==> ", response);
                        String responseStr = response.string();
                        JSONObject resJson = JsonUtil.buildJSONObject(mEncrypt ? EncryptUtil.aesCBCDecrypt(responseStr) : responseStr);
                        int errCode = resJson.optInt("errCode", -1);

                        if (errCode == 0) {
                            JSONObject data = resJson.optJSONObject("data");
                            // With errCode 0 but no data object, neither callback is called.
                            if (data != null) {
                                // optLong gives 0 when probability_val is absent.
                                long probability = data.optLong("probability_val");
                                callbackOnUIThreadSucceed(callback, probability);
                            }
                        } else {
                            callbackOnUIThreadError(callback, resJson.optString("errMsg"));
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|activityTaskDone|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Marks an activity's mystery shop as read and returns the whole decoded reply body, to
     * onSucceed on errCode 0 and to onError otherwise, so callers parse it themselves. The
     * callbacks run directly from the handler, and the request has no retry.
     */
    public static void readMysteryShop(String activityId, LoadCallback<String> callback) {
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody requestBody = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("activity_id", activityId);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(new JSONObject(treeMap).toString()));
            String sign = EncryptUtil.createSign(treeMap);
            request.addHeader(SIGN, sign);
        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("activity_id", activityId);
        }

        request.url(config.baseUrl + "/api/mystery_shop/read")
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        JSONObject resJson = JsonUtil.buildJSONObject(responseStr);
                        int errCode = resJson.optInt("errCode", -1);
                        if (errCode == 0) {
                            callback.onSucceed(responseStr);
                        } else {
                            callback.onError(responseStr);
                        }
                        KGLog.w("[sdk-log-gift-store]", "KGApi|readMysteryShop|onResponse ==> " + responseStr);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "KGApi|readMysteryShop|onError ==> " + response.toString());
                        callback.onError(response.toString());
                    }
                }).start();
    }

    /**
     * Same exchange as readMysteryShop, but against /api/black_mystery_shop/read; it also returns
     * the whole decoded body in both cases.
     */
    public static void readBlackMysteryShop(String activityId, LoadCallback<String> callback) {
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody requestBody = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("userInfo", config.userInfo);
            treeMap.put("activity_id", activityId);
            requestBody.add("request_data", EncryptUtil.aesCBCEncrypt(new JSONObject(treeMap).toString()));
            String sign = EncryptUtil.createSign(treeMap);
            request.addHeader(SIGN, sign);
        } else {
            requestBody.add("userInfo", config.userInfo)
                    .add("activity_id", activityId);
        }

        request.url(config.baseUrl + "/api/black_mystery_shop/read")
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        JSONObject resJson = JsonUtil.buildJSONObject(responseStr);
                        int errCode = resJson.optInt("errCode", -1);
                        if (errCode == 0) {
                            callback.onSucceed(responseStr);
                        } else {
                            callback.onError(responseStr);
                        }
                        KGLog.w("[sdk-log-gift-store]", "KGApi|readMysteryShop|onResponse ==> " + responseStr);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "KGApi|readMysteryShop|onError ==> " + response.toString());
                        callback.onError(response.toString());
                    }
                }).start();
    }

    /**
     * Result channel for most calls here. Whether it runs on the UI thread depends on the method,
     * since only some of them wrap it with callbackOnUIThreadSucceed and callbackOnUIThreadError.
     */
    public interface LoadCallback<T> {
        void onSucceed(T data);

        void onError(String msg);
    }

    /**
     * Used only by getTaskList, whose success carries the activity's dot flag together with the
     * parsed tasks.
     */
    public interface ActivityEventCallback<T> {
        void onSucceed(boolean dot, T data);

        void onError(String msg);
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
     * The directory path gets a trailing separator first: for a directory /a/tmp, the file
     * /a/tmp/x is accepted, /a/tmp2/x is rejected, and the directory itself, which lacks the
     * separator, is rejected. getCanonicalPath can throw IOException, which passes to the caller.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    /**
     * Posts onSucceed through ThreadPools.postToUI, so the callback runs later on the UI thread
     * instead of inside the response handler. The raw type lets one helper serve callbacks of any
     * result type, with no check that data matches T.
     */
    private void callbackOnUIThreadSucceed(final LoadCallback callback, final Object data) {
        ThreadPools.postToUI(new Runnable() {
            @Override
            public void run() {
                callback.onSucceed(data);
            }
        });
    }

    /**
     * Same as the success helper, but posts onError with the message to the UI thread.
     */
    private void callbackOnUIThreadError(final LoadCallback callback, final String msg) {
        ThreadPools.postToUI(new Runnable() {
            @Override
            public void run() {
                callback.onError(msg);
            }
        });
    }

}
