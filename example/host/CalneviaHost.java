package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calnevia.internal.DeviceStateManager;
import com.calnevia.internal.storage.PureManager;
import com.calnevia.sdk.Pure;
import com.calnevia.sdk.PureBeaconEvent;
import com.calnevia.sdk.PureResult;
import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.SnapshotClient;
import com.google.android.gms.location.DetectedActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import shadows.ShadowAdvertisingIdClient;
import shadows.ShadowGooglePlayServicesUtilLight;
import standin.BackendStandIn;

/**
 * Example host of com.calnevia: an app that starts Pure against the backend stand-in, drives a
 * few device events and prints what each start did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtilLight.class, ShadowAdvertisingIdClient.class})
public class CalneviaHost {

    @Test
    public void run() throws Exception {
        // Port 0 is passed. Every endpoint below is built from backend.url(), so nothing depends
        // on a fixed port.
        BackendStandIn backend = BackendStandIn.on(0);
        Application app = RuntimeEnvironment.getApplication();
        // the user grants what the part asks for
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
        // the part's stored config points its endpoints at the stand-in; the activity scan is due every
        // second, and while the app is in the background a BLE scan every second
        String base = backend.url() + "api/v1/";
        // One JSON policy is used for both the still and the fallback gather policy.
        String bleScan = "{\"beacon\":true,\"bleForceScan\":true,\"bleScanInterval\":1,\"bleTotalScanDuration\":2,"
                + "\"bleScanPeriodMillis\":500,\"bleBetweenScanPeriodMillis\":100}";
        // commit() writes before returning, so the config is stored before the first Pure.init.
        app.getSharedPreferences(PureManager.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("config", "{"
                + "\"configEndpoint\":\"" + base + "config\",\"logsEndpoint\":\"" + base + "logs\","
                + "\"eventsEndpoint\":\"" + base + "events\",\"customeventEndPoint\":\"" + base + "customevent\","
                + "\"associateMetadataEndpoint\":\"" + base + "metadata\",\"activityScanInterval\":1,"
                + "\"stillGatherPolicy\":" + bleScan + ",\"fallbackGatherPolicy\":" + bleScan + "}").commit();

        // One queue takes every callback answer. Each call is expected to answer exactly once,
        // since an extra answer would be taken by the next call's take.
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        Pure.init(app, results::add);
        print("Pure.init", take(results));
        // This is a second init on an already started Pure; its answer is printed like the first.
        Pure.init(app, results::add);
        print("Pure.init again", take(results));
        Pure.startTracking(results::add);
        print("Pure.startTracking", take(results));
        System.out.println("Pure.getIsTracking: " + Pure.getIsTracking());
        // The client id answer is printed as it is, not through print(), which would cast it to
        // PureResult.
        Pure.getClientId(results::add);
        System.out.println("Pure.getClientId: " + take(results));
        System.out.println("schedules armed: " + FenceClient.registeredKeys());

        // a custom event and metadata, posted to the stand-in
        backend.answer("/api/v1/customevent", 200, "{}").answer("/api/v1/metadata", 200, "{}");
        // Both answers are set before the calls. The requests listed afterwards are all those
        // under /api/v1/.
        Pure.createEvent("purchase", new JSONObject().put("sku", "A-1"), true, results::add);
        print("Pure.createEvent", take(results));
        Pure.associateMetadata("user", new JSONObject().put("plan", "gold"), true, results::add);
        print("Pure.associateMetadata", take(results));
        for (BackendStandIn.Request request : backend.requests("/api/v1/")) {
            System.out.println("stand-in received: " + request.method + " " + request.path + " " + request.text());
        }

        // a beacon listener, and an iBeacon nearby that the BLE scan sees
        BlockingQueue<PureBeaconEvent> beacons = new LinkedBlockingQueue<>();
        // The listener is added before the scan result, and the BLE feature and an enabled adapter
        // are set before it too.
        Pure.addBeaconEventListener(beacons::add);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        byte[] ibeacon = {0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15, (byte) 0xf7, (byte) 0x82, 0x6d, (byte) 0xa6, 0x4f, (byte) 0xa2, 0x4e,
                (byte) 0x98, (byte) 0x80, 0x24, (byte) 0xbc, 0x5b, 0x71, (byte) 0xe0, (byte) 0x89, 0x3e, 0x00, 0x01, 0x00, 0x02, (byte) 0xc5};
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(ibeacon), -62, 0));
        // take fails with AssertionError after about 1000 polls if no beacon event arrives.
        PureBeaconEvent beacon = take(beacons);
        System.out.println("beacon event: " + beacon.getType() + " uuid " + beacon.getUuid() + " major " + beacon.getMajor()
                + " minor " + beacon.getMinor() + " rssi " + beacon.getRssi() + " mac " + beacon.getMac());

        // device events: the user starts driving; the due activity scan picks it up
        SnapshotClient.setSensedActivity(DetectedActivity.IN_VEHICLE);
        // until returns quietly when its rounds run out; the print shows the activity either way.
        until(() -> DeviceStateManager.getInstance().getActivity() == DetectedActivity.IN_VEHICLE);
        System.out.println("activity scan: " + DeviceStateManager.getInstance().getActivityName());
        // the app comes to the foreground
        Robolectric.buildActivity(Activity.class).setup();
        until(() -> DeviceStateManager.getInstance().getForeground());
        System.out.println("app in foreground: " + DeviceStateManager.getInstance().getForeground());

        Pure.stopTracking(results::add);
        print("Pure.stopTracking", take(results));
        // After stopTracking, this waits for the armed schedules to drop to one.
        until(() -> FenceClient.registeredKeys().size() == 1);
        System.out.println("schedules armed: " + FenceClient.registeredKeys());
    }

    // The result is cast to PureResult, so only answers of calls that give a PureResult may be
    // passed.
    private static void print(String call, Object result) {
        PureResult r = (PureResult) result;
        System.out.println(call + ": code " + r.getResultCode() + ", success " + r.isSuccess() + ", " + r.getMessage());
    }

    // Up to 1000 rounds: each runs the paused main looper, where callbacks wait, then polls for 10
    // ms. After about 10 s of polling it throws AssertionError.
    private static <T> T take(BlockingQueue<T> queue) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T item = queue.poll(10, TimeUnit.MILLISECONDS);
            if (item != null) return item;
        }
        throw new AssertionError("no answer");
    }

    // This has the same round limit as take, with a 10 ms sleep; on time out it returns without
    // error.
    private static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
