/*
 * Receiver for API 26 and up, listening for screen on, screen off and user present. While the SDK
 * is enabled, it calls Util.send966 and then hands the context and intent to
 * Util.handleOnReceiveActionFromBroadcastReceiver. No action filter is applied here, so any
 * delivered action goes to that call.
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
@BroadcastReceiverActions({Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT})
public class SysScreenStateBroadcastReceiver extends BroadcastReceiver {
    private final static String LOG_TAG = SysScreenStateBroadcastReceiver.class.getName();

    public SysScreenStateBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }
        Log.d(LOG_TAG, " SDK enabled:" + PeelSdk.enabled());
        if (!PeelSdk.enabled()) {
            return;
        }

        // send966 runs before the intent is handed on, with the application context.
        Util.send966(context.getApplicationContext());

        Util.handleOnReceiveActionFromBroadcastReceiver(context, intent);
    }



}
