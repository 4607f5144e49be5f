/*
 * String constants shared across the SDK: labels for battery charging states and, in the nested
 * class, the storage keys for log entries, location entries and config.
 */
package com.calnevia.internal;

public class BatteryStatus {

    public static final String STATUS_CHARGING_AC = "Charging AC";
    public static final String STATUS_CHARGING_USB = "Charging USB";
    public static final String STATUS_CHARGING_WIRELESS = "Charging Wireless";
    public static final String STATUS_CHARGING_UNKNOWN_PLUG = "Charging Unknown Plug";
    public static final String STATUS_NOT_CHARGING = "Not charging";
    public static final String STATUS_FULL = "Full";

    /**
     * This is a non-static inner class, but its members are compile-time constants, so they can be
     * read as StorageKeys.X without an outer instance.
     */
    public class StorageKeys {

        public static final String LOG_ENTRY_KEY = "logentry";
        public static final String LOCATION_ENTRY_KEY = "locationentry";
        public static final String CONFIG_KEY = "config";
    }
}
