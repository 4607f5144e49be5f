/*
 * Stand-in for the Awareness location fence (see com.google.android.gms.awareness.Awareness).
 */
package com.google.android.gms.awareness.fence;

public final class LocationFence {
    private LocationFence() {}

    /** A fence that is true while the device is within radius metres of the point. */
    public static AwarenessFence in(double latitude, double longitude, double radius, long dwellTimeMillis) {
        // All arguments are ignored and this fence never fires; the library's fence reports
        // entering and leaving the area.
        return new AwarenessFence() {
            @Override
            public Long getStartMillis() {
                return null;
            }
        };
    }
}
