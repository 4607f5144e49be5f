package host;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import androidx.work.WorkManager;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.PeelSdk;
import com.allefen.sdk.ads.AdManagerInterstitial;
import com.allefen.sdk.ads.InterstitialSource;
import com.allefen.sdk.events.InsightEvent;
import com.allefen.sdk.events.Insights;
import com.allefen.sdk.events.InsightsPlugin;
import com.allefen.sdk.util.AppKeys;
import com.allefen.srv.ServiceSDK;
import com.allefen.srv.events.SrvInsightEvent;
import com.allefen.srv.events.SrvInsights;
import com.allefen.srv.events.SrvInsightsPlugin;
import com.allefen.srv.util.AppThread;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import adnetwork.AdNetwork;

import shadows.ShadowAdvertisingIdClient;
import standin.BackendStandIn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Example host for com.allefen: the app's part. It starts the backend stand-in, hands each part a
 * plugin that prints its events, calls ServiceSDK.init and PeelSdk.init, drives device events and
 * an interstitial load, and prints what each start did and the work it scheduled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class)
public class AllefenHost {

    /**
     * Stops the backend on port 18081, the port run() uses; change both numbers together.
     */
    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.on(18081).stop();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's part: its Android id, and the app's install-time WAKE_LOCK permission
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        BackendStandIn standIn = BackendStandIn.on(18081);
        System.out.println("[allefen] backend stand-in at " + standIn.url());

        SrvInsights.init(new SrvInsightsPlugin() {
            @Override
            public void send(SrvInsightEvent event) {
                System.out.println("[allefen] srv event " + event.getEventId() + " " + event.getParams());
            }

            @Override
            public void setUserProperty(String property, String value) {
                System.out.println("[allefen] srv user property " + property + "=" + value);
            }
        });
        // SrvInsights.init comes first so that any event the start sends already has the printing
        // plugin.
        ServiceSDK.init(app);
        System.out.println("[allefen] ServiceSDK.init: enabled=" + ServiceSDK.enabled());

        System.out.println("[allefen] device: power connected");
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Robolectric keeps the main looper paused, so the broadcast's receivers run only when it
        // is idled. Work they post to the service part's background thread is then waited for
        // below.
        shadowOf(getMainLooper()).idle();
        srvBackgroundDone();

        // the ads part: a printing plugin, the start, one waterfall load and show
        Insights.init(new InsightsPlugin() {
            @Override
            public void send(InsightEvent event) {
                System.out.println("[allefen] sdk event " + event.getEventId() + " " + event.getParams());
            }

            @Override
            public void setUserProperty(String property, String value) {
                System.out.println("[allefen] sdk user property " + property + "=" + value);
            }
        });
        PeelSdk.init(app);
        System.out.println("[allefen] PeelSdk.init: enabled=" + PeelSdk.enabled());
        // Both unique work names are looked up after PeelSdk.init. get() blocks until WorkManager
        // answers, and an empty list means nothing was enqueued under that name.
        for (String work : new String[]{"WMSrvSchedulerNew", "WMSrvSchedulerNewAd"}) {
            System.out.println("[allefen] scheduled work " + work + ": " + WorkManager.getInstance(app).getWorkInfosForUniqueWork(work).get());
        }
        // The waterfall answer and the two fills are set before the load asks for them;
        // placement-c gets no fill.
        standIn.answer("/ads/waterfall/", 200, WATERFALL);
        AdNetwork.fill("placement-b", true);
        AdNetwork.fill("placement-a", true);
        AdManagerInterstitial.getInstance().loadInterstitial(InterstitialSource.POWERWALL, true, app);
        // Waits up to 15 s for an ad to be shown. On time out it returns quietly, and the line
        // below prints whatever was reached.
        until(() -> !AdNetwork.shown().isEmpty(), 15_000);
        // The global wait is read as epoch milliseconds, since it is passed to Date(long).
        System.out.println("[allefen] waterfall requests: " + standIn.requests("/ads/waterfall/").size()
                + ", placements asked of the ad network: " + AdNetwork.requested()
                + ", shown after the binary waterfall filled: " + AdNetwork.shown()
                + ", ads left in the stack: " + AdManagerInterstitial.getInstance().getAdStackSize()
                + ", next interstitial not before: " + new Date(SharedPrefs.get(AppKeys.INTERSTITIAL_GLOBAL_WAIT)));

        System.out.println("[allefen] device: screen on");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // This counts every placement asked for since the start, the first load's included.
        until(() -> AdNetwork.requested().size() == 4, 10_000);
        System.out.println("[allefen] screen on: waterfall requests " + standIn.requests("/ads/waterfall/").size()
                + ", ads in the stack: " + AdManagerInterstitial.getInstance().getAdStackSize());
    }

    /** A binary waterfall of three ad network placements; priority 1 is tried last. */
    private static final String WATERFALL = "{\"id\":\"wf-1\",\"waterfallId\":\"wf-1\",\"searchType\":\"Binary\","
            + "\"maxAdRetryCount\":2,\"maxAdStackSize\":2,\"globalMaxAdsPerDay\":5,\"globalWaitOnImpression\":60,\"adProviders\":["
            + "{\"id\":\"adex-1\",\"priority\":1,\"provider\":\"ADEX\",\"placementIds\":[\"placement-a\"],\"expirationTimeInSeconds\":3600,\"adFloor\":1.0},"
            + "{\"id\":\"adex-2\",\"priority\":2,\"provider\":\"ADEX\",\"placementIds\":[\"placement-b\"],\"expirationTimeInSeconds\":3600,\"adFloor\":2.5},"
            + "{\"id\":\"adex-3\",\"priority\":3,\"provider\":\"ADEX\",\"placementIds\":[\"placement-c\"],\"expirationTimeInSeconds\":3600,\"adFloor\":0.5}]}";

    /** Runs the main thread until the condition holds or the time is up. */
    private static void until(BooleanSupplier condition, long millis) throws InterruptedException {
        // The condition is checked first, so one that already holds costs no idle. Each round runs
        // the main looper's pending tasks, then sleeps 50 ms so other threads can progress. It
        // returns without error when the time is up.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Waits for the service part's background thread to finish what was posted to it. */
    private static void srvBackgroundDone() throws InterruptedException {
        // This is a barrier: its task counts the latch down when the background thread reaches it.
        // That comes after the posts queued before it, if that thread runs posts in order. await
        // gives up after 10 s without error.
        CountDownLatch done = new CountDownLatch(1);
        AppThread.bgndPost("AllefenHost", "barrier", done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }
}
