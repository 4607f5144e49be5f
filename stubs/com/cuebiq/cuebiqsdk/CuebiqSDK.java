/*
 * Stand-in for the Cuebiq SDK (an outside SDK that no registry serves). It keeps the state its
 * calls set and reports it from verifyIntegration in the SDK's "###"-separated status form:
 * name###adId###adIdOptOut###sdkOptOut###locationGranted###coverage###countryCode###dataPointCount.
 */
package com.cuebiq.cuebiqsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class CuebiqSDK {
    private static String apiKey;
    private static boolean gdprConsent;
    private static boolean collectionEnabled;
    private static final List<String[]> customEvents = new ArrayList<>();

    private CuebiqSDK() {
    }

    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
        collectionEnabled = true;
    }

    public static synchronized void userGaveGDPRConsent(Context context) {
        gdprConsent = true;
    }

    public static synchronized void enableSDKCollection(Context context) {
        collectionEnabled = true;
    }

    public static synchronized void disableSDKCollection(Context context) {
        collectionEnabled = false;
    }

    public static synchronized void collectCustomEvents(Context context, String eventName, String value1, String value2, String value3, String value4) {
        if (apiKey != null && collectionEnabled) {
            customEvents.add(new String[]{eventName, value1, value2, value3, value4});
        }
    }

    public static synchronized String verifyIntegration(Context context) {
        boolean locationGranted = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        String coverage = apiKey == null ? "not_initialized" : gdprConsent ? "gdpr_consent" : "initialized";
        return "CuebiqSDK###" + "none" + "###" + false + "###" + !collectionEnabled + "###" + locationGranted
                + "###" + coverage + "###" + context.getResources().getConfiguration().locale.getCountry() + "###" + customEvents.size();
    }
}
