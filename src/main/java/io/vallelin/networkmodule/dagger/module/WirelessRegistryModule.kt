/*
 * Assembles the singleton WirelessRegistryApi from a qualified client and builder. It follows the
 * IPv4 setup but uses a fixed resource URL, adds the gzip interceptor and sets no timeouts, so
 * OkHttp's defaults apply.
 */
package io.vallelin.networkmodule.dagger.module

import android.content.Context

import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import io.vallelin.networkmodule.R
import io.vallelin.networkmodule.dagger.annotation.Body
import io.vallelin.networkmodule.dagger.annotation.Header
import io.vallelin.networkmodule.dagger.annotation.WirelessRegistry
import io.vallelin.networkmodule.network.wirelessregistry.WirelessRegistryApi
import io.vallelin.networkmodule.utils.GzipRequestInterceptor

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class WirelessRegistryModule {

    @WirelessRegistry @Provides fun provideWirelessOkHttpClient(
        @Header headerLoggingInterceptor: HttpLoggingInterceptor,
        @Body bodyLoggingInterceptor: HttpLoggingInterceptor,
        gzipRequestInterceptor: GzipRequestInterceptor
    ) : OkHttpClient {
        // Application interceptors run in the order they are added, so body logging sees the
        // request before the gzip interceptor handles it. Header logging, at network level, runs
        // after both.
        return OkHttpClient.Builder()
            .addInterceptor(bodyLoggingInterceptor)
            .addNetworkInterceptor(headerLoggingInterceptor)
            .addInterceptor(gzipRequestInterceptor)
            .build()
    }

    @WirelessRegistry
    @Provides
    fun provideWirelessRegistryRetrofitBuilder(context: Context): Retrofit.Builder {
        // This uses its own Gson rather than the shared one. Parsing is strict, NaN and Infinity
        // are allowed, and characters such as < and = are written literally instead of as unicode
        // escapes.
        val gson = GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .disableHtmlEscaping()
            .create()

        return Retrofit.Builder()
            .baseUrl(context.getString(R.string.x_nm_wr_url))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .addConverterFactory(GsonConverterFactory.create(gson))
    }

    @Singleton
    @Provides
    fun provideWirelessRegistryApi(
        @WirelessRegistry retrofitBuilder: Retrofit.Builder,
        @WirelessRegistry okHttpClient: OkHttpClient
    ): WirelessRegistryApi {
        return retrofitBuilder.client(okHttpClient)
            .build().create(WirelessRegistryApi::class.java)
    }
}
