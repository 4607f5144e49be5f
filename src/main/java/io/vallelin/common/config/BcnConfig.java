/*
 * Holds the beacon settings that Gson reads from JSON; each @SerializedName gives the JSON key.
 * Gson builds the object with the implicit no-argument constructor, so a field whose key is
 * missing keeps its initializer value. DroidConfig keeps one of these under the key "beacon" and
 * returns it from getBcnConfig(). The class is Serializable so it can be stored along with that
 * parent. There are no setters, and the fields are protected.
 */
package io.vallelin.common.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BcnConfig implements Serializable {

    /**
     * This is the only long field here; the capture limit below is an int with the same default of
     * 30.
     */
    @SerializedName("maxRunTimeSecondsDetect")
    protected long maxRunTimeSecondsDetect = 30L;

    /**
     * The default send period is 240 minutes, or 4 hours, against 90 minutes for scanning.
     */
    @SerializedName("minutesSend")
    protected int minutesSend = 240;

    @SerializedName("minutesScan")
    protected int minutesScan = 90;

    /**
     * A per-hour count rather than a time span; the default is 2.
     */
    @SerializedName("maxLocationRequestsPerHour")
    protected int maxLocationRequestsPerHour = 2;

    @SerializedName("maxRunTimeSecondsCapture")
    protected int maxRunTimeSecondsCapture = 30;

    /**
     * Matches the 240-minute default of minutesSend.
     */
    @SerializedName("knownFetchIntervalMinutes")
    protected int knownFetchIntervalMinutes = 240;

    /**
     * Both flags default to false and are turned on only by JSON.
     */
    @SerializedName("shouldLaunchBeaconsSDK")
    protected boolean shouldLaunchBeaconsSDK = false;

    @SerializedName("forceBcnCollection")
    protected boolean forceBcnCollection = false;


    public int getMinutesSend() {
        return minutesSend;
    }


    public int getMinutesScan() {
        return minutesScan;
    }


    public boolean isShouldLaunchBeaconsSDK() {
        return shouldLaunchBeaconsSDK;
    }


    public int getMaxLocationRequestsPerHour() {
        return maxLocationRequestsPerHour;
    }


    public int getKnownFetchIntervalMinutes() {
        return knownFetchIntervalMinutes;
    }


    public long getMaxRunTimeSecondsDetect() {
        return maxRunTimeSecondsDetect;
    }

    public int getMaxRunTimeSecondsCapture() {
        return maxRunTimeSecondsCapture;
    }

    public boolean isForceBcnCollection() {
        return forceBcnCollection;
    }

    /**
     * Prints all eight fields in the order they are declared, which helps when checking what a
     * loaded config holds.
     */
    @Override
    public String toString() {
        return "BcnConfig{" +
                "maxRunTimeSecondsDetect=" + maxRunTimeSecondsDetect +
                ", minutesSend=" + minutesSend +
                ", minutesScan=" + minutesScan +
                ", maxLocationRequestsPerHour=" + maxLocationRequestsPerHour +
                ", maxRunTimeSecondsCapture=" + maxRunTimeSecondsCapture +
                ", knownFetchIntervalMinutes=" + knownFetchIntervalMinutes +
                ", shouldLaunchBeaconsSDK=" + shouldLaunchBeaconsSDK +
                ", forceBcnCollection=" + forceBcnCollection +
                '}';
    }
}
