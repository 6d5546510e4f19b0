/*
 * Converts a dp length to whole pixels with the given display metrics, dropping any fraction (10
 * dp at density 1.5 gives 15).
 */
package com.solrotor.test.jazzy;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    public static int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
