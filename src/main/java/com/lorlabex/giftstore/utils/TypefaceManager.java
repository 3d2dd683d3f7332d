/*
 * Each Typeface is created from the current Activity's assets on first request and kept in a
 * static field afterwards.
 */
package com.lorlabex.giftstore.utils;

import android.graphics.Typeface;

import com.lorlabex.tools.KGTools;

/**
 * The two fonts the store ships in assets, loaded once.
 */
public class TypefaceManager {

    private static Typeface calistFont;
    private static Typeface calistBFont;

    /**
     * synchronized, so two threads cannot both create the font on first use. That first call reads
     * assets through KGTools.getActivity(), so an Activity must exist by then.
     */
    public static synchronized Typeface getCalistFont() {
        if (calistFont == null) {
            calistFont = Typeface.createFromAsset(KGTools.getActivity().getAssets(), "fonts/CALIST.TTF");
        }
        return calistFont;
    }

    public static synchronized Typeface getCalistBFont() {
        if (calistBFont == null) {
            calistBFont = Typeface.createFromAsset(KGTools.getActivity().getAssets(), "fonts/CALISTB.TTF");
        }
        return calistBFont;
    }
}
