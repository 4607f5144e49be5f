/*
 * Checks location providers and settings, runs batched background location tracking, stores the
 * fixes in preferences and measures the greatest distance between them. monitorDeviceLocation
 * registers or removes updates that are delivered as FusedLocationReceiver broadcasts.
 * storeLocations appends fixes to a JSON list, which getStoredLocationList reads back and
 * clearStoredLocationList deletes. setFindMaxDistanceAlarm schedules a broadcast to the same
 * receiver at 23:59 UTC. findMaxDistance reduces points to their convex hull and returns the
 * largest pairwise distance in metres. postDistanceInsightEvent sends its event only when the
 * given time falls on a later UTC day than the stored one.
 */
package com.allefen.srv.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.reflect.TypeToken;
import com.allefen.srv.AppKeys;
import com.allefen.srv.Statics;
import com.allefen.srv.events.SrvInsightEvent;
import com.allefen.srv.events.SrvInsightIds.ContextIds;
import com.allefen.srv.events.SrvInsightIds.EventIds;
import com.allefen.srv.events.SrvInsights;
import com.allefen.srv.receiver.FusedLocationReceiver;
import com.allefen.srv.util.model.LbsPoint;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static com.allefen.prefs.SharedPrefs.get;
import static com.allefen.prefs.SharedPrefs.put;
import static com.allefen.srv.util.DateFormats.convertTimeStampToLocalString;
import static com.allefen.srv.util.PrefUtil.getString;
import static com.allefen.srv.util.PrefUtil.putString;
import static com.allefen.srv.util.PrefUtil.remove;

public class LocationUtil {
    private static final String LOG_TAG = LocationUtil.class.getName();
    public static final boolean ENABLE_LBS_TRACKING = true;
    public static final boolean SEND_MAX_DISTANCE_VALUE = false;
    public static final String SCREEN_PERMISSION_DIALOG = "system_permission_dialog";
    public static final String SCREEN_CONSENT_DIALOG = "consent_dialog";
    public static final String LOCATION_SERVICE_DIALOG = "location_service_dialog";
    /**
     * Request code given to startResolutionForResult. The user's answer to the settings dialog
     * comes back to the activity's onActivityResult under this code, not through the completion
     * callback.
     */
    public final static int REQUEST_CHECK_SETTINGS = 1243;

    /**
     * True if either provider is on. Both checks report false without location permission, so this
     * is false then too.
     */
    public static boolean isProviderEnabled() {
        boolean isGpsProviderEnabled = isGpsProviderEnabled();
        boolean isNetworkProviderEnabled = isNetworkProviderEnabled();
        Log.d(LOG_TAG, "isProviderEnabled - gps:" + isGpsProviderEnabled + " net:" + isNetworkProviderEnabled);

        return isGpsProviderEnabled || isNetworkProviderEnabled;
    }

