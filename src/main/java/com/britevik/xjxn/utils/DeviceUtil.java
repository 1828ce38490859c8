/*
 * Helpers that read the display metrics: the screen size in pixels, and dip-to-pixel conversion.
 */
package com.britevik.xjxn.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtil {

    /**
     * @return the screen's width and height in pixels
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dip at
        // density 1.5 gives 15.5, cut to 15; 3 dip at 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
