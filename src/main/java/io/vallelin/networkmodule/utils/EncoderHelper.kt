package io.vallelin.networkmodule.utils

import android.util.Base64
import com.google.gson.Gson
import io.vallelin.common.models.EncEventBody
import io.vallelin.networkmodule.data.ConsentType
import io.vallelin.networkmodule.data.GdprBody
import io.vallelin.networkmodule.data.Policy

/**
 * Builds the encoded request bodies: the JSON of the payload in Base64.
 */
class EncoderHelper(private val gson: Gson) {

    /**
     * toByteArray() writes the JSON as UTF-8, and NO_WRAP keeps the Base64 on one line with no
     * line breaks.
     */
    fun getEncryptedGdprEventBody(advertiserId: String, consentType: ConsentType): EncEventBody =
            EncEventBody(Base64.encodeToString(gson.toJson(GdprBody(advertiserId, Policy(consentType))).toByteArray(), Base64.NO_WRAP))
}
