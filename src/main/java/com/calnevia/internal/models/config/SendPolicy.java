/*
 * Holds upload rules with built-in defaults and getters only. They cover request timeout, retry
 * limit, which networks may be used, batch limits per network, the wait between sends, battery and
 * charging conditions, a live-send flag, a cap on stored interactions and a force flag.
 */
package com.calnevia.internal.models.config;

public class SendPolicy {

    private int requestTimeout = 30000;
    private int retryLimit = 1;
    private boolean cellular = true;
    private boolean wifi = true;
    private boolean isEnabled = true;
    /**
     * By default a batch holds between 20 and 100 events on either network.
     */
    private int minEventsOnWifi = 20;
    private int minEventsOnCellular = 20;
    private int maxEventsOnWifi = 100;
    private int maxEventsOnCellular = 100;
    /**
     * 3600 seconds is one hour between sends on either network by default.
     */
    private int timeBetweenSendingOnWifiSeconds = 3600;
    private int timeBetweenSendingOnCellularSeconds = 3600;
    /**
     * This is stored as the double .30 rather than a whole number like 30, so any battery reading
     * compared with it must use the same scale.
     */
    private double minBatteryLevel = .30;
    private boolean onlyWhileCharging = false;
    private boolean trySendLive = false;
    private int maxStoredInteractions = 10000;
    private boolean forceSend  = false;

    public int getMaxStoredInteractions() {
        return maxStoredInteractions;
    }

    /**
     * isCellular and getCellular read the same field, as do isWifi and getWifi, so either name
     * gives the same answer.
     */
    public boolean isCellular() {
        return cellular;
    }

    public boolean isWifi() {
        return wifi;
    }

    public boolean isForceSend() {
        return forceSend;
    }

    public int getMinEventsOnWifi() {
        return minEventsOnWifi;
    }

    public int getMinEventsOnCellular() {
        return minEventsOnCellular;
    }

    public int getMaxEventsOnWifi() {
        return maxEventsOnWifi;
    }

    public int getMaxEventsOnCellular() {
        return maxEventsOnCellular;
    }

    public int getTimeBetweenSendingOnWifiSeconds() {
        return timeBetweenSendingOnWifiSeconds;
    }

    public int getTimeBetweenSendingOnCellularSeconds() {
        return timeBetweenSendingOnCellularSeconds;
    }

    public double getMinBatteryLevel() {
        return minBatteryLevel;
    }

    public boolean isOnlyWhileCharging() {
        return onlyWhileCharging;
    }

    public boolean isTrySendLive() {
        return trySendLive;
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }
    public int getRequestTimeout() {
        return requestTimeout;
    }
    public int getRetryLimit() {
        return retryLimit;
    }
    public boolean getCellular() {
        return cellular;
    }
    public boolean getWifi() {
        return wifi;
    }
}
