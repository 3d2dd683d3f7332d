package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlabex.common.view.impl.KGPayChannelView;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.BigGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.SmallGiftPkgHolder;
import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.giftstore.impl.views.PopViewCouponView;
import com.lorlabex.giftstore.views.KGGiftStoreView;

import org.json.JSONObject;
import org.junit.Test;

public class BuyJobTest extends StoreJobTestBase {
    private KGGiftStoreViewImpl openStoreWith(String config, String parameters) {
        init(config);
        openStore(parameters);
        return (KGGiftStoreViewImpl) window(KGGiftStoreView.class);
    }

    /** Taps the price of the big card (the pack p_c1_a at $4.99). */
    private JSONObject buyBigCardPack(KGGiftStoreViewImpl store, Runnable dialogs) {
        return expectCallback("pay", () -> {
            tap(((BigGiftPkgHolder) store.rv_gift_pkg_chain.findViewHolderForAdapterPosition(0)).rl_price_btn);
            dialogs.run();
        });
    }

    @Test
    public void buyingAPaidPackChecksItThenAsksTheGameToPay() {
        KGGiftStoreViewImpl store = openStoreWith("", "");
        JSONObject pay = buyBigCardPack(store, () -> {});
        assertEquals("p_c1_a|m2|10", fields("productCheck", "package_id", "md5_code", "window_id"));
        assertEquals("mall|p_c1_a|com.funplus.koa.gold1|1|default|10|daily|1|0|0", values(pay, "mall_action", "iapId", "productId", "mallGroup",
                "payChannel", "windowId", "windowKey", "windowType", "isUseDiamond", "isUseCoupon"));
    }

    @Test
    public void channelPicker() {
        KGGiftStoreViewImpl store = openStoreWith(",\"supportPayChannel\":[\"wechat\",\"alipay\"]", "");
        assertEquals("alipay", buyBigCardPack(store, () -> tap(window(KGPayChannelView.class), "alipay")).optString("payChannel"));
    }

    @Test
    public void diamondStoreConfirmsTheDiamondsFirst() {
        KGGiftStoreViewImpl store = openStoreWith(",\"isUseDiamond\":1", ",\"mall_type\":1");
        send("setGoldCount", "{\"diamond\":1000,\"goldCount\":\"0\"}");
        JSONObject pay = buyBigCardPack(store, () -> {
            KGHintView confirm = window(KGHintView.class);
            assertTrue(texts(confirm), texts(confirm).contains("Spend 499 diamonds to buy this pack?"));
            tap(confirm, "OK");
        });
        assertEquals(1, pay.optInt("isUseDiamond"));
    }

    @Test
    public void changedPackAndCouponDialogsLeadToPay() {
        KGGiftStoreViewImpl store = openStoreWith("", "");
        server.answer("productCheck", "{\"errCode\":3,\"data\":{\"item_list\":[{\"item_id\":\"gem\",\"name\":\"Gem\",\"nums\":\"7\"}]}}");
        buyBigCardPack(store, () -> {
            KGHintView changed = waitForWindow(KGHintView.class);
            assertTrue(texts(changed), texts(changed).contains("|7|"));
            tap(changed, "Continue");
        });
        send("cancelPay", "{}");
        server.answer("productCheck", "{\"errCode\":7,\"data\":{\"time_limit_coupon\":{\"product_id\":\"com.funplus.koa.gold1\",\"name\":\"Double\",\"nums\":1,\"end_time\":4102444800}}}");
        assertEquals(1, buyBigCardPack(store, () -> tap(waitForWindow(PopViewCouponView.class), "Use")).optInt("isUseCoupon"));
    }

    @Test
    public void claimingAFreePackShowsSuccessThenReloads() {
        KGGiftStoreViewImpl store = openStoreWith("", "");
        tap(((SmallGiftPkgHolder) store.rv_gift_pkg_chain.findViewHolderForAdapterPosition(1)).tv_price);
        KGHintView success = waitForWindow(KGHintView.class);
        assertEquals("p_free|c2|10", fields("recvFreePackage", "package_id", "group_id", "window_id"));
        assertTrue(texts(success), texts(success).contains("Claimed successfully!"));
        expectReload("pay", () -> tap(success, "OK"));
    }
}
