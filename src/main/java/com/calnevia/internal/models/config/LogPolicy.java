/*
 * Holds one log level that defaults to 6, read through its only getter.
 */
package com.calnevia.internal.models.config;

public class LogPolicy {

    private int logLevel = 6;

    public int getLogLevel() {
        return logLevel;
    }

}
