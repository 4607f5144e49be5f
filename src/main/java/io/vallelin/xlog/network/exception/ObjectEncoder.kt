package io.vallelin.xlog.network.exception

import com.google.gson.Gson
import javax.inject.Inject

/**
 * Serializes stored rows into the JSON text that the log and exception requests carry.
 */
class ObjectEncoder @Inject constructor(private val gson: Gson) {

    /**
     * Gson writes the whole list as one JSON array, and an empty list gives "[]".
     */
    fun encode(objects: List<Any>): String = gson.toJson(objects)
}
