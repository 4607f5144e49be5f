package io.vallelin.xlog.network

import io.vallelin.xlog.data.LogBody
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Response

interface LogDataSource {
    /**
     * Both send methods take text that is already serialized. sendLog takes a single row object.
     */
    fun sendLogs(convertedLogBodies: String): Single<Response<Void>>

    fun sendExceptions(convertedExceptions: String): Single<Response<Void>>

    fun sendLog(log: LogBody): Completable
}
