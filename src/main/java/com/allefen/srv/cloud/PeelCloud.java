package com.allefen.srv.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.allefen.srv.Statics;
import com.allefen.srv.util.NetworkUtil;

public class PeelCloud {

    public static boolean isNetworkConnected() {
        return NetworkUtil.isNetworkConnected();
    }

    public static boolean isWifiConnected() {
        // Needs ServiceSDK.init to have set the app context; before that it is null and this call
        // throws.
        ConnectivityManager connectivity = (ConnectivityManager) Statics.appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        // False with no active network, with one that is not yet connected, or with any type but
        // Wi-Fi.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
