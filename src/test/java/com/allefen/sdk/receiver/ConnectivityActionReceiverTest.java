package com.allefen.sdk.receiver;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.SdkEvents;
import com.allefen.sdk.ads.AdPrime;
import com.allefen.sdk.util.AppKeys;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityActionReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendStandIn backend = BackendStandIn.on(18081);

    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.on(18081).stop();
    }

    /**
     * Waits up to 10 s for at least count lookups, then settles and checks the exact number, so an
     * extra lookup also fails the test.
     */
    private void lookupsReach(int count) throws InterruptedException {
        SdkEvents.until(() -> backend.requests("/ip").size() >= count, 10_000);
        SdkEvents.settle();
        assertEquals(count, backend.requests("/ip").size());
    }

    @Test
    public void connectivityAndPackageReplacedBroadcastsLookUpTheExternalIp() throws Exception {
        backend.reset();
        backend.answer("/ip", 200, "203.0.113.7");
        SdkEvents events = SdkEvents.start(app);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        lookupsReach(1);
        assertEquals("203.0.113.7", SharedPrefs.get(AppKeys.EXTERNAL_IP));

        // an update of the app makes its user Ad Prime, and the IP is looked up again
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // An update time later than the install time, here by 1000 ms, is what makes the
        // package-replaced broadcast mark the user as Ad Prime.
        info.lastUpdateTime = info.firstInstallTime + 1000;
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        lookupsReach(2);
        assertTrue(AdPrime.isAdPrimeDetected());
        // Both broadcasts together yield a single 966.
        assertEquals(1, events.withId("966").size());
    }

    @Test
    public void theManifestReceiverActsOnlyBelowSdk24() throws Exception {
        backend.reset();
        backend.answer("/ip", 200, "203.0.113.7");
        SdkEvents.start(app);
        // At the test app's default target SDK the manifest receiver must do nothing, so no lookup
        // reaches the backend.
        new ConnectivityActionReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SdkEvents.settle();
        assertEquals(0, backend.requests("/ip").size());

        // 23 is below 24, so the same call now performs the lookup.
        app.getApplicationInfo().targetSdkVersion = 23;
        new ConnectivityActionReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        lookupsReach(1);
    }
}
