/*
 * Root of the SDK's views that ties attachment to KGWindowManager: attaching registers the view
 * and takes focus, detaching marks it detached and unregisters it, and closing a window means
 * removing it from its parent. Identifier and group are plain fields read through getters, and the
 * identifier falls back to the class name when unset. Back keys reach the view through the focus
 * taken on attach, and close it only when it is cancelable.
 */
package com.lorlabex.tools.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.lorlabex.tools.KGWindowManager;

/**
 * Base of every SDK window and panel. While attached it is registered with KGWindowManager under
 * its identifier and group, unless setIsAddToWindowManager(false) marks it as a part embedded in
 * another window. Subclasses use the onAttached/onDetached hooks; registration does not depend on
 * them calling super.
 */
public class KGViewGroup extends RelativeLayout {

    private String windowIdentifier;
    private String windowGroup;
    private boolean cancelable = true;
    /**
     * Read on both attach and detach, so set it before the view is attached; changing it in
     * between would register without unregistering, or the reverse.
     */
    private boolean isAddToWindowManager = true;
    private boolean detached = false;

    public KGViewGroup(Context context) {
        super(context);
        // Parents that add the view without params, or read its size back as margin params, get
        // a full-size view unless the subclass sets its own params.
        setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Defaults to the class name.
     */
    public String getWindowIdentifier() {
        // Two windows of one class with no identifier set therefore share the same identifier.
        return windowIdentifier != null ? windowIdentifier : getClass().getName();
    }

    public void setWindowIdentifier(String windowIdentifier) {
        this.windowIdentifier = windowIdentifier;
    }

    public String getWindowGroup() {
        return windowGroup;
    }

    public void setWindowGroup(String windowGroup) {
        this.windowGroup = windowGroup;
    }

    public void setWindowGroupAndId(String windowGroup, String windowIdentifier) {
        this.windowGroup = windowGroup;
        this.windowIdentifier = windowIdentifier;
    }

    /**
     * A cancelable window closes on Back; one that is not swallows Back.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setIsAddToWindowManager(boolean isAddToWindowManager) {
        this.isAddToWindowManager = isAddToWindowManager;
    }

    /**
     * True once the view has left the window; false again from the next attach, already inside
     * onAttached.
     */
    public boolean isDetached() {
        return detached;
    }

    /**
     * Removes the window from whatever parent holds it, at once; that detaches and unregisters it.
     */
    public void closeCurrentWindow() {
        ViewParent parent = getParent();
        // Does nothing while the view has no parent or its parent is not a ViewGroup.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    protected void onAttached() {
    }

    protected void onDetached() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        if (isAddToWindowManager) {
            KGWindowManager.addWindow(this);
            // Focus brings Back key events to this window (see dispatchKeyEvent).
            setFocusableInTouchMode(true);
            requestFocus();
        }
        onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before onDetached runs, so the hook already sees isDetached() return true.
        detached = true;
        if (isAddToWindowManager) {
            KGWindowManager.removeWindow(this);
        }
        onDetached();
        super.onDetachedFromWindow();
    }

    /**
     * Back is first offered to the focused children; a window nested inside another gets it before
     * the outer one.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        // Windows embedded in another pass Back on, so only registered windows handle it; other
        // keys are never consumed here.
        if (!isAddToWindowManager || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Only the UP closes: both DOWN and UP return true so nothing behind sees this Back, and
        // closing on DOWN would send the following UP to whatever lies below.
        if (cancelable && event.getAction() == KeyEvent.ACTION_UP) {
            closeCurrentWindow();
        }
        return true;
    }
}
