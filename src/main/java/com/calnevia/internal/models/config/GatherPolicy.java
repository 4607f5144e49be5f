/*
 * Holds one set of data-gathering settings. It has on/off switches for raw BLE, beacon, Wi-Fi
 * change and scan, location change and scan, and places. It also has per-source tuning: scan
 * intervals, duplicate-suppression periods, force-scan and send-live flags, and thresholds for
 * Wi-Fi level, location accuracy and battery. The class has only getters, with no constructor or
 * setters, so a plain new instance reports false or zero for every value. Each getter reads one
 * field, except isBleScan, which combines two switches.
 */
package com.calnevia.internal.models.config;

public class GatherPolicy {

    /**
     * These are the top-level switches for each source. BLE scanning has no field of its own;
     * isBleScan derives it from the first two switches.
     */
    private boolean rawBle;
    private boolean beacon;
    private boolean wifiChange;
    private boolean wifiScan;
    private boolean locationChange;
    private boolean locationScan;
    private boolean places;

    /******************************************************************************************************/
    //BLE
    private boolean bleTrySendLive;
    /**
     * The BLE tuning values are read only through the getters grouped further down. Nothing in
     * this class checks them against the rawBle or beacon switches.
     */
    private boolean bleForceScan;
    private int bleScanInterval;
    private int bleTotalScanDuration;
    /**
     * Only the two period fields carry a Millis suffix. This class does not state the unit of
     * bleScanInterval or bleTotalScanDuration, so keep their unit consistent with whatever code
     * fills them.
     */
    private long bleScanPeriodMillis;
    private long bleBetweenScanPeriodMillis;
    private long bleIgnoreDuplicatesPeriod;


    /******************************************************************************************************/
    //Location
    private boolean locationTrySendLive;
    private boolean locationForceScan;
    private int locationScanInterval;
    private long locationIgnoreDuplicatesPeriod;
    /**
     * This is a double, unlike the int minTimeBetweenLocationFix below, so a fractional accuracy
     * threshold is kept. Both are exposed through the convenience getters rather than the Location
     * group.
     */
    private double minHorizontalAccuracyForLocationFix;
    private int minTimeBetweenLocationFix;
    /**
     * This is a long, so the distance threshold returned by getLocationChangeMinDistance holds
     * whole units only.
     */
    private long locationChangeMinDistance;


    /******************************************************************************************************/
    //Wifi
    private boolean wifiTrySendLive;
    private boolean wifiForceScan;
    private int wifiScanInterval;
    private long wifiIgnoreDuplicatesPeriod;
    private int wifiMinimumLevel;


    /******************************************************************************************************/
    //Places
    private long placesScanInterval;
    /**
     * Places uses long for its scan interval, while BLE, location and Wi-Fi use int, so
     * getPlacesScanInterval returns long.
     */
    private long placesIgnoreDuplicatesPeriod;


    /******************************************************************************************************/
    //Misc
    private double minBatteryLevel;



    /******************************************************************************************************/
    //Public convenience getters
    public double getMinBatteryLevel() {
        return minBatteryLevel;
    }
    /**
     * The result is derived, not stored: it is true when either switch is on. For example, rawBle
     * false and beacon true gives true; only both false gives false.
     */
    public boolean isBleScan() {
        return isRawBle() || isBeacon();
    }
    public boolean isBleTrySendLive() {
        return bleTrySendLive;
    }
    public boolean isWifiForceScan() {
        return wifiForceScan;
    }
    public boolean isWifiTrySendLive() {
        return wifiTrySendLive;
    }
    public boolean isLocationForceScan() {
        return locationForceScan;
    }
    public boolean isLocationTrySendLive() {
        return locationTrySendLive;
    }
    public int getMinTimeBetweenLocationFix() {
        return minTimeBetweenLocationFix;
    }
    public double getMinHorizontalAccuracyForLocationFix() {
        return minHorizontalAccuracyForLocationFix;
    }


    /******************************************************************************************************/
    //Misc
    public boolean isRawBle() {
        return rawBle;
    }
    public boolean isBeacon() {
        return beacon;
    }
    public boolean isWifiChange() {
        return wifiChange;
    }
    public boolean isWifiScan() {
        return wifiScan;
    }
    public boolean isLocationChange() {
        return locationChange;
    }
    public boolean isLocationScan() {
        return locationScan;
    }
    public boolean isPlaces() {
        return places;
    }


    /******************************************************************************************************/
    //BLE
    public int getBleScanInterval() {
       return bleScanInterval;
    }
    public int getBleTotalScanDuration() {
        return bleTotalScanDuration;
    }
    public long getBleScanPeriodMillis() {
        return bleScanPeriodMillis;
    }
    public long getBleBetweenScanPeriodMillis() {
        return bleBetweenScanPeriodMillis;
    }
    public long getBleIgnoreDuplicatesPeriod() {
        return bleIgnoreDuplicatesPeriod;
    }
    public boolean isBleForceScan() { return bleForceScan; }

    /******************************************************************************************************/
    //Location
    public int getLocationScanInterval() {
        return locationScanInterval;
    }
    public long getLocationIgnoreDuplicatesPeriod() {
        return locationIgnoreDuplicatesPeriod;
    }
    public long getLocationChangeMinDistance() {
        return locationChangeMinDistance;
    }


    /******************************************************************************************************/
    //Wifi
    public int getWifiScanInterval() {
        return wifiScanInterval;
    }
    public int getWifiMinimumLevel() {
        return wifiMinimumLevel;
    }
    public long getWifiIgnoreDuplicatesPeriod() {
        return wifiIgnoreDuplicatesPeriod;
    }



    /******************************************************************************************************/
    //Places
    public long getPlacesScanInterval() {
        return placesScanInterval;
    }
    public long getPlacesIgnoreDuplicatesPeriod() {
        return placesIgnoreDuplicatesPeriod;
    }

}
