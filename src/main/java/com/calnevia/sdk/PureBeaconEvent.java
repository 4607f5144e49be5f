/*
 * Carries one detected beacon signal to app code: Pure.addBeaconEventListener copies each BleEntry
 * field into the package-private constructor, and the getters return those values unchanged. The
 * numeric fields use wrapper types, so each may be null when the source entry has no value for it.
 */
package com.calnevia.sdk;

public class PureBeaconEvent {

    /**
     * Unlike the other fields, type is public, so callers can reassign it after construction.
     */
    public String type;
    private String  uuid = null;
    private Integer major = null;
    private Integer minor = null;
    private Integer rssi = null;
    private String  uid = null;
    private String  eid = null;
    private String  url = null;
    private Double temperature = null;
    private Integer voltage = null;
    private String mac = null;

    /**
     * Package-private, so only classes in com.calnevia.sdk can create events; the temp argument is
     * stored as temperature.
     */
    PureBeaconEvent(String type, String uuid, Integer major, Integer minor, Integer rssi, String uid, String eid, String url, Double temp, Integer voltage, String mac) {
        this.type = type;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.uid = uid;
        this.eid = eid;
        this.url = url;
        this.temperature = temp;
        this.voltage = voltage;
        this.mac = mac;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    public Integer getRssi() {
        return rssi;
    }

    public String getUid() {
        return uid;
    }

    public String getEid() {
        return eid;
    }

    public String getUrl() {
        return url;
    }

    public Double getTemperature()
    {
        return temperature;
    }

    public Integer getVoltage()
    {
        return voltage;
    }

    public String getMac()
    {
        return mac;
    }
}
