@file:JvmName("FLPHelper")

package io.vallelin.locs.xdk.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.google.android.gms.location.LocationRequest
import com.google.gson.JsonObject

import io.vallelin.common.config.DroidConfig
import io.vallelin.common.config.MainConfig
import io.vallelin.locs.xdk.work.workers.loc.LocUpdateReceiver

const val LOC_UPDATES_REQUEST_CODE = 120

/**
 * Always returns an object despite the nullable type. Keys match the LocationRequest property
 * names.
 */
fun getLocationRequestAsJsonObject(locationRequest: LocationRequest): JsonObject? {
    val jsonObject = JsonObject()
    jsonObject.addProperty("fastestInterval", locationRequest.fastestInterval)
    jsonObject.addProperty("interval", locationRequest.interval)
    jsonObject.addProperty("maxWaitTime", locationRequest.maxWaitTime)
    jsonObject.addProperty(
        "smallestDisplacement",
        locationRequest.smallestDisplacement
    )
    jsonObject.addProperty("priority", locationRequest.priority)
    return jsonObject
}

fun buildLocationRequestFromConfig(mainConfig: MainConfig,
    currentApiLevel: Int = Build.VERSION.SDK_INT): LocationRequest {
    val config: DroidConfig = mainConfig.android

    val locationRequest: LocationRequest = LocationRequest.create()
    // Devices below Oreo get their own interval pair from the config, while Oreo and later use the
    // general pair.
    if (isBelowOreo(currentApiLevel)) {
        locationRequest.interval = config.intervalBelowOreo
        locationRequest.fastestInterval = config.fastestIntervalBelowOreo
    } else {
        locationRequest.interval = config.interval
        locationRequest.fastestInterval = config.fastestInterval
    }
    // These three settings apply the same way on every API level.
    locationRequest.maxWaitTime = config.maxWaitTime
    locationRequest.priority = config.priority
    locationRequest.smallestDisplacement = config.smallestDisplacement
    return locationRequest
}

fun getPendingIntentForLocationUpdates(context: Context): PendingIntent {
    val intent = Intent(context, LocUpdateReceiver::class.java)
    intent.action = "locationUpdateKey"

    // The same request code and intent action give the same PendingIntent on each call.
    // FLAG_UPDATE_CURRENT refreshes its extras, so repeated calls share one registration.
    return PendingIntent.getBroadcast(
        context,
        LOC_UPDATES_REQUEST_CODE,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT
    )
}
