/*
 * Loading indicator and data-refresh hooks that a purchase drives on its window.
 */
package com.lorlabex.giftstore.interfaces;

/**
 * The window a purchase runs in, as BuyProcessUtil sees it.
 */
public interface IBuyProcessView {

    void showLoading();

    void hideLoading();

    /**
     * The server changed the package being bought; the window shows the new data.
     */
    void notifyUIDataChanged();
}
