/*
 * Shared, lazily built holder of the device context the SDK reports: battery and power-save state,
 * network connection details, foreground state, detected activity and location. Device state and
 * connection status are cached snapshots, rebuilt on read once older than 60 seconds and 20
 * seconds respectively. Activity, location and place requests pass through the inner tracker,
 * which checks permissions and forwards to CompatLocationManager, and answers the caller with null
 * or UNKNOWN when a request fails. Foreground and activity changes call notifyRefresh so
 * registered refresh listeners can re-read the new values. Power-save broadcasts make the config
 * manager refresh.
 */
package com.calnevia.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import com.google.android.gms.location.DetectedActivity;
import com.calnevia.internal.core.LocationCallbacks;
import com.calnevia.internal.core.RefreshListenerRegistry;
import com.calnevia.internal.core.StateListener;
import com.calnevia.internal.encoding.TimeUtils;
import com.calnevia.internal.encoding.json.JsonSerializer;
import com.calnevia.internal.models.ConnectionStatus;
import com.calnevia.internal.models.DeviceInfo;
import com.calnevia.internal.models.DeviceState;
import com.calnevia.internal.models.PureLocation;
import com.calnevia.internal.models.PurePlace;
import com.calnevia.internal.models.config.PureConfig;
import com.calnevia.internal.scan.ResultCallback;

/**
 * Extending the refresh registry gives notifyRefresh to state changes, and StateListener delivers
 * foreground/background transitions into onStateChanged.
 */
public class DeviceStateManager extends RefreshListenerRegistry implements StateListener {

    static final String TAG = "com.calnevia.internal.f";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DeviceStateManager instance;
    DeviceInfoCollector deviceInfoProvider;
    PowerManager powerManager;
    final Context context;
    LocationActivityTracker locationTracker;
    CompatLocationManager awarenessManager;
    private DeviceState deviceState;
    /**
     * Volatile because it is written from callbacks and read elsewhere; write it through
     * setLastLocation so the config manager sees the same value.
     */
    private volatile PureLocation lastLocation;
    /**
     * Kept apart from lastLocation and touched only by its plain getter and setter, with no side
     * effects.
     */
    private PureLocation cachedLocation = null;
    /**
     * Boxed and volatile; starts false and is overwritten in initialize from BackgroundDetector,
     * then by onStateChanged.
     */
    private volatile Boolean foreground = false;
    /**
     * Starts as UNKNOWN; callbacks can store null into it, which the getters below turn back into
     * UNKNOWN.
     */
    private volatile Integer activity = DetectedActivity.UNKNOWN;
    private ConnectionStatus connectionStatus;
    /**
     * Wall-clock milliseconds of the last connectionStatus rebuild; the initial 0 forces a rebuild
     * on the first call.
     */
    private long statusTimestamp = 0L;
    /**
     * Stays null when ACCESS_NETWORK_STATE is not granted, which sends getConnectionStatus and
     * isNetworkConnected down their fallback branches.
     */
    volatile ConnectivityManager connectivityManager;
    /**
     * Only looked up when ACCESS_WIFI_STATE is granted at construction; while null, SSID, BSSID
     * and signal level are never filled in.
     */
    private WifiManager wifiManager;

    /**
     * Double-checked locking: the outer check skips the lock once built, the inner one stops two
     * racing threads from both constructing. The constructor dereferences the context, so
     * PureInternal must already hold one on first call.
     */
    public static DeviceStateManager getInstance() {
        if (DeviceStateManager.instance == null) {
            synchronized (DeviceStateManager.class) {
                if (DeviceStateManager.instance == null) {
                    DeviceStateManager.instance = new DeviceStateManager(PureInternal.getContext(), new DeviceInfoCollector(PureInternal.getContext()));
                }
            }
        }
        return DeviceStateManager.instance;
    }

    public CompatLocationManager getAwarenessManager() {
        return this.awarenessManager;
    }

    //region Location Context

    public PureLocation getLastLocation() {
        return this.lastLocation;
    }

    /**
     * Not a plain field write: the location is also pushed into the config manager's location
     * context.
     */
    public void setLastLocation(PureLocation location) {
        this.lastLocation = location;
        PureConfigManager.getInstance().updateLocationContext(location);
    }

