package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.calnevia.internal.DeviceStateManager;
import com.calnevia.internal.storage.PureManager;
import com.calnevia.sdk.Pure;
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

import shadows.ShadowGooglePlayServicesUtilLight;
import standin.BackendStandIn;

/**
 * Example host of com.calnevia: an app that starts Pure against the backend stand-in, drives a
 * few device events and prints what each start did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtilLight.class)
public class CalneviaHost {

    @Test
    public void run() throws Exception {
        BackendStandIn backend = BackendStandIn.on(0);
        Application app = RuntimeEnvironment.getApplication();
        // the user grants what the part asks for
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
        // the part's stored config points its endpoints at the stand-in; the activity scan is due every second
        String base = backend.url() + "api/v1/";
        app.getSharedPreferences(PureManager.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("config", "{"
                + "\"configEndpoint\":\"" + base + "config\",\"logsEndpoint\":\"" + base + "logs\","
                + "\"eventsEndpoint\":\"" + base + "events\",\"customeventEndPoint\":\"" + base + "customevent\","
                + "\"associateMetadataEndpoint\":\"" + base + "metadata\",\"activityScanInterval\":1}").commit();

        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        Pure.init(app, results::add);
        print("Pure.init", take(results));
        Pure.init(app, results::add);
        print("Pure.init again", take(results));
        Pure.startTracking(results::add);
        print("Pure.startTracking", take(results));
        System.out.println("Pure.getIsTracking: " + Pure.getIsTracking());
        Pure.getClientId(results::add);
        System.out.println("Pure.getClientId: " + take(results));
        System.out.println("schedules armed: " + FenceClient.registeredKeys());

        // a custom event and metadata, posted to the stand-in
        backend.answer("/api/v1/customevent", 200, "{}").answer("/api/v1/metadata", 200, "{}");
        Pure.createEvent("purchase", new JSONObject().put("sku", "A-1"), true, results::add);
        print("Pure.createEvent", take(results));
        Pure.associateMetadata("user", new JSONObject().put("plan", "gold"), true, results::add);
        print("Pure.associateMetadata", take(results));
        for (BackendStandIn.Request request : backend.requests("/api/v1/")) {
            System.out.println("stand-in received: " + request.method + " " + request.path + " " + request.text());
        }

        // device events: the user starts driving; the due activity scan picks it up
        SnapshotClient.setSensedActivity(DetectedActivity.IN_VEHICLE);
        until(() -> DeviceStateManager.getInstance().getActivity() == DetectedActivity.IN_VEHICLE);
        System.out.println("activity scan: " + DeviceStateManager.getInstance().getActivityName());
        // the app comes to the foreground
        Robolectric.buildActivity(Activity.class).setup();
        until(() -> DeviceStateManager.getInstance().getForeground());
        System.out.println("app in foreground: " + DeviceStateManager.getInstance().getForeground());

        Pure.stopTracking(results::add);
        print("Pure.stopTracking", take(results));
        until(() -> FenceClient.registeredKeys().size() == 1);
        System.out.println("schedules armed: " + FenceClient.registeredKeys());
    }

    private static void print(String call, Object result) {
        PureResult r = (PureResult) result;
        System.out.println(call + ": code " + r.getResultCode() + ", success " + r.isSuccess() + ", " + r.getMessage());
    }

    private static Object take(BlockingQueue<Object> queue) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object item = queue.poll(10, TimeUnit.MILLISECONDS);
            if (item != null) return item;
        }
        throw new AssertionError("no answer");
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
