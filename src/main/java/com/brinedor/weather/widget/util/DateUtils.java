/*
 * Turns forecast timestamps into weekday labels; seconds become milliseconds for Date, and the
 * default locale picks the language of the name.
 */
package com.brinedor.weather.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    // Short weekday name of a unix time in seconds, in the device's time zone.
    public static String formatWeekday(long dt) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(dt * 1000L));
    }
}
