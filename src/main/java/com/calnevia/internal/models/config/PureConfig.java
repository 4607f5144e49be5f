/*
 * Top-level configuration model holding an encryption key, a kill switch, update intervals,
 * service endpoints and start-up flags. It also holds a log policy, a send policy, seven gather
 * policies for different situations, and three location lists. Two endpoint getters consult the
 * PureConfigManager singleton when their field is null. The three list getters turn the wrapped
 * string lists into ordered maps on first use and cache them. toJson hands the whole object to
 * JsonSerializer, and apart from the public GatherPolicy fields and the lazy map builds, nothing
 * in the class assigns fields after construction.
 */
package com.calnevia.internal.models.config;

import com.calnevia.internal.PureConfigManager;
import com.calnevia.internal.encoding.json.EpochTime;
import com.calnevia.internal.encoding.json.JsonSerializer;
import com.calnevia.internal.encoding.json.JsonWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class PureConfig {

    /**
     * Every field starts from an explicit default, so a fresh instance is usable: endpoints are
     * null, tracking and start-up refresh are off, and forced activity scan and forced config
     * update are on.
     */
    private String publicEncryptionKey = null;
    /**
     * 43200 seconds is twelve hours between config updates.
     */
    private int configUpdateIntervalSeconds = 43200;
    private boolean isKillSwitched = false;
    private String configEndpoint = null;
    private String logsEndpoint = null;
    private String eventsEndpoint = null;
    private String liveEventEndpoint = null;
    private String deviceInfoEndpoint = null;
    private String associateMetadataEndpoint = null;
    private String customeventEndPoint = null;

    private boolean autoEnableTracking = false;
    private boolean refreshConfigOnStartup = false;

    /**
     * This also defaults to 43200, but the class does not name its unit.
     */
    private int activityScanInterval = 43200;

    private boolean forceActivityScan = true;
    private boolean forceConfigUpdate = true;



    /**
     * Both nested policies are created eagerly, so getLogPolicy and getSendPolicy return non-null
     * objects on a fresh instance.
     */
    private LogPolicy logPolicy = new LogPolicy();

    private SendPolicy sendPolicy = new SendPolicy();


    /**
     * There are seven public GatherPolicy fields, one per situation. Each starts as an all-false,
     * all-zero policy, and because they are public, callers read them directly and can reassign
     * them.
     */
    public GatherPolicy stillGatherPolicy = new GatherPolicy();

    public GatherPolicy movingGatherPolicy = new GatherPolicy();

    public GatherPolicy foregroundGatherPolicy = new GatherPolicy();

    public GatherPolicy fallbackGatherPolicy = new GatherPolicy();

    public GatherPolicy lowBatteryGatherPolicy = new GatherPolicy();

    public GatherPolicy priorityGatherPolicy = new GatherPolicy();
    public GatherPolicy blacklistGatherPolicy = new GatherPolicy();

    /******************************************************************************************************/

    @EpochTime private Map<String, Boolean> locationBlacklistHashmap;
    /**
     * Each raw JsonWrapper list pairs with the map field declared just above it. The map starts
     * null and is built from the list by the matching getter.
     */
    private JsonWrapper<String> locationBlacklist;
    @EpochTime private Map<String, Boolean> locationWhitelistHashmap;
    private JsonWrapper<String> locationWhitelist;
    @EpochTime private Map<String, Boolean> locationPriorityListHashmap;
    private JsonWrapper<String> locationPrioritylist;


    /******************************************************************************************************/
    //Public getters

    public String getPublicEncryptionKey() { return publicEncryptionKey; }

    public boolean getForceActivityScan() {
        return forceActivityScan;
    }

    public boolean isForceConfigUpdate(){return forceConfigUpdate;}

    public int getConfigUpdateIntervalSeconds() {
        return configUpdateIntervalSeconds;
    }

    public int getActivityScanInterval() {
        return activityScanInterval;
    }

    public boolean getIsKillSwitched() {
        return isKillSwitched;
    }

    public String getConfigEndpoint() {
        // When no endpoint is set, this falls back to the API config URL from the
        // PureConfigManager singleton. getLogsEndpoint does the same with the log URL, while the
        // other endpoint getters return their field, null included, unchanged.
        if (configEndpoint == null) {
            return PureConfigManager.getInstance().getApiConfigUrl();
        }
        return configEndpoint;
    }

    public boolean getAutoEnableTracking() {
        return autoEnableTracking;
    }

    public boolean getRefreshConfigOnStartup() {
        return refreshConfigOnStartup;
    }


    public LogPolicy getLogPolicy() {
        return logPolicy;
    }

    public SendPolicy getSendPolicy() {
        return sendPolicy;
    }

    public String getLogsEndpoint() {
        if (logsEndpoint == null) {
            return PureConfigManager.getInstance().getApiLogUrl();
        }
        return logsEndpoint;
    }

    public String getEventsEndpoint() {
        return eventsEndpoint;
    }

    public String getLiveEventEndpoint() {
        return liveEventEndpoint;
    }

    public String getDeviceInfoEndpoint() {
        return deviceInfoEndpoint;
    }

    public String getAssociateMetadataEndpoint() {
        return associateMetadataEndpoint;
    }

    public String getCustomeventEndPoint() {
        return customeventEndPoint;
    }


    /******************************************************************************************************/

    public String toJson() {

        // Serializes the whole object with JsonSerializer and returns the string form of the
        // result.
        return JsonSerializer.serialize(this).toString();
    }


    public Map<String, Boolean> getLocationBlacklistHashmap() {
        // The map is built once, on the first call, and cached. Later calls return the same map
        // even if locationBlacklist changes, and a null list yields an empty map that stays
        // cached.
        if (locationBlacklistHashmap == null) {
            locationBlacklistHashmap = new LinkedHashMap<>();
            if (locationBlacklist != null) {
                for (String value : locationBlacklist) {
                    // Duplicates collapse to one key and insertion order is kept, so [a, b, a]
                    // becomes {a=true, b=true}. Every value is true, so the map works as an
                    // ordered set.
                    if (!locationBlacklistHashmap.containsKey(value)) {
                        locationBlacklistHashmap.put(value, true);
                    }
                }
            }
        }
        return locationBlacklistHashmap;
    }

    public Map<String, Boolean> getLocationWhitelistHashmap() {
        // Uses the same lazy build and caching as the blacklist map, with locationWhitelist as the
        // source.
        if (locationWhitelistHashmap == null) {
            locationWhitelistHashmap = new LinkedHashMap<>();
            if (locationWhitelist != null) {
                for (String value : locationWhitelist) {
                    if (!locationWhitelistHashmap.containsKey(value)) {
                        locationWhitelistHashmap.put(value, true);
                    }
                }
            }
        }
        return locationWhitelistHashmap;
    }

    public Map<String, Boolean> getLocationPriorityListHashmap() {
        // Uses the same lazy build from locationPrioritylist; a null list leaves an empty map that
        // stays cached.
        if (locationPriorityListHashmap == null) {
            locationPriorityListHashmap = new LinkedHashMap<>();
            if (locationPrioritylist != null) {
                for (String value : locationPrioritylist) {
                    if (!locationPriorityListHashmap.containsKey(value)) {
                        locationPriorityListHashmap.put(value, true);
                    }
                }
            }
        }
        return locationPriorityListHashmap;
    }
}
