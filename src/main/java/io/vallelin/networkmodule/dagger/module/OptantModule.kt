package io.vallelin.networkmodule.dagger.module

import dagger.Module
import dagger.Provides

import io.vallelin.common.config.DroidConfig
import io.vallelin.networkmodule.dagger.annotation.Body
import io.vallelin.networkmodule.dagger.annotation.Header
import io.vallelin.networkmodule.dagger.annotation.Location
import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider
import io.vallelin.networkmodule.network.optant.OptantsApi

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

@Module
class OptantModule {

    /**
     * The consent calls have their own (gdpr) timeouts.
     */
    @Provides
    fun provideOptantOkHttpClient(
        @Location headerMap: Map<String, String>,
        @Header headerLoggingInterceptor: HttpLoggingInterceptor,
        @Body bodyLoggingInterceptor: HttpLoggingInterceptor,
        mainConfigProvider: MainConfigProvider
    ): OkHttpClient {
        // The gdpr timeouts are taken as seconds.
        val droidConfig: DroidConfig = mainConfigProvider.getMainConfig().android

        // Unlike the Location client, this one has no GzipRequestInterceptor. It reuses the
        // @Location header map.
        return OkHttpClient.Builder()
            .addHeaders(headerMap)
            .addInterceptor(bodyLoggingInterceptor)
            .addNetworkInterceptor(headerLoggingInterceptor)
            .connectTimeout(droidConfig.gdprConnectTimeout, TimeUnit.SECONDS)
            .readTimeout(droidConfig.gdprReadTimeout, TimeUnit.SECONDS)
            .writeTimeout(droidConfig.gdprWriteTimeout, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The unqualified OkHttpClient injected here is the one built above with the gdpr timeouts.
     */
    @Singleton
    @Provides
    fun provideOptantsApi(retrofitBuilder: Retrofit.Builder, okHttpClient: OkHttpClient): OptantsApi {
        return retrofitBuilder
            .client(okHttpClient)
            .build().create(OptantsApi::class.java)
    }
}