    //endregion Location Context

    public DeviceStateManager(Context context, DeviceInfoCollector deviceInfoCollector) {
        this.context = context;
        this.locationTracker = null;
        this.deviceInfoProvider = deviceInfoCollector;
        // The shared CompatLocationManager is initialized with this context before the instance is
        // kept, so later requests reach a ready manager.
        CompatLocationManager.getInstance().initialize(context);
        this.awarenessManager = CompatLocationManager.getInstance();
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Wifi access is probed only here; if the permission is granted later, wifiManager stays
        // null for this instance.
        if (PermissionChecker.getInstance().hasWifiState()) {
            try {
                this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            } catch (Exception ex) {
                PureLogger.error(TAG, "Unable to register wifiManager", ex);
            }
        }
        this.initialize();
    }

    public void setCachedLocation(PureLocation pureLocation) {
        this.cachedLocation = pureLocation;
    }

    public PureLocation getCachedLocation() {
        return this.cachedLocation;
    }

    public Boolean getForeground() {
        return this.foreground;
    }

    /**
     * Resets a null activity to UNKNOWN first, since the tracker's refresh callback can store null
     * when activity-recognition permission is missing.
     */
    public String getActivityName() {
        if (this.activity == null)
            this.activity = DetectedActivity.UNKNOWN;
        return toActivityName(this.activity);
    }

    public Integer getActivity() {
        if (this.activity == null)
            this.activity = DetectedActivity.UNKNOWN;
        return this.activity;
    }

    /**
     * True only for STILL; UNKNOWN and every other type report false.
     */
    public Boolean isStill() {
        if (this.activity == null)
            this.activity = DetectedActivity.UNKNOWN;
        return this.activity == DetectedActivity.STILL;
    }

    public DeviceState getDeviceState() {
        // Reuse window of 60 seconds in epoch seconds: a state stamped at 1000 is returned through
        // 1059 and rebuilt from 1060 on.
        if (this.deviceState != null && this.deviceState.getEpochTimestamp() + 60 > TimeUtils.toEpochSeconds(System.currentTimeMillis())) // Check if deviceState was updated in the last 60 seconds
        {
            return this.deviceState;
        } else if (this.deviceInfoProvider != null) {
            // Battery readings are refreshed first so the level and charging flag copied below are
            // current.
            this.deviceInfoProvider.refreshBatteryStatus();

            DeviceState newState = new DeviceState();
            newState.setBatteryPercentage(this.deviceInfoProvider.getBatteryLevelFraction());
            newState.setCharging(this.deviceInfoProvider.isCharging());
            newState.setTimestamp(TimeUtils.toEpochSeconds(System.currentTimeMillis()));
            newState.setIsPowerSave(this.isPowerSaveMode());
            newState.setBluetoothEnabled(this.deviceInfoProvider.isBluetoothEnabled());

            // The snapshot is cached before foreground and activity are set, but it is the same
            // object, so the cached copy carries those fields too.
            this.deviceState = newState;
            newState.setForeground(this.getForeground());
            newState.setActivity(this.getActivityName());

            PureLogger.debug(TAG, "DeviceState: " + JsonSerializer.toJson(newState).toString());
            return newState;
        }
        return null;
    }

