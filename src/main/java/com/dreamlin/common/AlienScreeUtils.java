package com.dreamlin.common;

import android.content.Context;

/**
 * Screen measures for layouts drawn under the status bar.
 */
public class AlienScreeUtils {

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
