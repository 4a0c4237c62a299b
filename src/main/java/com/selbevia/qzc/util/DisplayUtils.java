/*
 * Both directions scale by DisplayMetrics.density, then round to the nearest whole value by adding
 * 0.5 before the int cast truncates.
 */
package com.selbevia.qzc.util;

import android.content.Context;

/**
 * dp / px conversions with the display density of the given context.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // At density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, which is cast to 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int convertDIP2PX(Context context, float dip) {
        return dip2px(context, dip);
    }

    public static int convertPX2DIP(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px: 28 px at density 2.75 gives 10.18 + 0.5, truncated to 10 dp.
        return (int) (px / scale + 0.5f);
    }
}
