/*
 * Forwards log and exception payloads to the Retrofit APIs, wrapping each in its request type.
 */
package io.vallelin.xlog.network

import io.vallelin.xlog.data.BatchedLogRequest
import io.vallelin.xlog.data.ExceptionBody
import io.vallelin.xlog.data.LogBody
import io.vallelin.xlog.data.LogRequest
import io.vallelin.xlog.network.exception.ExceptionApi
import io.vallelin.xlog.network.log.LogApi
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject
import retrofit2.Response

internal open class LogRemoteSource @Inject constructor(private val exceptionApi: ExceptionApi, private val logApi: LogApi) : LogDataSource {
    /**
     * Retrofit emits a Response for any HTTP status, so callers must check it; only transport
     * failures arrive as errors.
     */
    override fun sendLogs(convertedLogBodies: String): Single<Response<Void>> {
        return logApi.sendLogs(BatchedLogRequest(convertedLogBodies))
    }

    override fun sendExceptions(convertedExceptions: String): Single<Response<Void>> {
        return exceptionApi.sendExceptions(ExceptionBody(convertedExceptions))
    }

    /**
     * As a Completable this fails on a non-2xx reply as well as on a transport failure.
     */
    override fun sendLog(log: LogBody): Completable {
        return logApi.sendLog(LogRequest(log))
    }
}
