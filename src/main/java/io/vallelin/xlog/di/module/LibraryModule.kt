/*
 * Root Dagger module for the library, which pulls in the exception, log and persistence network
 * modules and supplies shared helpers. Singleton bindings such as RemoteConfig, the executor,
 * preferences, Device and LogRemoteSource are created once per component, while Gson, TimeHelper,
 * ExceptionHelper and the two logging interceptors are built anew for each injection. RemoteConfig
 * and LogRepository feed CrashManager, and ExceptionApi and LogApi feed LogRemoteSource.
 */
package io.vallelin.xlog.di.module

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import io.vallelin.xlog.CrashManager
import io.vallelin.xlog.config.RemoteConfig
import io.vallelin.xlog.data.ConfigSettings
import io.vallelin.xlog.data.Device
import io.vallelin.xlog.data.LogRepository
import io.vallelin.xlog.di.annotation.Body
import io.vallelin.xlog.di.annotation.Header
import io.vallelin.xlog.network.GzipRequestInterceptor
import io.vallelin.xlog.network.LogRemoteSource
import io.vallelin.xlog.network.exception.ExceptionApi
import io.vallelin.xlog.network.log.LogApi
import io.vallelin.xlog.scheduler.BaseSchedulerProvider
import io.vallelin.xlog.scheduler.SchedulerProvider
import io.vallelin.xlog.utils.ExceptionHelper
import io.vallelin.xlog.utils.TimeHelper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Singleton
import okhttp3.logging.HttpLoggingInterceptor

@Module(includes = [ExceptionNetworkModule::class, LogNetworkModule::class, PersistenceModule::class])
internal class LibraryModule {

    @Provides
    fun provideGson(): Gson {
        return Gson()
    }

    @Provides
    fun provideTimeHelper(): TimeHelper {
        return TimeHelper()
    }

    @Provides
    fun provideExceptionHelper(): ExceptionHelper {
        return ExceptionHelper()
    }

    @Singleton
    @Provides
    fun provideRemoteConfig(context: Context, configSettings: ConfigSettings): RemoteConfig {
        return RemoteConfig(context, configSettings)
    }

    /**
     * Captured on first injection and kept for the component's lifetime, so it is whatever default
     * handler was set at that moment, or null when none was.
     */
    @Singleton
    @Provides
    fun provideDefaultUncaughtExceptionHandler(): Thread.UncaughtExceptionHandler? {
        return Thread.getDefaultUncaughtExceptionHandler()
    }

    @Singleton
    @Provides
    fun provideCrashManager(uncaughtExceptionHandler: Thread.UncaughtExceptionHandler?, remoteConfig: RemoteConfig, logRepository: LogRepository): CrashManager {
        return CrashManager(logRepository, remoteConfig, uncaughtExceptionHandler)
    }

    /**
     * One worker thread, so submitted tasks run one at a time in submission order.
     */
    @Singleton
    @Provides
    fun provideSingleExecutor(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }

    @Singleton
    @Provides
    fun provideSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("key:xlog_preferences", Context.MODE_PRIVATE)
    }

    @Singleton
    @Provides
    fun provideDevice(): Device {

        // RELEASE falls back to a fixed string if it is null; the other Build fields are passed
        // through as they are.
        return Device(Build.VERSION.SDK_INT, Build.DEVICE, Build.MODEL, Build.MANUFACTURER, Build.VERSION.RELEASE ?: "None Available")
    }

    @Singleton
    @Provides
    fun provideSchedulerProvider(): BaseSchedulerProvider {
        return SchedulerProvider()
    }

    /**
     * Level.NONE makes this interceptor log nothing; raising the level here turns on output for
     * every client built with it.
     */
    @Header
    @Provides
    fun provideHeaderInterceptor(): HttpLoggingInterceptor {
        val headerLoggingInterceptor = HttpLoggingInterceptor()
        headerLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        return headerLoggingInterceptor
    }

    /**
     * Also Level.NONE, so no request or response bodies are logged.
     */
    @Body
    @Provides
    fun provideBodyInterceptor(): HttpLoggingInterceptor {
        val bodyLoggingInterceptor = HttpLoggingInterceptor()
        bodyLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        return bodyLoggingInterceptor
    }

    @Singleton
    @Provides
    fun provideGzipInterceptor(): GzipRequestInterceptor {
        return GzipRequestInterceptor()
    }

    /**
     * Arguments are reordered because the LogRemoteSource constructor takes exceptionApi first.
     */
    @Singleton
    @Provides
    fun provideLogRemoteSource(logApi: LogApi, exceptionApi: ExceptionApi): LogRemoteSource {
        return LogRemoteSource(exceptionApi, logApi)
    }
}
