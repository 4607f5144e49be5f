package io.vallelin.networkmodule.dagger.module

import android.content.Context

import dagger.Module
import dagger.Provides

import io.vallelin.common.config.DroidConfig
import io.vallelin.networkmodule.R
import io.vallelin.networkmodule.dagger.annotation.Body
import io.vallelin.networkmodule.dagger.annotation.Header
import io.vallelin.networkmodule.dagger.annotation.Location
import io.vallelin.networkmodule.network.beacon.BeaconsApi
import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider
import io.vallelin.networkmodule.utils.GzipRequestInterceptor

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The beacon backend: its own Retrofit builder and header map, on the same stage URL and API key.
 */
@Module
class BeaconsModule {

    /**
     * Unscoped, so each injection builds a new Retrofit.Builder, and client() set by one consumer
     * does not leak into another.
     */
    @Provides
    fun provideBeaconsRetrofitBuilder(context: Context, mainConfigProvider: MainConfigProvider): Retrofit.Builder {
        val droidConfig: DroidConfig = mainConfigProvider.getMainConfig().android

        return Retrofit.Builder()
            .baseUrl(context.getString(R.string.x_nm_url_with_stage, droidConfig.stage))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .addConverterFactory(GsonConverterFactory.create())
    }

    @Provides
    fun provideHeaderMap(@Location apiKey: String): Map<String, String> {
        // Every beacon request carries exactly these two headers; x-data-enc is always the string
        // "true".
        return mapOf(
            "x-data-enc" to "true",
            "x-api-key" to apiKey
        )
    }

    @Provides
    fun provideOkHttpClient(
        headerMap: Map<String, String>,
        @Header headerLoggingInterceptor: HttpLoggingInterceptor,
        @Body bodyLoggingInterceptor: HttpLoggingInterceptor,
        mainConfigProvider: MainConfigProvider,
        gzipRequestInterceptor: GzipRequestInterceptor
    ): OkHttpClient {
        val droidConfig: DroidConfig = mainConfigProvider.getMainConfig().android

        return OkHttpClient.Builder()
            .addHeaders(headerMap)
            .addInterceptor(bodyLoggingInterceptor)
            .addNetworkInterceptor(headerLoggingInterceptor)
            .addInterceptor(gzipRequestInterceptor)
            .connectTimeout(droidConfig.connectTimeout, TimeUnit.SECONDS)
            .readTimeout(droidConfig.readTimeout, TimeUnit.SECONDS)
            .writeTimeout(droidConfig.writeTimeout, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Built once per component, so later changes to the config's stage or timeouts do not reach
     * this API.
     */
    @Singleton
    @Provides
    fun provideBeaconsApi(retrofitBuilder: Retrofit.Builder, okHttpClient: OkHttpClient): BeaconsApi {
        return retrofitBuilder
            .client(okHttpClient)
            .build().create(BeaconsApi::class.java)
    }
}
