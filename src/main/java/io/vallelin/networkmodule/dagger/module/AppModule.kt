/*
 * Supplies app-wide Dagger bindings and pulls in the per-service modules listed in includes, so
 * one component gets them all. The constructor's Context backs both the Context binding and the
 * staged base URL. The API key read from manifest metadata flows into the @Location header map,
 * which the @Setting map extends. Logging interceptors are bound under @Header and @Body, which
 * the service modules' clients take as parameters. Singleton bindings are built once per
 * component, while unscoped ones, including the header maps and interceptors, are rebuilt on each
 * injection.
 */
package io.vallelin.networkmodule.dagger.module

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import io.vallelin.common.config.DroidConfig
import io.vallelin.networkmodule.R
import io.vallelin.networkmodule.dagger.annotation.Body
import io.vallelin.networkmodule.dagger.annotation.Header
import io.vallelin.networkmodule.dagger.annotation.Location
import io.vallelin.networkmodule.dagger.annotation.Setting
import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider
import io.vallelin.networkmodule.scheduler.BaseSchedulerProvider
import io.vallelin.networkmodule.scheduler.SchedulerProvider
import io.vallelin.networkmodule.utils.GzipRequestInterceptor

import javax.inject.Singleton

import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module(
    includes = [
        BeaconsModule::class,
        HelperModule::class,
        Ipv4Module::class,
        LocationModule::class,
        SettingsModule::class,
        PreferencesModule::class,
        OptantModule::class,
        WirelessRegistryModule::class
    ]
)
class AppModule(private val context: Context) {

    @Provides @Singleton fun provideContext(): Context = context
    /**
     * Lenient parsing accepts malformed JSON such as unquoted names, and special float values let
     * NaN and Infinity be written instead of throwing.
     */
    @Provides @Singleton fun provideGson(): Gson {
        return GsonBuilder()
            .setLenient()
            .serializeSpecialFloatingPointValues()
            .create()
    }
    @Provides @Singleton fun provideBaseScheduleProvider(): BaseSchedulerProvider =
        SchedulerProvider()
    /**
     * Unscoped, so the package manager is queried on every injection, and a missing package yields
     * an empty key rather than failing the graph.
     */
    @Location @Provides fun provideApiKeyString(context: Context): String {
        return try {
            val app: ApplicationInfo = context.applicationContext.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            val bundle = app.metaData
            // Falls back to an empty string when the key, or all manifest metadata, is absent.
            bundle?.getString("io.xmode.ApiKey", "") ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            // The exception is only printed, and an empty key is returned.
            e.printStackTrace()
            ""
        }
    }
    /**
     * An empty key is still placed in the map as an empty x-api-key value.
     */
    @Location @Provides fun provideHeaderMap(@Location apiKey: String): Map<String, String> {
        return mapOf(
            "x-data-enc" to "true",
            "x-api-key" to apiKey
        )
    }
    @Setting @Provides fun provideSettingHeaders(@Location keyMap: Map<String, String>): Map<String, String> {
        // Map plus returns a new map, so the @Location map stays unchanged; an existing
        // x-settings-version key would be replaced by this pair.
        return keyMap + ("x-settings-version" to "2.0")
    }
    /**
     * Level NONE makes this interceptor log nothing, so raising the level here turns on header
     * output for every client that takes it.
     */
    @Header @Provides fun provideHeaderInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
    }
    /**
     * This is a separate instance from the header one, and it is also silent at NONE, so body
     * logging stays off unless its level is changed here.
     */
    @Body @Provides fun provideBodyInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
    }
    @Provides @Singleton fun provideGzipInterceptor(): GzipRequestInterceptor =
        GzipRequestInterceptor()
    /**
     * Config is read when the singleton is first provided, so the stage stays fixed for the
     * component's lifetime. This builder has no client, and it converts with a default Gson rather
     * than the lenient one bound above.
     */
    @Singleton
    @Provides
    fun provideRetrofitBuilder(
        mainConfigProvider: MainConfigProvider
    ): Retrofit.Builder {
        val mainConfig = mainConfigProvider.getMainConfig()
        val droidConfig: DroidConfig = mainConfig.android

        return Retrofit.Builder()
            .baseUrl(context.getString(R.string.x_nm_url_with_stage, droidConfig.stage))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .addConverterFactory(GsonConverterFactory.create())
    }
}
