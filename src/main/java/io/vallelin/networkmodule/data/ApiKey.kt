/*
 * Gson-mapped holder for an Android key string, stamped with creation time in milliseconds.
 */
package io.vallelin.networkmodule.data

import com.google.gson.annotations.SerializedName
import java.util.Date

internal data class ApiKey(var createdAt: Long = Date().time) {
    @SerializedName("android")
    var android = ""

}
