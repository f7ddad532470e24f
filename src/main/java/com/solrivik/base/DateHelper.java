package com.solrivik.base;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    private DateHelper() {}

    /**
     * Formats a timestamp in seconds, as chat messages carry it.
     */
    public static String formatString(long timestamp, String pattern) {
        // Scaled by 1000L as a long so large second values do not overflow; a new formatter per
        // call means none is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp * 1000L));
    }
}
