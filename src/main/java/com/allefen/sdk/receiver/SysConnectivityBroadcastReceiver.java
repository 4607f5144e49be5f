/*
 * Receiver for API 24 and up, listening for the three actions named in BroadcastReceiverActions.
 * While the SDK is enabled, every non-null intent ends in Util.send966 with the application
 * context. Only CONNECTIVITY_ACTION is passed on to
 * ConnectivityActionReceiver.handleConnectivityChangedAction, which gives it the same IP refresh
 * as the legacy receiver. Wi-Fi state and airplane mode changes pass the filter but do no more
 * than reach send966.
 */
package com.allefen.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.allefen.sdk.PeelSdk;
import com.allefen.sdk.util.Util;
import com.allefen.srv.broadcast.annotations.BroadcastReceiverActions;

@RequiresApi(api = Build.VERSION_CODES.N)
@BroadcastReceiverActions({ConnectivityManager.CONNECTIVITY_ACTION, WifiManager.WIFI_STATE_CHANGED_ACTION, Intent.ACTION_AIRPLANE_MODE_CHANGED})
public class SysConnectivityBroadcastReceiver extends BroadcastReceiver {
    private final static String LOG_TAG = SysConnectivityBroadcastReceiver.class.getName();

    public SysConnectivityBroadcastReceiver() {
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

        // Intents with other actions skip this call but still reach send966 below.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) || Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
            onConnectivityActionReceived(context, intent);
        }

        // Runs for each intent that passes the enabled check, whatever its action.
        Util.send966(context.getApplicationContext());
    }

    // This repeats the null check because it is the entry that passes the intent on to the shared
    // static handler.
    private void onConnectivityActionReceived(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Log.d(LOG_TAG, "onConnectivityActionReceived");
        String action = intent.getAction();
        // This is the only action forwarded. The handler reads EXTRA_NO_CONNECTIVITY, which
        // belongs to this broadcast.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityActionReceiver.handleConnectivityChangedAction(context, intent, LOG_TAG);
        }
    }


}
