/*
 * Turns one received beacon frame, plus optional telemetry, into a flat record stamped with the
 * current time. fromResult first fills the fields that every frame shares. A switch on the frame
 * type then fills only the identifier fields that belong to that format and leaves the others
 * null.
 */
package com.calnevia.internal.models;

import com.calnevia.internal.beacon.BeaconFrame;
import com.calnevia.internal.beacon.Telemetry;
import com.calnevia.internal.encoding.EddystoneUrl;
import com.calnevia.internal.encoding.TimeUtils;
import com.calnevia.internal.encoding.json.EpochTime;

public class BleEntry {
    @EpochTime
    private Integer epochtimestamp;
    private String timestamp;
    private String uuid;
    private Integer major;
    private Integer minor;
    private Integer rssi;
    private String uid;
    private String eid;
    private String url;
    private Double temperature;
    private Integer voltage;
    private String mac;
    public String type;

    public String getType() {
        return type;
    }

    public String getTimestamp() {
        return timestamp;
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

    public Double getTemperature() {
        return temperature;
    }

    public Integer getVoltage() {
        return voltage;
    }

    public String getMac() {
        return mac;
    }

    public BleEntry() {
        epochtimestamp = null;
        timestamp = null;
        uuid = null;
        major = null;
        minor = null;
        rssi = null;
        uid = null;
        eid = null;
        url = null;
        temperature = null;
        voltage = null;
        mac = null;
    }

    /**
     * telemetry may be null, in which case temperature and voltage stay null. A frame type that
     * matches no case still yields an entry, with only mac, type, rssi and the two timestamps set.
     */
    public static BleEntry fromResult(BeaconFrame beaconFrame, Telemetry telemetry) {

        BleEntry res = new BleEntry();
        res.mac = beaconFrame.getMac();
        res.type = beaconFrame.getType().toString();
        res.rssi = beaconFrame.getRssi();


        // The readable timestamp is formatted from the same epoch seconds, so both fields describe
        // one instant even if the clock moves between the two calls.
        res.epochtimestamp = TimeUtils.toEpochSeconds(System.currentTimeMillis());
        res.timestamp = TimeUtils.formatEpochSeconds(res.epochtimestamp);


        if (telemetry != null) {
            res.temperature = telemetry.getTemperature();
            res.voltage = telemetry.getVoltage();
        }

        // Each case sets only its own fields; uuid, major and minor come from iBeacon and
        // AltBeacon frames alone.
        switch (beaconFrame.getType()) {
            case "IBEACON":
            case "ALTBEACON":
                res.uuid = beaconFrame.getId1().toString();
                res.major = beaconFrame.getId2().getValue();
                res.minor = beaconFrame.getId3().getValue();
                break;
            case "EDDYSTONE_UID":
                // The two id parts are joined with no separator, so uid is id1's text followed
                // directly by id2's text.
                res.uid = beaconFrame.getId1().toString() + beaconFrame.getId2().toString();
                break;
            case "EDDYSTONE_URL":
                // The URL is decoded from the raw bytes of the first id, not from its string form.
                res.url = EddystoneUrl.decodeUrl(beaconFrame.getId1().getBytes());
                break;
            case "EDDYSTONE_EID":
                res.eid = beaconFrame.getId1().toString();
                break;
        }

        return res;
    }
}
