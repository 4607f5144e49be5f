package io.vallelin.xlog.network.exception

import io.vallelin.xlog.data.ExceptionBody
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ExceptionApi {
    /**
     * A relative path, resolved against the Retrofit base URL, which must end in a slash.
     */
    @POST("android-exceptions")
    fun sendExceptions(@Body exceptionBody: ExceptionBody): Single<Response<Void>>
}
