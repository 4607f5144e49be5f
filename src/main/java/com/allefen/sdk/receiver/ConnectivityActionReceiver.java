/*
 * Refreshes the external IP when the legacy connectivity broadcast reports a network that is
 * really connected. onReceive returns at once when Util.isSdk24AndAbove is true or the SDK is
 * disabled, and otherwise forwards only CONNECTIVITY_ACTION. The static handler is shared:
 * SysConnectivityBroadcastReceiver calls it with its own tag. Before AdPrime.getExternalIp is
 * called, the handler makes sure AppThread is running.
 */
package com.allefen.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.allefen.sdk.PeelSdk;
import com.allefen.sdk.ads.AdPrime;
import com.allefen.sdk.util.AppThread;
import com.allefen.sdk.util.Util;
import com.allefen.srv.util.NetworkUtil;

public class ConnectivityActionReceiver extends BroadcastReceiver {

    private final static String LOG_TAG = ConnectivityActionReceiver.class.getName();

    public ConnectivityActionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // SysConnectivityBroadcastReceiver, which requires API 24, routes the same action to
        // handleConnectivityChangedAction.
        if (Util.isSdk24AndAbove(context)) {
            return;
        }

        Log.d(LOG_TAG, "ConnectivityActionReceiver onReceive:" + (intent != null ? intent.getAction() : "null intent") + " SDK enabled:" + PeelSdk.enabled());
        if (!PeelSdk.enabled()) {
            return;
        }

        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            handleConnectivityChangedAction(context, intent, LOG_TAG);
        }
    }

    /**
     * tag only labels the log line with the caller's name. A null context or intent makes the
     * method return without work.
     */
    public static void handleConnectivityChangedAction(Context context, Intent intent, String tag) {
        if (intent == null || context == null) return;

        // The extra is true only when no network is available. When it is absent it defaults to
        // false, so the handler assumes it is connected and the active network check below
        // decides.
        boolean isConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        Log.d(LOG_TAG, "handleConnectivityChangedAction:" + tag + " connected:" + isConnected);

        if (isConnected) {
            NetworkInfo activeNetwork;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                activeNetwork = cm.getActiveNetworkInfo();
                // Both a non-null active network and isConnected are required, so a network that
                // is still connecting does not trigger the lookup.
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    String wifiSSID = NetworkUtil.getCurrentSSID(context);
                    // Update Ip
                    if (!AppThread.started()) {
                        // AppThread is started first, so the IP lookup below always runs with the
                        // app thread up.
                        AppThread.start();
                    }
                    // Every double quote is stripped from the SSID, so "\"Home\"" becomes Home. A
                    // null or empty SSID is passed as null.
                    AdPrime.getExternalIp(wifiSSID != null && !TextUtils.isEmpty(wifiSSID) ? wifiSSID.replace("\"", ""): null, context);


                }
            }
        }
    }
}
