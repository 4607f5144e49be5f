/*
 * Log record that can be stored and serialized. Setters return this so the constructors can chain
 * them, and an entry built with arguments takes its timestamp from the system clock.
 */
package com.calnevia.internal.models;

import android.util.Log;

import com.calnevia.internal.encoding.TimeUtils;
import com.calnevia.internal.encoding.json.EpochTime;
import com.calnevia.internal.encoding.json.JsonSerializer;
import com.calnevia.internal.storage.Identifiable;

import org.json.JSONObject;

public class LogEntry implements Identifiable {
    /**
     * Stays 0 until setId is called.
     */
    private long id;

    String timestamp;
    @EpochTime
    Integer epochtimestamp;
    private int logLevel;
    private String tag;
    private String message;
    private String exception;

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public String getException() {
        return exception;
    }

    /**
     * Takes milliseconds: the epoch field keeps whole seconds, while the readable string is
     * formatted from the full millisecond value.
     */
    public LogEntry setTimestamp(long time) {
        epochtimestamp = TimeUtils.toEpochSeconds(time);
        timestamp = TimeUtils.formatMillis(time);
        return this;
    }

    public LogEntry setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogEntry setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public LogEntry setMessage(String message) {
        this.message = message;
        return this;
    }

    public LogEntry setException(String exception) {
        this.exception = exception;
        return this;
    }

    /**
     * Leaves every field unset, including the timestamp, so callers can fill it through the
     * chained setters.
     */
    public LogEntry() {
    }

    /**
     * A null throwable leaves exception null; otherwise the full stack trace text from
     * Log.getStackTraceString is stored.
     */
    public LogEntry(String tag, int logLevel, String message, Throwable exception) {
        this.setTag(tag)
                .setLogLevel(logLevel)
                .setMessage(message)
                .setException(exception != null ? Log.getStackTraceString(exception) : null)
                .setTimestamp(System.currentTimeMillis());
    }

    public LogEntry(String tag, int logLevel, String message) {
        this.setTag(tag)
                .setLogLevel(logLevel)
                .setMessage(message)
                .setTimestamp(System.currentTimeMillis());
    }

    /**
     * If the serializer yields no JSON object, the text "{}" is returned instead of null.
     */
    public String toString() {
        JSONObject obj = JsonSerializer.forObject(this).toJsonObject();
        if(obj == null)
            return "{}";

        return obj.toString();
    }

    @Override
    public long getId() {
        return id;
    }
}
