package io.vallelin.xlog.di.module

import android.content.Context
import dagger.Module
import dagger.Provides
import io.vallelin.xlog.R
import io.vallelin.xlog.config.RemoteConfig
import io.vallelin.xlog.di.annotation.Body
import io.vallelin.xlog.di.annotation.Header
import io.vallelin.xlog.di.annotation.Log
import io.vallelin.xlog.network.LogDataSource
import io.vallelin.xlog.network.LogRemoteSource
import io.vallelin.xlog.network.log.LogApi
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
internal class LogNetworkModule {

    @Log
    @Provides
    fun provideOkhttpClient(@Header headerLoggingInterceptor: HttpLoggingInterceptor,
                            @Body bodyLoggingInterceptor: HttpLoggingInterceptor,
                            remoteConfig: RemoteConfig): OkHttpClient {

        // Body logging is an application interceptor and sees each call once. Header logging is a
        // network interceptor, so it also sees retries and redirects.
        return OkHttpClient.Builder()
                .addInterceptor(bodyLoggingInterceptor)
                .addNetworkInterceptor(headerLoggingInterceptor)
                .retryOnConnectionFailure(remoteConfig.configSettings.retryEnabled)
                .build()
    }

    @Log
    @Provides
    fun provideRetrofitBuilder(context: Context, remoteConfig: RemoteConfig): Retrofit.Builder {

        // base_url is a format string filled in with the RemoteConfig environment.
        return Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url, remoteConfig.environment))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
    }

    @Singleton
    @Provides
    fun provideLogApi(@Log okHttpClient: OkHttpClient, @Log retrofitBuilder: Retrofit.Builder): LogApi {

        return retrofitBuilder
                .client(okHttpClient)
                .build()
                .create(LogApi::class.java)
    }

    @Provides
    fun provideLogDataSource(logRemoteSource: LogRemoteSource): LogDataSource = logRemoteSource
}
