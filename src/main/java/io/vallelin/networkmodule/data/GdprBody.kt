/*
 * Gson request body pairing a gaid string with a Policy, serialized under the keys gaid and
 * policy.
 */
package io.vallelin.networkmodule.data

import com.google.gson.annotations.SerializedName

internal data class GdprBody(
        @SerializedName("gaid")
        var gaid: String = "",

        @SerializedName("policy")
        var policy: Policy = Policy()
) {

    /**
     * Prints the gaid in single quotes and nests the output of Policy.toString.
     */
    override fun toString(): String {
        return "GdprBody{" +
                "gaid='" + gaid + '\'' +
                ", policy=" + policy +
                '}'
    }
}
