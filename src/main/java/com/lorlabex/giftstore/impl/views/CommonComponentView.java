/*
 * Static builders for the two KGHintView dialogs used around diamond purchases. One offers to go
 * to payment when diamonds run short. The other asks the player to confirm before diamonds are
 * spent and tells the caller whether it took over the flow.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.tools.UIUtil;

import kg.sdk.giftstore.R;

public class CommonComponentView {


    /**
     * 道具不够（钻石不足）弹窗
     */
    public static void showDiamondRecharge(Activity activity, Runnable OnConfirmListener) {
        new KGHintView().setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, "kg_gift_store__not_enough_diamonds"))
                .setFirstBtnText(UIUtil.getString(activity, "kg_gift_store__taskcard_go"))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setSecondBtnText(UIUtil.getString(activity, "kg_gift_store__taskcard_cancel"))
                .setSecondBtnBackground("android_asset://kg-gift-store/sdk__small_btn_yellow.png")
                .setOnFirstBtnClickListener((self, self2) -> {
                    // The dialog is closed before the store is asked to open its payment flow.
                    self.closeCurrentWindow();
                    KGGiftStore.get().callbackOpenFunplusPay();
                })
                .setOnSecondBtnClickListener((self, self2) -> {
                    self.closeCurrentWindow();
                }).show();
    }

    /**
     * 购买消耗钻石的确认弹窗
     */
    public static boolean showDiamondWarning(Activity activity, PayParams payParams, Runnable OnConfirmListener) {
        long diamond = payParams.giftPkgInfo().diamond(false);
        // No dialog is shown for a repeat popup ("again_popup") or for a cost of zero or less. The
        // method then returns false and the caller goes on without confirmation.
        if (!TextUtils.equals("again_popup", payParams.extendData) && diamond > 0) {
            String text = UIUtil.getString(activity, "kg_gift_store__iap_ly_buy_pack_description_pc");
            // Replaces "{0}" in the text with the cost, for example 120 gives the message with 120
            // in it.
            text = SpanUtil.format(text, new String[]{"{0}"}, String.valueOf(diamond));
            new KGHintView().setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                    .setMessage(text)
                    .setOnlyOneButton()
                    .setFirstBtnText(UIUtil.getString(activity, "kg_gift_store__confirm"))
                    .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setOnFirstBtnClickListener((self, self2) -> {
                        self.closeCurrentWindow();
                        // With a null listener, confirm only closes the dialog.
                        if (OnConfirmListener != null) {
                            OnConfirmListener.run();
                        }
                    }).show();
            // True tells the caller that the purchase now continues only from the confirm button.
            return true;
        }
        return false;
    }

}
