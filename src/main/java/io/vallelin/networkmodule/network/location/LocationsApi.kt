/*
 * Retrofit interface that POSTs an encoded event body to the locations path and emits the parsed
 * response.
 */
package io.vallelin.networkmodule.network.location

import io.vallelin.common.models.EncEventBody
import io.vallelin.networkmodule.data.LocationResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface LocationsApi {
    @POST("locations")
    fun sendLocations(@Body eventBody: EncEventBody):
            Observable<LocationResponse>
}
