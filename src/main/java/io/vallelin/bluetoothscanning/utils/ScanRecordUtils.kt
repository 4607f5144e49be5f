package io.vallelin.bluetoothscanning.utils

import android.bluetooth.le.ScanRecord
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * The scan record as a JSON object of its fields, or null when there is no record.
 */
fun ScanRecord?.toJsonObjectOrNull(gson: Gson): JsonObject? = this?.let { gson.toJsonTree(it).asJsonObject }
