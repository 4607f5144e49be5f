/*
 * Gates, starts and toggles the Cuebiq location SDK based on shared preferences, GDPR state and
 * location permission, and reads back the SDK's status. canInitializeSdk combines the stored flags
 * with the permission check. initCuebiqSdk initializes the SDK, and setSdkCollectionEnabled later
 * toggles collection. Each status change goes through setCuebiqEnabledStatus, which writes
 * IS_CUEBIQ_SERVICE_ENABLED and mirrors it to SrvInsights. With TEST_MODE set, SDK calls are
 * skipped but preferences and status are still written.
 */
package com.allefen.srv.cuebiq;

import android.content.Context;
import android.util.Log;

import com.cuebiq.cuebiqsdk.CuebiqSDK;
import com.allefen.prefs.SharedPrefs;
import com.allefen.srv.AppKeys;
import com.allefen.srv.ServiceSDK;
import com.allefen.srv.Statics;
import com.allefen.srv.events.SrvInsights;
import com.allefen.srv.util.AndroidPermission;
import com.allefen.srv.util.CountryCode;
import com.allefen.srv.util.GdprUtil;
import com.allefen.srv.util.UserCountry;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for Cuebiq SDK
 * 1. Handle Cuebiq SDK specific permission, SDK initialization and user settings.
 * 2. interfaces provided in this class is for start/stop Cuebiq SDK(background collection), stop/resume data collection (IS_CUEBIQ_SERVICE_ENABLED).
 * 3. If GDPR is not compliant, Cuebiq SDK will be not initialized.
 * 4. Call setSdkCollectionEnabled(false) to stop data collection.
 */
public class CuebiqUtil {
    private static final String LOG_TAG = CuebiqUtil.class.getName();
    private static final String API_KEY = "YOUR_CUEBIQ_API_KEY";
    private static final boolean DEBUGGING_LOG_ENABLED = false;

    /**
     * Public, mutable HashSet filled once by the static block; in this class it only feeds the log
     * line in isFeatureEnabled.
     */
    public static final Set<CountryCode> SUPPORT_REGION_SET = new HashSet<>();

    static {
        SUPPORT_REGION_SET.add(CountryCode.US);
        SUPPORT_REGION_SET.add(CountryCode.GB);
        SUPPORT_REGION_SET.add(CountryCode.FR);
        SUPPORT_REGION_SET.add(CountryCode.DE);
        SUPPORT_REGION_SET.add(CountryCode.ES);
        SUPPORT_REGION_SET.add(CountryCode.IT);
    }

    /**
     * Both checks run up front, with no short-circuit, so each value reaches the log even when the
     * other is false.
     */
    public static boolean canInitializeSdk() {
        boolean hasLbsPermission = AndroidPermission.isLocationPermissionGranted();
        boolean isFeatureEnabled = isFeatureEnabled();

        boolean result = isFeatureEnabled && hasLbsPermission;
        Log.d(LOG_TAG, "###Cuebiq - canInitializeCuebiqSdk:" + result
                + ", feature enabled:" + isFeatureEnabled
                + ", lbs permission:" + hasLbsPermission
                + ", country:" + UserCountry.getDeviceCountryCode(Statics.appContext()));
        return result;
    }

    public static void setFeatureEnabled(boolean enable) {
        SharedPrefs.put(AppKeys.ENABLE_CUEBIQ_SDK, enable);
    }

    /**
     * A missing ENABLE_CUEBIQ_SDK counts as enabled, but CUEBIQ_SDK_INIT must be stored true,
     * since it defaults to false. For example, key unset and init true gives true, while key false
     * gives false whatever init is.
     */
    public static boolean isFeatureEnabled() {
        boolean regionSupported = SUPPORT_REGION_SET.contains(UserCountry.getDeviceCountryCode(Statics.appContext()));
        // region support is only logged, not part of the result
        boolean result = (!SharedPrefs.contains(AppKeys.ENABLE_CUEBIQ_SDK) || SharedPrefs.get(AppKeys.ENABLE_CUEBIQ_SDK))
                && SharedPrefs.get(AppKeys.CUEBIQ_SDK_INIT, false);

        // The "pn enabled" value is read with default false, so with the key unset it logs false
        // even though the result treats the key as enabled.
        Log.d(LOG_TAG, "isFeatureEnabled:"
                + result
                + " support region:" + regionSupported
                + " GDPR region:" + (GdprUtil.isGdprCountry())
                + " pn enabled:" + (SharedPrefs.get(AppKeys.ENABLE_CUEBIQ_SDK, false))
                + " init:" + SharedPrefs.get(AppKeys.CUEBIQ_SDK_INIT, false));
        return result;
    }

