package com.allefen.sdk.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.allefen.prefs.Prefs;
import com.allefen.prefs.SharedPrefs;
import com.allefen.prefs.TypedKey;
import com.allefen.sdk.AdUtil;
import com.allefen.sdk.ads.AdPrime;
import com.allefen.sdk.ads.InterstitialSource;
import com.allefen.sdk.events.InsightEvent;
import com.allefen.sdk.events.Insights;
import com.allefen.sdk.powerwall.PowerWallOptinUtil;
import com.allefen.sdk.powerwall.PowerWallUiUtil;
import com.allefen.sdk.powerwall.PowerWallUtil;
import com.allefen.srv.util.Json;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;

public class Util {
    static final String LOG_TAG = Util.class.getName();

    public static void startServiceIntent(Context context, Intent intent) {
        if (context == null || intent == null) return;
        context.startService(intent);
    }

    public static void stopServiceIntent(Context context, Intent intent) {
        if (context == null || intent == null) return;
        context.stopService(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Any lookup failure, including a missing package, is reported as not installed.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static String getAppPackageName(Context context) {
        String appPkg = null;
        try {
            appPkg = context.getPackageName();
        } catch (Exception e) {
            // Returns null when the package name cannot be read.
            Log.e(LOG_TAG, e.getMessage());
        }
        return appPkg;
    }

    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return versionName;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /*
     * True when both the device and the app's target SDK are at least 26 (Android 8.0).
     */
    public static boolean isSdk26AndAbove(Context context) {
        if (context == null) return false;
        int deviceSdkVersion = Build.VERSION.SDK_INT;
        int targetSdkVersionCode = getTargetSdkVersion(context);
        // Both the device and the target SDK must reach the level; a newer device running an app
        // targeting below 26 still gives false.
        boolean isSdk26AndAbove = (Build.VERSION_CODES.O <= deviceSdkVersion) && (Build.VERSION_CODES.O <= targetSdkVersionCode);
        Log.d(LOG_TAG, "isSdk26AndAbove:" + isSdk26AndAbove + " target sdk:" + targetSdkVersionCode);
        return isSdk26AndAbove;
    }

    /*
     * True when both the device and the app's target SDK are at least 24 (Android 7.0).
     */
    public static boolean isSdk24AndAbove(Context context) {
        if (context == null) return false;
        int deviceSdkVersion = Build.VERSION.SDK_INT;
        int targetSdkVersionCode = getTargetSdkVersion(context);
        boolean isSdk24AndAbove = (Build.VERSION_CODES.N <= deviceSdkVersion) && (Build.VERSION_CODES.N <= targetSdkVersionCode);
        Log.d(LOG_TAG, "isSdk24AndAbove:" + isSdk24AndAbove + " target sdk:" + targetSdkVersionCode);
        return isSdk24AndAbove;
    }

    private static int getTargetSdkVersion(Context context) {
        // -1 makes every SDK comparison fail when no context is given.
        if (context == null) return -1;
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static boolean isRootedDevice() {
        boolean isRooted = false;
        try {
            // Checks short-circuit in order, so the cheap build-tag test runs before file probes
            // and the process launch.
            isRooted = checkRootDeviceMethod1() || checkRootDeviceMethod2() || checkRootDeviceMethod3();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        return isRooted;
    }

    private static boolean checkRootDeviceMethod1() {
        String tags = Build.TAGS;

        if (null != tags && tags.contains("test-keys")) {
            return true;
        }

        return false;
    }

    private static boolean checkRootDeviceMethod2() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }

        return false;
    }

    private static boolean checkRootDeviceMethod3() {
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // Any output line from "which su" counts as rooted; a missing binary or exec failure
            // yields false.
            String result = in.readLine();
            return result != null;
        } catch (Throwable throwable) {
            return false;
        } finally {
            // The child process is destroyed on every path, including the early return above.
            if (process != null) {
                process.destroy();
            }
        }
    }

    // Peel KPI 966 is sent at least 24 hours after the last time 966 is sent.
    private static final long ONE_DAY = 24 * 60 * 60 * 1000; //24 hours

    /**
     * Stored through the default SharedPreferences under this key name, not through the typed
     * prefs store.
     */
    private static final TypedKey<Long> LAST_SENT_966_TIMESTAMP = new TypedKey<Long>("lastSent966Timestamp", Long.class, true);


    public static void send966(Context context) {
        AppThread.start();
        // Work runs on the background thread, so reading preferences, location and the install id
        // stays off the caller's thread.
        AppThread.bgndPost(LOG_TAG, "send966", () -> {
            try {
                //Todo: Now device id is android id, if getAndroidId(context) is not unique, need to get other unique ids

                long now = System.currentTimeMillis();
                // At most one event per 24 hours, e.g. last sent at 10:00 means nothing goes out
                // before 10:00 the next day.
                if (canSent966(context, now)) {
                    InsightEvent event = new InsightEvent("966");
                    event.set("contextid", 201);
                    event.set("deviceid", getAndroidId(context));

                    //flag if phone's adPrime is detected
                    //if true, send "ad_prime":"true"
                    if (AdPrime.isAdPrimeDetected()) {
                        event.set(AppKeys.AD_PRIME.getName(), "true");
                    }
                    //flag if phone's adPrime wait time is ok
                    //if ok, send "ad_prime_experience":"true" (user can see adPrime Interstitial)
                    event.set("ad_prime_experience", String.valueOf(AdPrime.isAdPrimeWithWaitTimeCheck(System.currentTimeMillis())));

                    //flag powerwall switch: true/false
                    event.set(PowerWallOptinUtil.POWERWALL_ENABLED.getName(), String.valueOf(PowerWallOptinUtil.isPowerWallEnabled()));

                    //send "device_id_based_cell_id": integer, ex:3
                    event.set("device_id_based_cell_id", String.valueOf(ABTest.getDeviceIdBasedCellId(getAndroidId(context))));

                    Location location = getLastKnownLocation(context);
                    if (location != null) {
                        event.set("latitude", String.valueOf(location.getLatitude()));
                        event.set("longitude", String.valueOf(location.getLongitude()));
                    }

                    Insights.send(event);
                    // The timestamp is written only after a successful send, so an exception above
                    // leaves it unchanged and the next call retries.
                    updateLastSent966Timestamp(context, now);
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "send966() got error:", e);
            }
        });
    }

    private static boolean canSent966(Context context, long current) {
        long last966 = getLastSent966Timestamp(context);
        // The stored value defaults to -1 when the key is absent, so the first call always passes;
        // a clock set backwards makes the difference negative and holds sending until a full day
        // after the stored time.
        return (ONE_DAY <= (current - last966));
    }

    private static long getLastSent966Timestamp(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong(LAST_SENT_966_TIMESTAMP.getName(), -1);
    }

    private static void updateLastSent966Timestamp(Context context, long current) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putLong(LAST_SENT_966_TIMESTAMP.getName(), current).apply();
    }

