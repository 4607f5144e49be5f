package io.vallelin.networkmodule.dagger.module

import dagger.Module
import dagger.Provides

import io.vallelin.common.config.DroidConfig
import io.vallelin.networkmodule.dagger.annotation.Body
import io.vallelin.networkmodule.dagger.annotation.Header
import io.vallelin.networkmodule.dagger.annotation.Setting
import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider
import io.vallelin.networkmodule.network.setting.SettingsApi

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

@Module
class SettingsModule {

    @Setting
    @Provides
    fun provideSettingsOkHttpClient(
        @Setting headerMap: Map<String, String>,
        @Header headerLoggingInterceptor: HttpLoggingInterceptor,
        @Body bodyLoggingInterceptor: HttpLoggingInterceptor,
        mainConfigProvider: MainConfigProvider
    ): OkHttpClient {
        // Uses the general timeouts, in seconds, read once per client build.
        val droidConfig: DroidConfig = mainConfigProvider.getMainConfig().android

        // Same chain as the Location client but with the @Setting headers and without the request
        // interceptor.
        return OkHttpClient.Builder()
            .addHeaders(headerMap)
            .addInterceptor(bodyLoggingInterceptor)
            .addNetworkInterceptor(headerLoggingInterceptor)
            .connectTimeout(droidConfig.connectTimeout, TimeUnit.SECONDS)
            .readTimeout(droidConfig.readTimeout, TimeUnit.SECONDS)
            .writeTimeout(droidConfig.writeTimeout, TimeUnit.SECONDS)
            .build()
    }

    @Singleton
    @Provides
    fun provideSettingsApi(builder: Retrofit.Builder, @Setting okHttpClient: OkHttpClient): SettingsApi {
        return builder
            .client(okHttpClient)
            .build().create(SettingsApi::class.java)
    }
}
