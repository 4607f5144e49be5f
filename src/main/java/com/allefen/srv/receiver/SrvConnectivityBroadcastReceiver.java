package com.allefen.srv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.allefen.srv.ServiceSDK;
import com.allefen.srv.broadcast.annotations.BroadcastReceiverActions;
import com.allefen.srv.util.Util;

/**
 * Lists the actions this receiver handles, so registration and the checks below should stay in
 * step.
 */
@BroadcastReceiverActions({
        ConnectivityManager.CONNECTIVITY_ACTION,
        WifiManager.WIFI_STATE_CHANGED_ACTION,
        Intent.ACTION_AIRPLANE_MODE_CHANGED})
public class SrvConnectivityBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = SrvConnectivityBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored before the enabled check.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Log.d(LOG_TAG, "action:" + action + " SDK enabled:" + ServiceSDK.enabled());
        // When the SDK is disabled nothing is logged beyond the line above and no beat is sent.
        if (!ServiceSDK.enabled())
            return;

        // monitor connectivity changes
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) ||
            WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) ||
            Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
            onConnectivityActionReceived(context, intent);
        }

        // send a beat on any connection state broadcast
        Util.send966(context.getApplicationContext());

    }

    /**
     * Handle Connectivity Action here
     */
    private void onConnectivityActionReceived(Context context, Intent intent) {
        // Nothing beyond logging happens here yet, so changes in state are only observable through
        // the beat.
        if (context == null || intent == null)
            return;

        Log.d(LOG_TAG,"onConnectivityActionReceived");

    }
}
