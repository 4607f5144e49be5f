package com.allefen.sdk.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.SdkEvents;
import com.allefen.sdk.ads.AdPrime;
import com.allefen.sdk.events.InsightEvent;
import com.allefen.sdk.powerwall.PowerWallOptinUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void send966GoesToThePluginsOnceADay() throws Exception {
        SdkEvents events = SdkEvents.start(app);
        // A fixed ANDROID_ID makes the deviceid parameter and the cell id checked below
        // predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Ad Prime: on for an app updated since its first install
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Equal install and update times: the check must not turn Ad Prime on.
        info.firstInstallTime = 1000;
        info.lastUpdateTime = 1000;
        AdPrime.checkAndEnabledAdPrimeUser(app, "Upgrade");
        assertFalse(AdPrime.isAdPrimeDetected());
        // An update time later than the install time lets the screen-on check turn Ad Prime on.
        info.lastUpdateTime = 2000;
        AdPrime.checkAdPrimeWhenScreenOn(app);
        SharedPrefs.put(PowerWallOptinUtil.POWERWALL_ENABLED, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.5);
        fix.setLongitude(-74.25);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Supplies a GPS fix, so the 966 can carry latitude 40.5.
        shadowOf(locations).simulateLocation(fix);

        Util.send966(app);
        // The second call on the same day is dropped, so only one 966 is recorded.
        Util.send966(app);
        SdkEvents.settle();
        assertEquals(1, events.withId("966").size());
        Map<String, Object> params = events.withId("966").get(0).getParams();
        assertEquals("device-1", params.get("deviceid"));
        assertEquals("true", params.get("ad_prime"));
        assertEquals("true", params.get("ad_prime_experience"));
        assertEquals("true", params.get("powerwall_enabled"));
        assertEquals(String.valueOf(ABTest.getDeviceIdBasedCellId("device-1")), params.get("device_id_based_cell_id"));
        assertEquals("40.5", params.get("latitude"));

        // Moves the last send back exactly 24 h (86,400,000 ms), so the next call is due again.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("lastSent966Timestamp", System.currentTimeMillis() - 86_400_000L).commit();
        // An interstitial wait ending 60 s from now makes ad_prime_experience false in the next
        // 966.
        SharedPrefs.put(AppKeys.INTERSTITIAL_GLOBAL_WAIT, System.currentTimeMillis() + 60_000);
        Util.send966(app);
        SdkEvents.settle();
        InsightEvent next = events.withId("966").get(1);
        assertEquals("false", next.getParams().get("ad_prime_experience"));
    }
}