    private static float convertDpToPixel(Resources resources, float dp) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        // DENSITY_DEFAULT is 160, so 10 dp on a 480 dpi screen gives 10 * 3 = 30 px.
        return dp * ((float) densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int convertDpToPixelInt(Resources resources, float dp) {
        // The cast truncates toward zero, so 10.9 px becomes 10.
        return (int) convertDpToPixel(resources, dp);
    }

    public static boolean isKeyguardLocked() {
        // Uses the stored app context, so initForBackgroundJob or an earlier setup must have set
        // it.
        return isKeyguardLocked(Statics.appContext());
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked = km.isKeyguardLocked();

        Log.d(LOG_TAG, "### Keyguard locked :" + locked);
        return locked;
    }

    public static boolean isPeelMiRemote() {
        String pkg = getAppPackageName(Statics.appContext());
        // The comparison ignores case, and a null package name gives false.
        boolean checkResult = "com.duokan.phone.remotecontroller.peel.plugin".equalsIgnoreCase(pkg);
        Log.d(LOG_TAG, "isPeelMiRemote:" + checkResult + " pkg:" + pkg);
        return checkResult;
    }

    public static int getHourOfDay(long timeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static Location getLastKnownLocation(Context context) {
        Location location = null;
        try {
            // Without fine or coarse location permission this returns null before touching
            // LocationManager.
            if (!isLocationPermissionGranted(context)) {
                Log.d(LOG_TAG, "getLastKnownLocation, location permission is not granted!");
                return null;
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;
            // Providers whose last fix is null are skipped; if every one is null the result is
            // null.
            for (String provider : providers) {
                Location providerLocation = locationManager.getLastKnownLocation(provider);
                if (providerLocation == null) {
                    continue;
                }
                // keep the most accurate fix
                if (bestLocation == null
                        || providerLocation.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = providerLocation;
                }
            }
            location = bestLocation;
            if (location != null) {
                Log.d(LOG_TAG, "getLastKnownLocation, loc:" + location.getLatitude() + ", lon:" + location.getLongitude());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return location;
    }

    public static void handleOnReceiveActionFromBroadcastReceiver(Context context, Intent intent) {
        if (null == context || null == intent) {
            return;
        }
        //Init SharedPrefs and Statics before the powerwall checks
        initForBackgroundJob(context);
        Log.d(LOG_TAG, "HandleOnReceiveActionFromBroadcastReceiver action=" + ((null != intent.getAction()) ? intent.getAction() : "null"));
        long now = System.currentTimeMillis();

        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            Log.d(LOG_TAG, "ACTION_SCREEN_ON");

            AdPrime.checkAdPrimeWhenScreenOn(context);
            // Ad Prime is checked first so the powerwall decision sees the state refreshed for
            // this screen-on.
            boolean canShowPowerwallOnScreenOn = PowerWallUtil.canShowPowerwall(now, AdPrime.isAdPrimeWithWaitTimeCheck(now));
            if (canShowPowerwallOnScreenOn) {
                PowerWallUiUtil.showPowerwall(context, "screenOn");
            }
            AdUtil.checkForInterstitialAdQueueAndLoad(InterstitialSource.SCREEN_ON);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Log.d(LOG_TAG, "ACTION_SCREEN_OFF");
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            Log.d(LOG_TAG, "ACTION_USER_PRESENT");
            boolean showNewCardPowerwall = PowerWallUiUtil.checkAndShowPowerWalNewCardOnUserPresent();

            // When the new-card powerwall is shown on unlock, the user-present ad is skipped so
            // both do not appear at once.
            if (!showNewCardPowerwall) {
                AdUtil.checkAndShowAdOnUserPresent(context);
            }
        }
    }

    public static boolean isLocationPermissionGranted(Context context) {
        boolean permGranted = false;
        if (null != context) {
            return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                    || PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        }
        return permGranted;
    }

    public static void initForBackgroundJob(Context context) {
        Context appContext = context.getApplicationContext();
        // SharedPrefs is reinitialised on every call; the app context is set only when none is
        // stored yet.
        SharedPrefs.init(new Prefs(appContext, Json.gson()));
        if (null == Statics.appContext()) {
            Statics.setAppContext(appContext);
        }
        AppThread.start();
    }
}
