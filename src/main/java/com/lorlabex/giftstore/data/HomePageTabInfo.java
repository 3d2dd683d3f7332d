/*
 * Adds nothing beyond a constructor that passes -1 as TabInfo's type argument.
 */
package com.lorlabex.giftstore.data;

/**
 * Home-page tab (window_type -1). Its chains gather packages of other windows, so each chain
 * carries its own window_id/window_type. Everything it holds is parsed by TabInfo.
 */
public class HomePageTabInfo extends TabInfo {

    public HomePageTabInfo() {
        super(-1);
    }
}
