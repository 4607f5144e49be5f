package com.calnevia.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnevia.internal.BuildConfig;
import com.calnevia.internal.PureConfigManager;
import com.calnevia.internal.PureInternal;
import com.calnevia.internal.PureInternalCallback;
import com.calnevia.internal.PureInternalResult;
import com.calnevia.internal.models.LogEntry;
import com.calnevia.internal.network.EventApiClient;
import com.calnevia.internal.network.EventSender;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Holds the SDK's stored state: its prefs (enabled flag, client id, last init, the config), the
 * database with the log and interaction stores, and the client of the event endpoints.
 */
public class PureManager {
    /**
     * Name of the prefs file; the config is stored in it too.
     */
    public static final String PREFS_NAME = BuildConfig.PACKAGE_NAME;
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_LAST_INIT = "last_init";

    /**
     * volatile so the unlocked first check in getInstance sees a fully built manager.
     */
    private static volatile PureManager instance;

    private final SharedPreferences prefs;
    private final LogEntryStore logEntryStore;
    private final InteractionStore interactionStore;
    private final EventApiClient eventApiClient;

    public static PureManager getInstance() {
        if (instance == null) {
            // the context is taken before the lock: init holds PureInternal's lock while it gets here
            Context context = PureInternal.getContext();
            synchronized (PureManager.class) {
                // Checked again under the lock so two first callers build one manager and one
                // database helper.
                if (instance == null) {
                    instance = new PureManager(context);
                }
            }
        }
        return instance;
    }

    PureManager(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Both stores share this one database helper.
        DatabaseHelper database = new DatabaseHelper(context);
        this.logEntryStore = new LogEntryStore(database);
        this.interactionStore = new InteractionStore(database);
        // The client starts from the config as it is now; the listener lets it hear later config
        // changes.
        this.eventApiClient = new EventApiClient(new EventSender(), PureConfigManager.getInstance().getConfig());
        PureConfigManager.getInstance().addListener(this.eventApiClient);
    }

    public Boolean isProxEnabled() {
        // False until setProxEnabled is first called.
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    public void setProxEnabled(Boolean enabled) {
        // apply() writes to disk in the background; a read right after already sees the new value.
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /**
     * Made once, on first use, and kept.
     */
    public synchronized String getClientId() {
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        // The method lock keeps two first callers from each storing a different id.
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }

    /**
     * Milliseconds; 0 before the first full init.
     */
    public Long getLastInit() {
        return prefs.getLong(KEY_LAST_INIT, 0L);
    }

    public void updateLastInit() {
        // Wall-clock time, so a change of the device clock shifts how long ago the last init
        // appears.
        prefs.edit().putLong(KEY_LAST_INIT, System.currentTimeMillis()).apply();
    }

    public void addLogEntry(LogEntry entry) {
        logEntryStore.addEntry(entry);
    }

    public LogEntryStore getLogEntryStore() {
        return logEntryStore;
    }

    public InteractionStore getInteractionStore() {
        return interactionStore;
    }

    public EventApiClient getEventApiClient() {
        return eventApiClient;
    }

    /**
     * Sends a custom event; the callback gets the event codes of PureInternalResult.
     */
    public void sendCustomEvent(String eventName, JSONObject data, PureInternalCallback<PureInternalResult> callback) {
        eventApiClient.sendCustomEvent(eventName, data, callback);
    }

    /**
     * Sends metadata; the callback gets the metadata codes of PureInternalResult.
     */
    public void updateMetadata(String path, JSONObject data, PureInternalCallback<PureInternalResult> callback) {
        eventApiClient.updateMetadata(path, data, callback);
    }

    /**
     * Takes back the rows that were sent, so they leave the table. Both stores keep their rows in
     * one table and delete by id, so one store does it for logs and interactions alike.
     */
    public void deleteSentEvents(StoredEvent[] events) {
        logEntryStore.deleteSentEvents(events);
    }
}
