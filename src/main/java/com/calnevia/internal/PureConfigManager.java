package com.calnevia.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnevia.internal.core.ConfigListener;
import com.calnevia.internal.core.RefreshListener;
import com.calnevia.internal.encoding.GeoHash;
import com.calnevia.internal.models.DeviceState;
import com.calnevia.internal.models.PureLocation;
import com.calnevia.internal.models.config.GatherPolicy;
import com.calnevia.internal.models.config.PureConfig;
import com.calnevia.internal.models.config.ScanIntervalConfig;
import com.calnevia.internal.models.config.SendPolicy;
import com.calnevia.internal.scan.BleScanner;
import com.calnevia.internal.scan.WifiScanner;
import com.calnevia.internal.scheduler.ActivityScanScheduler;
import com.calnevia.internal.scheduler.ConfigUpdateScheduler;
import com.calnevia.internal.scheduler.SchedulerManager;
import com.calnevia.internal.scheduler.SendScheduler;
import com.calnevia.internal.storage.PureManager;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the config (stored under "config", the defaults otherwise), the interval config of each
 * scheduler, the API URLs and the gather policy that the config and the device state choose.
 * The context is taken lazily, when the config is first read: init holds PureInternal's lock while
 * CompatLocationManager locks this class.
 */
public class PureConfigManager implements RefreshListener {
    private static final String TAG = PureConfigManager.class.getName();
    /**
     * Characters of the location's geohash that the location lists are matched against.
     */
    private static final int GEOHASH_PRECISION = 9;
    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile PureConfigManager instance;
    private static final Gson GSON = new Gson();

    /**
     * Null until the first read; getConfig fills it and applyConfig replaces it.
     */
    private volatile PureConfig config;
    /**
     * Null until the first choice; read without the lock, always written under it.
     */
    private volatile GatherPolicy gatherPolicy;
    /**
     * Null until a location arrives; until then, no area list can match.
     */
    private volatile PureLocation locationContext;
    private volatile SchedulerManager schedulerManager;
    private final List<ConfigListener> configListeners = new CopyOnWriteArrayList<>();

    public static PureConfigManager getInstance() {
        if (instance == null) {
            synchronized (PureConfigManager.class) {
                // Checked again under the lock, so two threads never create two instances.
                if (instance == null) {
                    instance = new PureConfigManager();
                }
            }
        }
        return instance;
    }

    public static boolean isVerboseLogging() {
        return BuildConfig.DEBUG;
    }

    public String getApiConfigUrl() {
        return BuildConfig.CONFIG_URL;
    }

    public String getApiLogUrl() {
        return BuildConfig.LOGS_URL;
    }

