package io.vallelin.networkmodule.dagger.module

import dagger.Module
import dagger.Provides

import io.vallelin.common.config.DroidConfig
import io.vallelin.networkmodule.dagger.annotation.Body
import io.vallelin.networkmodule.dagger.annotation.Header
import io.vallelin.networkmodule.dagger.annotation.Location
import io.vallelin.networkmodule.network.location.LocationsApi
import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider
import io.vallelin.networkmodule.utils.GzipRequestInterceptor

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

/**
 * Sends every entry of [headerMap] as a request header.
 */
fun OkHttpClient.Builder.addHeaders(headerMap: Map<String, String>): OkHttpClient.Builder =
    addInterceptor { chain ->
        val request = chain.request().newBuilder()
        // header() replaces any header of the same name already on the request, so the map's value
        // always wins.
        headerMap.forEach { (name, value) -> request.header(name, value) }
        // The rebuilt request is passed on instead of the original, so later interceptors and the
        // network see the added headers.
        chain.proceed(request.build())
    }

@Module
class LocationModule {

    @Location
    @Provides
    fun provideOkHttpClient(
        @Location headerMap: Map<String, String>,
        @Header headerLoggingInterceptor: HttpLoggingInterceptor,
        @Body bodyLoggingInterceptor: HttpLoggingInterceptor,
        mainConfigProvider: MainConfigProvider,
        requestInterceptor: GzipRequestInterceptor
    ): OkHttpClient {
        // The config is read once per client build. Its timeouts are taken as seconds.
        val droidConfig: DroidConfig = mainConfigProvider.getMainConfig().android

        // Application interceptors run in the order added, and network interceptors run after all
        // of them. The body logger therefore sees the request before requestInterceptor changes
        // it, and the header logger sees it after.
        return OkHttpClient.Builder()
            .addHeaders(headerMap)
            .addInterceptor(bodyLoggingInterceptor)
            .addNetworkInterceptor(headerLoggingInterceptor)
            .addInterceptor(requestInterceptor)
            .connectTimeout(droidConfig.connectTimeout, TimeUnit.SECONDS)
            .readTimeout(droidConfig.readTimeout, TimeUnit.SECONDS)
            .writeTimeout(droidConfig.writeTimeout, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Singleton, so the Location client is built only once for this API.
     */
    @Singleton
    @Provides
    fun provideLocationsApi(retrofitBuilder: Retrofit.Builder, @Location okHttpClient: OkHttpClient): LocationsApi {
        return retrofitBuilder
            .client(okHttpClient)
            .build().create(LocationsApi::class.java)
    }
}