    /**
     * Called from initialize; each power-save mode toggle makes the config manager run its
     * refresh.
     */
    private void registerPowerSaveReceiver() {

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                PureConfigManager.getInstance().onRefresh();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        this.context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Null until PureInternal is initialized; afterwards the current enabled flag and config are
     * passed through.
     */
    public DeviceInfo getDeviceInfo() {
        if (PureInternal.isInitialized()) {
            return queryDeviceInfo(PureInternal.isEnabled(), PureConfigManager.getInstance().getConfig());
        } else
            return null;
    }

    public DeviceInfo queryDeviceInfo(boolean enabled, PureConfig config) {
        return (this.deviceInfoProvider == null) ? null : this.deviceInfoProvider.getDeviceInfo(enabled, config);
    }

    /**
     * PowerManager.isPowerSaveMode exists from API 21 (Lollipop); older devices and a missing
     * PowerManager report false.
     */
    public boolean isPowerSaveMode() {
        if (this.powerManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return this.powerManager.isPowerSaveMode();
        else
            return false;
    }

    public ConnectionStatus getConnectionStatus() {
        // Rebuilt when absent or older than 20000 ms: built at t=100000 it is served through
        // t=120000 and rebuilt on the first call from t=120001.
        if (this.connectionStatus == null || this.statusTimestamp + 20000 < System.currentTimeMillis()) {
            ConnectionStatus connectionStatus = new ConnectionStatus();
            connectionStatus.setEpochTimestamp(TimeUtils.toEpochSeconds(System.currentTimeMillis()));
            // MCC, MNC and cell generation come from the collector and stay unset without it.
            if (this.deviceInfoProvider != null) {
                connectionStatus.setMcc(this.deviceInfoProvider.getMobileCountryCode());
                connectionStatus.setMnc(this.deviceInfoProvider.getMobileNetworkCode());
                connectionStatus.setCellType(this.deviceInfoProvider.getNetworkGeneration());
            }
            // The wifi permission is rechecked on every rebuild, not only at construction.
            if(this.wifiManager != null && PermissionChecker.getInstance().hasWifiState()) {
                WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    connectionStatus.setBssid(wifiInfo.getBSSID());
                    String name = wifiInfo.getSSID();
                    if (name != null) {
                        // Android reports a UTF-8 SSID wrapped in double quotes; the regex strips
                        // one enclosing pair, so "Home" in quotes becomes Home, while unquoted
                        // names pass through unchanged.
                        connectionStatus.setSsid(name.replaceAll("^\"(.*)\"$", "$1"));
                    }
                    connectionStatus.setLevel(wifiInfo.getRssi());
                }
            }
            // Type is empty when the active network is not connected, CELL for mobile or mobile
            // DUN, and WIFI for any other connected type; a null active network leaves the type
            // unset.
            if (this.connectivityManager != null && PermissionChecker.getInstance().hasNetworkState()) {
                NetworkInfo activeNetwork = this.connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if(!activeNetwork.isConnected())
                        connectionStatus.setType("");
                    else
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_DUN)
                        connectionStatus.setType("CELL");
                    else
                        connectionStatus.setType("WIFI");
                }
            } else {
                // Without a connectivity manager or the permission the type defaults to CELL
                // instead of staying unset.
                connectionStatus.setType("CELL");
            }

            this.connectionStatus = connectionStatus;
            this.statusTimestamp = System.currentTimeMillis();
        }

