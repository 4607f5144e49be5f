package com.allefen.srv.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.allefen.prefs.SharedPrefs;
import com.allefen.prefs.TypedKey;
import com.allefen.srv.AppKeys;
import com.allefen.srv.ServiceSDK;
import com.allefen.srv.Statics;
import com.allefen.srv.events.SrvInsightEvent;
import com.allefen.srv.events.SrvInsightIds.ContextIds;
import com.allefen.srv.events.SrvInsightIds.EventIds;
import com.allefen.srv.events.SrvInsights;
import com.allefen.srv.sdk.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Peel SRV utility
 */
public class Util {
    static final String LOG_TAG = Util.class.getName();
    private final static long ONE_DAY = 86400000;
    private final static TypedKey<Long> LAST_SENT_966_TIMESTAMP = new TypedKey<>("lastSent966Timestamp", Long.class, true);

    /**
     * check is the application is installed
     * @param context Context
     * @param packageName the package name
     * @return true if app installed
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception ex) {
            installed = false;
        }
        return installed;
    }

    /**
     * Obtain the application package name
     * @param context Context
     * @return the package name
     */
    public static String getAppPackageName(Context context) {
        String packageName = null;
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return packageName;
    }

    /**
     * Get Android ID.
     *
     * @param context the Context
     * @return the Android ID
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Runs on a background thread because getAdvertisingId blocks; the event is sent at most once
     * per ONE_DAY as judged by the stored timestamp.
     */
    public static void send966(Context context) {
        AppThread.bgndPost(LOG_TAG, "send966", () -> {
            try{
                long curr = System.currentTimeMillis();
                // The timestamp is stored only after a successful send, so a failure anywhere
                // before that leaves the next call free to retry.
                if(canSent966(context, curr)){
                    // send 966 message
                    SrvInsightEvent pingEvent = new SrvInsightEvent(EventIds.PING);
                    pingEvent.set("contextid", ContextIds.BACKGROUND);
                    pingEvent.set("deviceid", Util.getAndroidId(context));
                    //set location_permission_granted
                    pingEvent.set("location_permission_granted", String.valueOf(AndroidPermission.isLocationPermissionGranted()));
                    // Ad id failures are logged and the event is still sent without adid.
                    try {
                        String adId = Util.getAdvertisingId(context);
                        // Falls back to the last cached id when a fresh lookup returns nothing, so
                        // adid stays present while Play Services is unreachable.
                        if (TextUtils.isEmpty(adId) && !TextUtils.isEmpty(SharedPrefs.get(AppKeys.CACHED_AD_ID))) {
                            Log.d(LOG_TAG, "send966. use cached ad id");
                            adId = SharedPrefs.get(AppKeys.CACHED_AD_ID);
                        }
                        if (!TextUtils.isEmpty(adId)) {
                            Log.d(LOG_TAG, "send966. save ad id:" + adId);
                            // Re-saving a fresh id keeps the cache current for the fallback above.
                            SharedPrefs.put(AppKeys.CACHED_AD_ID, adId);
                            pingEvent.set("adid", adId);
                            SrvInsights.setUserProperty("adid", adId);
                        }
                        pingEvent.set("is_limit_ad_tracking", Util.isLimitAdTrackingEnabled(context));
                    } catch (Exception ex) {
                        Log.e(LOG_TAG, "send966", ex);
                    }
                    // add 966 params from SDKs
                    ServiceSDK.build966EventForServiceSdks(context, pingEvent, null);
                    // send insight event
                    SrvInsights.send(pingEvent);
                    updateLastSent966Timestamp(context, curr);

                    // update SDK status
                    ServiceSDK.postAllServiceSdkStatusEvent(ContextIds.BACKGROUND);
                }
            }catch (Exception ex){
                Log.d(LOG_TAG, "send966() got error:", ex);
            }
        });
    }

    /**
     * With the default of -1 when nothing is stored, the difference is at least ONE_DAY, so the
     * first call always sends.
     */
    private static boolean canSent966(Context context, long currentTimeTicks) {
        return currentTimeTicks - getLastSent966Timestamp(context) >= ONE_DAY;
    }