    public static boolean isGpsProviderEnabled() {
        boolean result = false;
        // Without permission the LocationManager is never queried and the provider counts as off.
        if (AndroidPermission.isLocationPermissionGranted()) {
            LocationManager mgr = (LocationManager) Statics.appContext().getSystemService(Context.LOCATION_SERVICE);
            result = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        return result;
    }

    public static boolean isNetworkProviderEnabled() {
        boolean result = false;
        if (AndroidPermission.isLocationPermissionGranted()) {
            LocationManager mgr = (LocationManager) Statics.appContext().getSystemService(Context.LOCATION_SERVICE);
            result = mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        return result;
    }

    /**
     * The callback gets true when the settings already meet a high-accuracy request, and false on
     * SETTINGS_CHANGE_UNAVAILABLE or an exception. When a resolution is needed, the system dialog
     * is started and the callback is not called. Any other status code, or a null activity, gives
     * no callback at all.
     */
    public static void requestLocationService(Activity activity, int contextId, CompletionCallback<Boolean> completionCallback) {
        if (activity != null) {
            try {
                // Get Google Api Client
                GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(@Nullable Bundle bundle) {
                                Log.d(LOG_TAG, "requestLocationService: google api client - connected");
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                Log.d(LOG_TAG, "requestLocationService: google api client - suspended");
                            }
                        })
                        .addOnConnectionFailedListener(result -> {
                            Log.d(LOG_TAG, "requestLocationService: google api client - connection failed");
                        }).build();
                googleApiClient.connect();

                // Create the request parameters
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // A 30 s interval and a 5 s fastest interval only describe the accuracy wanted for
                // the settings check; no updates are requested here.
                locationRequest.setInterval(30 * 1000);
                locationRequest.setFastestInterval(5 * 1000);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest);
                builder.setAlwaysShow(true);

                // Check the current location settings
                PendingResult<LocationSettingsResult> result =
                        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        // The client serves only this one check, so it is disconnected as soon as
                        // the answer arrives.
                        googleApiClient.disconnect();
                        final Status status = result.getStatus();
                        result.getLocationSettingsStates();
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS: {
                                Log.d(LOG_TAG, "requestLocationService - success");
                                if (completionCallback != null) {
                                    completionCallback.execute(true);
                                }
                                break;
                            }

                            // The system dialog is launched on the activity. The event is sent
                            // only if launching did not throw; an exception gives false.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                                Log.d(LOG_TAG, "requestLocationService - resolution require");
                                try {
                                    status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                                    SrvInsights.send(new SrvInsightEvent("1061")
                                            .set("contextid", contextId)
                                            .set("action", "DISPLAYED")
                                            .set("screen", LOCATION_SERVICE_DIALOG));

                                } catch (Exception e) {
                                    Log.e(LOG_TAG, "requestLocationService", e);
                                    if (completionCallback != null) {
                                        completionCallback.execute(false);
                                    }
                                }
                                break;
                            }

                            // The settings cannot be changed from here, so the caller gets false.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {
                                Log.e(LOG_TAG, "requestLocationService: settings change unavailable");
                                if (completionCallback != null) {
                                    completionCallback.execute(false);
                                }
                                break;
                            }
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(LOG_TAG, "requestLocationService", e);
                if (completionCallback != null) {
                    completionCallback.execute(false);
                }
            }
        }
    }

    /**
     * With permission, true registers and false removes the batched updates. Without permission
     * nothing changes, so updates registered earlier stay active.
     */
    public static void monitorDeviceLocation(Context context, boolean enabled) {
        if (AndroidPermission.isLocationPermissionGranted()) {
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(Statics.appContext());

            try {
                if (enabled) {
                    Log.d(LOG_TAG, "###FusedLocation - monitorDeviceLocation started.");
                    // Updates go to a broadcast PendingIntent, so they arrive as
                    // FusedLocationReceiver broadcasts rather than through an in-process listener.
                    client.requestLocationUpdates(getLocationRequest(), getFusedLocationPendingIntent());
                } else {
                    Log.d(LOG_TAG, "###FusedLocation - monitorDeviceLocation stopped.");
                    // Removal only works because the PendingIntent is built exactly as at
                    // registration: same receiver, action and request code.
                    client.removeLocationUpdates(getFusedLocationPendingIntent());
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "###FusedLocation - monitorDeviceLocation:" + enabled, e);
            }
        } else {
            Log.d(LOG_TAG, "###FusedLocation - monitorDeviceLocation. No location permission. Enabled:" + enabled);
        }
    }

    /**
     * Sets a one-shot wake-up broadcast for 23:59 UTC today, or tomorrow when setNextDay is true;
     * enabled false cancels it.
     */
    public static void setFindMaxDistanceAlarm(Context context, boolean enabled, boolean setNextDay) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, FusedLocationReceiver.class);
        intent.setAction("com.allefen.receiver.FusedLocationReceiver.distance.calculated");
        // Set and cancel build the same receiver, action and request code, so cancel finds the
        // earlier alarm. FLAG_CANCEL_CURRENT replaces any existing pending intent with a fresh
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5566, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (enabled) {
            // The time is built in UTC, so the alarm fires at 23:59 UTC in every device time zone.
            // In UTC+2, for example, that is 01:59 local time the next morning.
            Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            date.setTime(new Date());
            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);

            // Without setNextDay, a call made after 23:59 UTC gets a time already past, and
            // AlarmManager delivers such an alarm at once.
            if (setNextDay) {
                date.add(Calendar.DATE, 1);
            }

            Log.d(LOG_TAG, "###FusedLocation - set alarm (local):" + convertTimeStampToLocalString(date.getTimeInMillis()) + " nextDay:" + setNextDay);
            alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Background request: a desired interval of 10 minutes (600000 ms), no faster than 4 minutes,
     * batched for up to 1 hour. No update is delivered until the device moves at least 10 metres.
     */
    private static LocationRequest getLocationRequest() {
        LocationRequest request = new LocationRequest();
        request.setInterval(600000);
        request.setFastestInterval(240000);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        request.setMaxWaitTime(3600000);
        request.setSmallestDisplacement(10f);

        return request;
    }

    private static PendingIntent getFusedLocationPendingIntent() {
        Intent intent = new Intent(Statics.appContext(), FusedLocationReceiver.class);
        intent.setAction("com.allefen.receiver.FusedLocationReceiver.updated");

        // Built the same way on every call, so the PendingIntent passed to removeLocationUpdates
        // matches the one registered. FLAG_UPDATE_CURRENT keeps an existing intent and refreshes
        // its extras.
        return PendingIntent.getBroadcast(Statics.appContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A missing or empty stored value, or one that fails to parse, gives an empty list, never
     * null.
     */
    public static List<LbsPoint> getStoredLocationList() {
        String jsonString = getString(Statics.appContext(), "lbs_point_list", "pref_service_sdk");
        List<LbsPoint> pointList = new ArrayList<>();

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // The TypeToken keeps the element type, so Gson builds LbsPoint objects rather
                // than generic maps.
                Type listType = new TypeToken<List<LbsPoint>>() {
                }.getType();
                pointList.addAll(Json.gson().fromJson(jsonString, listType));
            } catch (Exception e) {
                Log.e(LOG_TAG, "###FusedLocation - getStoredLocationList", e);
            }
        }

        Log.d(LOG_TAG, "###FusedLocation - getStoredLocationList size:" + pointList.size());

        return pointList;
    }

    /**
     * The whole list is read, the new fixes are appended after the stored ones, and the full list
     * is written back. It keeps growing until clearStoredLocationList.
     */
    public static void storeLocations(List<Location> locationList) {
        // Null or empty input writes nothing.
        if (locationList == null || locationList.isEmpty()) {
            return;
        }

        List<LbsPoint> pointList = getStoredLocationList();
        Log.d(LOG_TAG, "###FusedLocation - storeLocations new size:" + locationList.size());

        for (Location location : locationList) {
            Log.d(LOG_TAG, "###FusedLocation - storeLocations add new:" + location.getLatitude() + ", " + location.getLongitude() + " time:" + convertTimeStampToLocalString(location.getTime()));
            // LbsPoint takes latitude, longitude, then the fix time in milliseconds.
            pointList.add(new LbsPoint(location.getLatitude(), location.getLongitude(), location.getTime()));
        }

        try {
            Type listType = new TypeToken<List<LbsPoint>>() {
            }.getType();
            String jsonString = Json.gson().toJson(pointList, listType);
            putString(Statics.appContext(), "lbs_point_list", jsonString, "pref_service_sdk");
        } catch (Exception e) {
            // If serialising fails, the stored list is left as it was.
            Log.e(LOG_TAG, "###FusedLocation - storeLocations", e);
        }

        Log.d(LOG_TAG, "###FusedLocation - storeLocations size:" + pointList.size());
    }

    public static void clearStoredLocationList() {
        remove(Statics.appContext(), "lbs_point_list", "pref_service_sdk");
        Log.d(LOG_TAG, "###FusedLocation - clearStoredLocationList");
    }

    /**
     * Returns 0 for null or fewer than two points. With three or more, it sorts the given list and
     * replaces its contents with the hull points, so callers must not rely on the list afterwards.
     * The hull uses longitude as x and latitude as y to drop inner points before the pairwise
     * check.
     */
    public static double findMaxDistance(List<LbsPoint> pointList) {
        double maxDistance = 0.0d;

        if (pointList == null || pointList.size() <= 1) {
            return maxDistance;
        }

        try {
            if (pointList.size() == 2) {
                // Two points need no hull: the answer is simply their distance.
                return getDistance(pointList.get(0), pointList.get(1));
            }

            int pointNum = pointList.size();
            // The hull can hold n+1 entries, because the first point is appended again when the
            // upper hull closes.
            LbsPoint res[] = new LbsPoint[pointList.size() + 1];
            int k = 0;

            // Sorts by longitude, then by latitude for equal longitudes, which is the order the
            // monotone chain needs.
            Collections.sort(pointList, (LbsPoint p1, LbsPoint p2) -> {
                if (p1.getLongitude() > p2.getLongitude()) {
                    return 1;
                } else if (p1.getLongitude() == p2.getLongitude()) {
                    if(p1.getLatitude() < p2.getLatitude()) return -1;
                    else if(p1.getLatitude() == p2.getLatitude()) return 0;
                    else return +1;
                }

                return -1;
            });

            // Lower hull
            for (int i = 0; i < pointNum; ++i) {
                // Drops the last hull point while it fails to make a strict left turn, so
                // collinear points go too. Example: for (0,0), (1,0), (2,0) the middle point gives
                // cross 0 and is removed.
                while (k >= 2 && cross(res[k - 2], res[k - 1], pointList.get(i)) <= 0) {
                    k--;
                }
                res[k++] = pointList.get(i);
            }

            // Upper hull
            for (int i = pointNum - 2, t = k + 1; i >= 0; --i) {
                while (k >= t && cross(res[k - 2], res[k - 1], pointList.get(i)) <= 0) {
                    k--;
                }
                res[k++] = pointList.get(i);
            }

            // The last entry repeats the first point, so it is dropped. Example: for the
            // unit-square corners plus (0.5,0.5), k ends at 5 with (0,0) twice and becomes 4; the
            // centre is gone.
            k = k - 1;
            pointList.clear();
            for (int ix = 0; ix < res.length && ix < k; ix++) {
                if (res[ix] != null) {
                    pointList.add(res[ix]);
                }
            }

            // Distances are compared by brute force over the hull points only: h points need
            // h(h-1)/2 getDistance calls.
            for (int i = 0; i < pointList.size() - 1; ++i) {
                for (int j = i + 1; j < pointList.size(); ++j) {
                    double distance = getDistance(pointList.get(i), pointList.get(j));
                    maxDistance = Math.max(maxDistance, distance);
                }
            }
        } catch (Exception e) {
            // On an exception, the largest distance reached so far is returned.
            Log.e(LOG_TAG, "###FusedLocation - findMaxDistance", e);
        }

        Log.d(LOG_TAG, "###FusedLocation - findMaxDistance:" + maxDistance);

        return maxDistance;
    }

    public static double getDistance(LbsPoint firstPoint, LbsPoint secondPoint) {
        double distance = 0.0d;

        // A null point gives a distance of 0.
        if (firstPoint != null && secondPoint != null) {
            double latitude1 = firstPoint.getLatitude();
            double longitude1 = firstPoint.getLongitude();
            double latitude2 = secondPoint.getLatitude();
            double longitude2 = secondPoint.getLongitude();

            // Spherical law of cosines. The angle is turned into degrees, then into nautical miles
            // (x60), statute miles (x1.1515) and metres (x1609.34). For example, 1 degree of
            // longitude along the equator gives about 111,189 m. Rounding can put the cosine just
            // above 1 for two equal points, so it is capped at 1 (distance 0, not NaN).
            distance = Math.acos(Math.min(1.0, Math.sin(convertDegreeToRadius(latitude1)) * Math.sin(convertDegreeToRadius(latitude2))
                    + Math.cos(convertDegreeToRadius(latitude1)) * Math.cos(convertDegreeToRadius(latitude2)) * Math.cos(convertDegreeToRadius(longitude1 - longitude2))));
            distance = convertRadiusToDegree(distance);
            distance = distance * 60 * 1.1515 * 1609.34;
        }

        return distance;
    }

    private static double convertDegreeToRadius(double degree) {
        return (degree * Math.PI / 180.0);
    }

    private static double convertRadiusToDegree(double radius) {
        return (radius * 180.0 / Math.PI);
    }

    /**
     * Two-dimensional cross product of (cur − pre) and (last − pre), with longitude as x and
     * latitude as y. It is positive for a left turn, 0 when collinear and negative for a right
     * turn. Example: (0,0), (1,0), (1,1) gives 1·1 − 0·1 = 1. A null point gives 0, which the hull
     * loops treat as no left turn.
     */
    private static double cross(LbsPoint prePoint, LbsPoint curPoint, LbsPoint lastPoint) {
        double crossValue = 0.0d;

        if (prePoint != null && curPoint != null && lastPoint != null) {
            crossValue = (curPoint.getLongitude() - prePoint.getLongitude()) * (lastPoint.getLatitude() - prePoint.getLatitude()) - (curPoint.getLatitude() - prePoint.getLatitude()) * (lastPoint.getLongitude() - prePoint.getLongitude());
        }

        return crossValue;
    }

    /**
     * True when no earlier time is stored (0), or when nextTimestamp is later and falls on another
     * UTC day. Equal or earlier times give false. Example: 23:30 UTC followed by 00:10 UTC the
     * next day gives different yyyyMMdd strings, so true.
     */
    public static boolean canPostDistanceInsightEvent(long timestamp, long nextTimestamp) {
        boolean result = false;

        if (timestamp == 0) {
            result = true;
        }

        if (timestamp != 0 && timestamp < nextTimestamp) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(timestamp);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(nextTimestamp);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
            // The formatter's UTC zone, not the calendars, decides which day each instant falls
            // on.
            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
            result = !sdf1.format((cal1.getTime())).equals(sdf1.format(cal2.getTime()));
        }

        Log.d(LOG_TAG, "canPostDistanceInsightEvent:" + result);

        return result;
    }

    public static void postDistanceInsightEvent(long nextDistanceCollectTimeStamp) {
        long lastDistanceCollectTimeStamp = get(AppKeys.CUEBIQ_USER_MOVING_DISTANCE_COLLECT_TIME, 0l);
        if (canPostDistanceInsightEvent(lastDistanceCollectTimeStamp, nextDistanceCollectTimeStamp)) {
            SrvInsights.send(new SrvInsightEvent(EventIds.CUEBIQ_MAX_MOVING_DISTANCE)
                    .set("contextid", ContextIds.BACKGROUND));

            // The sent time becomes the stored one the next call is compared with, which limits
            // the event to one per UTC day of the given times.
            put(AppKeys.CUEBIQ_USER_MOVING_DISTANCE_COLLECT_TIME, nextDistanceCollectTimeStamp);
        }
    }

    /**
     * Parses "latitude,longitude" into a point with time 0; for example "25.5,121.25" gives
     * latitude 25.5 and longitude 121.25. Empty input, a part count other than two, or a
     * non-numeric part gives null.
     */
    public static LbsPoint convertGpsStringToLbsPoint(String gps) {
        if (TextUtils.isEmpty(gps)) {
            return null;
        }

        try {
            String[] splitValues = gps.split(",");
            if (splitValues.length != 2) {
                return null;
            }

            return new LbsPoint(Double.parseDouble(splitValues[0]), Double.parseDouble(splitValues[1]), 0L);
        } catch (Exception e) {
            Log.e(LOG_TAG, "convertGpsStringToLbsPoint", e);
            return null;
        }
    }
}
