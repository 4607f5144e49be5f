package com.allefen.srv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.allefen.srv.ServiceSDK;
import com.allefen.srv.util.Util;

/**
 * Sends a beat when this app or another package is replaced.
 */
public class SrvPackageBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = SrvPackageBroadcastReceiver.class.getName();

    public SrvPackageBroadcastReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Log.d(LOG_TAG, "onReceive, intent action:" + intent.getAction() + " SDK enabled:" + ServiceSDK.enabled());
        if (!ServiceSDK.enabled())
            return;

        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())
                || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            // The replaced package is taken from the data URI's scheme-specific part, falling back
            // to the intent's target package.
            String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
            if (!TextUtils.isEmpty(packageName)) {
                Log.d(LOG_TAG, "packageNameFromIntent=" + packageName);
            } else {
                packageName = intent.getPackage();
            }

            // Both match flags are only logged; the beat is sent whether or not the package is
            // this app.
            boolean packageMatches = !TextUtils.isEmpty(packageName)
                    && packageName.equalsIgnoreCase(context.getPackageName());

            // Compared case-sensitively, unlike packageMatches above.
            boolean intentPackageMatches = (intent.getPackage() != null
                    && intent.getPackage().equals(context.getPackageName()));

            Log.d(LOG_TAG, "context.getPackageName()=" + context.getPackageName()
                    + ", pkg matched:" + packageMatches + ", intent pkg matched:" + intentPackageMatches
                    + ", action:" + intent.getAction() + " SDK enabled:" + ServiceSDK.enabled());

            // send 966
            Util.send966(context.getApplicationContext());
        }
    }
}
