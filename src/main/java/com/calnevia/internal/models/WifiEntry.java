/*
 * Records one Wi-Fi scan result with the time it was captured, and gives it an id for spotting
 * repeats.
 */
package com.calnevia.internal.models;

import android.net.wifi.ScanResult;

import com.calnevia.internal.encoding.TimeUtils;
import com.calnevia.internal.encoding.json.EpochTime;

public class WifiEntry {
    public static final String type = "WIFI";

    private String ssid;
    private String bssid;
    private Integer level;
    @EpochTime
    private Integer epochtimestamp;
    public String timestamp;

    public WifiEntry() {
        ssid = null;
        bssid = null;
        level = null;
        epochtimestamp = null;
        timestamp = null;
    }

    public static WifiEntry fromScanResult(ScanResult scanResult) {
        WifiEntry res = new WifiEntry();
        res.ssid = scanResult.SSID;
        res.bssid = scanResult.BSSID;
        res.level = scanResult.level;

        res.epochtimestamp = TimeUtils.toEpochSeconds(System.currentTimeMillis());
        res.timestamp = TimeUtils.formatEpochSeconds(res.epochtimestamp);

        return res;
    }

    /**
     * Unboxes level, so it needs an entry built by fromScanResult; an entry from the empty
     * constructor has a null level and would throw.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Uses only BSSID and SSID, so the same network seen in later scans gets the same id; for
     * example, bssid "b1" and ssid "Cafe" give "pl_b1_Cafe".
     */
    public String getDuplicateId() {
        return String.format("pl_%s_%s", bssid, ssid);
    }
}
