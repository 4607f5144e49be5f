/*
 * Holds four arrays of wallpaper strings, one for each time of day. The constructor sets them
 * once, and each getter returns its array.
 */
package com.allefen.sdk.powerwall.model;

/**
 * A POJO that holds time specific wallpapers for the PowerWall.
 */
public class PowerWallBackground {
    /**
     * Arrays are stored and returned as passed, with no copy and no null check, so a change made
     * through a caller's reference shows up in every later get.
     */
    private final String[] morning;
    private final String[] afternoon;
    private final String[] evening;
    private final String[] night;

    public PowerWallBackground(String[] morning, String[] afternoon,
                               String[] evening, String[] night) {
        this.morning = morning;
        this.afternoon = afternoon;
        this.evening = evening;
        this.night = night;
    }

    public String[] getMorning() {
        return morning;
    }

    public String[] getAfternoon() {
        return afternoon;
    }

    public String[] getEvening() {
        return evening;
    }

    public String[] getNight() {
        return night;
    }
}
