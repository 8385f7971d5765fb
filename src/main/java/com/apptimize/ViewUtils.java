/*
 * Static helpers for views: finding root views of activities, dialogs and popup windows, reading a
 * window's screen position, and testing whether a view is hidden.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Useful utilities for dealing with views.
 *
 * @exclude
 */
public class ViewUtils {
    private static final String TAG = ViewUtils.class.getSimpleName();
    private static final String messagePrefix;
    public static boolean debugMode;

    // XOR-decoded at class load
    static {
        char[] chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++) {
            char c = chars[j];
            switch (j % 5) {
                case 0: { c ^= 109; break; }
                case 1: { c ^= 68; break; }
                case 2: { c ^= 24; break; }
                case 3: { c ^= 87; break; }
                default: { c ^= 70; }
            }
            chars[j] = c;
        }
        messagePrefix = new String(chars).intern();
    }

    public static View getRootView(Activity activity)
    {
        // Goes through the activity's window decor view to reach the top of its view hierarchy.
        return activity.getWindow().getDecorView().getRootView();
    }

    public static View findRootView(Object element)
    {
        // The object can be a Dialog or PopupWindow.
        if (element instanceof Dialog)
        {
            return ((Dialog)element).getWindow().getDecorView().getRootView();
        }
        else if (element instanceof PopupWindow)
        {
            return ((PopupWindow)element).getContentView().getRootView();
        }

        // For any other type, including null, a warning naming the element is logged and null is
        // returned.
        ApptimizeLog.warning(TAG, messagePrefix + element);

        return null;
    }

    public static Point getScreenLocation(View rawWindowView)
    {
        View rootView = rawWindowView.getRootView();
        // The on-screen location is read only when the view is the root of its own hierarchy. A
        // nested view gets (0, 0).
        if (rawWindowView == rootView)
        {
            int[] xy = new int[2];
            rawWindowView.getLocationOnScreen(xy);
            return new Point(xy[0], xy[1]);
        }
        else
        {
            return new Point(0, 0);
        }
    }

    public static boolean isHidden(View v)
    {
        // Only the view's own visibility flag is checked, so a VISIBLE view inside a hidden parent
        // is not reported as hidden.
        return v.getVisibility() == View.INVISIBLE || v.getVisibility() == View.GONE;
    }
}
