package com.calnevia.internal.models;

import com.calnevia.internal.encoding.TimeUtils;
import com.calnevia.internal.encoding.json.EpochTime;

/**
 * The network the device is on: carrier codes, Wi-Fi access point and the connection type.
 */
public class ConnectionStatus {
    /**
     * Field names are the JSON keys when Gson serializes this.
     */
    String timestamp;
    @EpochTime
    Integer epochtimestamp;
    String type;
    String mcc;
    String mnc;
    String cellType;
    String ssid;
    String bssid;
    Integer level;

    public void setEpochTimestamp(int timestamp) {
        // Keeps the text form in step with the seconds; set both only through here.
        this.epochtimestamp = timestamp;
        this.timestamp = TimeUtils.formatEpochSeconds(timestamp);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isConnectedWifi() {
        // Case-sensitive; a null type is not Wi-Fi.
        return "WIFI".equals(type);
    }
}
