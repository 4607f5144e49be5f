package com.allefen.srv.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.allefen.srv.Statics;

public class AndroidPermission {

    /** Fine or coarse location granted to the app. */
    public static boolean isLocationPermissionGranted() {
        Context context = Statics.appContext();
        // False before ServiceSDK.init sets the context; either fine or coarse location is enough.
        return context != null
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
}
