package com.allefen.srv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.allefen.srv.ServiceSDK;
import com.allefen.srv.broadcast.annotations.BroadcastReceiverActions;
import com.allefen.srv.util.Util;

/**
 * Lists the actions this receiver handles, so registration and the branches below should stay in
 * step.
 */
@BroadcastReceiverActions({
        Intent.ACTION_POWER_DISCONNECTED,
        Intent.ACTION_POWER_CONNECTED})
public class SrvPowerBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = SrvPowerBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Log.d(LOG_TAG, "action:" + action + " SDK enabled:" + ServiceSDK.enabled());
        // When the SDK is disabled neither the beat nor the power hooks run.
        if (!ServiceSDK.enabled())
            return;

        // send a beat on any power state broadcast
        Util.send966(context.getApplicationContext());

        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            onPowerConnected(context, intent);
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            onPowerDisconnected(context, intent);
        }
    }

    /**
     * Handle Power Connected here
     */
    private void onPowerConnected(Context context, Intent intent) {
        // Intent cannot be null here since onReceive returned early, but context is not checked
        // there.
        if (context == null || intent == null)
            return;

        Log.d(LOG_TAG,"onPowerConnected");

    }

    /**
     * Handle Power Disconnected here
     */
    private void onPowerDisconnected(Context context, Intent intent) {
        if (context == null || intent == null)
            return;

        Log.d(LOG_TAG,"onPowerDisconnected");

    }
}
