/*
 * Tests of buying from the store's gift-pack cards: each opens the store with config and parameter
 * fragments, taps a card's price and follows the checks and dialogs up to the pay callback sent to
 * the game. The first test spells out every field of that callback; later ones check only the
 * field their dialog changes.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;

import com.lorlabex.common.view.impl.KGPayChannelView;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.BigGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.SmallGiftPkgHolder;
import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.giftstore.impl.views.PopViewCouponView;

import org.json.JSONObject;
import org.junit.Test;

/** Job 10: buying a paid pack of the store's cards, the dialogs on the way to pay, and claiming a free pack. */
public class BuyJobTest extends StoreTestBase {
    /**
     * Both arguments are fragments beginning with a comma, or empty strings for the defaults.
     */
    private KGGiftStoreViewImpl openStoreWith(String config, String parameters) {
        init(config);
        return openStore(parameters);
    }

    /** Taps the price of the big card (the pack p_c1_a at $4.99), then goes through the dialogs. */
    private JSONObject buyBigCardPack(KGGiftStoreViewImpl store, Runnable dialogs) {
        // The dialogs run inside expectCallback, so every step between the tap and the pay
        // callback happens while it waits.
        return expectCallback("pay", () -> {
            tap(((BigGiftPkgHolder) card(store, 0)).rl_price_btn);
            dialogs.run();
        });
    }

    @Test
    public void buyingAPaidPackChecksItThenAsksTheGameToPay() {
        KGGiftStoreViewImpl store = openStoreWith("", "");
        JSONObject pay = buy(((BigGiftPkgHolder) card(store, 0)).rl_price_btn);
        // The buy is first checked at productCheck with the package, its md5 code and window 10.
        assertEquals("p_c1_a|m2|10", fields("productCheck", "package_id", "md5_code", "window_id"));
        // With no channel list the channel is default, and neither diamonds nor a coupon are used.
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
            // The $4.99 pack is asked as 499 diamonds, with 1000 reported by the game just before.
            assertShows(confirm, "Spend 499 diamonds to buy this pack?");
            tap(confirm, "OK");
        });
        assertEquals(1, pay.optInt("isUseDiamond"));
    }

    @Test
    public void changedPackAndCouponDialogsLeadToPay() {
        KGGiftStoreViewImpl store = openStoreWith("", "");
        // errCode 3 from the check reports a changed pack whose list now holds 7 Gem; Continue
        // still leads to pay.
        server.answer("productCheck", "{\"errCode\":3,\"data\":{\"item_list\":[{\"item_id\":\"gem\",\"name\":\"Gem\",\"nums\":\"7\"}]}}");
        buyBigCardPack(store, () -> {
            KGHintView changed = waitForWindow(KGHintView.class);
            assertShows(changed, "|7|");
            tap(changed, "Continue");
        });
        // The first payment is cancelled before the pack is bought again.
        send("cancelPay", "{}");
        // errCode 7 offers the time-limited coupon; Use sends pay with isUseCoupon 1.
        server.answer("productCheck", "{\"errCode\":7,\"data\":{\"time_limit_coupon\":{\"product_id\":\"com.funplus.koa.gold1\",\"name\":\"Double\",\"nums\":1,\"end_time\":4102444800}}}");
        assertEquals(1, buyBigCardPack(store, () -> tap(waitForWindow(PopViewCouponView.class), "Use")).optInt("isUseCoupon"));
    }

    @Test
    public void claimingAFreePackShowsSuccessThenReloads() {
        KGGiftStoreViewImpl store = openStoreWith("", "");
        // Card 1 is the free small card: its price button claims at once, sending the package, its
        // chain and the window.
        tap(((SmallGiftPkgHolder) card(store, 1)).tv_price);
        assertEquals("p_free|c2|10", claimed("recvFreePackage", "package_id", "group_id", "window_id"));
        expectReload("pay", () -> tap(window(KGHintView.class), "OK"));
    }
}
