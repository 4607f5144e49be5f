/*
 * Receiver for API 26 and up, listening for power connect and disconnect. While the SDK is
 * enabled, it first calls Util.send966 with the application context and then dispatches by action.
 * Both handlers only check for nulls and log, so send966 is the only work done.
 */
package com.allefen.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.allefen.sdk.PeelSdk;
import com.allefen.sdk.util.Util;
import com.allefen.srv.broadcast.annotations.BroadcastReceiverActions;

@RequiresApi(api = Build.VERSION_CODES.O)
@BroadcastReceiverActions({Intent.ACTION_POWER_DISCONNECTED,Intent.ACTION_POWER_CONNECTED})
public class SysPowerBroadcastReceiver extends BroadcastReceiver {
    private final static String LOG_TAG = SysPowerBroadcastReceiver.class.getName();

    public SysPowerBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Log.d(LOG_TAG, "action:" + action + " SDK enabled:" + PeelSdk.enabled());
        if (!PeelSdk.enabled()) {
            return;
        }

        // Called before the action check, so it runs for any non-null intent while the SDK is
        // enabled, even one with an unexpected action.
        Util.send966(context.getApplicationContext());

        // An action that is neither connect nor disconnect falls through both branches without
        // further work.
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            onPowerConnected(context, intent);
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            onPowerDisconnected(context, intent);
        }
    }

    // Only logs; context and intent are checked but not otherwise used.
    private void onPowerConnected(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Log.d(LOG_TAG, "onPowerConnected");
    }

    // Only logs, like onPowerConnected.
    private void onPowerDisconnected(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Log.d(LOG_TAG, "onPowerDisconnected");
    }
}