    /**
     * Whether data collection is enabled (IS_CUEBIQ_SERVICE_ENABLED).
     */
    public static boolean isTrackingEnabled() {
        // Defaults to false, so tracking reads as disabled until initCuebiqSdk or
        // setSdkCollectionEnabled has written the key.
        boolean result = SharedPrefs.get(AppKeys.IS_CUEBIQ_SERVICE_ENABLED, false);
        Log.d(LOG_TAG, "isTrackingEnabled:" + result);
        return result;
    }

    /**
     * The preference is written first, then the insights user property as the string "true" or
     * "false"; only the property is skipped in TEST_MODE.
     */
    private static void setCuebiqEnabledStatus(boolean enabled) {
        Log.d(LOG_TAG, "setCuebiqEnabledStatus:" + enabled);

        SharedPrefs.put(AppKeys.IS_CUEBIQ_SERVICE_ENABLED, enabled);
        if (!SharedPrefs.get(AppKeys.TEST_MODE)) {
            SrvInsights.setUserProperty(AppKeys.IS_CUEBIQ_SERVICE_ENABLED.getName(), String.valueOf(enabled));
        }
    }

    /**
     * Enables or disables Cuebiq SDK data collection.
     */
    public static void setSdkCollectionEnabled(boolean enabled) {
        Log.d(LOG_TAG, "setSdkCollectionEnabled:" + enabled);

        // Status is recorded before the SDK call, so in TEST_MODE the preference and
        // isTrackingEnabled still change while the SDK itself is untouched.
        setCuebiqEnabledStatus(enabled);
        if (!SharedPrefs.get(AppKeys.TEST_MODE)) {
            if (enabled) {
                CuebiqSDK.enableSDKCollection(Statics.appContext());
            } else {
                CuebiqSDK.disableSDKCollection(Statics.appContext());
            }
        }
    }

    public static void initCuebiqSdk(Context context, ServiceSDK.InitSource view) {
        Log.d(LOG_TAG, "initCuebiqSdk:" + (!GdprUtil.isGdprCountry() || GdprUtil.isGdprCompliance()) + ", screen:" + (null != view ? view.getValue() : "null"));

        // in GDPR countries, initialize only if user gives GDPR consent
        if (GdprUtil.isGdprCountry()) {
            // Without compliance the SDK is neither initialized nor told of consent, and the
            // status is forced to false.
            if (GdprUtil.isGdprCompliance()) {
                if (!SharedPrefs.get(AppKeys.TEST_MODE)) {
                    CuebiqSDK.initialize(context, API_KEY);
                    CuebiqSDK.userGaveGDPRConsent(context);
                }
                setCuebiqEnabledStatus(true);
            } else {
                setCuebiqEnabledStatus(false);
            }
        } else {
            // Outside GDPR countries no consent call is made, and the status becomes true whether
            // or not TEST_MODE skipped initialize.
            if (!SharedPrefs.get(AppKeys.TEST_MODE)) {
                CuebiqSDK.initialize(context, API_KEY);
            }
            setCuebiqEnabledStatus(true);
        }
    }

    /**
     * Sends a custom event with up to four values to the Cuebiq SDK.
     */
    public static void sendCustomEvent(String eventName, String value1, String value2, String value3, String value4) {
        CuebiqSDK.collectCustomEvents(Statics.appContext(), eventName, value1, value2, value3, value4);
    }

    public static SDKInfo getSdkStatus() {
        // status fields are separated by "###"; SDKInfo values start at index 1
        String status = CuebiqSDK.verifyIntegration(Statics.appContext());
        Log.d(LOG_TAG, "getSdkStatus:" + status);

        try {
            // Needs at least eight fields, and any beyond the eighth are ignored. For example,
            // "a###id###true###false###true###cov###US###12" gives adId "id", ad-id opt-out true,
            // SDK opt-out false, location true, coverage "cov", country "US" and count 12.
            String[] strings = status.split("###");
            return new SDKInfo(strings[1]
                    , Boolean.parseBoolean(strings[2])
                    , Boolean.parseBoolean(strings[3])
                    , Boolean.parseBoolean(strings[4])
                    , strings[5]
                    , strings[6]
                    , Integer.parseInt(strings[7]));
        } catch (Exception e) {
            // A null status, fewer than eight fields or a non-integer count ends here and gives
            // null; booleans never throw, since any text other than "true" (ignoring case) parses
            // as false.
            Log.e(LOG_TAG, "getSdkStatus", e);
        }

        return null;
    }
}