    private static long getLastSent966Timestamp(Context context) {
        return PrefUtil.getLong(context, LAST_SENT_966_TIMESTAMP.getName(), "pref_service_sdk", -1L);
    }

    private static void updateLastSent966Timestamp(Context context, long currentTimestamp) {
        PrefUtil.putLong(context, LAST_SENT_966_TIMESTAMP.getName(), currentTimestamp, "pref_service_sdk");
    }

    /**
     * check is remote is the miremote
     * @return true if remote package name is ``com.duokan.phone.remotecontroller.peel.plugin``
     */
    public static boolean isPeelMiRemote(){
        String pkgName = Util.getAppPackageName(Statics.appContext());
        boolean result = "com.duokan.phone.remotecontroller.peel.plugin".equalsIgnoreCase(pkgName);
        Log.d(LOG_TAG,"isPeelMiRemote:" + result + " pkg:" + pkgName);
        return result;
    }

    /**
     * Get unique id of application. If android id is null return text ``emulator``
     * @return the android_id or ``emulator`` if id is null
     */
    public static String getUniqueId() {
        String androidId = getAndroidId();
        return androidId == null ? "emulator" : androidId;
    }

    /**
     * Get Android ID.
     *
     * @return the Android ID
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(Statics.appContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A name-based UUID derived from the Android ID
     * @return the identifier or null if the Android ID is not available
     */
    public static String getVendorID() {
        String vendorID = null;
        try {
            if (Statics.appContext() != null && Statics.appContext().getContentResolver() != null) {
                String androidId = getAndroidId();
                if (!TextUtils.isEmpty(androidId)) {
                    vendorID = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "VendorID encoding error", e);
        }
        Log.d(LOG_TAG,"getVendorID:" + vendorID);
        return vendorID;
    }

    /**
     * Get dimension value from resource
     * @param resId the resource id
     * @return the dimension
     */
    public static int getDpValueFromDimensions(Context context, int resId) {
        float resDimension = context.getResources().getDimension(resId);
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (resDimension/density);
    }

    /**
     * Show the dialog for user accept the terms of location permission usage
     * @param callback called with true if user clicks the button Continue while location permission is already granted
     */
    public static void showLocationPermissionConsentDialog(Activity activity, int contextId, String message, @NonNull CompletionCallback<Boolean> callback){
        Log.d(LOG_TAG, "showLocationPermissionConsentDialog:" + (activity != null));
        AppThread.uiPost(LOG_TAG,LOG_TAG,()->{
            if(activity!=null) {
                try {
                    final View view = LayoutInflater.from(activity).inflate(R.layout.location_consent_dialog, null);
                    if (!TextUtils.isEmpty(message)) {
                        ((TextView) view.findViewById(R.id.msg)).setText(message);
                    }
                    AlertDialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog)
                            .setPositiveButton(R.string.continue_txt, (dialogInterface, i) -> {
                                if(!AndroidPermission.isLocationPermissionGranted()) {
                                    Util.showLocationDialog(activity, contextId);
                                } else {
                                    callback.execute(true);
                                }
                                dialogInterface.dismiss();
                            }).setCancelable(false)
                            .setView(view)
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                    //send insight event
                    SrvInsightEvent event = new SrvInsightEvent("1061")
                            .set("contextid", contextId)
                            .set("action", "DISPLAYED")
                            .set("screen", "consent_dialog");
                    SrvInsights.send(event);

                    // Showing on a finishing activity would throw, so the dialog is skipped,
                    // although the DISPLAYED event has already been sent.
                    if (!activity.isFinishing() && !dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "showLocationPermissionConsentDialog", ex);
                    //if any error happen during showLocationPermissionConsentDialog, we continue regular flow
                    Util.showLocationDialog(activity, contextId);
                }
            } else {
                Util.showLocationDialog(activity, contextId);
            }
        });
    }

    /**
     * Does nothing for a null activity. The DISPLAYED event is sent even when the permission is
     * already granted and no system dialog appears.
     */
    private static void showLocationDialog(Activity activity, int contextId) {
        if (activity != null) {
            // Callers handling the result must match request code 8888.
            requestLocationPermissions(activity, 8888);
            SrvInsightEvent event = new SrvInsightEvent("1061")
                    .set("contextid", contextId)
                    .set("action", "DISPLAYED")
                    .set("screen", "system_permission_dialog");
            SrvInsights.send(event);
        }

    }

