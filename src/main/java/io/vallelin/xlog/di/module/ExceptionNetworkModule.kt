/*
 * Provides the networking for the exception endpoint, where an OkHttpClient and an unbuilt
 * Retrofit.Builder, both tagged @Exception, are combined into one singleton ExceptionApi. The
 * header and body loggers and the gzip interceptor come from the including module, and the
 * client's retry setting is read from RemoteConfig.
 */
package io.vallelin.xlog.di.module

import android.content.Context
import dagger.Module
import dagger.Provides
import io.vallelin.xlog.R
import io.vallelin.xlog.config.RemoteConfig
import io.vallelin.xlog.di.annotation.Body
import io.vallelin.xlog.di.annotation.Exception
import io.vallelin.xlog.di.annotation.Header
import io.vallelin.xlog.network.GzipRequestInterceptor
import io.vallelin.xlog.network.exception.ExceptionApi
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
internal class ExceptionNetworkModule {

    @Exception
    @Provides
    fun provideOkhttpClient(@Header headerLoggingInterceptor: HttpLoggingInterceptor,
                            @Body bodyLoggingInterceptor: HttpLoggingInterceptor,
                            remoteConfig: RemoteConfig,
                            gzipRequestInterceptor: GzipRequestInterceptor): OkHttpClient {

        // Application interceptors run in the order added, so the body logger sees the request
        // before gzipRequestInterceptor does, while the header logger, as a network interceptor,
        // sees it after all of them. retryEnabled is read once, when this client is built.
        return OkHttpClient.Builder()
                .addInterceptor(bodyLoggingInterceptor)
                .addNetworkInterceptor(headerLoggingInterceptor)
                .addInterceptor(gzipRequestInterceptor)
                .addInterceptor(Interceptor { chain -> chain.proceed(chain.request()) })
                .retryOnConnectionFailure(remoteConfig.configSettings.retryEnabled)
                .build()
    }

    @Exception
    @Provides
    fun provideRetrofitBuilder(context: Context, remoteConfig: RemoteConfig): Retrofit.Builder {

        // Left unbuilt so provideExceptionApi can attach the client; the base URL is the base_url
        // string resource formatted with the environment, and relative endpoint paths resolve
        // against it.
        return Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url, remoteConfig.environment))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
    }

    @Singleton
    @Provides
    fun provideExceptionApi(@Exception okHttpClient: OkHttpClient, @Exception retrofitBuilder: Retrofit.Builder): ExceptionApi {

        val retrofit = retrofitBuilder
                .client(okHttpClient)
                .build()

        return retrofit.create(ExceptionApi::class.java)
    }
}
