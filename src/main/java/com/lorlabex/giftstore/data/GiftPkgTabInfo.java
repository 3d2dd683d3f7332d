/*
 * Adds no fields or methods; only its constructor argument differs.
 */
package com.lorlabex.giftstore.data;

/**
 * Gift-package tab (window_type 1). Everything it holds is parsed by TabInfo.
 */
public class GiftPkgTabInfo extends TabInfo {

    public GiftPkgTabInfo() {
        super(1);
    }
}
