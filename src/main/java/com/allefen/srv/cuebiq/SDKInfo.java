/*
 * Mutable holder for the seven values getSdkStatus parses from the Cuebiq integration string, with
 * a getter and setter per field.
 */
package com.allefen.srv.cuebiq;

public class SDKInfo {
    private String adId;
    private boolean isAdIdOptOut;
    private boolean isSdkOptOut;
    private boolean isLocationGranted;
    private String coverage;
    private String countryCode;
    /**
     * Parsed with Integer.parseInt in getSdkStatus, so a non-numeric field makes the whole parse
     * return null.
     */
    private int dpCount;

    /**
     * Parameter order matches status fields 1 to 7, and getSdkStatus relies on it; reordering
     * would silently swap values of the same type, such as the three booleans.
     */
    public SDKInfo(String adId, boolean isAdIdOptOut, boolean isSdkOptOut, boolean isLocationGranted, String coverage, String countryCode, int dpCount) {
        this.adId = adId;
        this.isAdIdOptOut = isAdIdOptOut;
        this.isSdkOptOut = isSdkOptOut;
        this.isLocationGranted = isLocationGranted;
        this.coverage = coverage;
        this.countryCode = countryCode;
        this.dpCount = dpCount;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public boolean isAdIdOptOut() {
        return isAdIdOptOut;
    }

    public void setAdIdOptOut(boolean adIdOptOut) {
        isAdIdOptOut = adIdOptOut;
    }

    public boolean isSdkOptOut() {
        return isSdkOptOut;
    }

    public void setSdkOptOut(boolean sdkOptOut) {
        isSdkOptOut = sdkOptOut;
    }

    public boolean isLocationGranted() {
        return isLocationGranted;
    }

    public void setLocationGranted(boolean locationGranted) {
        isLocationGranted = locationGranted;
    }

    public String getCoverage() {
        return coverage;
    }

    public void setCoverage(String coverage) {
        this.coverage = coverage;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getDpCount() {
        return dpCount;
    }

    public void setDpCount(int dpCount) {
        this.dpCount = dpCount;
    }
}
