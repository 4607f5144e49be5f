package com.calnevia.sdk;

/**
* Holds information regarding the result of an action
*/
public class PureResult {
    /**
     * Built only inside the SDK; callers read it through the getters.
     */
    private boolean isSuccess;
    private String message;
    private int resultCode;

    /**
     * Result codes. Success, failure and state codes share one numeric space, so check isSuccess()
     * rather than testing ranges of codes.
     */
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
    public static final int PURE_ALREADY_INITIALIZED = 12;
    public static final int PURE_UNSUPPORTED_OSVERSION = 13;
    public static final int PURE_PLAYSERVICES_UNAVAILABLE = 14;
    /**
     * Code used when the result carries the client id.
     */
    public static final int PURE_CLIENT_ID = 15;

    /**
    * The unique code that represents the results
    */
    public int getResultCode() { return resultCode; }

    /**
    * Did the system accept and process the command
    */
    public boolean isSuccess() { return isSuccess; }

    /**
    * An additional message relating to the request
    */
    public String getMessage() { return message; }

    PureResult(boolean isSuccess, String message, int resultCode) {
        this.isSuccess = isSuccess;
        this.message = message;
        this.resultCode = resultCode;
    }
}
