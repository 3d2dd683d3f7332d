/*
 * A TextSwitcher whose setText writes the text into the hidden next view and then shows that view.
 * An overload first sets that view's text size in pixels.
 */
package com.lorlabex.giftstore.views;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextSwitcher;
import android.widget.TextView;

public class KGTextSwitcher extends TextSwitcher {

    private int textSize = 0;

    public KGTextSwitcher(Context context) {
        super(context);

    }

    @Override
    public void setText(CharSequence text) {
        // The cast requires every child of this switcher to be a TextView, whether the children
        // come from a factory or are added directly.
        TextView nextText = (TextView) getNextView();
        nextText.getLayoutParams();
        nextText.setText(text);
        showNext();
    }

    /**
     * textSize is in pixels and is given to the view that shows the new text.
     */
    public void setText(CharSequence text, int textSize) {
        this.textSize = textSize;
        ((TextView) getNextView()).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setText(text);
    }
}
