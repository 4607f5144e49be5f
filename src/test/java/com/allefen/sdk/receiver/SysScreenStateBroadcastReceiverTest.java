package com.allefen.sdk.receiver;

import android.app.Application;
import android.content.Intent;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.SdkEvents;
import com.allefen.sdk.ads.AdManagerInterstitial;
import com.allefen.sdk.ads.AdManagerInterstitialTest;
import com.allefen.sdk.powerwall.PowerWallActivity;
import com.allefen.sdk.powerwall.PowerWallOptinUtil;
import com.allefen.sdk.util.AppKeys;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import adnetwork.AdNetwork;
import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SysScreenStateBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.on(18081).stop();
    }

    @Test
    public void screenOnSends966OpensThePowerWallAndLoadsAnAdThatUnlockShows() throws Exception {
        BackendStandIn backend = BackendStandIn.on(18081);
        backend.reset();
        // A waterfall holding only the placement that AdNetwork is set to fill below.
        backend.answer("/ads/waterfall/", 200, AdManagerInterstitialTest.waterfall("Linear", 0, 1, "adex-1", 1, "placement-a", 1.0, 3600));
        SdkEvents events = SdkEvents.start(app);
        // The stack is emptied first, so a size of 1 later means exactly the ad loaded on this
        // screen-on.
        ReflectionHelpers.callInstanceMethod(AdManagerInterstitial.getInstance(), "clearAdStack");
        AdNetwork.fill("placement-a", true);
        // The power wall option and Ad Prime are both switched on before the screen-on broadcast,
        // which is expected to open the power wall.
        SharedPrefs.put(PowerWallOptinUtil.POWERWALL_ENABLED, true);
        SharedPrefs.put(AppKeys.AD_PRIME, true);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Waits until the ad is on the stack before checking the waterfall request and the started
        // activity.
        SdkEvents.until(() -> AdManagerInterstitial.getInstance().getAdStackSize() == 1, 10_000);
        assertEquals(1, backend.requests("/ads/waterfall/").size());
        assertEquals(PowerWallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        SdkEvents.settle();
        // Settles a second time so that work queued during the first pass also runs before the
        // shown ads are read.
        SdkEvents.settle();
        assertEquals(Arrays.asList("placement-a"), AdNetwork.shown());
        assertEquals(1, events.withId("966").size());
    }
}
