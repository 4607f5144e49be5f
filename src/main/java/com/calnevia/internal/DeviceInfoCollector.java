/*
 * Gathers device, battery, telephony, Bluetooth, location and advertising-ID facts and packages
 * them into a DeviceInfo. The constructor resolves system services once, gated by
 * PermissionChecker, and takes a battery snapshot. The getters read from these resolved services
 * and that snapshot. Package info, advertising ID and the ad-tracking flag are cached lazily once
 * a lookup succeeds. getDeviceInfo reuses one DeviceInfo for 60 seconds. After that it refreshes
 * only some of its fields in place.
 */
package com.calnevia.internal;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.calnevia.internal.encoding.TimeUtils;
import com.calnevia.internal.models.DeviceInfo;
import com.calnevia.internal.models.config.PureConfig;

class DeviceInfoCollector {
    public static final String TAG = "com.calnevia.internal.a";
    private static volatile DeviceInfoCollector instance = null;
    /**
     * Null until a lookup in isAdTrackingLimited succeeds; after that the cached answer is
     * returned.
     */
    Boolean adTrackingLimited;
    /**
     * Built once by getDeviceInfo, then updated in place; its epoch timestamp drives the 60-second
     * reuse window.
     */
    private DeviceInfo cachedDeviceInfo = null;
    private final Context context;
    IntentFilter batteryFilter;
    final BluetoothAdapter bluetoothAdapter;
    final BluetoothManager bluetoothManager;
    private String advertisingId;
    /**
     * Sticky ACTION_BATTERY_CHANGED snapshot; the battery getters see it unchanged until
     * refreshBatteryStatus replaces it. When it is null they return -1.
     */
    private Intent batteryStatus;
    private final PermissionChecker permissionChecker;
    private PackageInfo packageInfo;
    /**
     * Stays null unless the checker reports network-state access, and every telephony getter then
     * returns "" or null.
     */
    private TelephonyManager telephonyManager;
    private static String PLATFORM = "android";
    private static String DENIED = "denied";
    private static String ALWAYS = "always";
    private static String UNKNOWN = "unknown";
    private static String UNDETERMINED = "undertermined";

    /**
     * A lookup failure leaves the field null, so the lookup is tried again on the next call.
     */
    PackageInfo getPackageInfo() {
        if (this.packageInfo == null) {
            try {
                this.packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                this.packageInfo = null;
            }
        }
        return this.packageInfo;
    }

    public DeviceInfoCollector(Context context) {
        this(context, PermissionChecker.getInstance());
    }

