/*
 * Static registry of the SDK's native windows. Callers can look windows up, count them, close them
 * by identifier or group, and hide or show a group. The list holds strong references, so a
 * registered window stays reachable until it unregisters on detach.
 */
package com.lorlabex.tools;

import android.view.View;

import com.lorlabex.tools.widget.KGViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open native windows. A KGViewGroup adds itself when it is attached to a window and
 * removes itself when it is detached, so a window counts as open exactly while it is on screen.
 * Windows are found by identifier (the class name unless set) and grouped by their group name.
 * All calls are made on the UI thread.
 */
public final class KGWindowManager {

    // In attach order, so the newest window of an identifier is found first from the end.
    private static final List<KGViewGroup> sWindows = new ArrayList<>();

    private KGWindowManager() {
    }

    public static void addWindow(KGViewGroup window) {
        // A duplicate add is ignored, so a window attached again without a detach is counted once.
        // contains compares by equals.
        if (!sWindows.contains(window)) {
            sWindows.add(window);
        }
    }

    public static void removeWindow(KGViewGroup window) {
        // Removing a window that is not registered does nothing.
        sWindows.remove(window);
    }

    /**
     * The open window registered under cls.getName(), or null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getNativeWindow(Class<T> cls) {
        // The cast is unchecked. A window registered under that name but of another class fails
        // with ClassCastException only where the caller uses the result.
        return (T) getNativeWindow(cls.getName());
    }

    /**
     * The newest open window with this identifier, or null.
     */
    public static KGViewGroup getNativeWindow(String windowId) {
        // For example, with windows A1, B and A2 attached in that order, asking for A's identifier
        // returns A2.
        for (int i = sWindows.size() - 1; i >= 0; i--) {
            KGViewGroup window = sWindows.get(i);
            // Every registered window must return a non-null identifier, since it is dereferenced.
            // A null windowId matches nothing.
            if (window.getWindowIdentifier().equals(windowId)) {
                return window;
            }
        }
        return null;
    }

    public static int getNativeWindowCount() {
        return sWindows.size();
    }

    public static void closeWindow(Class<?> cls) {
        closeWindow(cls.getName());
    }

    /**
     * Closes every open window with this identifier; nothing happens when none is open.
     */
    public static void closeWindow(String windowId) {
        // A copy, because each close unregisters the window from the list.
        for (KGViewGroup window : new ArrayList<>(sWindows)) {
            if (window.getWindowIdentifier().equals(windowId)) {
                // Each matching window closes in turn, so two open instances of one identifier
                // both close.
                window.closeCurrentWindow();
            }
        }
    }

    public static void closeWindowsByGroup(String groupId) {
        for (KGViewGroup window : new ArrayList<>(sWindows)) {
            // A null groupId closes nothing, and a window whose group is null never matches.
            if (groupId != null && groupId.equals(window.getWindowGroup())) {
                window.closeCurrentWindow();
            }
        }
    }

    /**
     * Hidden windows stay open (and counted) until they are shown again or closed.
     */
    public static void hideWindowByGroup(String groupId) {
        setGroupVisibility(groupId, View.GONE);
    }

    public static void showWindowByGroup(String groupId) {
        setGroupVisibility(groupId, View.VISIBLE);
    }

    private static void setGroupVisibility(String groupId, int visibility) {
        // Only visibility changes here; registration, and so the count, is left as it is.
        for (KGViewGroup window : sWindows) {
            if (groupId != null && groupId.equals(window.getWindowGroup())) {
                window.setVisibility(visibility);
            }
        }
    }
}
