/*
 * Converts dip values to whole pixels with a density that starts as the system display's and can
 * be replaced through setDensity.
 */
package com.solrivik.base.sys;

import android.content.res.Resources;

/**
 * dip to pixel conversion.
 */
public class Density {

    private static float sDensity = Resources.getSystem().getDisplayMetrics().density;

    private Density() {}

    public static void setDensity(float density) {
        sDensity = density;
    }

    public static int dip2px(float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dip * sDensity + 0.5f);
    }

    /**
     * Uses the system's density whatever was set.
     */
    public static int defaultDip2Px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
