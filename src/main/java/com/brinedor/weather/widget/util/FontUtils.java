/*
 * Always returns the platform default typeface; no font file is loaded.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

public class FontUtils {

    public static Typeface getTypeface() {
        return Typeface.DEFAULT;
    }
}
