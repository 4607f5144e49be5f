/*
 * Static logger that filters entries by level, hands accepted entries to a PureManager for
 * storage, and mirrors them to Logcat. Until initialize supplies the writer, accepted entries are
 * buffered, at most 200, and replayed into it once on the first dispatch after it is set. Before
 * PureInternal is initialized only errors pass the filter; afterwards the policy's level applies,
 * defaulting to ERROR. Logcat output for every level except errors requires verbose logging to be
 * on in PureConfigManager.
 */
package com.calnevia.internal;

import android.util.Log;

import com.calnevia.internal.models.LogEntry;
import com.calnevia.internal.models.config.LogPolicy;
import com.calnevia.internal.storage.PureManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PureLogger {

    /**
     * Guards pendingEntries and the one-time replay in dispatch.
     */
    static Object lock = new Object();
    static LogPolicy logPolicy;
    private static PureManager logWriter;
    /**
     * Cap on buffered entries while no writer exists; entries beyond it are dropped.
     */
    private static int maxEntries = 200;
    final static List<LogEntry> pendingEntries = new ArrayList<>();
    private static HashMap<String, Integer> tagLevels = new HashMap<>();
    /**
     * Set once the buffer has been replayed and not reset in this class, so the replay happens at
     * most once.
     */
    static boolean flushed = false;

    public static class LogLevel {
        public final static int VERBOSE = Log.VERBOSE;
        public final static int DEBUG = Log.DEBUG;
        public final static int INFO = Log.INFO;
        public final static int WARN = Log.WARN;
        public final static int ERROR = Log.ERROR;
    }

    public static void initialize(PureManager logManager) {
        // Reads the log policy from the current config, so the config manager must be usable when
        // this runs.
        initializeWithPolicy(logManager, PureConfigManager.getInstance().getConfig().getLogPolicy());
    }

    public static void initializeWithPolicy(PureManager logManager, LogPolicy policy) {
        logWriter = logManager;
        setPolicy(policy);
    }

    public static void setPolicy(LogPolicy policy) {
        logPolicy = policy;
        // Per-tag overrides are cleared along with the policy change.
        tagLevels.clear();
    }

    private static boolean isLoggable(String tag, int level) {

        if (PureInternal.isInitialized() == false)
            return level >= LogLevel.ERROR;
        else {
            int logLevel = LogLevel.ERROR;
            if (logPolicy != null)
                logLevel = logPolicy.getLogLevel();

            // A per-tag override wins over the policy level. With Android's levels (VERBOSE 2 up
            // to ERROR 6) and a policy at WARN, warn and error pass while debug and info are
            // filtered.
            int tagLogLevel = tagLevels.containsKey(tag) ? tagLevels.get(tag) : logLevel;

            return level >= tagLogLevel;
        }
    }

    static void dispatch(LogEntry logEntry) {
        if (logWriter != null) {
            // The current entry is stored before the buffer is replayed, so it lands ahead of the
            // older buffered entries.
            logWriter.addLogEntry(logEntry);
            // Only the first dispatch that finds a writer takes the lock; the inner check stops
            // two threads replaying the buffer twice.
            if(flushed == false) {
                synchronized (lock) {
                    if(flushed == false) {
                        for (LogEntry e : pendingEntries)
                            logWriter.addLogEntry(e);
                        flushed = true;
                    }
                }
            }
        } else {
            // Under the replay loop's lock, so an add never meets the replay.
            synchronized (lock) {
                if (pendingEntries.size() < maxEntries) {
                    pendingEntries.add(logEntry);
                }
            }
        }
    }

    public static int debug(String tag, String data) {
        if (isLoggable(tag, LogLevel.DEBUG)) {
            dispatch(new LogEntry(tag, LogLevel.DEBUG, data));
        }

        // Logcat output is independent of the level filter: with verbose logging on, a debug line
        // prints even when it is not stored.
        if (PureConfigManager.isVerboseLogging())
            Log.d(tag, data);
        // Each method returns the level it logged at, not a success flag.
        return LogLevel.DEBUG;
    }

    public static int error(String tag, String data, Throwable exception) {
        return logError(tag, data, null, exception);
    }

    public static int logError(String tag, String data, String bugSenseKey, Throwable exception) {
        if (isLoggable(tag, LogLevel.ERROR)) {
            dispatch(new LogEntry(tag, LogLevel.ERROR, data, exception));
        }
        // Errors always reach Logcat, whatever the verbose setting.
        Log.e(tag, data, exception);
        return LogLevel.ERROR;
    }

    public static int warn(String tag, String data) {
        return logWarn(tag, data, null, null);
    }

    public static int warnWithCause(String tag, String data, Throwable exception) {
        return logWarn(tag, data, null, exception);
    }

    public static int logWarn(String tag, String data, String bugSenseKey, Throwable exception) {
        if (isLoggable(tag, LogLevel.WARN)) {
            dispatch(new LogEntry(tag, LogLevel.WARN, data, exception));
        }

        if (PureConfigManager.isVerboseLogging())
            Log.w(tag, data, exception);
        return LogLevel.WARN;
    }

    public static int verbose(String tag, String data) {
        return logVerbose(tag, data, null);
    }

    public static int logVerbose(String tag, String data, String bugSenseKey) {
        if (isLoggable(tag, LogLevel.VERBOSE)) {
            dispatch(new LogEntry(tag, LogLevel.VERBOSE, data));
        }

        if(PureConfigManager.isVerboseLogging())
            Log.v(tag, data);
        return LogLevel.VERBOSE;
    }

    public static int info(String tag, String data) {
        return logInfo(tag, data, null);
    }

    public static int logInfo(String tag, String data, String bugSenseKey) {
        if (isLoggable(tag, LogLevel.INFO)) {
            dispatch(new LogEntry(tag, LogLevel.INFO, data));
        }

        if(PureConfigManager.isVerboseLogging())
            Log.i(tag, data);
        return LogLevel.INFO;
    }
}
