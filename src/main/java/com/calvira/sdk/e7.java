package com.calvira.sdk;

import android.content.Context;

/**
 * dp to pixels, rounded.
 */
class e7 {
    static int a(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
