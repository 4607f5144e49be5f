/*
 * Carries one scan schedule: an enabled switch, a force-run flag, an interval, a total period,
 * scan and between-scan periods in milliseconds, and a duplicate-suppression period. All are set
 * once through the single constructor and read back through getters.
 */
package com.calnevia.internal.models.config;

public class ScanIntervalConfig {

    private boolean isEnabled;
    private boolean forceRun;
    private int interval;
    private int totalPeriod;
    private long periodMillis;
    private long betweenPeriodMillis;
    private long preventDuplicatesPeriod;

    public boolean isForceRun() { return forceRun; }
    public long getPeriodMillis() { return periodMillis; }
    public boolean isEnabled() {
        return isEnabled;
    }
    public int getInterval() {
        return interval;
    }
    public int getTotalPeriod() {
        return totalPeriod;
    }
    public long getPreventDuplicatesPeriod() {
        return preventDuplicatesPeriod;
    }
    public long getBetweenPeriodMillis() {
        return betweenPeriodMillis;
    }

    /**
     * Arguments are assigned in their declared order. Two ints and then three longs sit side by
     * side, so swapping neighbours of the same type still compiles.
     */
    public ScanIntervalConfig(boolean isEnabled, boolean forceRun, int interval, int totalPeriod, long periodMillis, long betweenPeriodMillis, long preventDuplicatesPeriod) {
        this.isEnabled = isEnabled;
        this.forceRun = forceRun;
        this.interval = interval;
        this.totalPeriod = totalPeriod;
        this.periodMillis = periodMillis;
        this.betweenPeriodMillis = betweenPeriodMillis;
        this.preventDuplicatesPeriod = preventDuplicatesPeriod;
    }
}