    /**
     * The stored config, read once; the defaults when none is stored or it can't be read.
     */
    public PureConfig getConfig() {
        // Read once into a local, because another thread may change the field.
        PureConfig current = config;
        if (current == null) {
            Context context = PureInternal.getContext();
            String stored = context.getSharedPreferences(PureManager.PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(BatteryStatus.StorageKeys.CONFIG_KEY, null);
            try {
                // Gson gives null for empty stored text, which falls back to the defaults below.
                current = stored == null ? null : GSON.fromJson(stored, PureConfig.class);
            } catch (RuntimeException ex) {
                PureLogger.warnWithCause(TAG, "Stored config is unreadable, using the defaults", ex);
            }
            if (current == null) {
                current = new PureConfig();
            }
            config = current;
            // Listeners get onConfigLoaded on this first read too, including when the defaults are
            // used.
            for (ConfigListener listener : configListeners) {
                listener.onConfigLoaded(current);
            }
        }
        return current;
    }

    /**
     * Applies a config the backend answered: stored, listeners told (changed when its text differs
     * from the one stored before), its log policy set, the gather policy chosen again and the schedules armed
     * for it; while kill-switched only the config update stays, and running scans stop.
     */
    public void applyConfig(String json) {
        // Malformed JSON throws here before anything is stored; text that parses to null returns
        // without any change.
        PureConfig received = GSON.fromJson(json, PureConfig.class);
        if (received == null) {
            return;
        }
        SharedPreferences prefs = PureInternal.getContext().getSharedPreferences(PureManager.PREFS_NAME, Context.MODE_PRIVATE);
        // Compared as text before the write below: any difference, even whitespace, counts as
        // changed, and the first config ever stored always does.
        boolean changed = !json.equals(prefs.getString(BatteryStatus.StorageKeys.CONFIG_KEY, null));
        // apply() writes asynchronously; reads go through the in-memory config set next.
        prefs.edit().putString(BatteryStatus.StorageKeys.CONFIG_KEY, json).apply();
        config = received;
        // The log policy is set before the listeners run, so their logging already follows it.
        PureLogger.setPolicy(received.getLogPolicy());
        for (ConfigListener listener : configListeners) {
            listener.onConfigLoaded(received);
            // Each listener gets onConfigLoaded before onConfigChanged.
            if (changed) {
                listener.onConfigChanged(received);
            }
        }
        // Chosen under the lock, as getGatherPolicy and onRefresh do, so a choice made on an older
        // state cannot overwrite a newer one.
        synchronized (this) {
            gatherPolicy = chooseGatherPolicy(received);
        }
        // Without a scheduler manager, the config is kept but nothing is rescheduled.
        if (schedulerManager != null) {
            schedulerManager.rescheduleAll(PureInternal.isEnabled());
            if (received.getIsKillSwitched()) {
                // Runs after rescheduleAll, so the kill switch has the last word on the schedules.
                schedulerManager.resetSchedules(1);
            }
        }
    }

    public long getConfigUpdateIntervalMillis() {
        // Multiplying by 1000L does the math in long, so an int second count cannot overflow: 3600
        // gives 3,600,000.
        return getConfig().getConfigUpdateIntervalSeconds() * 1000L;
    }

    public void addListener(ConfigListener listener) {
        configListeners.add(listener);
    }

    public void setSchedulerManager(SchedulerManager schedulerManager) {
        this.schedulerManager = schedulerManager;
    }

    /**
     * How the scheduler under this key runs: scans and sends only while tracking is on and the SDK
     * is not kill-switched; the config update always. Sends follow the send policy's interval for
     * the network the device is on; Wi-Fi and BLE scans the gather policy's fields. Null for a key with no schedule.
     */
    public ScanIntervalConfig getScanIntervalConfig(String schedulerKey, boolean enabled) {
        PureConfig config = getConfig();
        // The kill switch turns scans and sends off whatever enabled says; the config update below
        // ignores both.
        boolean scanning = enabled && !config.getIsKillSwitched();
        // Keys are scheduler class names; the constant name is compared first, so a null key
        // returns null.
        if (ConfigUpdateScheduler.class.getName().equals(schedulerKey)) {
            return new ScanIntervalConfig(true, config.isForceConfigUpdate(), config.getConfigUpdateIntervalSeconds(), 0, 0, 0, 0);
        }
        if (ActivityScanScheduler.class.getName().equals(schedulerKey)) {
            return new ScanIntervalConfig(scanning, config.getForceActivityScan(), config.getActivityScanInterval(), 0, 0, 0, 0);
        }
        if (SendScheduler.class.getName().equals(schedulerKey)) {
            SendPolicy send = config.getSendPolicy();
            // The network is read at call time; with no Wi-Fi, including no network at all, the
            // cellular interval applies.
            int interval = DeviceStateManager.getInstance().isWifiConnected() ? send.getTimeBetweenSendingOnWifiSeconds() : send.getTimeBetweenSendingOnCellularSeconds();
            return new ScanIntervalConfig(scanning && send.getIsEnabled(), send.isForceSend(), interval, 0, 0, 0, 0);
        }
        if (WifiScanner.class.getName().equals(schedulerKey)) {
            GatherPolicy policy = getGatherPolicy();
            // Zeros fill the BLE-only fields; the last argument is the duplicate-ignore period.
            return new ScanIntervalConfig(scanning && policy.isWifiScan(), policy.isWifiForceScan(), policy.getWifiScanInterval(), 0, 0, 0, policy.getWifiIgnoreDuplicatesPeriod());
        }
        if (BleScanner.class.getName().equals(schedulerKey)) {
            GatherPolicy policy = getGatherPolicy();
            return new ScanIntervalConfig(scanning && policy.isBleScan(), policy.isBleForceScan(), policy.getBleScanInterval(), policy.getBleTotalScanDuration(),
                    policy.getBleScanPeriodMillis(), policy.getBleBetweenScanPeriodMillis(), policy.getBleIgnoreDuplicatesPeriod());
        }
        return null;
    }

    /**
     * The gather policy for the current device state, chosen on first use and on each refresh.
     * Chosen and stored under this object's lock, as a refresh does, so that a choice made on an
     * older device state never overwrites a newer one.
     */
    public GatherPolicy getGatherPolicy() {
        // Once a policy exists, it is returned without taking the lock.
        GatherPolicy policy = gatherPolicy;
        if (policy == null) {
            synchronized (this) {
                // Checked again under the lock, since a refresh may have chosen a policy in the
                // meantime.
                policy = gatherPolicy == null ? chooseGatherPolicy(getConfig()) : gatherPolicy;
                gatherPolicy = policy;
            }
        }
        return policy;
    }

    /**
     * A blacklisted area (unless whitelisted) or a priority area decides first; then power save
     * or a battery below what the policy needs; then foreground, still, moving, else the fallback.
     */
    GatherPolicy chooseGatherPolicy(PureConfig config) {
        // Read once, because another thread may replace it.
        PureLocation location = locationContext;
        // No location, or a missing coordinate, gives no area; then no list matches and the device
        // state decides.
        String area = location == null || location.getLat() == null || location.getLon() == null
                ? null : GeoHash.encode(location.getLat(), location.getLon(), GEOHASH_PRECISION);
        // A whitelist only lifts a blacklist: a blacklisted area that is also whitelisted goes on
        // to the priority check.
        if (inArea(config.getLocationBlacklistHashmap(), area) && !inArea(config.getLocationWhitelistHashmap(), area)) {
            return config.blacklistGatherPolicy;
        }
        if (inArea(config.getLocationPriorityListHashmap(), area)) {
            return config.priorityGatherPolicy;
        }

        DeviceStateManager device = DeviceStateManager.getInstance();
        GatherPolicy policy;
        if (device.getForeground()) {
            policy = config.foregroundGatherPolicy;
        } else if (device.isStill()) {
            policy = config.stillGatherPolicy;
        } else if (device.getActivity() != DetectedActivity.UNKNOWN && device.getActivity() != DetectedActivity.TILTING) {
            policy = config.movingGatherPolicy;
        } else {
            policy = config.fallbackGatherPolicy;
        }

        DeviceState state = device.getDeviceState();
        // Checked against the chosen policy's own minimum: at 50% with a minimum of 60 and not
        // charging, the low-battery policy wins. Charging lifts the battery limit but not power
        // save. Area policies above are never overridden.
        if (device.isPowerSaveMode() || (state != null && !state.isCharging() && state.getBatteryPercentage() < policy.getMinBatteryLevel())) {
            return config.lowBatteryGatherPolicy;
        }
        return policy;
    }

    /**
     * True when a list holds the area's geohash or one of its prefixes.
     */
    private static boolean inArea(Map<String, Boolean> list, String area) {
        // With no area or an empty list, nothing can match.
        if (area == null || list.isEmpty()) {
            return false;
        }
        // Every prefix is tried, from one character up, so a coarse hash in a list covers every
        // finer hash inside it: "u33" matches "u33dc0cpw".
        for (int length = 1; length <= area.length(); length++) {
            if (list.containsKey(area.substring(0, length))) {
                return true;
            }
        }
        return false;
    }

    public void updateLocationContext(PureLocation location) {
        // Set before the refresh, so the new choice uses this location.
        this.locationContext = location;
        onRefresh();
    }

    /**
     * The device state changed (foreground, activity, power save): choose the gather policy again.
     */
    @Override
    public void onRefresh() {
        GatherPolicy before;
        synchronized (this) {
            // The old and the new choice are taken under one lock, so the comparison below sees
            // only this refresh's change.
            before = gatherPolicy;
            gatherPolicy = chooseGatherPolicy(getConfig());
        }
        PureLogger.debug(TAG, "Gather policy refreshed");
        // the Wi-Fi and BLE scans run on the new policy's intervals
        if (before != gatherPolicy && schedulerManager != null) {
            schedulerManager.rescheduleScheduler(WifiScanner.class.getName());
            schedulerManager.rescheduleScheduler(BleScanner.class.getName());
        }
    }
}
