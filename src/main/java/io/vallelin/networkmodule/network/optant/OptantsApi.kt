/*
 * Retrofit endpoints under adid-optant that fetch country codes as raw JSON, look up a Policy by
 * advertising ID, and POST an encoded opt-in choice.
 */
package io.vallelin.networkmodule.network.optant

import com.google.gson.JsonObject
import io.vallelin.common.models.EncEventBody
import io.vallelin.networkmodule.data.Policy
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface OptantsApi {

    @GET("adid-optant/country-codes")
    fun getCountryCodes(): Observable<JsonObject>

    @GET("adid-optant/id/{advertisingId}")
    fun getConsentedStatus(@Path("advertisingId") advertisingId: String): Observable<Policy>

    /**
     * Response<Void> lets callers check the HTTP status, since no body is parsed.
     */
    @POST("adid-optant")
    fun sendOptInChoice(@Body encodedResponse: EncEventBody): Observable<Response<Void>>
}
