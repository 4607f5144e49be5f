package com.calnevia.internal.encoding;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Epoch seconds as int, and the UTC text forms stored beside them.
 */
public class TimeUtils {

    private static final String SECONDS_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String MILLIS_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static int toEpochSeconds(long millis) {
        // Truncates, so 1999 ms gives 1. Fits an int only up to 2147483647 seconds after the
        // epoch.
        return (int) (millis / 1000L);
    }

    /**
     * Null gives null.
     */
    public static String formatEpochSeconds(Integer epochSeconds) {
        // Multiplies as long, so second counts above 2147483 don't overflow int.
        return epochSeconds == null ? null : format(SECONDS_FORMAT, epochSeconds * 1000L);
    }

    public static String formatMillis(long millis) {
        return format(MILLIS_FORMAT, millis);
    }

    private static String format(String pattern, long millis) {
        // A new formatter each call, as SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
