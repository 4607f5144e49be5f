/*
 * Builds LogRepository objects for Dagger from eleven dependencies: the exception helper, object
 * encoder, remote config, the two DAOs, an executor, shared preferences, the remote log source, a
 * time helper, a scheduler provider and the device. The constructor and create only store
 * providers. get and provideInstance resolve all eleven at call time and pass them to the
 * LogRepository constructor, while newLogRepository takes values that are already resolved.
 */
package io.vallelin.xlog.data;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import io.vallelin.xlog.config.RemoteConfig;
import io.vallelin.xlog.network.LogDataSource;
import io.vallelin.xlog.network.exception.ObjectEncoder;
import io.vallelin.xlog.persistence.exceptionlog.ExceptionLogDao;
import io.vallelin.xlog.persistence.log.LogDao;
import io.vallelin.xlog.scheduler.BaseSchedulerProvider;
import io.vallelin.xlog.utils.ExceptionHelper;
import io.vallelin.xlog.utils.TimeHelper;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

/**
 * Holds no LogRepository itself, so every get call produces a new repository even when the
 * providers hand back shared dependencies.
 */
public final class LogRepository_Factory implements Factory<LogRepository> {
  /**
   * Each provider field stands for one LogRepository constructor dependency and stays unresolved
   * until a repository is requested.
   */
  private final Provider<ExceptionHelper> exceptionHelperProvider;

  private final Provider<ObjectEncoder> objectEncoderProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<ExceptionLogDao> exceptionDaoProvider;

  private final Provider<LogDao> logDaoProvider;

  private final Provider<ExecutorService> executorProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<LogDataSource> logRemoteSourceProvider;

  private final Provider<TimeHelper> timeHelperProvider;

  private final Provider<BaseSchedulerProvider> schedulerProvider;

  private final Provider<Device> deviceProvider;

  /**
   * Only stores the providers; because none of them is called here, creating the factory cannot
   * fail and does not build the storage, network or executor dependencies.
   */
  public LogRepository_Factory(Provider<ExceptionHelper> exceptionHelperProvider,
      Provider<ObjectEncoder> objectEncoderProvider, Provider<RemoteConfig> remoteConfigProvider,
      Provider<ExceptionLogDao> exceptionDaoProvider, Provider<LogDao> logDaoProvider,
      Provider<ExecutorService> executorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<LogDataSource> logRemoteSourceProvider, Provider<TimeHelper> timeHelperProvider,
      Provider<BaseSchedulerProvider> schedulerProvider, Provider<Device> deviceProvider) {
    this.exceptionHelperProvider = exceptionHelperProvider;
    this.objectEncoderProvider = objectEncoderProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.exceptionDaoProvider = exceptionDaoProvider;
    this.logDaoProvider = logDaoProvider;
    this.executorProvider = executorProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.logRemoteSourceProvider = logRemoteSourceProvider;
    this.timeHelperProvider = timeHelperProvider;
    this.schedulerProvider = schedulerProvider;
    this.deviceProvider = deviceProvider;
  }

  @Override
  public LogRepository get() {
    // Delegates to the static method, so this instance and callers that hold only bare providers
    // share one construction path.
    return provideInstance(exceptionHelperProvider, objectEncoderProvider, remoteConfigProvider, exceptionDaoProvider, logDaoProvider, executorProvider, sharedPreferencesProvider, logRemoteSourceProvider, timeHelperProvider, schedulerProvider, deviceProvider);
  }

  public static LogRepository provideInstance(Provider<ExceptionHelper> exceptionHelperProvider,
      Provider<ObjectEncoder> objectEncoderProvider, Provider<RemoteConfig> remoteConfigProvider,
      Provider<ExceptionLogDao> exceptionDaoProvider, Provider<LogDao> logDaoProvider,
      Provider<ExecutorService> executorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<LogDataSource> logRemoteSourceProvider, Provider<TimeHelper> timeHelperProvider,
      Provider<BaseSchedulerProvider> schedulerProvider, Provider<Device> deviceProvider) {
    // Java evaluates the arguments left to right, so the providers are asked in the listed order,
    // exception helper first and device last; if any provider throws, the exception propagates, no
    // repository is built, and values already obtained from earlier providers are not undone.
    return new LogRepository(exceptionHelperProvider.get(), objectEncoderProvider.get(), remoteConfigProvider.get(), exceptionDaoProvider.get(), logDaoProvider.get(), executorProvider.get(), sharedPreferencesProvider.get(), logRemoteSourceProvider.get(), timeHelperProvider.get(), schedulerProvider.get(), deviceProvider.get());
  }

  /**
   * Does the same as the constructor, as a static entry point alongside provideInstance.
   */
  public static LogRepository_Factory create(Provider<ExceptionHelper> exceptionHelperProvider,
      Provider<ObjectEncoder> objectEncoderProvider, Provider<RemoteConfig> remoteConfigProvider,
      Provider<ExceptionLogDao> exceptionDaoProvider, Provider<LogDao> logDaoProvider,
      Provider<ExecutorService> executorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<LogDataSource> logRemoteSourceProvider, Provider<TimeHelper> timeHelperProvider,
      Provider<BaseSchedulerProvider> schedulerProvider, Provider<Device> deviceProvider) {
    return new LogRepository_Factory(exceptionHelperProvider, objectEncoderProvider, remoteConfigProvider, exceptionDaoProvider, logDaoProvider, executorProvider, sharedPreferencesProvider, logRemoteSourceProvider, timeHelperProvider, schedulerProvider, deviceProvider);
  }

  public static LogRepository newLogRepository(ExceptionHelper exceptionHelper,
      ObjectEncoder objectEncoder, RemoteConfig remoteConfig, ExceptionLogDao exceptionDao,
      LogDao logDao, ExecutorService executor, SharedPreferences sharedPreferences,
      LogDataSource logRemoteSource, TimeHelper timeHelper, BaseSchedulerProvider schedulerProvider,
      Device device) {
    // Uses no providers; the caller must supply every dependency, in the constructor's order.
    return new LogRepository(exceptionHelper, objectEncoder, remoteConfig, exceptionDao, logDao, executor, sharedPreferences, logRemoteSource, timeHelper, schedulerProvider, device);
  }
}
