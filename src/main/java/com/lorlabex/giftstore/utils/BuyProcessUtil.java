/*
 * Drives a gift-package purchase from the click to the result. clickBuy applies the diamond checks
 * and the expiry check. Then buy sends a free package to one of four claim requests, and a paid
 * one, sometimes after a pay-channel picker, to a server change check. Each server reply becomes a
 * hint dialog or, when the purchase may go ahead, callbackPayEvent, which sends a pay message to
 * the store callback, records the order in shared preferences and reports it to BI. The injected
 * IBuyProcessView shows loading before each request and hides it before each dialog, and most
 * dialogs reload the store through requestInit when closed.
 */
package com.lorlabex.giftstore.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lorlabex.common.view.impl.KGPayChannelView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.impl.views.CommonComponentView;
import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.giftstore.impl.views.PopViewCouponView;
import com.lorlabex.giftstore.impl.views.ToastView;
import com.lorlabex.giftstore.interfaces.IBuyProcessView;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

/**
 * 购买流程工具类，负责管理礼包购买的整个流程。
 * 包括领取免费礼包、活动礼包、补给和基金，选择支付渠道，验证礼包变动，回调支付事件，
 * 以及购买流程中各种异常情况的提示。
 * 该类通过KGApi与服务器进行交互，并使用KGWindowManager进行视图管理。
 */
public final class BuyProcessUtil {

    /**
     * Host view that owns the loading indicator and the data refresh. Every request and dialog
     * here reports to it, and it is only assigned in the constructor.
     */
    private IBuyProcessView buyProcessView;

    public BuyProcessUtil(IBuyProcessView buyProcessView) {
        this.buyProcessView = buyProcessView;
    }

