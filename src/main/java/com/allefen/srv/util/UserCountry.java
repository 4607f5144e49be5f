/*
 * Resolves the device's country once per process and caches it as a CountryCode enum constant,
 * falling back to XX when nothing maps. getDeviceCountryCode calls getCountryCodeIso for a raw
 * string, then toCountryCode to map it. The raw string comes from an ordered chain of sources that
 * stops at the first non-empty value, and the chain differs when Util.isPeelMiRemote() is true.
 * toCountryCode accepts both ISO codes in any case and a few full country names.
 */
package com.allefen.srv.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class UserCountry {
    private static final String LOG_TAG = UserCountry.class.getName();
    /**
     * Null means not yet resolved. Once set, the value is reused for the life of the process, so
     * later SIM or locale changes are not picked up.
     */
    private static CountryCode deviceCountryCode = null;

    public static CountryCode getDeviceCountryCode(Context context) {
        if (deviceCountryCode == null) {
        	deviceCountryCode = toCountryCode(getCountryCodeIso(context));
        	if (deviceCountryCode == null) {
        		// Reached when the raw string is empty or matches no constant, so callers never
        		// get null.
        		deviceCountryCode = CountryCode.XX;
        	}
        }
        return deviceCountryCode;
    }

    private static String getCountryCodeIso(Context context) {
        String country = null;
        //check country from miui
        if(Util.isPeelMiRemote()){
            try {
                Class<?> systemPropertiesProxy = context.getClassLoader().loadClass("android.os.SystemProperties");
                // Reads the hidden android.os.SystemProperties.get through reflection. Any failure
                // is swallowed and leaves country null, so the next source is tried.
                country = (String)systemPropertiesProxy.getMethod("get", new Class[] {String.class}).invoke(systemPropertiesProxy, new Object[]{"ro.miui.region"});
                Log.d(LOG_TAG, "### country code from ro.miui.region: " + country);
            }catch(Exception ex){

            }
            TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Telephony is queried only if the region property gave nothing. In this branch the
            // network country wins over the SIM country.
            if (tMgr != null && TextUtils.isEmpty(country)) {
                String networkCode = tMgr.getNetworkCountryIso();
                String simCode = tMgr.getSimCountryIso();

                //try to get country code from the telephony network if previous step not result
                if (TextUtils.isEmpty(country) && networkCode != null && networkCode.length() > 0) {
                    Log.d(LOG_TAG, "### country code from telephony network: " + networkCode);
                    country = networkCode;
                }

                //try to get country code from the sim if previous step not result
                if (TextUtils.isEmpty(country) && simCode != null && simCode.length() > 0) {
                    Log.d(LOG_TAG, "### country code from telephony sim: " + simCode);
                    country = simCode;
                }
            }
            //try to get country from locale if previous step not result
            if (TextUtils.isEmpty(country)) {
                // getCountry() can return an empty string. toCountryCode then returns null and the
                // caller uses XX.
                country = context.getResources().getConfiguration().locale.getCountry();
                Log.d(LOG_TAG, "### country code from locale: " + country);
            }

            return country;
        }
        // Outside that branch the order is reversed: the SIM country comes first, then the network
        // country.
        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tMgr != null) {
            country = tMgr.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tMgr.getNetworkCountryIso();
                Log.d(LOG_TAG, "### country code from telephony: " + country);
            }
        }

        if (TextUtils.isEmpty(country)) {
            try {
                Class<?> systemPropertiesProxy = context.getClassLoader().loadClass("android.os.SystemProperties");
                country = (String) systemPropertiesProxy.getMethod("get", new Class[] {String.class}).invoke(systemPropertiesProxy, new Object[]{"ro.csc.countryiso_code"});
                Log.d(LOG_TAG, "### country code from ro.csc.countryiso_code: " + country);
            } catch (Exception ex) { }
        }

        //if device is HTC and has no google play, we always set Country code to china
        if (TextUtils.isEmpty(country) && Build.MANUFACTURER.equalsIgnoreCase("HTC") && !Util.isAppInstalled(context, "com.android.vending")) {
            // Applies only when every earlier source was empty and the com.android.vending package
            // is not installed.
            country = "CN";
            Log.d(LOG_TAG, "### country code is set to China: " + "CN");
        }

        //try to get country from locale if previous step not result
        if (TextUtils.isEmpty(country)) {
        	country = context.getResources().getConfiguration().locale.getCountry();
        	Log.d(LOG_TAG, "### country code from locale: " + country);
        }

        return country;
    }

    private static CountryCode toCountryCode(String country) {
    	if (TextUtils.isEmpty(country)) {
        	return null;
    	}

    	try {
            // Matches ISO codes case-insensitively, for example "us" becomes "US". A name such as
            // "Hong Kong" becomes "HONG KONG", which has a space and cannot be a constant name, so
            // valueOf throws and the name checks below run.
            return CountryCode.valueOf(country.toUpperCase());
    	} catch (Exception ex) {
    		// left blank intentionally
    	}

    	if ("china".equalsIgnoreCase(country)) {
            return CountryCode.CN;
    	} else if ("Hong Kong".equalsIgnoreCase(country)) {
            return CountryCode.HK;
    	} else if ("Taiwan".equalsIgnoreCase(country)) {
            return CountryCode.TW;
    	} else if ("South Korea".equalsIgnoreCase(country)) {
            return CountryCode.KR;
    	}

    	try {
            // Retries with the original casing of the string.
            return CountryCode.valueOf(country);
    	} catch (Exception ex) {
    		// left blank intentionally
    	}

    	// The caller turns this null into XX.
    	return null;
    }
}
