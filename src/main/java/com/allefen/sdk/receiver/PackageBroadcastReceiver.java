/*
 * Handles package-replaced broadcasts while the SDK is enabled. It resolves a package name from
 * the intent data, or else from the intent's package, and logs whether that name matches this app.
 * It then starts AppThread if needed and re-checks the AdPrime user with the reason "Upgrade". The
 * external IP is refreshed only for this app's own replacement, and Util.send966 runs at the end.
 * The match flags are only logged, so the later steps run for any replaced package.
 */
package com.allefen.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.allefen.sdk.PeelSdk;
import com.allefen.sdk.ads.AdPrime;
import com.allefen.sdk.util.AppThread;
import com.allefen.sdk.util.Util;

public class PackageBroadcastReceiver extends BroadcastReceiver {

    private final static String LOG_TAG = PackageBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        Log.d(LOG_TAG, "onReceive, intent action:" + intent.getAction() + " SDK enabled:" + PeelSdk.enabled());
        if (!PeelSdk.enabled()) {
            return;
        }

        // ACTION_MY_PACKAGE_REPLACED concerns this app's own update, while ACTION_PACKAGE_REPLACED
        // can name any package. Both reach the AdPrime check.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {

            String pkgName = null;
            Uri packageData = intent.getData();
            if (packageData != null) {
                // Package intents carry data such as package:com.example.app, and the
                // scheme-specific part is the bare package name.
                pkgName = packageData.getSchemeSpecificPart();
            }
            if (!TextUtils.isEmpty(pkgName)) {
                Log.d(LOG_TAG, "packageNameFromIntent=" + pkgName);
            } else {
                // Fallback when the data gives no name; this may still be null.
                pkgName = intent.getPackage();
            }


            // The name comparison ignores case, while intentPackageMatches compares exactly.
            // Neither result changes what follows.
            boolean packageMatches = (!TextUtils.isEmpty(pkgName) && pkgName.equalsIgnoreCase(context.getPackageName()));
            boolean intentPackageMatches = intent.getPackage() != null && intent.getPackage().equals(context.getPackageName());
            Log.d(LOG_TAG, "context.getPackageName()=" + context.getPackageName() + ", pkg matched:" + packageMatches + ", intent pkg matched:" + intentPackageMatches + ", action:" + intent.getAction() + " SDK enabled:" + PeelSdk.enabled());

            if (!AppThread.started()) {
                AppThread.start();
            }
            AdPrime.checkAndEnabledAdPrimeUser(context, "Upgrade");
            // Only this app's own update refreshes the IP. It passes null because no SSID is read
            // on this path.
            if(Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) { // It's Upgrade App
                AdPrime.getExternalIp(null, context);
                Log.d(LOG_TAG, "GetIp On App Upgrade");
            }

            // send966 gets the application context, not the receiver's short-lived one.
            Util.send966(context.getApplicationContext());
        }
    }
}