    // 领取免费礼包
    private void receiveFreeGiftPackage(PayParams payParams) {
        // Loading stays visible until the reply arrives. Each branch below calls a show* method
        // that hides it first.
        buyProcessView.showLoading();
        new KGApi().receiveFreePackage(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer status) {
                // Status 0 shows the rewards, 6 the ended notice and 20 the already-claimed
                // notice. Any other status, or a network error, shows the retry hint, which does
                // not reload the store when closed.
                if (status == 0) {
                    showReceiveFreePackageSuccess(payParams); // 领取免费礼包成功
                } else if (status == 6) {
                    showFreeGiftPkgFinish(); // 免费礼包结束
                } else if (status == 20) {
                    showHasBeenCollectedFreeGiftPackage(); // 已领取
                } else {
                    showReceiveFreeGiftPackageFailed(); // 免费礼包请领取失败
                }
            }

            @Override
            public void onError(String error) {
                showReceiveFreeGiftPackageFailed(); // 免费礼包请领取失败
            }
        });
    }

    // 领取优惠活动礼包
    private void receiveActivityPackage(PayParams payParams) {
        buyProcessView.showLoading();
        // Uses the same status mapping as the single free package. This claim is chosen in buy
        // when activity_task_id is non-empty.
        new KGApi().receiveActivityPackage(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer status) {
                if (status == 0) {
                    showReceiveFreePackageSuccess(payParams); // 领取免费礼包成功
                } else if (status == 6) {
                    showFreeGiftPkgFinish(); // 免费礼包结束
                } else if (status == 20) {
                    showHasBeenCollectedFreeGiftPackage(); // 已领取
                } else {
                    showReceiveFreeGiftPackageFailed(); // 免费礼包请领取失败
                }
            }

            @Override
            public void onError(String error) {
                showReceiveFreeGiftPackageFailed(); // 免费礼包请领取失败
            }
        });
    }

    // 领取补给
    private void receiveSupply(PayParams payParams) {
        buyProcessView.showLoading();
        new KGApi().receiveSupply(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer status) {
                // Here status 1, not 6, means the offer ended. Success passes true, so the dialog
                // lists receivePkgItemInfos instead of giftPkgItemInfos and never shows gold.
                if (status == 0) {
                    showReceiveFreePackageSuccess(payParams, true); // 领取免费礼包成功
                } else if (status == 1) {
                    showFreeGiftPkgFinish(); // 免费礼包结束
                } else if (status == 20) {
                    showHasBeenCollectedFreeGiftPackage(); // 已领取
                } else {
                    showReceiveFreeGiftPackageFailed(); // 免费礼包请领取失败
                }
            }

            @Override
            public void onError(String error) {
                showReceiveFreeGiftPackageFailed(); // 免费礼包请领取失败
            }
        });
    }

    // 领取基金
    private void receiveFund(PayParams payParams) {
        buyProcessView.showLoading();
        // The BI click is reported before the request, so it is logged whether or not the claim
        // succeeds.
        BiUtil.get().clickGet(payParams);
        new KGApi().receiveFund(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer status) {
                if (status == 0) {
                    // As with supply, status 1 means ended. Success passes false, so the regular
                    // giftPkgItemInfos and any gold are shown.
                    showReceiveFreePackageSuccess(payParams, false); // 领取免费礼包成功
                } else if (status == 1) {
                    showFreeGiftPkgFinish(); // 免费礼包结束
                } else if (status == 20) {
                    showHasBeenCollectedFreeGiftPackage(); // 已领取
                } else {
                    showReceiveFreeGiftPackageFailed(); // 免费礼包请领取失败
                }
            }

            @Override
            public void onError(String error) {
                showReceiveFreeGiftPackageFailed(); // 免费礼包请领取失败
            }
        });
    }

    // 点击购买礼包
    public void clickBuy(PayParams payParams, String toast) {
        // In diamond mode, the package's diamond price, read with diamond(false), is compared with
        // the cached balance config.diamond. A price of 120 against a balance of 100 opens the
        // recharge view, whose callback may resume startBuy later.
        KGConfig config = KGGiftStore.get().getConfig();
        Activity activity = KGTools.getActivity();
        if (config.isUseDiamond()) {
            if (payParams.giftPkgInfo().diamond(false) > config.diamond) {
                CommonComponentView.showDiamondRecharge(activity, () -> startBuy(payParams, toast));
            } else {
                // showDiamondWarning returning false means nothing was shown, so the purchase
                // continues at once. When it returns true, startBuy runs only through the callback
                // it was given.
                if (!CommonComponentView.showDiamondWarning(activity, payParams, () -> startBuy(payParams, toast))) {
                    startBuy(payParams, toast);
                }
            }
        } else {
            startBuy(payParams, toast);
        }
    }

    private void startBuy(PayParams payParams, String toast) {
        // The expiry check runs first, so an ended package never reaches a claim or payment
        // request.
        if (checkRequestInitIfNeed(payParams, toast)) {
            return;
        }
        buy(payParams);
    }

    private boolean checkRequestInitIfNeed(PayParams payParams, String toast) {
        // An endTime of 0 or less means no deadline. Otherwise the package counts as ended once
        // the synced server time reaches it: endTime 1000 with server time 1000 gives 0, so the
        // check fires.
        if (payParams.endTime() > 0 && payParams.endTime() - KGGiftStore.get().getConfig().syncServerTime() <= 0) {
            // Loading is shown before the reload is requested. Trigger packages close the trigger
            // window and reload trigger data, while others reload the whole store with reason
            // event. Returning true stops startBuy.
            buyProcessView.showLoading();
            Activity activity = KGTools.getActivity();
            ToastView.show(activity, toast, UIUtil.getDrawableId(activity, "sdk__toast_bg"));
            if (payParams.isTrigger()) {
                KGWindowManager.closeWindow(KGTriggerView.class);
                KGGiftStore.get().requestInitTrigger(null, false);
            } else {
                KGGiftStore.get().requestInit(false, "event");
            }
            BiUtil.get().checkGiftPkgStatus(payParams, "end");
            return true;
        }
        return false;
    }

    // 购买礼包
    public void buy(PayParams payParams) {
        // Free packages are routed by activityType first and by activity_task_id second, so a
        // growth_fund package with a task id still goes to receiveFund.
        if (payParams.giftPkgInfo().isFree()) { // 免费礼包
            if  ("supply_package".equals(payParams.activityType())) {
                // 补给
                receiveSupply(payParams);
            } else if  ("growth_fund".equals(payParams.activityType())) {
                // 基金
                receiveFund(payParams);
            } else if (!TextUtils.isEmpty(payParams.activity_task_id())) {
                //优惠活动礼包
                receiveActivityPackage(payParams);
            } else { // 单次限购免费礼包
                receiveFreeGiftPackage(payParams);
            }
        } else {
            // Paid growth funds skip the remaining-times check and go straight to the channel
            // step.
            if  ("growth_fund".equals(payParams.activityType())) {
                // 基金
                checkIsShowPayChannelSelectView(payParams);
                return;
            }
            // A times value of 0 shows the sold-out toast and reports status none. A positive
            // count or -1 continues to payment. Any other negative value falls through with no
            // request, toast or dialog.
            if (payParams.giftPkgInfo().times == 0) {
                Activity activity = KGTools.getActivity();
                ToastView.show(activity, UIUtil.getString(activity, R.string.kg_gift_store__not_more), UIUtil.getDrawableId(activity, "sdk__toast_bg"));
                BiUtil.get().checkGiftPkgStatus(payParams, "none");
            } else if (payParams.giftPkgInfo().times > 0 || payParams.giftPkgInfo().times == -1) {
                checkIsShowPayChannelSelectView(payParams);
            }
        }
    }

    // 判断是否显示支付渠道选择view
    private void checkIsShowPayChannelSelectView(PayParams payParams) {
        KGConfig config = KGGiftStore.get().getConfig();
        // The picker is skipped when no channels are configured or diamonds are in use. In that
        // case the change check runs at once with channel default.
        if (config.supportPayChannel == null || config.supportPayChannel.isEmpty() || config.isUseDiamond()) {
            // 直接请求
            buyProcessView.showLoading();
            checkGiftPkgChange(payParams, "default");
        } else {
            showPayChannelSelectView(payParams);
        }
    }

    // 检查礼包是否变更
    private void checkGiftPkgChange(PayParams payParams, String payChannel) {
        new KGApi().checkGiftPackageChange(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer status) {
                // Status 0, and any status not listed below, goes straight to payment.
                if (status == 0) {
                    callbackPayEvent(payParams, payChannel); // 回调支付事件
                } else if (status == 3) {
                    // Status 3: the host refreshes its data before the adjusted-price dialog,
                    // whose continue button resumes payment with the same channel.
                    buyProcessView.notifyUIDataChanged();
                    showGiftPkgChangedView(payParams, payChannel); // 礼包价格已调整
                } else if (status == 4) {
                    showGiftPkgNotAvailableView(); // 无法购买该礼包
                } else if (status == 6) {
                    showActivityFinishView(); // 活动已结束
                } else if (status == 7) {
                    buyProcessView.hideLoading();
                    // Status 7: the coupon popup is filled from couponInfoJson. The user's choice
                    // is stored as use_coupon 1 or 0 and later sent as isUseCoupon.
                    PopViewCouponView popViewCouponView = new PopViewCouponView(KGTools.getActivity());
                    popViewCouponView.updateData(payParams.couponInfoJson);
                    popViewCouponView.setUseCouponCallback(useCoupon -> {
                        payParams.setUse_coupon(useCoupon ? 1 : 0);
                        callbackPayEvent(payParams, payChannel); // 回调支付事件
                    });
                    KGTools.showKGView(popViewCouponView);
                } else if  (status == 21 || status == 22 || status == 23  || status == 20) {
                    // Statuses 20 to 23 show a fixed fund error text and reload the store with
                    // reason event on close.
                    showGrowthFundErrorView(status);  // 基金错误
                } else {
                    callbackPayEvent(payParams, payChannel); // 回调支付事件
                }
            }

            // A failed check does not block the purchase. Payment goes ahead as if the package
            // were unchanged.
            @Override
            public void onError(String error) {
                // 直接走充值流程
                callbackPayEvent(payParams, payChannel); // 回调支付事件
            }
        });
    }


    // 显示支付渠道选择
    private void showPayChannelSelectView(PayParams payParams) {
        // The picker passes the chosen channel string to onClosed, which closes the picker, shows
        // loading and runs the change check with that channel.
        new KGPayChannelView(KGGiftStore.SCALE).setPayChannel(KGGiftStore.get().getConfig().supportPayChannel)
                .setOnClickItemListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object data) {
                        KGWindowManager.closeWindow(KGPayChannelView.class);
                        buyProcessView.showLoading();
                        checkGiftPkgChange(payParams, (String) data);
                    }
                })
                .show();
    }

    // 回调充值事件
    private void callbackPayEvent(PayParams payParams, String payChannel) {
        buyProcessView.hideLoading();
        // A non-cancelable mask is added only when none is open, so repeated pay events do not
        // stack masks. showAndAutoClose is given 60L.
        if (KGWindowManager.getNativeWindow(KGMaskView.class) == null) {
            KGMaskView kgMaskView = new KGMaskView(KGTools.getActivity());
            kgMaskView.setCancelable(false);
            kgMaskView.showAndAutoClose(60L);
        }

        GiftPkgInfo giftPkgInfo = payParams.giftPkgInfo();
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        // Without a registered store callback, the method stops after the mask, so no pay message,
        // purchase log or BI event is produced.
        if (callback == null) {
            return;
        }
        // A null channel is sent as default, the same value used when the picker is skipped.
        if (payChannel == null) payChannel = "default";
        // The message wraps a data object of type pay in an envelope with code 0 and message ok.
        // The data object carries the package, trigger, window, activity, channel, diamond and
        // coupon fields.
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "code", 0);
        JsonUtil.put(data, "message", "ok");
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "type", "pay");
        JsonUtil.put(json, "mall_action", payParams.getMallAction());
        JsonUtil.put(json, "iapId", giftPkgInfo.packageId);
        JsonUtil.put(json, "trigger_id", payParams.triggerId());
        JsonUtil.put(json, "productId", giftPkgInfo.productId);
        JsonUtil.put(json, "mallGroup", giftPkgInfo.mallGroup);
        JsonUtil.put(json, "activityTaskId", payParams.activity_task_id());
        JsonUtil.put(json, "packageGroupId", giftPkgInfo.pkgGroupId);
        JsonUtil.put(json, "payChannel", payChannel);
        JsonUtil.put(json, "windowId", payParams.windowId());
        JsonUtil.put(json, "windowKey", payParams.windowKey());
        JsonUtil.put(json, "windowType", payParams.windowType());
        JsonUtil.put(json, "activityId", payParams.activityId());
        JsonUtil.put(json, "activityType", payParams.activityType());
        JsonUtil.put(json, "isUseDiamond", KGGiftStore.get().getConfig().getIsUseDiamond());
        JsonUtil.put(json, "isUseCoupon", payParams.getUse_coupon());
        JsonUtil.put(data, "data", json);
        callback.onGiftStoreCallback(data);

        // The purchase log is a JSON object in shared preferences keyed by packageId. Buying the
        // same package again replaces its entry rather than adding another.
        JSONObject payLogs = JsonUtil.buildJSONObject(SPUtil.getStr(KGTools.getActivity(), "buy_gift_pkg_log"));
        JsonUtil.put(payLogs, giftPkgInfo.packageId, payParams.toJsonObject());
        SPUtil.putStr(KGTools.getActivity(), "buy_gift_pkg_log", payLogs.toString());
        BiUtil.get().clickPay(payParams);
    }

    // 显示礼包价格已调整view
    private void showGiftPkgChangedView(PayParams payParams, String payChannel) {
        // The dialog lists giftPkgItemInfos, and its button resumes payment with the original
        // channel. No closed listener is set, so this dialog never reloads the store.
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__gift_pkg_adjusted_hint))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__continue))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setPropsData(payParams.giftPkgInfo().giftPkgItemInfos)
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow(); // 关闭当前弹窗
                        callbackPayEvent(payParams, payChannel);
                    }
                })
                .show();
    }

    // 显示无法购买该礼物view
    private void showGiftPkgNotAvailableView() {
        // The button only closes the dialog. The reload with reason pay happens in onClosed, after
        // loading is shown.
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        new KGHintView()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__optional_shelves))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnlyOneButton()
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow(); // 关闭当前弹窗
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object data) {
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                })
                .show();
    }

    // 显示活动已结束view
    private void showActivityFinishView() {
        // Follows the same close-then-reload pattern as the unavailable dialog. It is reached when
        // the change check returns status 6.
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__activity_finish))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow(); // 关闭当前弹窗
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object data) {
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                })
                .show();
    }

    // 显示基金错误信息
    private void showGrowthFundErrorView(int status) {
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        // The messages are fixed strings, not resources. A status outside 20 to 23 would leave the
        // message empty, but checkGiftPkgChange passes only those four.
        String erroMsg = "";
        if (status == 21) {
            erroMsg = "已经购买";
        } else if (status == 22) {
            erroMsg = "玩家VIP等级不够";
        } else if (status == 23) {
            erroMsg = "玩家城堡等级不够";
        } else if  (status == 20)  {
            erroMsg = "已经领取";
        }
        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(erroMsg)
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow(); // 关闭当前弹窗
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object data) {
                        // This reload uses reason event, while the other dialog reloads here use
                        // pay.
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "event");
                    }
                })
                .show();
    }

    // 显示领取成功
    private void showReceiveFreePackageSuccess(PayParams payParams) {
        // Called by the free and activity claims, so it shows the regular item list and any gold.
        showReceiveFreePackageSuccess(payParams, false);
    }

    // 显示领取成功
    private void showReceiveFreePackageSuccess(PayParams payParams, boolean isWeedMonth) {
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        KGHintView kgHintView = new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__optional_get_success))
                .setMessage("")
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow(); // 关闭当前弹窗
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object data) {
                        // On close, the result is reported to BI as submit, then the store reloads
                        // for this windowId with reason pay.
                        buyProcessView.showLoading();
                        BiUtil.get().payResultClick(payParams, "submit");
                        KGGiftStore.get().requestInit(false, payParams.windowId(), "pay");
                    }
                });
        GiftPkgInfo giftPkgInfo = payParams.giftPkgInfo();
        // isWeedMonth is true only when called from receiveSupply.
        if (isWeedMonth) {
            kgHintView = kgHintView.setPropsData(giftPkgInfo.receivePkgItemInfos); // 周卡月卡设置特殊的奖励
        } else {
            kgHintView = kgHintView.setPropsData(giftPkgInfo.giftPkgItemInfos);
            // Gold is shown only when it is non-empty and not "0": "0" hides it and "500" shows
            // it.
            if (!TextUtils.isEmpty(payParams.giftPkgInfo().gold) && !"0".equals(payParams.giftPkgInfo().gold)) {
                kgHintView.setGoldCount(payParams.giftPkgInfo().gold);
            }
        }
        kgHintView.show();
    }

    // 显示"累计礼包已领取"
    private void showHasBeenCollectedFreeGiftPackage() {
        // Shown for status 20 from any of the four free claims. It reloads the store on close.
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__accumulated_only_claim_once))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow(); // 关闭当前弹窗
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object data) {
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                })
                .show();
    }

    // 免费礼包已经结束
    private void showFreeGiftPkgFinish() {
        // Reached by status 6 from the free and activity claims and by status 1 from the supply
        // and fund claims.
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__get_failure_and_activity_finish))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow(); // 关闭当前弹窗
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object data) {
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                })
                .show();
    }

    // 显示免费礼包请领取失败
    private void showReceiveFreeGiftPackageFailed() {
        // No closed listener is set, so after a failed claim or network error the store keeps its
        // current data.
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__data_error_please_try_again))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow(); // 关闭当前弹窗
                    }
                })
                .show();
    }


}
