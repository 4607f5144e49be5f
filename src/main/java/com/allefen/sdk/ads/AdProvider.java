/*
 * Holds the fixed settings of one ad source in a waterfall: its network type, priority, placement
 * ids, wait and refresh timings, display and scheduling limits, and a price floor. Both shorter
 * constructors delegate to the last one. They pass null for appKey and uuid and false for the
 * backfill flag, and the first also passes false for fillOnly. Boxed Integer fields may be null,
 * and their getters turn null into fixed defaults. AdWaterfallQueue sorts providers by getPriority
 * and turns each entry of getPlacementIds into its own attempt.
 */
package com.allefen.sdk.ads;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdProvider {
    private final String id;
    /**
     * Sort key for AdWaterfallQueue, which orders ascending, so a provider with priority 1 is
     * tried before one with priority 3.
     */
    private final int priority;
    private final AdProviderType provider;
    private final int refreshInterval;
    /**
     * Gson reads the JSON key interRequestWait into this field, so the JSON name and the Java name
     * differ, and renaming the field does not change the key.
     */
    @SerializedName("interRequestWait")
    private final int interRequestWaitOnNoFill;
    private final int interRequestWaitOnFill;
    /**
     * Boxed, so it may be null; getImpressionWaitMillis then returns 1000 instead.
     */
    private final Integer impressionWaitMillis;
    /**
     * May be null; getInterPlacementIdWaitMillis then returns 100.
     */
    private final Integer interPlacementIdWaitMillis;
    private final AdDisplayType displayType;
    /**
     * Stored and returned as the same list reference. AdWaterfallQueue creates one attempt per
     * index of this list, so a provider with three ids yields three attempts, and a null or empty
     * list yields none.
     */
    private final List<String> placementIds;
    private final String size;
    private final boolean wifiRequired;
    /**
     * May be null; getRepeatOnFill then returns 0.
     */
    private final Integer repeatOnFill;
    private final String parallelGroupId;
    private final int expirationTimeInSeconds;
    private final int useInHoursFromEndTime;
    private final boolean useOnWeekend;
    private final float adFloor;
    private final boolean fillOnly;

    private final String appKey;
    private final String uuid;
    private final boolean isBackfill;

    /**
     * Builds a provider with no app key, no uuid, the backfill flag off and fillOnly false.
     */
    public AdProvider(final String id, final int priority, final AdProviderType provider, final int refreshInterval,
        final int interRequestWaitOnNoFill, final int interRequestWaitOnFill, final Integer impressionWaitMillis,
                      final Integer interPlacementIdWaitMillis, final AdDisplayType displayType, final List<String> placementIds,
                      final String size, final boolean wifiRequired, final Integer repeatOnFill, final String parallelGroupId,
                      final int expirationTimeInSeconds, final int useInHoursFromEndTime, final boolean useOnWeekend, final float adFloor) {
        this(id, priority, provider, refreshInterval, interRequestWaitOnNoFill, interRequestWaitOnFill, impressionWaitMillis, interPlacementIdWaitMillis
            , displayType, placementIds, size, wifiRequired, repeatOnFill, parallelGroupId, expirationTimeInSeconds, useInHoursFromEndTime, useOnWeekend
            , null, null, false, adFloor, false);
    }

    /**
     * Same as the constructor above, but the caller sets fillOnly.
     */
    public AdProvider(final String id, final int priority, final AdProviderType provider, final int refreshInterval,
        final int interRequestWaitOnNoFill, final int interRequestWaitOnFill, final Integer impressionWaitMillis,
                      final Integer interPlacementIdWaitMillis, final AdDisplayType displayType, final List<String> placementIds,
                      final String size, final boolean wifiRequired, final Integer repeatOnFill, final String parallelGroupId,
                      final int expirationTimeInSeconds, final int useInHoursFromEndTime, final boolean useOnWeekend, final float adFloor, boolean fillOnly) {
        this(id, priority, provider, refreshInterval, interRequestWaitOnNoFill, interRequestWaitOnFill, impressionWaitMillis, interPlacementIdWaitMillis
            , displayType, placementIds, size, wifiRequired, repeatOnFill, parallelGroupId, expirationTimeInSeconds, useInHoursFromEndTime, useOnWeekend
            , null, null, false, adFloor, fillOnly);
    }

    /**
     * Full constructor that both other constructors delegate to. Here adFloor and fillOnly come
     * after appKey, uuid and isBackFill, unlike the field order, so positional callers must follow
     * this parameter order.
     */
    public AdProvider(final String id, final int priority, final AdProviderType provider, final int refreshInterval,
                      final int interRequestWaitOnNoFill, final int interRequestWaitOnFill, final Integer impressionWaitMillis,
                      final Integer interPlacementIdWaitMillis, final AdDisplayType displayType, final List<String> placementIds,
                      final String size, final boolean wifiRequired, final Integer repeatOnFill, final String parallelGroupId,
                      final int expirationTimeInSeconds, final int useInHoursFromEndTime, final boolean useOnWeekend,
                      final String appKey, final String uuid, final boolean isBackFill, final float adFloor, boolean fillOnly) {
        this.id = id;
        this.priority = priority;
        this.provider = provider;
        this.refreshInterval = refreshInterval;
        this.interRequestWaitOnNoFill = interRequestWaitOnNoFill;
        this.interRequestWaitOnFill = interRequestWaitOnFill;
        this.impressionWaitMillis = impressionWaitMillis;
        this.interPlacementIdWaitMillis = interPlacementIdWaitMillis;
        this.displayType = displayType;
        this.placementIds = placementIds;
        this.size = size;
        this.wifiRequired = wifiRequired;
        this.repeatOnFill = repeatOnFill;
        this.parallelGroupId = parallelGroupId;
        this.expirationTimeInSeconds = expirationTimeInSeconds;
        this.useInHoursFromEndTime = useInHoursFromEndTime;
        this.useOnWeekend = useOnWeekend;

        this.appKey = appKey;
        this.uuid = uuid;
        this.isBackfill = isBackFill;

        this.adFloor = adFloor;
        this.fillOnly = fillOnly;
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public AdProviderType getProviderType() {
        return provider;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public int getInterRequestWaitOnNoFill() {
        return interRequestWaitOnNoFill;
    }

    public int getInterRequestWaitOnFill() {
        return interRequestWaitOnFill;
    }

    /**
     * Unboxing a null Integer would throw, so null is mapped to the default of 1000 here.
     */
    public int getImpressionWaitMillis() {
        return impressionWaitMillis == null ? 1000 : impressionWaitMillis;
    }

    public int getInterPlacementIdWaitMillis() {
        return interPlacementIdWaitMillis == null ? 100 : interPlacementIdWaitMillis;
    }

    public AdDisplayType getDisplayType() {
        return displayType;
    }

    public List<String> getPlacementIds() {
        return placementIds;
    }

    public String getSize() {
        return size;
    }

    public boolean isWifiRequired() {
        return wifiRequired;
    }

    public int getRepeatOnFill() {
        return repeatOnFill == null ? 0 : repeatOnFill;
    }

    public String getParallelGroupId() {
        return parallelGroupId;
    }

    public int getExpirationTimeInSeconds() {
        return expirationTimeInSeconds;
    }

    public int getUseInHoursFromEndTime() {
        return useInHoursFromEndTime;
    }

    public boolean isUseOnWeekend() {
        return useOnWeekend;
    }

    public float getAdFloor() {
        return adFloor;
    }

    public boolean isFillOnly() {
        return fillOnly;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Reports the flag passed as isBackFill, which is false for providers built by either shorter
     * constructor.
     */
    public boolean isBackFill() {
        return isBackfill;
    }
}
