/*
 * Mutable record of device and app conditions at one moment: activity, battery, charging, power
 * save, Bluetooth, foreground and time. The primitive fields start at 0 or false until their
 * setter runs.
 */
package com.calnevia.internal.models;

import com.calnevia.internal.encoding.TimeUtils;
import com.calnevia.internal.encoding.json.EpochTime;

public class DeviceState {

    private String activity;
    private float battery;
    private boolean charging;
    private boolean powersave;
    private boolean bluetoothEnabled;
    private String timestamp;
    @EpochTime
    private int epochtimestamp;
    private boolean foreground;

    public boolean isPowersave() {
        return powersave;
    }

    public int getEpochTimestamp() {
        return epochtimestamp;
    }

    /**
     * Stores the seconds and a formatted copy from the same value, so setting the time always
     * refreshes both fields.
     */
    public void setTimestamp(int timestamp) {
        epochtimestamp = timestamp;
        this.timestamp = TimeUtils.formatEpochSeconds(timestamp);
    }

    public float getBatteryPercentage() {
        return battery;
    }

    /**
     * Stores the float as given; no range is checked here.
     */
    public void setBatteryPercentage(float percentage) {
        battery = percentage;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean isCharging) {
        charging = isCharging;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setIsPowerSave(boolean isPowerSaveActive) {
        this.powersave = isPowerSaveActive;
    }

    public void setBluetoothEnabled(boolean bluetoothEnabled) {
        this.bluetoothEnabled = bluetoothEnabled;
    }

    public boolean getBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
