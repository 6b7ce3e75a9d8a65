/*
 * Scales by display density; for example, 50 dp at density 2.75 gives 137.5, which rounds to 138
 * px.
 */
package com.calvira.sdk;

import android.content.Context;

/**
 * dp to pixels, rounded.
 */
class DensityUtil {
    static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
