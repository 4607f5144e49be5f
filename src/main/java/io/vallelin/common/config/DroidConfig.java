/*
 * Holds the Android-side settings that Gson reads from the "android" object of MainConfig; any key
 * the JSON leaves out keeps its field initializer as the default. The values cover location
 * request timing, HTTP timeouts in general, gdpr and ipv4 groups, per-hour scan caps, query and
 * load limits, collection flags and a nested BcnConfig. Most members just return a field. Setters
 * exist only for the general and ipv4 timeouts and for the isLocal, remote logging and logcat
 * flags.
 */
package io.vallelin.common.config;

import androidx.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class DroidConfig implements Serializable {

    /**
     * Defaults to true. isNotLocal() is its negation, so both methods read this one flag.
     */
    @SerializedName("isLocal")
    protected boolean isLocal = true;

    /**
     * Stored in milliseconds: TimeUnit.MINUTES.toMillis(5) = 300000. The three interval fields
     * below and maxWaitTime use the same conversion.
     */
    @SerializedName("fastestInterval")
    protected long fastestInterval = TimeUnit.MINUTES.toMillis(5);

    /**
     * 7 minutes is 420000 ms. The BelowOreo pair has its own getters, and callers choose which
     * pair to use.
     */
    @SerializedName("fastestIntervalBelowOreo")
    protected long fastestIntervalBelowOreo = TimeUnit.MINUTES.toMillis(7);

    /**
     * 10 minutes is 600000 ms. intervalBelowOreo has the same default, so the two differ only when
     * the JSON sets them.
     */
    @SerializedName("interval")
    protected long interval = TimeUnit.MINUTES.toMillis(10);

    @SerializedName("intervalBelowOreo")
    protected long intervalBelowOreo = TimeUnit.MINUTES.toMillis(10);

    @SerializedName("remoteLoggingEnabled")
    protected boolean remoteLoggingEnabled = false;

    /**
     * Plain numbers with no TimeUnit conversion, unlike the intervals above; the code that reads
     * them applies the unit.
     */
    @SerializedName("readTimeout")
    protected long readTimeout = 10;

    @SerializedName("connectTimeout")
    protected long connectTimeout = 10;

    @SerializedName("writeTimeout")
    protected long writeTimeout = 10;

    /**
     * The gdpr timeouts have no setters, unlike the general and ipv4 groups, so they keep their
     * deserialized values.
     */
    @SerializedName("gdprReadTimeout")
    protected long gdprReadTimeout = 10;

    @SerializedName("gdprConnectTimeout")
    protected long gdprConnectTimeout = 10;

    @SerializedName("shouldEnablePowerTrigger")
    protected boolean shouldEnablePowerTrigger = false;

    /**
     * Counted in days, while the other periods in this class use hours, minutes or seconds.
     */
    @SerializedName("daysRefreshEUCountries")
    protected long daysRefreshEUCountries = 7;

    @SerializedName("gdprWriteTimeout")
    protected long gdprWriteTimeout = 10;

    /**
     * 2 hours is 7200000 ms.
     */
    @SerializedName("maxWaitTime")
    protected long maxWaitTime = TimeUnit.HOURS.toMillis(2);

    /**
     * Stored and returned as a raw int; this class maps it to no named constant.
     */
    @SerializedName("priority")
    protected int priority = 102;

    /**
     * A free-form string with default "prod"; nothing here restricts it to a fixed set of values.
     */
    @SerializedName("stage")
    protected String stage = "prod";

    @SerializedName("disableNetworkCallsWhileRoaming")
    protected boolean disableNetworkCallsWhileRoaming = true;

    @SerializedName("techSignalClearIntervalHours")
    protected int techSignalClearIntervalHours = 24;

    @SerializedName("maxWrSendTimeSeconds")
    protected int maxWrSendTimeSeconds = 20;

    /**
     * Both query limits default to 100, while techLoadLimit is ten times that at 1000.
     */
    @SerializedName("locQueryLimit")
    protected int locQueryLimit = 100;

    @SerializedName("techQueryLimit")
    protected int techQueryLimit = 100;

    @SerializedName("techLoadLimit")
    protected int techLoadLimit = 1000;

    @SerializedName("shouldAddTechSignals")
    protected boolean shouldAddTechSignals = false;

    @SerializedName("locationRequestIntervalHours")
    protected long locationRequestIntervalHours = 24;

    @SerializedName("shouldAddSupplData")
    protected boolean shouldAddSupplData = false;

    /**
     * The only float setting; the default is 15.0.
     */
    @SerializedName("smallestDisplacement")
    protected float smallestDisplacement = 15.0f;

    @SerializedName("shouldAddScanRecord")
    protected boolean shouldAddScanRecord = false;

    /**
     * Whole minutes here, while minutesBetweenSDKInit below is a double and can hold fractions;
     * its default of 120.0 minutes is two hours.
     */
    @SerializedName("minutesBetweenInit")
    protected int minutesBetweenInit = 10;

    @SerializedName("minutesBetweenSDKInit")
    protected double minutesBetweenSDKInit = 120.0;

    @SerializedName("logcatEnabled")
    protected boolean logcatEnabled = false;

    @SerializedName("retryEnabled")
    protected boolean retryEnabled = true;

    @SerializedName("initAllSDKsIntervalHours")
    protected int initAllSDKsIntervalHours = 6;

    @SerializedName("sendDataIntervalMinutes")
    protected long sendDataIntervalMinutes = 60;

    /**
     * By default sending runs every 90 minutes and scanning every 75, and each scan lasts 12
     * seconds, as wrScanDurationSeconds gives seconds.
     */
    @SerializedName("wrSendMinutes")
    protected long wrSendMinutes = 90;


    @SerializedName("wrScanMinutes")
    protected long wrScanMinutes = 75;


    @SerializedName("wrScanDurationSeconds")
    protected long wrScanDurationSeconds = 12;

    @SerializedName("wrOverWifiOnly")
    protected boolean wrOverWifiOnly = true;


    @SerializedName("maxIpv4AgeMinutes")
    protected int maxIpv4AgeMinutes = 30;


    /**
     * Returned as-is by getIpv4Url(). Its three timeouts below default to 30, three times the
     * general timeouts of 10.
     */
    @SerializedName("ipv4Url")
    protected String ipv4Url = "http://checkip.amazonaws.com";

    @SerializedName("ipv4ReadTimeout")
    protected long ipv4ReadTimeout = 30;

    @SerializedName("ipv4ConnectTimeout")
    protected long ipv4ConnectTimeout = 30;

    @SerializedName("ipv4WriteTimeout")
    protected long ipv4WriteTimeout = 30;

    /**
     * Per-hour caps default to ble 4, bt 3 and wifi 2. This class only stores them and leaves
     * enforcement to callers.
     */
    @SerializedName("bleScanMaxPerHour")
    protected int bleScanMaxPerHour = 4;

    @SerializedName("wifiScanMaxPerHour")
    protected int wifiScanMaxPerHour = 2;

    @SerializedName("btScanMaxPerHour")
    protected int btScanMaxPerHour = 3;

    @SerializedName("shouldCollectSignals")
    protected boolean shouldCollectSignals = false;

    @SerializedName("shouldCollectTowers")
    protected boolean shouldCollectTowers = false;

    /**
     * A comma-separated list with no spaces, holding 15 through 33 (19 entries). It is returned as
     * a raw String, so callers must split and parse it.
     */
    @SerializedName("enabledApiLevels")
    protected String enabledApiLevels = "15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33";

    /**
     * When the JSON has no "beacon" object, this fresh BcnConfig with its own defaults stays in
     * place.
     */
    @SerializedName("beacon")
    protected BcnConfig beacon = new BcnConfig();

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Not stored; it is computed from isLocal each time.
     */
    public boolean isNotLocal() {
        return !isLocal;
    }

    public long getSendDataIntervalMinutes() {
        return sendDataIntervalMinutes;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public long getFastestIntervalBelowOreo() {
        return fastestIntervalBelowOreo;
    }

    public long getIntervalBelowOreo() {
        return intervalBelowOreo;
    }

    public long getInterval() {
        return interval;
    }

    public long getMaxWaitTime() {
        return maxWaitTime;
    }

    public int getPriority() {
        return priority;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }


    /**
     * The getter name differs from the field: the field and JSON key are both "beacon".
     */
    public BcnConfig getBcnConfig() {
        return beacon;
    }

    public long getWrSendMinutes() {
        return wrSendMinutes;
    }

    public long getWrScanMinutes() {
        return wrScanMinutes;
    }

    public boolean shouldCollectSignals() {
        return shouldCollectSignals;
    }

    public boolean shouldCollectTowers() {
        return shouldCollectTowers;
    }

    public int getBtScanMaxPerHour() {
        return btScanMaxPerHour;
    }

    public int getBleScanMaxPerHour() {
        return bleScanMaxPerHour;
    }

    public int getWifiScanMaxPerHour() {
        return wifiScanMaxPerHour;
    }

    public String getStage() {
        return stage;
    }

    public String getEnabledApiLevels() {
        return enabledApiLevels;
    }

    public String getIpv4Url() {
        return ipv4Url;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public long getGdprReadTimeout() {
        return gdprReadTimeout;
    }

    public long getGdprConnectTimeout() {
        return gdprConnectTimeout;
    }

    public long getGdprWriteTimeout() {
        return gdprWriteTimeout;
    }

    public int getMaxIpv4AgeMinutes() {
        return maxIpv4AgeMinutes;
    }

    public int getMinutesBetweenInit() {
        return minutesBetweenInit;
    }

    public boolean shouldAddTechSignals() {
        return shouldAddTechSignals;
    }

    public boolean shouldAddSupplData() {
        return shouldAddSupplData;
    }

    public int getTechSignalClearIntervalHours() {
        return techSignalClearIntervalHours;
    }

    public int getMaxWrSendTimeSeconds() {
        return maxWrSendTimeSeconds;
    }

    public int getLocQueryLimit() {
        return locQueryLimit;
    }

    public int getTechQueryLimit() {
        return techQueryLimit;
    }

    public int getTechLoadLimit() {
        return techLoadLimit;
    }

    public boolean shouldAddScanRecord() {
        return shouldAddScanRecord;
    }

    public boolean disableNetworkCallsWhileRoaming() {
        return disableNetworkCallsWhileRoaming;
    }

    public boolean wrOverWifiOnly() {
        return wrOverWifiOnly;
    }

    public long getLocationRequestIntervalHours() {
        return locationRequestIntervalHours;
    }

    public long getDaysRefreshEUCountries() {
        return daysRefreshEUCountries;
    }

    public double getMinutesBetweenSDKInit() {
        return minutesBetweenSDKInit;
    }

    public boolean isShouldEnablePowerTrigger() {
        return shouldEnablePowerTrigger;
    }

    public int getInitAllSDKsIntervalHours() {
        return initAllSDKsIntervalHours;
    }

    /**
     * Lets the general HTTP timeouts be overridden after loading; the gdpr timeouts have no such
     * setters.
     */
    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public long getIpv4ReadTimeout() {
        return ipv4ReadTimeout;
    }

    public void setIpv4ReadTimeout(long ipv4ReadTimeout) {
        this.ipv4ReadTimeout = ipv4ReadTimeout;
    }

    public long getIpv4ConnectTimeout() {
        return ipv4ConnectTimeout;
    }

    public void setIpv4ConnectTimeout(long ipv4ConnectTimeout) {
        this.ipv4ConnectTimeout = ipv4ConnectTimeout;
    }

    public long getIpv4WriteTimeout() {
        return ipv4WriteTimeout;
    }

    public void setIpv4WriteTimeout(long ipv4WriteTimeout) {
        this.ipv4WriteTimeout = ipv4WriteTimeout;
    }

    /**
     * Marked for tests; otherwise isLocal comes only from its default or the JSON.
     */
    @VisibleForTesting
    public void setLocal(boolean local) {
        isLocal = local;
    }

    public boolean isRemoteLoggingEnabled() {
        return remoteLoggingEnabled;
    }

    @VisibleForTesting
    public void setRemoteLoggingEnabled(boolean remoteLoggingEnabled) {
        this.remoteLoggingEnabled = remoteLoggingEnabled;
    }

    public boolean isLogcatEnabled() {
        return logcatEnabled;
    }

    public void setLogcatEnabled(boolean logcatEnabled) {
        this.logcatEnabled = logcatEnabled;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    /**
     * Given in seconds, while wrSendMinutes and wrScanMinutes are in minutes.
     */
    public long getWrScanDurationSeconds() {
        return wrScanDurationSeconds;
    }
}
