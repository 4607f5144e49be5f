package com.calnevia.internal;

import static com.calnevia.internal.PureHarness.app;
import static com.calnevia.internal.PureHarness.until;
import static com.calnevia.internal.PureHarness.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.calnevia.internal.encoding.json.JsonSerializer;
import com.calnevia.internal.models.PureLocation;
import com.calnevia.internal.models.config.PureConfig;
import com.google.android.gms.awareness.SnapshotClient;
import com.google.android.gms.location.DetectedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import shadows.ShadowGooglePlayServicesUtilLight;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtilLight.class)
public class PureConfigManagerTest {

    @Before
    public void setUp() throws Exception {
        PureHarness.reset();
    }

    @After
    public void tearDown() throws Exception {
        PureHarness.reset();
    }

    private static PureConfigManager manager() {
        return PureConfigManager.getInstance();
    }

    private static PureLocation at(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return PureLocation.fromLocation("gps", location);
    }

    @Test
    public void foregroundAndPowerSaveChangesRefreshTheGatherPolicy() throws Exception {
        PureHarness.start(null);
        PureConfig config = manager().getConfig();
        // The harness resets the sensed activity to STILL and no activity is shown yet, so the
        // still policy comes first.
        until(() -> manager().getGatherPolicy() == config.stillGatherPolicy);

        Robolectric.buildActivity(Activity.class).setup();
        until(() -> manager().getGatherPolicy() == config.foregroundGatherPolicy);

        // Setting the flag on the shadow sends no broadcast, so the test sends the power-save
        // change itself for the manager to notice.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        app().sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        until(() -> manager().getGatherPolicy() == config.lowBatteryGatherPolicy);
    }

    @Test
    public void withoutALocationOrItsPermissionTheDeviceAnswersNullAndReportsTheDenial() throws Exception {
        PureHarness.start(null);
        PureConfig config = manager().getConfig();
        // no fix yet: a fence around the current location reports an error
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);
        PendingIntent fired = PendingIntent.getBroadcast(app(), 0, new Intent("here"), PendingIntent.FLAG_IMMUTABLE);
        // The queue holds one answer; a second answer of either kind would make add throw. With no
        // fix yet, the error callback must be the one that fires.
        CompatLocationManager.getInstance().updateLocationFence("here", fired, 100, registered -> answers.add("registered"), answers::add);
        assertTrue(take(answers) instanceof Exception);

        // Permissions are denied only after the fence check. Both location permissions and
        // activity recognition are denied, so each request answers null exactly once.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
        List<Object> results = new ArrayList<>();
        DeviceStateManager.getInstance().requestLocation("here", results::add);
        DeviceStateManager.getInstance().requestActivity(results::add);
        assertEquals(Arrays.asList(null, null), results);
        assertEquals("denied", JsonSerializer.toJson(new DeviceInfoCollector(app()).getDeviceInfo(true, config)).getString("location"));
        // Built with a null second argument, the collector reports unknown rather than denied.
        assertEquals("unknown", JsonSerializer.toJson(new DeviceInfoCollector(app(), null).getDeviceInfo(true, config)).getString("location"));
        assertFalse(new PermissionChecker(null).hasBluetoothLe());
    }

    @Test
    public void gatherPolicyFollowsAreaListsActivityAndBattery() throws Exception {
        // battery at 20 %, discharging; the still policy needs half
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The sticky battery broadcast is still delivered to receivers registered later during
        // start. At 20 of 100 (0.2), the battery is below the still policy's 0.5.
        PureHarness.start("{\"stillGatherPolicy\":{\"minBatteryLevel\":0.5},"
                + "\"locationBlacklist\":[\"u4p\"],\"locationWhitelist\":[\"u4pru\"],\"locationPrioritylist\":[\"9q8y\"]}");
        PureConfig config = manager().getConfig();
        until(() -> DeviceStateManager.getInstance().isStill());
        // The device is still but the battery is below the minimum, so the low-battery policy is
        // chosen over the still one.
        assertSame(config.lowBatteryGatherPolicy, manager().chooseGatherPolicy(config));

        SnapshotClient.setSensedActivity(DetectedActivity.IN_VEHICLE);
        // A null callback is accepted; the call only makes the manager read the sensed IN_VEHICLE
        // activity.
        DeviceStateManager.getInstance().requestActivity(null);
        until(() -> manager().chooseGatherPolicy(config) == config.movingGatherPolicy);

        // Location overrides the activity policy: the blacklist prefix wins, a longer whitelist
        // prefix inside it brings back the moving policy, and the priority list wins elsewhere.
        manager().updateLocationContext(at(57.30, 10.00));     // geohash u4pj...: blacklisted
        assertSame(config.blacklistGatherPolicy, manager().getGatherPolicy());
        manager().updateLocationContext(at(57.64911, 10.40744)); // u4pru...: whitelisted within it
        assertSame(config.movingGatherPolicy, manager().getGatherPolicy());
        manager().updateLocationContext(at(37.7749, -122.4194)); // 9q8yy...: priority
        assertSame(config.priorityGatherPolicy, manager().getGatherPolicy());
    }
}
