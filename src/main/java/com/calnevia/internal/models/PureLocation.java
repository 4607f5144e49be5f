/*
 * Copies an Android Location fix into a plain record and compares records. fromLocation stamps the
 * record's creation time alongside the fix's own time, and getDistance measures between two
 * records. getIsDuplicate treats a record as repeated when its six-decimal coordinates match
 * another record that is still within the policy's ignore period.
 */
package com.calnevia.internal.models;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.calnevia.internal.encoding.TimeUtils;
import com.calnevia.internal.encoding.json.EpochTime;
import com.calnevia.internal.models.config.GatherPolicy;

public class PureLocation {
    public static final String type = "LOCATION";

    @EpochTime
    private Integer epochtimestamp;
    /**
     * Time of the fix itself, taken from Location.getTime, whereas timestamp holds when this
     * record was made.
     */
    private String updated;
    private String timestamp;
    private Double lat;
    private Double lon;
    private Float vacc;
    private Float hacc;
    private Double altitude;
    private Float speed;
    private Float bearing;
    private String provider;

    public PureLocation() {
        epochtimestamp = null;
        updated = null;
        timestamp = null;
        lat = null;
        lon = null;
        vacc = null;
        hacc = null;
        altitude = null;
        speed = null;
        bearing = null;
        provider = null;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public Float getHacc() {
        return hacc;
    }

    public Integer getEpochTimestamp() {
        return epochtimestamp;
    }

    /**
     * Uses the fix's own bearing; the other overload lets a caller supply a different one.
     */
    public static PureLocation fromLocation(String provider, Location loc) {
        if (loc == null) {
            return null;
        }

        return fromLocation(provider, loc, loc.getBearing());
    }

    public static PureLocation fromLocation(String provider, Location loc, float bearing) {
        if (loc == null) {
            return null;
        }

        PureLocation res = new PureLocation();

        res.epochtimestamp = TimeUtils.toEpochSeconds(System.currentTimeMillis());
        res.timestamp = TimeUtils.formatEpochSeconds(res.epochtimestamp);
        res.updated = TimeUtils.formatMillis(loc.getTime());

        res.lat = loc.getLatitude();
        res.lon = loc.getLongitude();
        res.hacc = loc.getAccuracy();
        // Vertical accuracy is read only on Android 8.0 (API 26) and later; below that, vacc stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            res.vacc = loc.getVerticalAccuracyMeters();
        }
        res.altitude = loc.getAltitude();
        res.speed = loc.getSpeed();
        res.bearing = bearing;
        res.provider = provider;

        return res;
    }

    /**
     * %f prints six decimals, so lat 52.1, lon 4.3, hacc 10 and altitude 0 give
     * "pl_52.100000_4.300000_10.000000_0.000000", and a null field prints "null". Speed, bearing
     * and time are not part of the id.
     */
    public String getDuplicateId() {
        return String.format("pl_%f_%f_%f_%f", lat, lon, hacc, altitude);
    }

    /**
     * Returns metres from Location.distanceTo using only latitude and longitude, and returns 0
     * when other is null. Both records need lat and lon set, since a null Double fails on
     * unboxing.
     */
    public float getDistance(PureLocation other) {
        if (other == null) {
            return 0;
        }

        Location loc1 = new Location("");
        loc1.setLatitude(lat);
        loc1.setLongitude(lon);

        Location loc2 = new Location("");
        loc2.setLatitude(other.lat);
        loc2.setLongitude(other.lon);

        return loc1.distanceTo(loc2);
    }
    /**
     * Example: a record stamped at 1000 with a 60-second period is a duplicate when now is 1050
     * (1060 > 1050), but not when now is 1070. A null other or a null policy always gives false.
     */
    public boolean getIsDuplicate(PureLocation other, GatherPolicy policy) {
        if (other != null && policy != null) {
            return TextUtils.equals(other.getDuplicateId(), this.getDuplicateId())
                    && other.getEpochTimestamp() + policy.getLocationIgnoreDuplicatesPeriod() > TimeUtils.toEpochSeconds(System.currentTimeMillis());
        } else {
            return false;
        }
    }
}
