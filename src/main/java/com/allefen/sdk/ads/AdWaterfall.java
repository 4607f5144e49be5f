/*
 * Holds one waterfall's configuration: its list of AdProvider entries plus refresh, queue, wait,
 * daily-limit and search settings. The constructor sets every field once and the getters only read
 * them. Boxed fields may be null, and most of their getters replace null with a default.
 * AdWaterfallQueue reads getAdProviders, getSearchType and getMaxAdRetryCount to decide which
 * placements to try and in what order.
 */
package com.allefen.sdk.ads;

import java.util.List;

public class AdWaterfall {
    /**
     * Returned by reference from getAdProviders. AdWaterfallQueue sorts this same list in place by
     * ascending priority, so once a queue is built the waterfall's own order has changed too.
     */
    private final List<AdProvider> adProviders;
    private final String id;
    private final Integer waterfallRefreshInterval;
    private final Integer maxQueueSize;
    private final Integer waitOnImpression;
    private final Integer globalWaitOnImpression;
    private final Boolean showOnExit;
    private final int globalMaxAdsPerDay;
    private final int maxPlacementsForAdexInterstitial;
    /**
     * When this equals "Binary" exactly (a case-sensitive String.equals), AdWaterfallQueue picks
     * placements by binary search. Any other value, including null, selects the linear order.
     */
    private final String searchType;
    /**
     * Read by AdWaterfallQueue only in binary mode, where it caps how many placements are picked.
     * For example, 3 allows the first pick plus two narrowed picks, and 0 or less still allows the
     * first pick.
     */
    private final int maxAdRetryCount;
    private final int interWaterFallWaitInSec;
    private final boolean experimentEnded;
    private final String waterfallId;
    private final int interAdTriggerWaitInSec;
    private final int maxAdStackSize;
    private final int globalBatteryMaxAdsPerDay;
    private final int searchStartIndex;
    private final boolean alternateWaterfall;
    private final boolean auxiliaryWaterfall;
    private final int globalAuxiliaryMaxAdsPerDay;
    private final boolean dynamicAuxiliaryWaterfall;
    private final int globalWaitOnAuxiliaryImpression;

    /**
     * Parameter order does not follow field order: maxAdRetryCount comes before searchType,
     * globalBatteryMaxAdsPerDay before maxAdStackSize, and globalWaitOnAuxiliaryImpression before
     * dynamicAuxiliaryWaterfall, so positional callers must match this list.
     */
    public AdWaterfall(final List<AdProvider> adProviders, String id, Integer waterfallRefreshInterval, Integer maxQueueSize,
                       Integer waitOnImpression, Integer globalWaitOnImpression, Boolean showOnExit,
                       int globalMaxAdsPerDay, int maxPlacementsForAdexInterstitial, int interWaterFallWaitInSec,
                       boolean experimentEnded, String waterfallId, int interAdTriggerWaitInSec, int maxAdRetryCount,
                       String searchType, int globalBatteryMaxAdsPerDay, int maxAdStackSize, int searchStartIndex,
                       boolean alternateWaterfall, boolean auxiliaryWaterfall, int globalAuxiliaryMaxAdsPerDay, int globalWaitOnAuxiliaryImpression, boolean dynamicAuxiliaryWaterfall) {
        super();
        this.adProviders = adProviders;
        this.id = id;
        this.waterfallRefreshInterval = waterfallRefreshInterval;
        this.maxQueueSize = maxQueueSize;
        this.waitOnImpression = waitOnImpression;
        this.globalWaitOnImpression = globalWaitOnImpression;
        this.showOnExit = showOnExit;
        this.globalMaxAdsPerDay = globalMaxAdsPerDay;
        this.maxPlacementsForAdexInterstitial = maxPlacementsForAdexInterstitial;
        this.interWaterFallWaitInSec = interWaterFallWaitInSec;
        this.experimentEnded = experimentEnded;
        this.waterfallId = waterfallId;
        this.interAdTriggerWaitInSec = interAdTriggerWaitInSec;
        this.searchType = searchType;
        this.maxAdRetryCount = maxAdRetryCount;
        this.maxAdStackSize = maxAdStackSize;
        this.globalBatteryMaxAdsPerDay = globalBatteryMaxAdsPerDay;
        this.searchStartIndex = searchStartIndex;
        this.alternateWaterfall = alternateWaterfall;
        this.auxiliaryWaterfall = auxiliaryWaterfall;
        this.globalAuxiliaryMaxAdsPerDay = globalAuxiliaryMaxAdsPerDay;
        this.dynamicAuxiliaryWaterfall = dynamicAuxiliaryWaterfall;
        this.globalWaitOnAuxiliaryImpression = globalWaitOnAuxiliaryImpression;
    }

    public List<AdProvider> getAdProviders() {
        return adProviders;
    }

    public String getId() {
        return id;
    }

    /**
     * Unlike the other boxed getters, this one returns the Integer itself, so callers may receive
     * null.
     */
    public Integer getWaterfallRefreshInterval() { return waterfallRefreshInterval; }


    /**
     * Defaults to 1 when the setting is null.
     */
    public int getMaxQueueSize() {
        return maxQueueSize == null ? 1 : maxQueueSize;
    }

    public int getInterWaterFallWaitInSec() { return interWaterFallWaitInSec; }
    /**
     * Null becomes 0, both here and in the global wait below.
     */
    public int getWaitOnImpression() {return waitOnImpression == null ? 0 : waitOnImpression; }
    public int getGlobalWaitOnImpression() {return globalWaitOnImpression == null ? 0 : globalWaitOnImpression; }
    /**
     * Null becomes false, which avoids an unboxing exception.
     */
    public boolean getShowOnExit() { return showOnExit == null ? false : showOnExit; }
    public int getMaxAdStackSize() { return maxAdStackSize; }
    public int getGlobalMaxAdsPerDay() { return globalMaxAdsPerDay; }
    public boolean isExperimentEnded() {return experimentEnded;}
    public int getMaxPlacementsForAdexInterstitial() { return maxPlacementsForAdexInterstitial;}
    public String getWaterfallId() {return waterfallId;}
    public int getMaxAdRetryCount() { return maxAdRetryCount; }
    public String getSearchType() {return searchType;}
    public int getInterAdTriggerWaitInSec() {return interAdTriggerWaitInSec;}
    public int getGlobalBatteryMaxAdsPerDay() { return globalBatteryMaxAdsPerDay; }
    public int getSearchStartIndex() { return searchStartIndex; }
    public boolean isAlternateWaterfall() {return alternateWaterfall;}
    public boolean isAuxiliaryWaterfall() {return auxiliaryWaterfall;}
    public int getGlobalAuxiliaryMaxAdsPerDay() { return globalAuxiliaryMaxAdsPerDay; }
    public int getGlobalWaitOnAuxiliaryImpression() { return globalWaitOnAuxiliaryImpression; }
    public boolean isDynamicAuxiliaryWaterfall() {return dynamicAuxiliaryWaterfall;}
}
