/*
 * Result handed to callbacks: a success flag, a message, and one of the integer codes below. The
 * codes fall into groups: enabled state, event and metadata outcomes, data problems,
 * initialization outcomes, and client id.
 */
package com.calnevia.internal;

public class PureInternalResult {

    public static final int PURE_ENABLED = 1;
    public static final int PURE_DISABLED = 2;

    public static final int PURE_EVENT_REGISTERED = 3;
    public static final int PURE_METADATA_REGISTERED = 4;
    public static final int PURE_EVENT_FAILED = 5;
    public static final int PURE_METADATA_FAILED = 6;

    public static final int PURE_DATA_MISSING_TYPE = 7;
    public static final int PURE_DATA_INVALID_JSON = 8;
    public static final int PURE_DATA_TRACKING_DISABLED = 9;

    public static final int PURE_INIT_SUCCESS = 10;
    public static final int PURE_INIT_FAILED = 11;
    public  static final int PURE_ALREADY_INITIALIZED = 12;
    public static final int PURE_UNSUPPORTED_OSVERSION = 13;
    public static final int PURE_PLAYSERVICES_UNAVAILABLE = 14;

    /**
     * With this code, the message field carries the client id itself rather than text.
     */
    public static final int PURE_CLIENT_ID = 15;

    private int resultCode;
    private boolean success;
    private String message;

    public int getResultCode() {
        return resultCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public PureInternalResult(boolean success, String message, int resultCode){
        this.success = success;
        this.message = message;
        this.resultCode = resultCode;
    }
}
