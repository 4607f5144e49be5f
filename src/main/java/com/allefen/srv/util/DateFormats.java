package com.allefen.srv.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {

    /** The time in the device's time zone, e.g. "2024-05-01 23:59:00". */
    public static String convertTimeStampToLocalString(long timestamp) {
        // No time zone is set, so the device's zone applies; a new format is made for each call,
        // since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp));
    }
}