    /**
     * Request the location permission
     */
    public static void requestLocationPermissions(Activity activity, int requestCode) {
        if(!AndroidPermission.isLocationPermissionGranted())
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }

    /**
     * Check the screen is landscape
     * @param context the context
     * @return true if the default display is rotated by 90 or 270 degrees
     */
    public static boolean isScreenLandscape(Context context) {
        boolean isLand = false;
        if(context != null)
        {
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            int orientation = windowManager.getDefaultDisplay().getOrientation();
            isLand = orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270;
        }
        Log.d(LOG_TAG, "isScreenLandscape:" + isLand);
        return isLand;
    }

    /**
     * Convert density independent pixels to actual pixels
     * @return the rounded pixels
     */
    public static int convertByScale(int logicalPixels) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative input, e.g. 10dp at
        // density 2.625 gives 26.25 + 0.5, which is 26.
        return (int)(((float) logicalPixels * Res.getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Returns null on any failure, with the cause logged only.
     */
    public static String getAdvertisingId(Context context) {
        String advertisingId = null;

        String connectionResultType = null;

        // blocking call, must not run on the main thread
        try {
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (IOException e) {
            Log.e(LOG_TAG, "getAdvertisingId", e);
            //cannot connect to google play services, unable to generate advertising ID
            connectionResultType = "cannot connect to google play services";
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e(LOG_TAG, "getAdvertisingId", e);
            //Play Service unavailable, unable to generate advertising ID
            connectionResultType = "Google Play Services unavailable";
        } catch (GooglePlayServicesRepairableException e) {
            Log.e(LOG_TAG, "getAdvertisingId", e);
            //Play Service error, unable to generate advertising ID
            connectionResultType = "Google Play Services error";
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "getAdvertisingId", e);
            //IllegalState, AdvertisingIdClient should be not on main thread, unable to generate advertising ID
            connectionResultType = "Google Play Services illegal state";
        } catch (Exception e) {
            Log.e(LOG_TAG, "getAdvertisingId", e);
            connectionResultType = "Google Play Services unknown exception";
        }

        if (advertisingId == null && connectionResultType != null) {
            Log.d(LOG_TAG, "Adid Fetch failed " + connectionResultType);
        }
        return advertisingId;
    }


    /**
     * Returns "TRUE", "FALSE", or "NONE" when the status could not be fetched. This performs its
     * own blocking Play Services call, so it must also run off the main thread.
     */
    public static String isLimitAdTrackingEnabled(Context context) {
        String noAdTracking = "NONE";
        String noAdTrackingReson = null;

        try {
            boolean isLimitAd = AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
            noAdTracking = isLimitAd ? "TRUE" : "FALSE";
        } catch (IOException ex) {
            // error connecting to Google Play services
            Log.e(LOG_TAG, "isLimitAdTrackingEnabled", ex);
            noAdTrackingReson = "PLAY_SERVICE_CONNECTION_ERROR";
        } catch (GooglePlayServicesNotAvailableException ex) {
            // Google Play services is not available entirely.
            Log.e(LOG_TAG, "isLimitAdTrackingEnabled", ex);
            noAdTrackingReson = "PLAY_SERVICE_NOT_AVILABLE";
        } catch (GooglePlayServicesRepairableException ex) {
            Log.e(LOG_TAG, "isLimitAdTrackingEnabled", ex);
            noAdTrackingReson = "PLAY_SERVICE_ERROR";
        } catch (Exception ex) {
            Log.e(LOG_TAG, "isLimitAdTrackingEnabled", ex);
            noAdTrackingReson = "PLAY_SERVICE_UNKNOWN_ERROR";
        }

        if(!TextUtils.isEmpty(noAdTrackingReson))
            Log.d(LOG_TAG,"isLimitAdTrackingEnabled - Ad tracking status fetch failed:" + noAdTracking + ", status:" + noAdTrackingReson);
        else
            Log.d(LOG_TAG,"isLimitAdTrackingEnabled - result:" + noAdTracking);

        return noAdTracking;
    }
}
