package com.ixvaza.utils;

import android.content.Context;

public class DimensionUtils {

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // how far the card animations stop short of their target
    public static float getVerticalOffset(Context context) {
        return dpToPx(48, context);
    }

    public static float getHorizontalOffset(Context context) {
        return dpToPx(16, context);
    }
}
