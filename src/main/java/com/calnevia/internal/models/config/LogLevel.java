/*
 * Pairs a string tag with an integer level; the no-argument constructor leaves tag null and level
 * zero.
 */
package com.calnevia.internal.models.config;

public class LogLevel {

    private int level;
    private String tag;

    public int getLevel() {
        return level;
    }
    public String getTag() {
        return tag;
    }

    public LogLevel() {}

    public LogLevel(String tag, int level) {
        this.tag = tag;
        this.level = level;
    }

}
