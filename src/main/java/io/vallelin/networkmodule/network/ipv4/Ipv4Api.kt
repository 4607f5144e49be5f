package io.vallelin.networkmodule.network.ipv4

import io.reactivex.Observable
import retrofit2.http.GET

/**
 * The external-IP service at DroidConfig.ipv4Url: it answers the caller's IPv4 address as text.
 */
interface Ipv4Api {
    /**
     * "." resolves to the base URL itself. Retrofit requires that base URL to end in "/".
     */
    @GET(".")
    fun getClientIpv4Address(): Observable<String>
}
