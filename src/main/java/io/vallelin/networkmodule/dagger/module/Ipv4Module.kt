/*
 * Builds the IPv4 API: an @Ipv4 client and an @Ipv4 Retrofit builder, both configured from the
 * main config, are joined into one singleton Ipv4Api. Each provider reads the config again when it
 * runs, so timeouts and URL reflect whatever getMainConfig returns at that moment.
 */
package io.vallelin.networkmodule.dagger.module

import com.google.gson.Gson

import dagger.Module
import dagger.Provides

import io.vallelin.common.config.DroidConfig
import io.vallelin.networkmodule.dagger.annotation.Body
import io.vallelin.networkmodule.dagger.annotation.Header
import io.vallelin.networkmodule.dagger.annotation.Ipv4
import io.vallelin.networkmodule.network.ipv4.Ipv4Api
import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class Ipv4Module {
    @Ipv4
    @Provides
    fun provideIpv4OkHttpClient(
        @Header headerLoggingInterceptor: HttpLoggingInterceptor,
        @Body bodyLoggingInterceptor: HttpLoggingInterceptor,
        mainConfigProvider: MainConfigProvider
    ): OkHttpClient {
        val mainConfig = mainConfigProvider.getMainConfig()
        val droidConfig: DroidConfig = mainConfig.android

        // Body logging runs as an application interceptor, once per call, while header logging
        // sits at network level and sees each network request, including redirects. The config
        // timeout values are read as seconds.
        return OkHttpClient.Builder()
            .addInterceptor(bodyLoggingInterceptor)
            .addNetworkInterceptor(headerLoggingInterceptor)
            .connectTimeout(droidConfig.ipv4ConnectTimeout, TimeUnit.SECONDS)
            .readTimeout(droidConfig.ipv4ReadTimeout, TimeUnit.SECONDS)
            .writeTimeout(droidConfig.ipv4WriteTimeout, TimeUnit.SECONDS)
            .build()
    }


    /**
     * Unlike the default builder, this one converts with the injected lenient Gson and takes its
     * base URL straight from config.
     */
    @Ipv4
    @Provides
    fun provideIpv4RetrofitBuilder(
        mainConfigProvider: MainConfigProvider,
        gson: Gson
    ): Retrofit.Builder {
        val mainConfig = mainConfigProvider.getMainConfig()
        val droidConfig: DroidConfig = mainConfig.android

        return Retrofit.Builder()
            .baseUrl(droidConfig.ipv4Url)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .addConverterFactory(GsonConverterFactory.create(gson))
    }

    /**
     * The unscoped builder is a fresh instance here, so attaching this client to it does not
     * affect other users of a builder.
     */
    @Singleton
    @Provides
    fun provideIpv4Api(
        @Ipv4 retrofitBuilder: Retrofit.Builder,
        @Ipv4 okHttpClient: OkHttpClient
    ): Ipv4Api {
        return retrofitBuilder
            .client(okHttpClient)
            .build().create(Ipv4Api::class.java)
    }
}
