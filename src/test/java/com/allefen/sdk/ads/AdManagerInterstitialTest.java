package com.allefen.sdk.ads;

import android.app.Application;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.AdUtil;
import com.allefen.sdk.SdkEvents;
import com.allefen.sdk.powerwall.Opportunity;
import com.allefen.sdk.util.AppKeys;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import adnetwork.AdNetwork;
import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdManagerInterstitialTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendStandIn backend = BackendStandIn.on(18081);
    private final AdManagerInterstitial manager = AdManagerInterstitial.getInstance();

    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.on(18081).stop();
    }

    @Before
    public void start() throws InterruptedException {
        // Starting the SDK first drops posted work and resets the ad network. Only then are the
        // backend and the stack cleared, so no earlier fill survives.
        SdkEvents.start(app);
        backend.reset();
        manager.clearAdStack();
    }

    /** A waterfall of ad network placements: id, priority, placement, floor, expiry in seconds each. */
    public static String waterfall(String searchType, int maxAdRetryCount, int maxAdStackSize, Object... providers) {
        // globalMaxAdsPerDay 2 and globalWaitOnImpression 60 are fixed here. The tests expect a
        // cap of 2 and a wait of 60 000 ms.
        StringBuilder json = new StringBuilder("{\"id\":\"wf\",\"waterfallId\":\"wf\",\"searchType\":\"" + searchType
                + "\",\"maxAdRetryCount\":" + maxAdRetryCount + ",\"maxAdStackSize\":" + maxAdStackSize
                + ",\"globalMaxAdsPerDay\":2,\"globalWaitOnImpression\":60,\"adProviders\":[");
        // providers is flat, five values per provider. A length that is not a multiple of 5 throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < providers.length; i += 5) {
            json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(providers[i]).append("\",\"priority\":").append(providers[i + 1])
                    .append(",\"provider\":\"ADEX\",\"placementIds\":[\"").append(providers[i + 2]).append("\"],\"adFloor\":")
                    .append(providers[i + 3]).append(",\"expirationTimeInSeconds\":").append(providers[i + 4]).append(",\"interRequestWait\":300}");
        }
        return json.append("]}").toString();
    }

    /** Loads the waterfall and waits until the ad network has answered this many placements. */
    private void load(String waterfall, int placements) throws InterruptedException {
        // requested() accumulates across loads, so the wait counts new requests from this
        // baseline.
        int requested = AdNetwork.requested().size();
        backend.answer("/ads/waterfall/", 200, waterfall);
        manager.loadInterstitial(InterstitialSource.POWERWALL, false, app);
        SdkEvents.until(() -> AdNetwork.requested().size() == requested + placements, 5000);
        SdkEvents.settle();
    }

    @Test
    public void aBinaryWaterfallStacksItsFillsAndShowsTheBestFiveSecondsAfterItEnds() throws Exception {
        AdNetwork.fill("placement-a", true);
        AdNetwork.fill("placement-b", true);
        long start = System.currentTimeMillis();
        // Priorities 1 to 3 give a first pick of the middle, placement-b. Its fill halves toward
        // priority 1, placement-a. With a retry count of 2, placement-c is never asked.
        load(waterfall("Binary", 2, 3, "adex-1", 1, "placement-a", 1.0, 3600, "adex-2", 2, "placement-b", 2.5, 3600,
                "adex-3", 3, "placement-c", 0.5, 3600), 2);
        assertEquals(2, manager.getAdStackSize());
        BackendStandIn.Request request = backend.requests("/ads/waterfall/").get(0);
        assertEquals("/ads/waterfall/INTERSTITIAL", request.path);
        assertTrue(request.query, request.query.contains("country=US") && request.query.contains("placement=POWERWALL"));
        assertEquals(3, AdUtil.getMaxAdStackSize());
        assertEquals(2, (int) SharedPrefs.get(FrequencyCapEnforcer.GLOBAL_MAX_ADS_PER_DAY));
        // the middle placement first; after its fill the higher-priority half
        assertEquals(Arrays.asList("placement-b", "placement-a"), AdNetwork.requested());

        SdkEvents.until(() -> !AdNetwork.shown().isEmpty(), 10_000);
        assertTrue(System.currentTimeMillis() - start >= 5000);
        // placement-b is chosen over placement-a, since its floor is 2.5 against 1.0.
        assertEquals(Arrays.asList("placement-b"), AdNetwork.shown());
        assertEquals(1, manager.getAdStackSize());
    }

    @Test
    public void aLinearWaterfallMovesOnAfterANoFillShowsItsFillFiveSecondsLaterAndSkipsAPlacementWaitingAfterNoFill() throws Exception {
        AdNetwork.fill("placement-b", true);
        AdNetwork.fill("placement-c", true);
        // Listing order does not matter, and tries go by priority. placement-a (1) gets no fill,
        // then placement-b (2) fills, which ends the waterfall, so the stack holds 1.
        String waterfall = waterfall("Linear", 0, 2, "adex-3", 3, "placement-c", 0.5, 3600, "adex-2", 2, "placement-b", 2.0, 3600,
                "adex-1", 1, "placement-a", 1.0, 3600);
        long start = System.currentTimeMillis();
        load(waterfall, 2);
        assertEquals(1, manager.getAdStackSize());
        SdkEvents.until(() -> !AdNetwork.shown().isEmpty(), 10_000);
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(Arrays.asList("placement-b"), AdNetwork.shown());

        // On the second load, placement-a is waiting after its no-fill and is skipped, so only
        // placement-b is requested again.
        load(waterfall, 1);
        assertEquals(Arrays.asList("placement-a", "placement-b", "placement-b"), AdNetwork.requested());
    }

    @Test
    public void aPlacementOfAProviderWithoutAControllerCountsAsANoFill() throws Exception {
        AdNetwork.fill("placement-b", true);
        // The replace must match the JSON from waterfall exactly, or it silently changes nothing.
        // The provider without a controller is never requested, so priority 3 follows priority 1.
        load(waterfall("Linear", 0, 2, "adex-1", 1, "placement-a", 1.0, 3600, "dfp-2", 2, "placement-x", 1.0, 3600,
                "adex-3", 3, "placement-b", 2.0, 3600).replace("\"dfp-2\",\"priority\":2,\"provider\":\"ADEX\"",
                "\"dfp-2\",\"priority\":2,\"provider\":\"DFP\""), 2);
        assertEquals(Arrays.asList("placement-a", "placement-b"), AdNetwork.requested());
        assertEquals(1, manager.getAdStackSize());
    }

    @Test
    public void theBestUnexpiredAdIsShownWithinTheGlobalWaitAndTheDailyCap() throws Exception {
        AdNetwork.fill("placement-a", true);
        AdNetwork.fill("placement-b", true);
        AdNetwork.fill("placement-c", true);
        load(waterfall("Linear", 0, 3, "adex-1", 1, "placement-a", 1.0, 3600), 1);
        // An expiry of 0 makes placement-b's fill expired at once, so only placement-a and
        // placement-c stay stacked.
        load(waterfall("Linear", 0, 3, "adex-2", 1, "placement-b", 3.0, 0), 1);
        load(waterfall("Linear", 0, 3, "adex-3", 1, "placement-c", 2.0, 3600), 1);
        // each waterfall ended with a fill and would show 5 s later: here the calls below show
        SdkEvents.dropPosted();
        assertEquals(2, manager.getAdStackSize());
        long now = System.currentTimeMillis();
        assertFalse(manager.isAdAvailableToShow(now));
        assertTrue(manager.isAdAvailableInStackToShow(now));
        // Each show takes one off this count, so 3 becomes 2.
        SharedPrefs.put(Opportunity.COUNT, 3);

        AdUtil.checkAndShowAdFromBatch(app, InterstitialSource.SCREEN_ON);
        SdkEvents.settle();
        assertEquals(Arrays.asList("placement-c"), AdNetwork.shown());
        assertEquals(1, manager.getAdStackSize());
        // The wait is one minute from the show, with 1 s of slack.
        assertEquals(now + 60_000, SharedPrefs.get(AppKeys.INTERSTITIAL_GLOBAL_WAIT), 1000);
        assertEquals(1, FrequencyCapEnforcer.getInstance().getImpressionCount(now));
        assertEquals(2, (int) SharedPrefs.get(Opportunity.COUNT));

        // nothing more within the global wait, then nothing past the daily cap of two
        AdUtil.checkAndShowAdFromBatch(app, InterstitialSource.SCREEN_ON);
        SdkEvents.settle();
        // The global wait is cleared and one more impression is recorded, so the day's count
        // reaches the cap of 2 and blocks the next show.
        SharedPrefs.put(AppKeys.INTERSTITIAL_GLOBAL_WAIT, 0L);
        FrequencyCapEnforcer.getInstance().onImpression(now);
        AdUtil.checkAndShowAdOnUserPresent(app);
        SdkEvents.settle();
        assertEquals(1, AdNetwork.shown().size());
        // With the cap at 0, the next show goes through.
        SharedPrefs.put(FrequencyCapEnforcer.GLOBAL_MAX_ADS_PER_DAY, 0);
        AdUtil.checkAndShowAdOnUserPresent(app);
        SdkEvents.settle();
        assertEquals(Arrays.asList("placement-c", "placement-a"), AdNetwork.shown());
    }

    @Test
    public void anAdExpiresAtItsLoadTimePlusItsExpiry() throws Exception {
        AdProvider provider = new com.google.gson.Gson().fromJson(
                "{\"id\":\"adex-1\",\"expirationTimeInSeconds\":30}", AdProvider.class);
        InterstitialAdController ad = new DfpInterstitialAdController(app, InterstitialSource.BATCH, provider,
                AdController.Kind.FULL_SCREEN, "placement-a", "wf", 0, "guid", null, null);
        // Loaded at 10 000 ms with a 30 s expiry, the ad expires at 40 000 ms. That bound is
        // inclusive, and a null ad counts as expired.
        ad.adLoadedTimeInMillis = 10_000;
        assertFalse(manager.isAdExpired(39_999, ad));
        assertTrue(manager.isAdExpired(40_000, ad));
        assertTrue(manager.isAdExpired(0, null));
    }
}
