package com.allefen.srv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.allefen.srv.ServiceSDK;
import com.allefen.srv.broadcast.annotations.BroadcastReceiverActions;
import com.allefen.srv.util.Util;

/**
 * Lists the actions this receiver handles; USER_PRESENT fires after unlock, separate from
 * SCREEN_ON.
 */
@BroadcastReceiverActions({
        Intent.ACTION_SCREEN_ON,
        Intent.ACTION_SCREEN_OFF,
        Intent.ACTION_USER_PRESENT})
public class SrvScreenStateBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = SrvScreenStateBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Log.d(LOG_TAG, "action:" + action + " SDK enabled:" + ServiceSDK.enabled());
        // When the SDK is disabled neither the beat nor the screen hooks run.
        if (!ServiceSDK.enabled())
            return;

        // send a beat on any screen state broadcast
        Util.send966(context.getApplicationContext());

        // An unlock usually arrives after a screen-on, so both screenOn and onUserPresented run
        // for one wake.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            screenOn(context, intent);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenOff(context, intent);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            onUserPresented(context, intent);
        }
    }

    /**
     * Handle Screen On here
     */
    private void screenOn(Context context, Intent intent) {
        if (context == null || intent == null)
            return;

        Log.d(LOG_TAG,"screenOn");

    }

    /**
     * Handle Screen Off here
     */
    private void screenOff(Context context, Intent intent) {
        if (context == null || intent == null)
            return;

        Log.d(LOG_TAG,"screenOff");

    }

    /**
     * Handle User Presented here - user unlocked device
     */
    private void onUserPresented(Context context, Intent intent) {
        if (context == null || intent == null)
            return;

        Log.d(LOG_TAG,"onUserPresented");

    }
}
