package io.vallelin.locs.xdk.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.LocationRequest;

import io.reactivex.schedulers.Schedulers;
import io.vallelin.common.config.MainConfig;
import io.vallelin.common.utils.MainConfigFetch;
import io.vallelin.common.utils.XLoggerHelperTest;
import io.vallelin.locs.xdk.work.workers.loc.LocUpdateReceiver;
import io.vallelin.networkmodule.NetworkService;
import io.vallelin.persistence.utils.LocXEntityUtils;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.on(18083).stop();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void theLocationRequestFollowsTheConfigAndItsUpdatesGoToLocUpdateReceiver() {
        // The config holds separate interval pairs for Oreo and up and for below Oreo.
        XLoggerHelperTest.storeMainConfig(context, "{\"android\":{\"interval\":60000,\"fastestInterval\":30000,"
                + "\"intervalBelowOreo\":90000,\"fastestIntervalBelowOreo\":45000,\"priority\":100,\"smallestDisplacement\":25}}");
        MainConfig config = MainConfigFetch.getConfig(context);

        // The second argument is an API level, and at 35 the Oreo-and-up interval pair is used.
        LocationRequest request = FLPHelper.buildLocationRequestFromConfig(config, 35);
        assertEquals(60000, request.getInterval());
        assertEquals(30000, request.getFastestInterval());
        assertEquals(100, request.getPriority());
        assertEquals(25f, request.getSmallestDisplacement(), 0f);
        // The max wait time is not in the config and comes out as 7,200,000 ms, which is two
        // hours.
        assertEquals(7_200_000, request.getMaxWaitTime());
        // At level 25 the BelowOreo interval pair is used instead.
        LocationRequest belowOreo = FLPHelper.buildLocationRequestFromConfig(config, 25);
        assertEquals(90000, belowOreo.getInterval());
        assertEquals(45000, belowOreo.getFastestInterval());

        PendingIntent pendingIntent = FLPHelper.getPendingIntentForLocationUpdates(context);
        // Updates arrive as a broadcast with the action "locationUpdateKey", aimed at
        // LocUpdateReceiver.
        assertTrue(shadowOf(pendingIntent).isBroadcastIntent());
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        assertEquals("locationUpdateKey", intent.getAction());
        assertEquals(LocUpdateReceiver.class.getName(), intent.getComponent().getClassName());
        // The receiver must be declared in the manifest, or the broadcast has no target.
        assertEquals("declared in the manifest", 1, context.getPackageManager().queryBroadcastReceivers(intent, 0).size());
    }

    @Test
    public void provideLocXEntityUtilsGetsTheIpv4FromTheNetworkPart() {
        BackendStandIn standIn = BackendStandIn.on(18083);
        standIn.reset();
        // The address comes back as a plain text body.
        standIn.answer("/ipv4/", 200, "192.0.2.44");
        XLoggerHelperTest.storeMainConfig(context, "{\"android\":{\"ipv4Url\":\"" + standIn.url() + "ipv4/\"}}");
        NetworkService.init(context);

        LocXEntityUtils utils = LocationUtils.provideLocXEntityUtils(context, Schedulers.newThread(), Schedulers.newThread(), false);
        assertEquals("192.0.2.44", ReflectionHelpers.getField(utils, "ipv4"));

        standIn.answer("/ipv4/", 200, "no address");
        // Clearing the network prefs drops the cached address, so the next lookup goes to the
        // server again.
        context.getSharedPreferences("xm.networkPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        utils = LocationUtils.provideLocXEntityUtils(context, Schedulers.newThread(), Schedulers.newThread(), false);
        // A body that is not an address leaves ipv4 as "-1".
        assertEquals("unknown on a failed lookup", "-1", ReflectionHelpers.getField(utils, "ipv4"));
    }
}
