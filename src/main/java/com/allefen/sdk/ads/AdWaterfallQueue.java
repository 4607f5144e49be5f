/*
 * Turns an AdWaterfall into the sequence of ad placements to request, one entry per placement id
 * of each provider, ordered by ascending priority. The constructor builds either a linear queue
 * or, when the search type is Binary, an indexed list searched by BinarySearchAlgorithm, and then
 * sets the first current placement. Callers report each outcome through getNextAdProvider, which
 * advances the queue or narrows the search and returns the next provider, or null when done.
 * getCurrentPlacementId gives the id to request.
 */
package com.allefen.sdk.ads;

import android.text.TextUtils;
import android.util.Log;

import com.allefen.sdk.AdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdWaterfallQueue {
    private static final String LOG_TAG = "com.allefen.sdk.ads.AdWaterfallQueue";
    public static final String BINARY_SEARCH = "Binary";
    /**
     * Prefix passed to AdUtil.isRequestWaitBlocked; when it reports a provider's placement as
     * blocked, that placement is left out.
     */
    public static final String PREF_WAIT_ON_NO_FILL = "wait_on_no_fill_";
    /**
     * Used only in linear mode, where the current placement is read from its head with peek.
     */
    private final Queue<AdProviderPlacement> adProviderQueue = new ConcurrentLinkedQueue<>();
    private String guid;
    private boolean isBinarySearch;
    private boolean successfulOnce = false;
    private AdProviderPlacement currentAdProviderPlacement;
    /**
     * Used only in binary mode. The search indexes into it, so it must keep the priority order set
     * in the constructor.
     */
    private final List<AdProviderPlacement> adProviderList = new ArrayList<>();
    private BinarySearchAlgorithm binarySearchAdRequest;
    private int maxAdRetryCount;
    private int adAttemptNumber;
    private String previousAdAttemptStatus;
    private static final String AD_FILL = "Fill";
    private static final String AD_NOFILL = "No_fill";

    /**
     * Keeps start, end and mid across calls, and a mid of -1 means nothing has been picked yet.
     * With 5 placements the first pick is index 2. A fill then narrows the range to 0..1 and picks
     * 0, while a no-fill narrows it to 3..4 and picks 3.
     */
    private final class BinarySearchAlgorithm {
        private int start;
        private int end;
        private int mid = -1;
        BinarySearchAlgorithm() {}
        private AdProviderPlacement getCurrentAdProvider(boolean isFilledAlready) {
            Log.d(LOG_TAG, "####Binary getCurrentAdProvider(), isFilledAlready : "+isFilledAlready);
            if(adProviderList.size() == 0)
                return null;
            if(mid == -1) {
                start = 0;
                end = adProviderList.size() - 1;
            } else {
                // Counted only after the first pick. Once the count reaches maxAdRetryCount the
                // search returns null, so a non-empty list always gets its first pick even when
                // the limit is 0 or less.
                adAttemptNumber++;
                // a fill searches the higher-priority half, a no-fill the lower-priority half
                if(isFilledAlready) {
                    end = mid -1;
                } else {
                    start = mid+1;
                }
                // Appends Fill or No_fill, with no leading comma for the first entry, giving for
                // example No_fill,Fill after two outcomes.
                previousAdAttemptStatus = TextUtils.isEmpty(previousAdAttemptStatus) ? previousAdAttemptStatus+(isFilledAlready ? AD_FILL : AD_NOFILL) :
                    previousAdAttemptStatus+","+(isFilledAlready ? AD_FILL: AD_NOFILL);
            }
            Log.d(LOG_TAG, "####Binary > start : "+start+", end : "+end+", maxAdRetryCount : "+maxAdRetryCount+", isFinished : "+(start > end || maxAdRetryCount <= 0));
            if(start > end || (mid != -1 && adAttemptNumber >= maxAdRetryCount)) {
                return null;
            } else {
                mid = (start + end) / 2;
                Log.d(LOG_TAG, "####Binary > mid : " + mid+", Size : "+adProviderList.size());
                if(adProviderList.size() > mid) {
                    AdProviderPlacement adProviderPlacement = adProviderList.get(mid);
                    Log.d(LOG_TAG, "####Binary > Provider priority : "+adProviderPlacement.adProvider.getPriority() +", id"+adProviderPlacement.adProvider.getPlacementIds());
                    return adProviderPlacement;
                }
                return null;
            }
        }
    }

    public AdWaterfallQueue(final AdWaterfall adWaterfall, String guid, long nextRefreshAfterMs, long adExpiryTime) {
        List<AdProvider> adProviders = adWaterfall.getAdProviders();
        this.guid = guid;
        // Sorts the waterfall's own provider list in place, lowest priority value first.
        Collections.sort(adProviders, (o1, o2) -> o1.getPriority() - o2.getPriority());
        isBinarySearch = BINARY_SEARCH.equals(adWaterfall.getSearchType());
        if(isBinarySearch) {
            maxAdRetryCount = adWaterfall.getMaxAdRetryCount();
            binarySearchAdRequest = new BinarySearchAlgorithm();
            adAttemptNumber = 0;
            previousAdAttemptStatus = "";
        }

        for (AdProvider adProvider : adProviders) {
            List<String> placementIds = adProvider.getPlacementIds();
            if(placementIds != null && placementIds.size() > 0) {
                for (int i = 0; i < placementIds.size(); i++) {
                    // Evaluated for every placement id of the provider; when it returns true, that
                    // placement is skipped.
                    if(!AdUtil.isRequestWaitBlocked(adProvider, PREF_WAIT_ON_NO_FILL))
                        if(isBinarySearch) {
                            adProviderList.add(new AdProviderPlacement(adProvider, i, adProviderList.size()));
                        } else {
                            adProviderQueue.add(new AdProviderPlacement(adProvider, i, adProviderList.size()));
                        }
                }
            }
        }
        // The first current placement is the middle entry in binary mode and the queue head
        // otherwise. It is null when no placement was added.
        if(isBinarySearch) {
            currentAdProviderPlacement = binarySearchAdRequest.getCurrentAdProvider(false);
        } else {
            currentAdProviderPlacement = adProviderQueue.peek();
        }
    }

    int getSize() {
        return isBinarySearch ? adProviderList.size() : adProviderQueue.size();
    }

    public String getGuid() {
        return guid;
    }

    public AdProvider getCurrentAdProvider() {
        return currentAdProviderPlacement != null ? currentAdProviderPlacement.adProvider : null;
    }

    public boolean isBinarySearch() {
        return isBinarySearch;
    }

    /**
     * Returns the provider of the second queued placement without removing anything; in binary
     * mode the queue is empty, so the result is null.
     */
    AdProvider peekNextAdProvider() {
        if (adProviderQueue.size() > 1) {
            int i = 0;
            for (AdProviderPlacement adProviderPlacement : adProviderQueue) {
                if (i == 1) {
                    return adProviderPlacement.adProvider;
                }
                i++;
            }
        }
        return null;
    }

    /**
     * On a fill in linear mode, the types ADEX, FACEBOOK, ADEX_NATIVE, PEEL, INMOBI_NATIVE and AOL
     * clear the current placement, which ends the waterfall. A null type skips to the next
     * placement, and any other type leaves the same placement current. On a no-fill in linear
     * mode, the head is dropped and the next entry becomes current.
     */
    public AdProvider getNextAdProvider(boolean isFilledAlready, String size) {
        if(isFilledAlready) {
            // With no current placement there is nothing to report a fill against, so the state,
            // including successfulOnce, stays unchanged.
            if(currentAdProviderPlacement == null || currentAdProviderPlacement.adProvider == null) {
                return null;
            }
            AdProviderType adProviderType =  this.currentAdProviderPlacement.adProvider.getProviderType();
            successfulOnce = true;
            if(isBinarySearch) {
                this.currentAdProviderPlacement = binarySearchAdRequest.getCurrentAdProvider(true);
            } else {
                if(adProviderType == null)  {
                    Log.w(LOG_TAG, "####Linear Data Error: missing provider");
                    adProviderQueue.poll();
                    this.currentAdProviderPlacement = adProviderQueue.peek();
                } else if (adProviderType == AdProviderType.ADEX) {
                    this.currentAdProviderPlacement = null;
                } else if (adProviderType == AdProviderType.FACEBOOK) {
                    this.currentAdProviderPlacement = null;
                }   else if (adProviderType == AdProviderType.ADEX_NATIVE) {
                    this.currentAdProviderPlacement = null;
                } else if (adProviderType == AdProviderType.PEEL) {
                    this.currentAdProviderPlacement = null;
                } else if(adProviderType == AdProviderType.INMOBI_NATIVE) {
                    this.currentAdProviderPlacement = null;
                } else if(adProviderType == AdProviderType.AOL){
                    this.currentAdProviderPlacement = null;
                }
            }
        }
        else {
            if(isBinarySearch) {
                this.currentAdProviderPlacement = binarySearchAdRequest.getCurrentAdProvider(false);
            } else {
                adProviderQueue.poll();
                this.currentAdProviderPlacement = adProviderQueue.peek();
            }
        }
        return getCurrentAdProvider();
    }

    boolean wasSuccessfulOnce() {
        return successfulOnce;
    }

    String getCurrentPlacementId() {
        if (currentAdProviderPlacement == null || currentAdProviderPlacement.adProvider == null) {
            return null;
        }
        int placementIndex = currentAdProviderPlacement.placementIndex;
        List<String> placementIds = currentAdProviderPlacement.adProvider.getPlacementIds();
        // Returns null rather than throwing when the stored index is beyond the provider's list.
        return placementIds == null || placementIds.size() <= placementIndex ? null : placementIds.get(placementIndex);
    }

    public int getAdAttemptNumber() {
        return adAttemptNumber;
    }

    public String getPreviousAdAttemptStatus() {
        return previousAdAttemptStatus;
    }

    /**
     * Pairs a provider with the index of one of its placement ids, so a provider with several ids
     * appears once per id.
     */
    private static final class AdProviderPlacement {
        final AdProvider adProvider;
        final int placementIndex;
        final int placementIndexInWaterfall;

        AdProviderPlacement(AdProvider adProvider, int placementIndex, int placementIndexInWaterfall) {
            this.adProvider = adProvider;
            this.placementIndex = placementIndex;
            this.placementIndexInWaterfall = placementIndexInWaterfall;
        }
    }
}