        return this.connectionStatus;
    }

    /**
     * Needs both a live network and a WIFI-typed status; the status can be up to 20 seconds old,
     * while isNetworkConnected is queried fresh.
     */
    public boolean isWifiConnected() {
        return this.isNetworkConnected() && this.getConnectionStatus().isConnectedWifi();
    }

    /**
     * Returns true when connectivity cannot be checked, so callers go ahead with network work;
     * this is the behaviour the warning in initialize describes.
     */
    public boolean isNetworkConnected() {
        if (this.connectivityManager != null && PermissionChecker.getInstance().hasNetworkState()) {
            NetworkInfo activeNetwork = this.connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return true;
    }

    /**
     * Called from the constructor: caches the connectivity service if permitted, reads the current
     * foreground state, builds the tracker and registers the power-save receiver.
     */
    void initialize() {
        if (PermissionChecker.getInstance().hasNetworkState()) {
            this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } else {
            PureLogger.warn(TAG, "Permission ACCESS_NETWORK_STATE is missing from AndroidManifest.xml. The SDK might try to do work requiring network access even if no network is available.");
        }

        this.foreground = BackgroundDetector.getInstance().isForeground();
        this.initLocationTracker();
        PureLogger.debug(TAG, String.format("Initial application state is foreground %b", this.foreground));
        this.registerPowerSaveReceiver();
    }

    /**
     * A second call keeps the existing tracker.
     */
    void initLocationTracker() {
        if (this.locationTracker == null) {
            this.locationTracker = new LocationActivityTracker();
        }
    }

    /**
     * Delegates to the tracker; if there is none, the callback still gets null so the caller is
     * answered.
     */
    public void requestLocation(String tag, ResultCallback<PureLocation> callback) {

        if (this.locationTracker != null)
            this.locationTracker.requestLocation(tag, callback);
        else {
            if (callback != null)
                callback.onResult(null);
            PureLogger.warn(TAG, "GoogleApiClientManager is not yet initialized");
        }
    }

    @Override
    public void onStateChanged(boolean foreground) {
        // Listeners are notified only on a real change, and the field is written before
        // notifyRefresh so they read the new value; an unchanged value just rewrites the field.
        if (this.foreground != foreground) {
            // Logged before the assignment, so !this.foreground here equals the new value.
            PureLogger.debug(TAG, String.format("Application state changed to is foreground %b", !this.foreground));
            // set before the refresh, so that listeners read the new state
            this.foreground = foreground;
            notifyRefresh();
        }

        this.foreground = foreground;
    }

    /**
     * Stores and notifies refresh listeners only when the value differs from the stored one.
     */
    private void setActivity(Integer activity) {
        if (activity != this.activity) {
            this.activity = activity;
            PureLogger.debug(TAG, String.format("Activity changed to %s", getActivityName()));
            notifyRefresh();
        }
    }

    /**
     * The stored activity is updated, with listeners notified on change, before the result reaches
     * the caller; with no tracker the callback is never invoked.
     */
    public void requestActivity(final ResultCallback<Integer> callback) {
        if (this.locationTracker != null)
            this.locationTracker.requestActivity(new ResultCallback<Integer>() {
                @Override
                public void onResult(Integer activityType) {
                    setActivity(activityType);
                    if (callback != null)
                        callback.onResult(activityType);
                }
            });
    }

    /**
     * RUNNING and WALKING fold into "On foot" alongside ON_FOOT, and any code not listed maps to
     * "Unknown".
     */
    private String toActivityName(int detectedActivityType) {
        if (detectedActivityType == DetectedActivity.IN_VEHICLE) {
            return "In vehicle";
        } else if (detectedActivityType == DetectedActivity.ON_BICYCLE) {
            return "On bicycle";
        } else if (detectedActivityType == DetectedActivity.ON_FOOT) {
            return "On foot";
        } else if (detectedActivityType == DetectedActivity.STILL) {
            return "Still";
        } else if (detectedActivityType == DetectedActivity.UNKNOWN) {
            return "Unknown";
        } else if (detectedActivityType == DetectedActivity.TILTING) {
            return "Tilting";
        } else if (detectedActivityType == DetectedActivity.RUNNING) {
            return "On foot";
        } else if (detectedActivityType == DetectedActivity.WALKING) {
            return "On foot";
        } else {
            return "Unknown";
        }
    }

    /**
     * Turns permission checks plus CompatLocationManager's untyped success and error callbacks
     * into typed ResultCallback answers. Its lastLocation is the anchor for bearing calculation,
     * separate from the outer lastLocation.
     */
    class LocationActivityTracker implements LocationCallbacks {

        private Location lastLocation = null;

        LocationActivityTracker() {
            // Requests the activity at construction so the outer field is filled early.
            this.refreshActivity();
        }

        void refreshActivity() {
            this.requestActivity(new ResultCallback<Integer>() {
                @Override
                public void onResult(Integer activityType) {
                    // Writes the outer field directly, storing null when permission is missing and
                    // UNKNOWN on error; the success path has already gone through handleActivity.
                    activity = activityType;
                }
            });
        }

        @Override
        public void requestActivity(final ResultCallback<Integer> callback) {
            try {
                // Without the permission, the callback gets null.
                if (PermissionChecker.getInstance().hasActivityRecognition()) {
                    if (awarenessManager == null) {
                        PureLogger.warn(TAG, "PureAwarenessContextManager not available");
                        if (callback != null)
                            callback.onResult(null);
                        return;
                    }
                    // The first callback receives the activity as an Integer and the second an
                    // Exception; both casts assume CompatLocationManager passes those types.
                    awarenessManager.getDetectedActivity(new PureInternalCallback() {
                            @Override
                            public void onCallback(Object object) {
                                handleActivity((Integer)object);
                            }

                            public void handleActivity(Integer activity) {
                                if (DeviceStateManager.this.activity != activity) {
                                    DeviceStateManager.this.setActivity(activity);
                                    DeviceStateManager.this.notifyRefresh();
                                }
                                if (callback != null) callback.onResult(activity);
                            }
                        },
                        new PureInternalCallback() {
                            @Override
                            public void onCallback(Object object) {
                                handleError((Exception)object);
                            }

                            public void handleError(Exception exception) {
                                PureLogger.warnWithCause(TAG, "Unable to get current activity", exception);
                                // Errors answer UNKNOWN here, whereas a missing permission or a
                                // thrown exception answers null.
                                if (callback != null) callback.onResult(DetectedActivity.UNKNOWN);
                            }
                        });
                } else if (callback != null) {
                    callback.onResult(null);
                }
            } catch (Exception ex) {
                // Anything thrown while checking permission or starting the request answers null.
                PureLogger.warnWithCause(TAG, "Error in getCurrentActivity", ex);
                if (callback != null)
                    callback.onResult(null);
            }
        }

        @Override
        public void requestLocation(final String tag, final ResultCallback<PureLocation> callback) {
            try {
                // Either fine or coarse location permission is enough.
                if (PermissionChecker.getInstance().hasLocationPermission()) {
                    if (awarenessManager == null) {
                        PureLogger.warn(TAG, "PureAwarenessContextManager not available");
                        if (callback != null) callback.onResult(null);
                        return;
                    }
                    // The first callback receives an android Location, the second an Exception.
                    awarenessManager.getLocation(new PureInternalCallback() {
                            @Override
                            public void onCallback(Object object) {
                                handleLocation((Location)object);
                            }

                            public void handleLocation(Location location) {
                                float bearing = 0f;
                                try {
                                    // The first fix becomes the anchor and is reported with
                                    // bearing 0.
                                    if (lastLocation == null) {
                                        lastLocation = location;
                                    } else if (lastLocation.distanceTo(location) > 50) {
                                        bearing = lastLocation.bearingTo(location);
                                        lastLocation = location;
                                    }
                                    if (callback != null)
                                        callback.onResult(PureLocation.fromLocation(tag, location, bearing));
                                } catch (Exception ex) {
                                    // A failure while building the result still answers the
                                    // caller, with null.
                                    PureLogger.error(TAG, "Error in getLocation", ex);
                                    if (callback != null) callback.onResult(null);
                                }
                            }
                        },
                        new PureInternalCallback() {
                            @Override
                            public void onCallback(Object object) {
                                handleError((Exception)object);
                            }
                            public void handleError(Exception exception) {
                                // Location errors answer null without logging.
                                if (callback != null) callback.onResult(null);
                            }
                        });
                } else if (callback != null) {
                    callback.onResult(null);
                }
            } catch (Exception ex) {
                PureLogger.warnWithCause(TAG, "Error in getCurrentLocation", ex);
                if (callback != null)
                    callback.onResult(null);
            }
        }

        /**
         * Same permission and manager checks as requestLocation; a place from the success callback
         * is passed through unchanged, and errors answer null.
         */
        @Override
        public void requestPlace(final ResultCallback<PurePlace> callback) {
            // Without location permission, the callback gets null.
            if (PermissionChecker.getInstance().hasLocationPermission()) {
                if (awarenessManager == null) {
                    PureLogger.warn(TAG, "PureAwarenessContextManager not available");
                    if (callback != null) callback.onResult(null);
                    return;
                }

                awarenessManager.getCurrentPlace(
                        new PureInternalCallback() {
                            @Override
                            public void onCallback(Object object) {
                                handlePlace((PurePlace)object);
                            }
                            public void handlePlace(PurePlace place) {
                                if (callback != null)
                                    callback.onResult(place);
                            }
                        },
                        new PureInternalCallback() {
                            @Override
                            public void onCallback(Object object) { handleError((Exception)object); }
                            public void handleError(Exception exception) {
                                if (callback != null)
                                    callback.onResult(null);
                            }
                        });
            } else if (callback != null) {
                callback.onResult(null);
            }
        }
    }
}
