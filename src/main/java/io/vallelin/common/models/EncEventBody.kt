package io.vallelin.common.models

import com.google.gson.annotations.SerializedName

/**
 * A request body whose payload is sent already encoded.
 */
data class EncEventBody(@SerializedName("data") val data: String)