    DeviceInfoCollector(Context context, PermissionChecker permissionChecker) {
        this.context = context;
        try {
            this.batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver returns the current sticky battery intent without
            // registering a listener. On failure batteryStatus stays null.
            this.batteryStatus = context.registerReceiver(null, this.batteryFilter);
        } catch (Exception e) {
            PureLogger.warnWithCause(TAG, "Unable to register batteryStatusIntent", e);
        }
        this.permissionChecker = permissionChecker;
        if (permissionChecker != null && permissionChecker.hasNetworkState()) {
            try {
                this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                PureLogger.error(TAG, "Unable to register telephonyManager", e);
            }
        }
        // Both Bluetooth fields are final, so every branch below assigns each of them exactly
        // once. The adapter comes from the manager only on API 18 and later.
        if (permissionChecker != null && permissionChecker.hasBluetoothLe() && permissionChecker.hasBluetooth()) {
            this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (this.bluetoothManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    this.bluetoothAdapter = this.bluetoothManager.getAdapter();
                    return;
                } else {
                    this.bluetoothAdapter = null;
                    return;
                }
            }
            this.bluetoothAdapter = null;
            return;
        }
        this.bluetoothManager = null;
        this.bluetoothAdapter = null;
    }

    void refreshBatteryStatus() {
        // Replaces the battery snapshot; call before reading the battery getters when fresh values
        // are needed.
        this.batteryStatus = this.context.registerReceiver(null, this.batteryFilter);
    }

    @SuppressLint({"MissingPermission"})
    public boolean isBluetoothEnabled() {
        // Permissions are checked again at call time, even though the adapter was resolved in the
        // constructor.
        if (this.permissionChecker != null && this.permissionChecker.hasBluetooth() && this.permissionChecker.hasBluetoothLe()) {
            if (this.bluetoothAdapter == null) {
                return false;
            }
            return this.bluetoothAdapter.isEnabled();
        }
        return false;
    }

    public boolean isLocationServicesEnabled() {
        int locationMode = 0;
        boolean enabled = false;
        if (this.context == null) {
            return false;
        }
        try {
            // On KitKat and later, a LOCATION_MODE of 0 (off), or a missing setting that leaves
            // locationMode at 0, gives false. Older versions treat any non-empty allowed-providers
            // list as enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    locationMode = Settings.Secure.getInt(this.context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                if (locationMode != 0) {
                    enabled = true;
                }
            } else {
                enabled = !TextUtils.isEmpty(Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
            }
            return enabled;
        } catch (Exception e) {
            PureLogger.error("AndroidSystemInfo", "Unable to get location services", e);
            return false;
        }
    }

    String getAdvertisingId() {
        try {
            // The ID is cached only once a lookup succeeds, so a null result is retried on the next
            // call.
            if (this.advertisingId == null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS) {
                try {
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    this.advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(this.context).getId();
                } catch (Exception e) {
                    PureLogger.warnWithCause(TAG, "Unable to get Advertising ID", e);
                    return null;
                }
            }
            return this.advertisingId;
        } catch (Exception e) {
            PureLogger.warnWithCause(TAG, "Unable to get Advertising ID", e);
            return this.advertisingId;
        }
    }

    int getBatteryStatus() {
        try {
            if (this.batteryStatus == null) {
                return -1;
            }
            // Returns a BatteryManager status constant, or -1 when there is no snapshot or the
            // extra is missing.
            return this.batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        } catch (Exception e) {
            PureLogger.error(TAG, "getBatteryStatus", e);
            return -1;
        }
    }

    int getPlugType() {
        try {
            if (this.batteryStatus == null) {
                return -1;
            }
            if (this.batteryStatus != null) {
                return this.batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            }
            return -1;
        } catch (Exception e) {
            PureLogger.error(TAG, "getChargingPlug", e);
            return -1;
        }
    }

    String getNetworkGeneration() {
        if (this.telephonyManager == null) {
            return "";
        }
        int networkType = this.telephonyManager.getNetworkType();
        // Network types not listed below, including unknown and newer ones, give "", as does a
        // missing TelephonyManager.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "";
        }
    }

    int getBatteryLevel() {
        try {
            if (this.batteryStatus != null) {
                return this.batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            }
            return -1;
        } catch (Exception e) {
            PureLogger.error(TAG, "getBatteryLevel", e);
            return -1;
        }
    }

    String getMobileCountryCode() {
        String substring;
        if (this.telephonyManager != null) {
            String networkOperator = this.telephonyManager.getNetworkOperator();
            // The operator string joins country and network codes: "310260" gives "310". Strings
            // of three characters or fewer give null.
            if (networkOperator != null && networkOperator.length() > 3) {
                substring = networkOperator.substring(0, 3);
            } else {
                substring = null;
            }
            return substring;
        }
        return null;
    }

    String getMobileNetworkCode() {
        String substring;
        if (this.telephonyManager != null) {
            String networkOperator = this.telephonyManager.getNetworkOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                // Everything after the first three characters, so "310260" gives "260".
                substring = networkOperator.substring(3);
            } else {
                substring = null;
            }
            return substring;
        }
        return null;
    }

    String getSimCountryCode() {
        String substring;
        if (this.telephonyManager != null) {
            String simOperator = this.telephonyManager.getSimOperator();
            if (simOperator != null && simOperator.length() > 3) {
                substring = simOperator.substring(0, 3);
            } else {
                substring = null;
            }
            return substring;
        }
        return null;
    }

    String getSimNetworkCode() {
        String substring;
        if (this.telephonyManager != null) {
            String simOperator = this.telephonyManager.getSimOperator();
            // The same split as getMobileNetworkCode, but for the SIM operator, and only when
            // there are more than three characters.
            if (simOperator != null && simOperator.length() > 3) {
                substring = simOperator.substring(3);
            } else {
                substring = null;
            }
            return substring;
        }
        return null;
    }

    int getBatteryScale() {
        try {
            if (this.batteryStatus != null) {
                return this.batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            }
            return -1;
        } catch (Exception e) {
            PureLogger.error(TAG, "getBatteryScale", e);
            return -1;
        }
    }

    float getBatteryLevelFraction() {
        float batteryLevel = getBatteryLevel();
        float batteryScale = getBatteryScale();
        // Level 45 on scale 100 gives 0.45. A zero scale is replaced by 1 to avoid dividing by
        // zero. With no snapshot both values are -1, which gives 1.0.
        if (batteryScale == 0.0f) {
            batteryScale = 1.0f;
        }
        return batteryLevel / batteryScale;
    }

    boolean isCharging() {
        int batteryStatus = getBatteryStatus();
        // A full battery on power also counts as charging.
        return batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus == BatteryManager.BATTERY_STATUS_FULL;
    }

    boolean isAdTrackingLimited() {
        try {
            // Only a successful lookup is cached. A null info result and any exception return true
            // (limited, as the user's choice is unknown) without caching, so both are retried.
            if (this.adTrackingLimited != null) {
                return this.adTrackingLimited;
            }
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            if (advertisingIdInfo == null) {
                return true;
            }
            this.adTrackingLimited = advertisingIdInfo.isLimitAdTrackingEnabled();
            return this.adTrackingLimited;
        } catch (Exception e) {
            PureLogger.warnWithCause(TAG, "Unable to getAll isLimitedAdTrackingEnabled", e);
            return true;
        }
    }

    boolean isAdTrackingEnabled() {
        // Because every failure in isAdTrackingLimited returns true, those failures make this
        // return false.
        return !isAdTrackingLimited();
    }

    String getPackageName() {
        return this.context.getPackageName();
    }

    String getAppVersion() {
        if (getPackageInfo() == null) {
            // "Unknown" when package info could not be read.
            return "Unknown";
        }
        return getPackageInfo().versionName;
    }

    String getBaseOs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // BASE_OS exists only from API 23, so older versions give null.
            return Build.VERSION.BASE_OS;
        }
        return null;
    }

    public String getDeviceName() {
        // The setting is read but its value is not returned.
        try {
            Settings.System.getString(this.context.getContentResolver(), "device_name");
        } catch (Exception e) {
            PureLogger.error(TAG, "Could not get device name", e);
        }
        return null;
    }

    public String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    String getReleaseString() {
        // String.valueOf turns a null release into the string "null", unlike getReleaseVersion.
        return String.valueOf(Build.VERSION.RELEASE);
    }

    String getSdkVersion() {
        // The SDK level as a decimal string, e.g. 28 gives "28".
        return Long.toString(Build.VERSION.SDK_INT);
    }

    String getManufacturer() {
        return Build.MANUFACTURER;
    }

    String getModel() {
        return Build.MODEL;
    }

    String getProduct() {
        return Build.PRODUCT;
    }

    public DeviceInfo getDeviceInfo(boolean trackingEnabled, PureConfig pureConfig) {
        // Timestamps are epoch seconds. A snapshot stamped 1000 is returned unchanged while now is
        // 1059 or earlier, and refreshed from 1060. Within the window both arguments are ignored.
        if (this.cachedDeviceInfo != null && this.cachedDeviceInfo.getEpochTimestamp() != null && this.cachedDeviceInfo.getEpochTimestamp().intValue() + 60 > TimeUtils.toEpochSeconds(System.currentTimeMillis())) {
            return this.cachedDeviceInfo;
        }
        // Access and permission give "always", access without permission gives "denied", and no
        // access gives the undetermined value. With no checker the state stays "unknown".
        String locationState = UNKNOWN;
        if (this.permissionChecker != null && this.permissionChecker.hasLocationAccess()) {
            if (this.permissionChecker.hasLocationPermission()) {
                locationState = ALWAYS;
            } else {
                locationState = DENIED;
            }
        } else {
            if (this.permissionChecker == null) {
                PureLogger.warn(TAG, "PermissionManager is null");
            } else {
                locationState = UNDETERMINED;
            }
            if (this.permissionChecker == null) {
                PureLogger.warn(TAG, "PermissionManager has not asked permission location");
            }
        }
        // The first build reads every field. A later refresh updates only the config URL, tracking
        // flag, location state, Bluetooth and location-services flags, so advertising ID, ad
        // tracking, SIM codes and activity recognition keep their first values.
        if (this.cachedDeviceInfo == null) {
            this.cachedDeviceInfo = new DeviceInfo(trackingEnabled, getPackageName(), getAdvertisingId(), isAdTrackingLimited(), getSimCountryCode(), getSimNetworkCode(), PLATFORM, getSdkVersion(), getReleaseVersion(), getModel(), getManufacturer(), getAppVersion(), BuildConfig.VERSION_NAME, locationState, pureConfig.getConfigEndpoint(), this.permissionChecker != null ? this.permissionChecker.hasActivityRecognition() : false, isLocationServicesEnabled(), isBluetoothEnabled());
        } else {
            this.cachedDeviceInfo.setConfigUrl(pureConfig.getConfigEndpoint());
            this.cachedDeviceInfo.setTrackingEnabled(trackingEnabled);
            this.cachedDeviceInfo.setLocation(locationState);
            this.cachedDeviceInfo.setBluetoothEnabled(isBluetoothEnabled());
            this.cachedDeviceInfo.setLocationServicesEnabled(isLocationServicesEnabled());
        }
        // Restamping on each rebuild or refresh restarts the 60-second window.
        this.cachedDeviceInfo.setEpochTimestamp(TimeUtils.toEpochSeconds(System.currentTimeMillis()));
        return this.cachedDeviceInfo;
    }
}
