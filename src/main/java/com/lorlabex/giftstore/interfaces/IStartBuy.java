/*
 * A single method that starts buying the package the pay parameters describe.
 */
package com.lorlabex.giftstore.interfaces;

import com.lorlabex.giftstore.data.PayParams;

/**
 * A window that can (re)start the buy flow of a package, e.g. "buy again".
 */
public interface IStartBuy {

    void startBuy(PayParams payParams);
}
