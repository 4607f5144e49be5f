/*
 * Retrofit interface where both calls POST to android-api, relative to the client's base URL,
 * sending either a single LogRequest or a BatchedLogRequest as the body.
 */
package io.vallelin.xlog.network.log

import io.vallelin.xlog.data.BatchedLogRequest
import io.vallelin.xlog.data.LogRequest
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface LogApi {
    @POST("android-api")
    fun sendLog(@Body logRequest: LogRequest): Completable

    @POST("android-api")
    fun sendLogs(@Body batchedLogRequest: BatchedLogRequest): Single<Response<Void>>
}
