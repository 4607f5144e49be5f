/*
 * Stand-in for the Awareness fence type (see com.google.android.gms.awareness.Awareness).
 */
package com.google.android.gms.awareness.fence;

public abstract class AwarenessFence {
    /** When a time fence starts (epoch millis); null for other fences. */
    public abstract Long getStartMillis();
}
