/*
 * Keeps one process-wide stack of loaded interstitial ads and fills it by running an ad waterfall
 * fetched from the cloud ad client. loadInterstitial asks for a waterfall and stores the stack
 * size and daily cap it returns. It then walks the providers one at a time, and each step's
 * completion callback either requests the next provider or ends the run. Loaded ads come back
 * through impressionListener, which pushes them onto interstitialAdList and recomputes
 * loadedInterstitialAd, the unexpired ad with the highest floor. Showing picks that same best ad,
 * and its impression removes it from the stack, sets a global wait time and promotes the next best
 * ad.
 */
package com.allefen.sdk.ads;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.AdUtil;
import com.allefen.sdk.cloud.PeelCloud;
import com.allefen.sdk.powerwall.Opportunity;
import com.allefen.sdk.util.AppKeys;
import com.allefen.sdk.util.AppThread;
import com.allefen.sdk.util.Clock;
import com.allefen.sdk.util.Statics;
import com.allefen.sdk.util.Util;
import com.allefen.srv.util.UserCountry;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdManagerInterstitial {

    /**
     * Process-wide field; nothing in this class reads or writes it.
     */
    public static long adRequestedTimeInMillis = 0l;
    /**
     * Stack size stored when a waterfall reports a max stack size of zero or less, so the stored
     * size is at least 1.
     */
    public static final Integer STACK_DEFAULT_SIZE = 1;
    private final boolean IS_ACQUIRED_BY_AD_CAMPAIGN = true;
    public static final String OEM_RELEASE = "PlayStore";
    /**
     * Controller created for the waterfall step now in flight; each request replaces it, and the
     * UI-thread load call reads it later.
     */
    private volatile InterstitialAdController interstitialAd;
    /**
     * Current best ad in the stack: set on load, on show and after an impression, and checked when
     * a waterfall ends to decide whether a show is scheduled.
     */
    private volatile InterstitialAdController loadedInterstitialAd;
    private static final String LOG_TAG = AdManagerInterstitial.class.getName();
    /**
     * Also used by the impression listener as its time source, falling back to a fresh Clock when
     * no waterfall has run yet.
     */
    private Clock clock; //reset at every waterfall start
    /**
     * Stack of loaded controllers; ads are added on load, pruned when expired, and removed on
     * impression.
     */
    private volatile List<InterstitialAdController> interstitialAdList = new ArrayList<>();
    /**
     * Cleared at each waterfall start and appended with each loaded ad's floor, so it holds the
     * floors filled during the current run.
     */
    private volatile List<Float> adFloors = new ArrayList<>();
    private volatile InterstitialSource lastSourceThatCached = null;
    /**
     * Comma-joined floors of the unexpired ads, rebuilt on every pruning pass.
     */
    private String availableAdFloorValues = "";
    private enum AdAction {
        AD_LOADED,
        AD_EXPIRED,
        AD_IMPRESSION
    }

    /**
     * Eagerly created singleton, so every caller shares the same stack and waterfall state.
     */
    private static final AdManagerInterstitial instance = new AdManagerInterstitial();

    public static AdManagerInterstitial getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two callers cannot reset the clock and start a waterfall request at the
     * same moment; the network call itself runs asynchronously.
     */
    public synchronized void loadInterstitial(final InterstitialSource source, final boolean showOnLoad, final Context context) {
        loadFullAd(source, showOnLoad, context);
    }

    private void loadFullAd(final InterstitialSource source, final boolean showOnLoad, final Context context) {
        // A new clock per waterfall; its string form becomes the queue id that tags every
        // controller in this run.
        clock = Clock.get();
        final String adWaterfallQueueGuid = clock.toString();
        final long opportunityCreatedTime =  System.currentTimeMillis();
        // Many arguments are fixed literals, and the source argument is always POWERWALL whatever
        // source the caller passed; the caller's source is only carried into the response
        // handling.
        Call<AdWaterfall> adWaterfallCall = PeelCloud.getAdResourceClient(context).getAdExperimentWaterfall(AdUnitType.INTERSTITIAL,
                UserCountry.getDeviceCountryCode(context), InterstitialSource.POWERWALL.name(), 1,
                1, "10.6.1", Util.getAppPackageName(context), "home",
                true, "20190108", "test", 8, UserCountry.getDeviceCountryCode(context) != null? UserCountry.getDeviceCountryCode(context).toString(): "marketid", OEM_RELEASE,
                true, false, IS_ACQUIRED_BY_AD_CAMPAIGN, false, android.os.Build.MODEL, "XX", false,
                Util.getHourOfDay(System.currentTimeMillis()), 8);
        // Asynchronous request; the caller returns at once and the waterfall starts only from
        // onResponse.
        adWaterfallCall.enqueue(new Callback<AdWaterfall>() {
            @Override
            public void onResponse(Call<AdWaterfall> call, Response<AdWaterfall> response) {
                handleWaterFallResponse(response, source, adWaterfallQueueGuid, opportunityCreatedTime);
            }

            @Override
            public void onFailure(Call<AdWaterfall> call, Throwable throwable) {
                // A network failure is only logged, so no waterfall runs and the stack is left as
                // it was.
                Log.w(LOG_TAG, LOG_TAG, throwable);
            }
        });
    }

    /**
     * Validates the waterfall response and persists its limits before any provider is requested.
     */
    private void handleWaterFallResponse(Response<AdWaterfall> response, InterstitialSource source, String adWaterfallQueueGuid, long opportunityCreatedTime) {
        if (response.isSuccessful() && response.body() != null) {
            AdWaterfall waterfall = response.body();
            List<AdProvider> adProviders = waterfall.getAdProviders();
            // A waterfall with no providers stops here, and its limits are not persisted.
            if (adProviders == null || adProviders.isEmpty()) {
                Log.e(LOG_TAG, "provider list is empty");
                return;
            }

            Log.d(LOG_TAG, "waterfall.getId:" + waterfall.getId() + ", size=" + adProviders.size());

            //once we get the waterfall, set the stack size and the global daily ad count
            SharedPrefs.put(AppKeys.MAX_AD_STACK_SIZE , waterfall.getMaxAdStackSize() > 0? waterfall.getMaxAdStackSize():STACK_DEFAULT_SIZE);
            // Persisted without a default, so a missing value is stored as whatever the model's
            // getter returns.
            SharedPrefs.put(FrequencyCapEnforcer.GLOBAL_MAX_ADS_PER_DAY , waterfall.getGlobalMaxAdsPerDay());
            startWaterfall(waterfall, adWaterfallQueueGuid, source, opportunityCreatedTime);
        } else {
            Log.e(LOG_TAG, "response is failed or empty");
        }
    }

    private void startWaterfall(final AdWaterfall waterfall, final String adWaterfallQueueGuid, final InterstitialSource source, long opportunityCreatedTime) {
        // The queue tracks the current provider and decides the next one from each step's status
        // and message.
        final AdWaterfallQueue waterfallQueue = new AdWaterfallQueue(waterfall, adWaterfallQueueGuid, clock.currentTimeMillis(), opportunityCreatedTime);
        Log.d(LOG_TAG, "Start interstitial waterfall ");
        AdProvider adProvider = waterfallQueue.getCurrentAdProvider();
        // Resets the per-run floor list before the first provider is requested.
        adFloors.clear();
        requestInterstitial(waterfall, waterfallQueue, adProvider, adWaterfallQueueGuid, source, new AppThread.OnComplete<Integer>() {
            @Override
            public void execute(boolean status, Integer imagesLoaded, String msg) {
                Log.d(LOG_TAG, "####Result : " + status + ", " + imagesLoaded + ", " + msg);
                // retryOrMoveToNext either requests the next provider with this same callback and
                // returns false, or returns true when the queue is exhausted. Only then is the fill
                // decided.
                if (retryOrMoveToNext(this, status, waterfall, msg, waterfallQueue, adWaterfallQueueGuid, source)) {
                    // Reached only after the queue is exhausted. loadedInterstitialAd may also
                    // hold an ad left in the stack from an earlier run, so a run that filled
                    // nothing can still schedule a show.
                    if(loadedInterstitialAd != null) {
                        Log.d(LOG_TAG, "####Waterfall has ended with Fill. check to show ad");
                        // Showing is delayed 5 * 1000 = 5000 ms after a waterfall ends with a fill.
                        AppThread.nuiPost(LOG_TAG, "showAd", () -> AdUtil.checkAndShowAdFromBatch(Statics.appContext(), source), 5 * 1000);
                    } else {
                        Log.d(LOG_TAG, "####Waterfall has ended No Fill");
                    }
                }
            }
        });
    }

    //requests the next ad provider and returns false. Returns true if the waterfall has ended.
    private boolean retryOrMoveToNext(final AppThread.OnComplete<Integer> complete,  boolean status, AdWaterfall waterfall, String msg, final AdWaterfallQueue waterfallQueue, final String adWaterfallQueueGuid, final InterstitialSource source){
        Log.d(LOG_TAG, "retryOrMoveToNext = " + status + ", " + msg);
        // The queue chooses the next provider from this step's fill status and message; null means
        // no provider is left.
        AdProvider nextAdProvider = waterfallQueue.getNextAdProvider(status, msg);
        if(nextAdProvider==null) {
            Log.d(LOG_TAG, "waterfall has ended");
            return true;
        }
        // Reuses the same callback, so the next step's completion re-enters this method and the
        // walk continues until the queue returns null.
        requestInterstitial(waterfall, waterfallQueue, nextAdProvider, adWaterfallQueueGuid, source, complete);
        return false;

    }

    private void requestInterstitial(final AdWaterfall waterfall, final AdWaterfallQueue waterfallQueue, final AdProvider adProvider, final String adWaterfallQueueGuid, final InterstitialSource source, final AppThread.OnComplete<Integer> complete) {
        // Uses only the first placement id, so a provider needs at least one placement id.
        String adId = adProvider.getPlacementIds().get(0);
        AdProviderType adProviderType =  adProvider.getProviderType();
        // Prefers the current activity as context, since full-screen ads are tied to one, and
        // falls back to the application context.
        Context context = Statics.getCurrentActivity();
        if (context == null) {
            context = Statics.appContext();
        }
        // Only ADEX providers have a controller. Any other type ends its step as a no fill, so the
        // waterfall moves on.
        if (adProviderType == AdProviderType.ADEX) {
            interstitialAd = new DfpInterstitialAdController(context, source, adProvider, AdController.Kind.FULL_SCREEN, adId, waterfall.getWaterfallId(), waterfall.getGlobalWaitOnImpression(), adWaterfallQueueGuid, complete, impressionListener);
        } else {
            complete.execute(false, 0, "No_fill");
            return;
        }
        // In binary-search mode the controller gets the attempt number and the previous fill
        // status, which it may use to choose what to request.
        if (waterfallQueue.isBinarySearch()) {
            interstitialAd.setAdAttemptNumber(waterfallQueue.getAdAttemptNumber());
            interstitialAd.setPreviousAdFillStatus(waterfallQueue.getPreviousAdAttemptStatus());
            interstitialAd.setSearchType(AdWaterfallQueue.BINARY_SEARCH);

        }
        // Loading is always done on the UI thread; off it, the call is posted there and reads the
        // interstitialAd field when it runs.
        if (AppThread.uiThreadCheck()) {
            interstitialAd.loadAd();
        } else {
            AppThread.uiPost(LOG_TAG, "force to run on ui thread for interstitialAd.loadAD()", () -> interstitialAd.loadAd());
        }

    }


    /**
     * Returns 0 when the list is null; the field is initialised non-null, so in practice this is
     * its size.
     */
    public int getAdStackSize() {
        return interstitialAdList != null ? interstitialAdList.size():0;
    }

    /**
     * Treats a null controller or a controller without a provider as expired, so such entries are
     * pruned.
     */
    boolean isAdExpired(final long currentTimeInMillis, InterstitialAdController adController) {
        boolean isExpired = true;
        if (adController != null) {
            AdProvider adProvider = adController.getAdProvider();
            if (adProvider != null) {
                int expirationInSeconds = adProvider.getExpirationTimeInSeconds();
                // For example, an ad loaded at 1,000,000 ms with a 60 s expiry is valid while the
                // time is below 1,060,000 and counts as expired at exactly 1,060,000.
                isExpired = (adController.getAdLoadedTimeInMillis() + (expirationInSeconds * 1000)) > currentTimeInMillis ? false : true;
            }
        }
        Log.d(LOG_TAG, "isAdExpired: " + isExpired);
        return isExpired;
    }

    public boolean isAdAvailableToShow(final long currentTimeInMillis) {
        return isAdAvailableInStack(currentTimeInMillis);
    }

    /**
     * Prunes expired ads first, so the size compared below counts only live ads.
     */
    private boolean isAdAvailableInStack(final long currentTimeInMillis) {
        if (interstitialAdList == null || interstitialAdList.size() == 0) {
            Log.d(LOG_TAG, "####isAdAvailableInStackToShow > List is empty");
            return false;
        }
        removeExpiredAdFromList(currentTimeInMillis);
        Log.d(LOG_TAG, "####isAdAvailableInStackToShow > maxStackSize " + AdUtil.getMaxAdStackSize()
                + ", list Size " + interstitialAdList.size());
        // True only when the live stack has reached the stored max size; for example, with max 2
        // and one live ad it returns false.
        return AdUtil.getMaxAdStackSize() <= interstitialAdList.size();
    }

    /**
     * Unlike isAdAvailableInStack, this returns true for any live ad, whatever the max stack size
     * is.
     */
    public boolean isAdAvailableInStackToShow(final long currentTimeInMillis) {
        if (interstitialAdList == null || interstitialAdList.size() == 0) {
            Log.d(LOG_TAG, "####isAdAvailableInStackToShow > List is empty");
            return false;
        }
        removeExpiredAdFromList(currentTimeInMillis);
        Log.d(LOG_TAG, "####isAdAvailableInStackToShow > maxStackSize " + AdUtil.getMaxAdStackSize()
                + ", list Size " + interstitialAdList.size());
        return interstitialAdList.size() > 0;
    }


    /**
     * Prunes and selects in one pass, using the wall-clock time instead of the waterfall clock.
     */
    private InterstitialAdController getTopValueAdFromStack() {
        final long currentTimeInMillis = System.currentTimeMillis();
        return removeExpiredAdFromList(currentTimeInMillis);
    }

    /* 1. Removes expired ads and returns the unexpired ad with the maximum ad floor value.
    *  2. If two unexpired ads have same ad floor values, the one loaded earlier is returned.
    * */
    private InterstitialAdController removeExpiredAdFromList(final long currentTimeInMillis) {
        // Locks the manager, the same monitor that the synchronized public methods use, while
        // iterating and removing from the list.
        synchronized (AdManagerInterstitial.this) {
            InterstitialAdController loadedAd = null;
            // Rebuilt from empty on each call, so it reflects only the ads that survive this pass.
            availableAdFloorValues = "";
            if (isAdStackNotEmpty()) {
                List<InterstitialAdController> adList = new ArrayList<>();
                for (InterstitialAdController adController: interstitialAdList) {
                    // Expired ads are collected and removed after the loop, because removing
                    // inside a for-each over the list would throw ConcurrentModificationException.
                    if (isAdExpired(currentTimeInMillis, adController)) {
                        adList.add(adController);
                    } else {
                        availableAdFloorValues = TextUtils.isEmpty(availableAdFloorValues) ?
                                String.valueOf(adController.getAdProvider().getAdFloor())
                                :
                                availableAdFloorValues.concat(",")
                                        .concat(String.valueOf(adController.getAdProvider().getAdFloor()));
                        // For example, ads with floor 2.0 loaded at 100, floor 3.0 at 200 and
                        // floor 3.0 at 150 select the 3.0 ad loaded at 150, and the floor list
                        // becomes "2.0,3.0,3.0".
                        if (loadedAd == null ||
                                ((loadedAd.getAdProvider().getAdFloor() < adController.getAdProvider().getAdFloor())
                                        || (loadedAd.getAdProvider().getAdFloor() == adController.getAdProvider().getAdFloor()
                                        && loadedAd.getAdLoadedTimeInMillis() > adController.getAdLoadedTimeInMillis()))) {
                            loadedAd = adController;
                            Log.d(LOG_TAG, "####Ad selected " + adController.getId() + ", "
                                    + adController.getAdProvider().getAdFloor() + ", "
                                    + adController.getProviderPriority() + ", "
                                    + adController.getAdLoadedTimeInMillis() + ", "
                                    + "Size : " + interstitialAdList.size());
                        }
                    }
                }
                // Uses equals-based removal of each expired controller after the scan.
                interstitialAdList.removeAll(adList);
            }
            return loadedAd;
        }
    }

    public boolean isAdStackNotEmpty() {
        return getAdStackSize() > 0;
    }

    /**
     * Not synchronized and leaves loadedInterstitialAd unchanged, so that field can still point at
     * a controller no longer in the stack.
     */
    void clearAdStack() {
        if (interstitialAdList != null) {
            interstitialAdList.clear();
        }
    }

    /**
     * Synchronized entry point that shows the best live ad, if any.
     */
    public synchronized void showCachedInterstitial(InterstitialSource source) {
        loadInterstitialFromStack(source,true);
    }

    /**
     * When show is false, nothing happens.
     */
    public void loadInterstitialFromStack(InterstitialSource source,boolean show) {
        if(show) { //we are here to show - any ad in stack ready to be shown
            // Selects and remembers the ad, so the impression callback can remove this same
            // controller from the stack.
            loadedInterstitialAd = getTopValueAdFromStack();
            if (loadedInterstitialAd != null) {
                Log.d(LOG_TAG, "####Ad Showing " + loadedInterstitialAd.getId() + ", "
                        + loadedInterstitialAd.getAdProvider().getAdFloor() + ", "
                        + loadedInterstitialAd.getProviderPriority() + ", "
                        + loadedInterstitialAd.getAdLoadedTimeInMillis());
                loadedInterstitialAd.showAd(source);
            }
        }
    }

    // Adds loaded ads to interstitialAdList and removes shown ones on impression
    private final InterstitialAdController.ImpressionListener impressionListener = new InterstitialAdController.ImpressionListener() {
        // On impression: stores the global wait deadline, counts the impression for frequency
        // capping, drops the shown ad from the stack and promotes the next best ad. For example, a
        // wait of 30 s at time T stores T + 30,000 ms.
        @Override
        public void onImpression(InterstitialSource source, int errorStatus, int globalWaitOnImpression, String msg, InterstitialAdController loadedAd) {
            Clock impressionClock = clock == null? Clock.get() : clock;
            long firedTime = impressionClock.currentTimeMillis();
            Log.d(AdManagerInterstitial.LOG_TAG, "####LFF onImpression, globalWaitOnImpression=" + globalWaitOnImpression);
            // Multiplying by 1000L keeps the arithmetic in long, so large second counts do not
            // overflow an int.
            long waitUntil = impressionClock.currentTimeMillis() + globalWaitOnImpression * 1000L;
            SharedPrefs.put(AppKeys.INTERSTITIAL_GLOBAL_WAIT, waitUntil);

            // Frequency capping counts the impression only when the callback carries a controller.
            if (loadedAd != null) {
                FrequencyCapEnforcer.getInstance().onImpression(firedTime);
            }
            // Removes the ad remembered at show time, not the loadedAd argument.
            if (interstitialAdList.contains(loadedInterstitialAd)) {
                interstitialAdList.remove(loadedInterstitialAd);
                Log.d(AdManagerInterstitial.LOG_TAG, "####LFF onImpression, Ad removed placementId="+loadedInterstitialAd.placementId);
            }
            if(loadedInterstitialAd != null) {
                Log.d(LOG_TAG, "####Ad onImpression " + loadedInterstitialAd.getId() + ", "
                        + loadedInterstitialAd.getAdProvider().getAdFloor() + ", "
                        + loadedInterstitialAd.getProviderPriority() + ", "
                        + loadedInterstitialAd.getAdLoadedTimeInMillis() + ", Size : " + interstitialAdList.size());
            }
            // Cleared first, so the field stays null when the stack is now empty.
            loadedInterstitialAd = null;
            if(isAdStackNotEmpty()) {
                loadedInterstitialAd = getTopValueAdFromStack();
            }
            Log.d(LOG_TAG, "####Interstitail Size " + interstitialAdList.size());
            // Decrements the shared opportunity counter once per impression callback.
            Opportunity.decrement();
        }

        // On load: records the floor for this run, pushes the ad onto the stack and reselects the
        // best ad, which may be an older ad with a higher floor.
        @Override
        public void onAdLoaded(InterstitialAdController loadedAd) {
            if (loadedAd != null) {
                adFloors.add(loadedAd.getAdFloor());
                interstitialAdList.add(loadedAd);
                // Reselection also prunes expired ads, so the stack never keeps stale entries
                // after a load.
                loadedInterstitialAd = getTopValueAdFromStack();
                Log.d(AdManagerInterstitial.LOG_TAG, "####LFF Ad Filled placementId="+loadedAd.placementId);
            }

            if(loadedInterstitialAd != null) {
                Log.d(LOG_TAG, "####Ad loaded " + loadedInterstitialAd.getId() + ", "
                        + loadedInterstitialAd.getAdProvider().getAdFloor() + ", "
                        + loadedInterstitialAd.getProviderPriority() + ", "
                        + loadedInterstitialAd.getAdLoadedTimeInMillis() + ", Size : " + interstitialAdList.size());
            }

        }

    };
}
