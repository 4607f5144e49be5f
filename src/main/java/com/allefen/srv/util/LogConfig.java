/*
 * Holds constant logging switches: isLoggingEnabled and every flag field here are compile-time
 * true, so any check against them always passes.
 */
package com.allefen.srv.util;

public final class LogConfig {

    public static boolean isLoggingEnabled() {
        return true;
    }

    protected static final boolean CE = true;

    protected static final boolean I = true;

    protected static final boolean E = true;

    protected static final boolean V = true;

    protected static final boolean D = true;

    protected static final boolean W = true;

    protected static final boolean CL = true;
}
