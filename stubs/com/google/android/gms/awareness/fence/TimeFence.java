/*
 * Stand-in for the Awareness time fence (see com.google.android.gms.awareness.Awareness).
 */
package com.google.android.gms.awareness.fence;

public final class TimeFence {
    private TimeFence() {}

    /** A fence that is true from startTimeMillis to endTimeMillis (epoch millis). */
    public static AwarenessFence inInterval(final long startTimeMillis, long endTimeMillis) {
        // The end time is ignored; only the start is kept.
        return new AwarenessFence() {
            @Override
            public Long getStartMillis() {
                return startTimeMillis;
            }
        };
    }
}
