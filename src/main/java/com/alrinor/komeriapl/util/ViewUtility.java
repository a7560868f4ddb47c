/*
 * Converts a dp value to whole pixels using the app context's display density, truncating any
 * fraction.
 */
package com.alrinor.komeriapl.util;

import android.util.TypedValue;

public final class ViewUtility {

    private ViewUtility() {

    }

    /**
     * dp値をpx値に変換
     * @param dp dp値
     * @return px
     */
    public static int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppUtility.getContext().getResources().getDisplayMetrics());
    }

}
