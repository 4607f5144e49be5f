package com.allefen.srv.util.model;

/**
 * A location point; stored as JSON in the day's point list.
 */
public class LbsPoint {
    /**
     * Final fields with no setters: a point never changes once it is made.
     */
    private final double latitude;
    private final double longitude;
    private final long time;

    public LbsPoint(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
