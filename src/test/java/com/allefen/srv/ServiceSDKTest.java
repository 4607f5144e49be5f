package com.allefen.srv;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.allefen.prefs.SharedPrefs;
import com.allefen.srv.events.SrvInsightEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import shadows.ShadowAdvertisingIdClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(shadows = ShadowAdvertisingIdClient.class)
    public void deviceBroadcastsSendOne966ADayToEveryPlugin() throws Exception {
        SrvEvents events = SrvEvents.start(app);
        // A second plugin is registered alongside the recording one, and each must receive the
        // 966.
        SrvEvents other = new SrvEvents();
        com.allefen.srv.events.SrvInsights.init(other);
        assertTrue(ServiceSDK.enabled());

        // The first device broadcast sends the day's 966.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        SrvEvents.settle();
        assertEquals(1, events.withId("966").size());
        assertEquals(1, other.withId("966").size());
        Map<String, Object> params = events.withId("966").get(0).getParams();
        assertEquals(201, params.get("contextid"));
        assertEquals(ShadowAdvertisingIdClient.DEVICE_AD_ID, params.get("adid"));
        // Reflects the shadowed advertising-id info. Location permission and the tracking feature
        // are both off here.
        assertEquals("FALSE", params.get("is_limit_ad_tracking"));
        assertEquals("false", params.get("location_permission_granted"));
        assertEquals("false", params.get("cuebiq_service_enabled"));
        // The fetched ad id is cached so that a later 966 without Play Services can still carry
        // it.
        assertEquals(ShadowAdvertisingIdClient.DEVICE_AD_ID, SharedPrefs.get(AppKeys.CACHED_AD_ID));
        assertEquals(1, events.withId("906").size());

        // within 24 h the other receivers send nothing more
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        SrvEvents.settle();
        assertEquals(1, events.withId("966").size());

        // a day after the last one the package-replaced receiver sends the next
        app.getSharedPreferences("pref_service_sdk", 0).edit()
                .putLong("lastSent966Timestamp", System.currentTimeMillis() - 86_400_000L).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        SrvEvents.settle();
        assertEquals(2, events.withId("966").size());
    }

    @Test
    public void withoutPlayServicesThe966CarriesTheCachedAdId() throws Exception {
        SrvEvents events = SrvEvents.start(app);
        SharedPrefs.put(AppKeys.CACHED_AD_ID, "cached-id");
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        SrvEvents.settle();
        SrvInsightEvent beat = events.withId("966").get(0);
        assertEquals("cached-id", beat.getParams().get("adid"));
        assertEquals("NONE", beat.getParams().get("is_limit_ad_tracking"));
    }
}
