/*
 * Converts a density-independent value to whole pixels, using the app context's display density
 * and rounding to the nearest pixel.
 */
package com.pelledor.geshang.net;

import com.pelledor.geshang.AppConfig;

public class DensityUtil {

    /**
     * dp转px
     */
    public static int dpToPx(float dpValue) {
        final float scale = AppConfig.appContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
