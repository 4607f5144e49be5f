/*
 * Holds a snapshot of device, app and settings details that arrive through the full constructor or
 * the setters. hash reduces every descriptive field to one string so that two snapshots can be
 * compared, and toPrivateObject serializes the object without the adid field. The numeric and
 * formatted timestamps are set together through setEpochTimestamp.
 */
package com.calnevia.internal.models;

import com.calnevia.internal.encoding.TimeUtils;
import com.calnevia.internal.encoding.json.EpochTime;
import com.calnevia.internal.encoding.json.JsonSerializer;

import org.json.JSONException;

public class DeviceInfo {
    String timestamp;
    @EpochTime
    Integer epochtimestamp;
    String appId;
    Boolean trackingEnabled;
    String adid;
    Boolean adidLimited;
    // mobile country code
    String mcc;
    // mobile network code
    String mnc;
    String os;
    String osSdkVersion;
    String osVersion;
    String model;
    String manufacturer;
    String appVersion;
    String sdkVersion;
    Boolean locationServicesEnabled;
    Boolean bluetoothEnabled;
    String location;
    String configUrl;
    Boolean activity;

    public void setTrackingEnabled(Boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    /**
     * Sets the numeric seconds and the formatted string from one value, so the two cannot drift
     * apart.
     */
    public void setEpochTimestamp(Integer timestamp) {
        this.epochtimestamp = timestamp;
        this.timestamp = TimeUtils.formatEpochSeconds(timestamp);
    }

    public void setLocationServicesEnabled(Boolean locationServicesEnabled) {
        this.locationServicesEnabled = locationServicesEnabled;
    }

    public void setBluetoothEnabled(Boolean bluetoothEnabled) {
        this.bluetoothEnabled = bluetoothEnabled;
    }

    public String getOsSdkVersion() {
        return osSdkVersion;
    }

    public Integer getEpochTimestamp() {
        return epochtimestamp;
    }

    /**
     * adidLimitedTrackingEnabled is a primitive boolean, so objects built here never hold a null
     * adidLimited; only the empty constructor leaves every field null.
     */
    public DeviceInfo(
            Boolean trackingEnabled,
            String appId,
            String adid,
            boolean adidLimitedTrackingEnabled,
            String mcc,
            String mnc,
            String os,
            String osSdkVersion,
            String osVersion,
            String model,
            String manufacturer,
            String appVersion,
            String sdkVersion,
            String location,
            String configUrl,
            Boolean activity,
            Boolean locationServicesEnabled,
            Boolean bluetoothEnabled
    ) {
        this.appId = appId;
        this.trackingEnabled = trackingEnabled;
        this.adid = adid;
        this.adidLimited = adidLimitedTrackingEnabled;
        this.mcc = mcc;
        this.mnc = mnc;
        this.os = os;
        this.osSdkVersion = osSdkVersion;
        this.osVersion = osVersion;
        this.model = model;
        this.manufacturer = manufacturer;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.location = location;
        this.configUrl = configUrl;
        this.activity = activity;
        this.locationServicesEnabled = locationServicesEnabled;
        this.bluetoothEnabled = bluetoothEnabled;
    }

    public DeviceInfo() {
    }

    /**
     * Joins eighteen fields with underscores and leaves out both timestamp fields, so snapshots
     * that differ only in time hash the same. With %s a null string prints "null", but with %b a
     * null Boolean prints "false", so null and false flags give equal hashes. For example, adid
     * "a" with a null mcc starts the result "a_null_".
     */
    public String hash() {
        return String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%b_%b_%b_%b_%b", this.adid, this.mcc, this.mnc, this.os, this.osVersion, this.osSdkVersion, this.model, this.manufacturer, this.appId, this.appVersion, this.sdkVersion, this.location, this.configUrl, this.trackingEnabled, this.activity, this.adidLimited, this.locationServicesEnabled, this.bluetoothEnabled);
    }

    public JsonSerializer toPrivateObject() {
        JsonSerializer result = JsonSerializer.forObject(this);

        // If exclusion throws, the error is only printed and the serializer is still returned.
        try {
            result.exclude("adid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
