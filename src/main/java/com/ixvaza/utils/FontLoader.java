/*
 * Returns a system typeface for a numeric style without loading any font file.
 */
package com.ixvaza.utils;

import android.content.Context;
import android.graphics.Typeface;

// Styles: 1 light, 2 medium, 3 regular, 4 bold (system sans-serif families)
public class FontLoader {

    public static Typeface getTypeface(Context context, int style) {
        switch (style) {
            case 1:
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            case 2:
                return Typeface.create("sans-serif-medium", Typeface.NORMAL);
            case 4:
                return Typeface.DEFAULT_BOLD;
            // Style 3 and any unlisted number, such as 0 or 5, fall here to Typeface.DEFAULT.
            default:
                return Typeface.DEFAULT;
        }
    }
}
