/*
 * Gson response model reading a count field, which stays zero when absent.
 */
package io.vallelin.networkmodule.data

import com.google.gson.annotations.SerializedName

data class LocationResponse(@SerializedName("count") val count: Int = 0)
