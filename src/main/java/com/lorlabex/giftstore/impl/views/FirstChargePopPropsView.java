package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

public class FirstChargePopPropsView extends KGViewGroup {

    /**
     * Binds to the current activity from KGTools rather than a passed-in context.
     */
    public FirstChargePopPropsView(GiftPkgInfo giftPkgInfo) {
        super(KGTools.getActivity());


    }


    public void setLocationInWindow(final int valx, final int valY){

    }
}
