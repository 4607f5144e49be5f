@file:JvmName("GsonUtils")

package io.vallelin.locs.xdk.utils

import com.google.gson.GsonBuilder

/**
 * @param [prettyPrint] [Boolean]
 *
 * @return [String]
 */
fun Any.toJsonString(prettyPrint: Boolean = false): String {
    // A new builder is made on every call. Pretty printing only adds line breaks and indentation
    // to the output.
    val builder = GsonBuilder()
    if (prettyPrint) {
        builder.setPrettyPrinting()
    }
    return builder.create().toJson(this)
}
