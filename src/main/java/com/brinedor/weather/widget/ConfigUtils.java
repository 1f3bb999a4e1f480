/*
 * Fixed switch: isEnabled returns true, and nothing can change it.
 */
package com.brinedor.weather.widget;

public class ConfigUtils {

    // The widget's periodic refresh is switched on in this build.
    public static boolean isEnabled() {
        return true;
    }
}
