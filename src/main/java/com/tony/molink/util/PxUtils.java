/*
 * Scales dp by display density and rounds: 10 dp at density 1.5 gives 15 px.
 */
package com.tony.molink.util;

import android.content.Context;

public class PxUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
