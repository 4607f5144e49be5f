/*
 * Answers whether the app holds given Android permissions and device features, through a lazily
 * built shared instance over PureInternal's context. Plain permissions go through
 * checkCallingOrSelfPermission. Location permissions must first be declared in the manifest and,
 * from API 23, their runtime state is compared via ContextCompat. A null context, an undeclared
 * permission or a lookup that throws reads as false.
 */
package com.calnevia.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

public class PermissionChecker {

    static final String TAG = "com.calnevia.internal.i";
    private static volatile PermissionChecker instance;
    final Context context;

    /**
     * Double-checked locking on a volatile field; built from PureInternal's context on first use.
     */
    public static PermissionChecker getInstance() {
        if (PermissionChecker.instance == null) {
            synchronized (PermissionChecker.class) {
                if (PermissionChecker.instance == null) {
                    PermissionChecker.instance = new PermissionChecker(PureInternal.getContext());
                }
            }
        }
        return PermissionChecker.instance;
    }

    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * checkCallingOrSelfPermission also passes when the calling process holds the permission
     * during IPC; a null context reads as not granted.
     */
    public Boolean hasPermission(String permission) {
        return (this.context != null) ? this.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED : false;
    }

    /** Whether the app's manifest declares the permission, granted or not. */
    private Boolean isDeclared(String permission) {
        try {
            // GET_PERMISSIONS fills requestedPermissions, which is null when the manifest requests
            // none.
            String[] requested = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested != null && Arrays.asList(requested).contains(permission);
        } catch (Exception e) {
            return false;
        }
    }

    public Boolean hasLocationPermission() {
        return hasFineLocation() || hasCoarseLocation();
    }

    /**
     * From API 23 a declared permission's state is either GRANTED or DENIED, so testing both
     * amounts to "declared and the check did not throw"; below API 23 it is simply "declared".
     */
    public Boolean hasLocationAccess() {
        return checkCoarseLocation(PackageManager.PERMISSION_DENIED) ||
                checkCoarseLocation(PackageManager.PERMISSION_GRANTED) ||
                checkFineLocation(PackageManager.PERMISSION_DENIED) ||
                checkFineLocation(PackageManager.PERMISSION_GRANTED);
    }

    public Boolean hasFineLocation() {
        return checkFineLocation(PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The argument is the state to match, not a grant: passing PERMISSION_DENIED returns true when
     * the permission is declared but denied. Below API 23 any declared permission matches, since
     * it was granted at install.
     */
    public Boolean checkFineLocation(int permissionGranted) {
        if (isDeclared(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    return ContextCompat.checkSelfPermission(this.context,
                            android.Manifest.permission.ACCESS_FINE_LOCATION) == permissionGranted;
                } catch (RuntimeException ex) {
                    PureLogger.warn(TAG, "Error getting self permission");
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Bluetooth LE feature and Bluetooth permissions all read false on API 17 and lower.
     */
    public Boolean hasBluetoothLe() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        } else {
            return this.context != null && this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
    }

    public Boolean hasCoarseLocation() {
        return checkCoarseLocation(PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Same rules as checkFineLocation, applied to the coarse location permission.
     */
    public Boolean checkCoarseLocation(int permissionGranted) {
        if (!this.isDeclared(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    return ContextCompat.checkSelfPermission(this.context,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION) == permissionGranted;
                } catch (RuntimeException ex) {
                    PureLogger.warn(TAG, "Error getting self permission");
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    public Boolean hasNetworkState() {
        return this.hasPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
    }

    public Boolean hasBootCompleted() {
        return hasPermission(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    public Boolean hasBluetooth() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        } else {
            return this.hasPermission(android.Manifest.permission.BLUETOOTH);
        }
    }

    public Boolean hasBluetoothAdmin() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        } else {
            return this.hasPermission(android.Manifest.permission.BLUETOOTH_ADMIN);
        }
    }

    public Boolean hasInternet() {
        return this.hasPermission(android.Manifest.permission.INTERNET);
    }

    /**
     * Uses the Play services permission name rather than a platform constant.
     */
    public Boolean hasActivityRecognition() {
        return hasPermission("com.google.android.gms.permission.ACTIVITY_RECOGNITION");
    }

    public Boolean hasWifiState() {
        return this.hasPermission(android.Manifest.permission.ACCESS_WIFI_STATE);
    }

    public Boolean hasChangeWifiState() {
        return hasPermission(android.Manifest.permission.CHANGE_WIFI_STATE);
    }
}
