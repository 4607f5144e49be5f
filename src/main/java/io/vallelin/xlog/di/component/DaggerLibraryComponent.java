package io.vallelin.xlog.di.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import io.vallelin.xlog.CrashManager;
import io.vallelin.xlog.XLogger;
import io.vallelin.xlog.XLogger_MembersInjector;
import io.vallelin.xlog.config.RemoteConfig;
import io.vallelin.xlog.config.RemoteConfig_Factory;
import io.vallelin.xlog.data.ConfigSettings;
import io.vallelin.xlog.data.Device;
import io.vallelin.xlog.data.LogRepository;
import io.vallelin.xlog.data.LogRepository_Factory;
import io.vallelin.xlog.di.module.ExceptionNetworkModule;
import io.vallelin.xlog.di.module.LibraryModule;
import io.vallelin.xlog.di.module.LogNetworkModule;
import io.vallelin.xlog.di.module.PersistenceModule;
import io.vallelin.xlog.network.GzipRequestInterceptor;
import io.vallelin.xlog.network.LogDataSource;
import io.vallelin.xlog.network.LogRemoteSource;
import io.vallelin.xlog.network.exception.ExceptionApi;
import io.vallelin.xlog.network.exception.ObjectEncoder;
import io.vallelin.xlog.network.log.LogApi;
import io.vallelin.xlog.persistence.XLogDb;
import io.vallelin.xlog.persistence.exceptionlog.ExceptionLogDao;
import io.vallelin.xlog.persistence.log.LogDao;
import io.vallelin.xlog.scheduler.BaseSchedulerProvider;
import io.vallelin.xlog.utils.ExceptionHelper;
import io.vallelin.xlog.utils.TimeHelper;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Dependency graph for XLogger, in Dagger's generated form. Providers wrapped in DoubleCheck give
 * one shared instance per component (the @Singleton bindings); the others give a new one per get().
 */
public final class DaggerLibraryComponent implements LibraryComponent {
  /**
   * Each provider is set once in initialize. Nothing behind it is built until its first get().
   */
  private Provider<Context> bindContextProvider;

  private Provider<ConfigSettings> bindConfigSettingsProvider;

  private Provider<RemoteConfig> remoteConfigProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<ObjectEncoder> objectEncoderProvider;

  private Provider<XLogDb> provideXLogDbProvider;

  private Provider<ExceptionLogDao> provideExceptionLogDaoProvider;

  private Provider<LogDao> provideLogDaoProvider;

  private Provider<ExecutorService> provideSingleExecutorProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<HttpLoggingInterceptor> provideHeaderInterceptorProvider;

  private Provider<HttpLoggingInterceptor> provideBodyInterceptorProvider;

  private Provider<GzipRequestInterceptor> provideGzipInterceptorProvider;

  private Provider<LogApi> provideLogApiProvider;

  private Provider<ExceptionApi> provideExceptionApiProvider;

  private Provider<LogRemoteSource> provideLogRemoteSourceProvider;

  private Provider<LogDataSource> provideLogDataSourceProvider;

  private Provider<TimeHelper> provideTimeHelperProvider;

  private Provider<ExceptionHelper> provideExceptionHelperProvider;

  private Provider<BaseSchedulerProvider> provideSchedulerProvider;

  private Provider<Device> provideDeviceProvider;

  private Provider<LogRepository> logRepositoryProvider;

  private Provider<Thread.UncaughtExceptionHandler> provideDefaultUncaughtExceptionHandlerProvider;

  private Provider<CrashManager> provideCrashManagerProvider;

  /**
   * Private: only Builder.build creates a component, and only after both bound instances are
   * checked.
   */
  private DaggerLibraryComponent(Builder builder) {

    initialize(builder);
  }

  public static LibraryComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider must be built before anything that depends on it.
   */
  private void initialize(final Builder builder) {
    final LibraryModule libraryModule = builder.libraryModule;
    final ExceptionNetworkModule exceptionNetworkModule = builder.exceptionNetworkModule;
    final LogNetworkModule logNetworkModule = builder.logNetworkModule;
    final PersistenceModule persistenceModule = builder.persistenceModule;
    // InstanceFactory wraps the bound object, so get() always returns that same Context.
    this.bindContextProvider = InstanceFactory.create(builder.bindContext);
    this.bindConfigSettingsProvider = InstanceFactory.create(builder.bindConfigSettings);
    // DoubleCheck makes RemoteConfig one instance, shared by both network clients, CrashManager
    // and LogRepository.
    this.remoteConfigProvider = DoubleCheck.provider(RemoteConfig_Factory.create(bindContextProvider, bindConfigSettingsProvider));
    this.provideGsonProvider = () -> libraryModule.provideGson();
    // Unscoped: each get() builds a new ObjectEncoder, and provideGson runs again for it.
    this.objectEncoderProvider = () -> new ObjectEncoder(provideGsonProvider.get());
    // One database per component. A second instance would open xlog.db separately.
    this.provideXLogDbProvider = DoubleCheck.provider(() -> persistenceModule.provideXLogDb(bindContextProvider.get()));
    // The DAO providers are unscoped, but XLogDb_Impl caches its DAOs, so each get() on the one
    // database returns the same object.
    this.provideExceptionLogDaoProvider = () -> persistenceModule.provideExceptionLogDao(provideXLogDbProvider.get());
    this.provideLogDaoProvider = () -> persistenceModule.provideLogDao(provideXLogDbProvider.get());
    // One cached executor, shared by everything that asks for it.
    this.provideSingleExecutorProvider = DoubleCheck.provider(() -> libraryModule.provideSingleExecutor());
    this.provideSharedPreferencesProvider = DoubleCheck.provider(() -> libraryModule.provideSharedPreferences(bindContextProvider.get()));
    // Both logging interceptors are unscoped, so each OkHttp client gets its own pair.
    this.provideHeaderInterceptorProvider = () -> libraryModule.provideHeaderInterceptor();
    this.provideBodyInterceptorProvider = () -> libraryModule.provideBodyInterceptor();
    this.provideGzipInterceptorProvider = DoubleCheck.provider(() -> libraryModule.provideGzipInterceptor());
    // The client and Retrofit builder are made inside the lambda, with no provider of their own.
    // DoubleCheck on the API means they are built only once.
    this.provideLogApiProvider = DoubleCheck.provider(() -> logNetworkModule.provideLogApi(
        logNetworkModule.provideOkhttpClient(provideHeaderInterceptorProvider.get(), provideBodyInterceptorProvider.get(), remoteConfigProvider.get()),
        logNetworkModule.provideRetrofitBuilder(bindContextProvider.get(), remoteConfigProvider.get())));
    // The exception client takes the same interceptors plus the shared gzip interceptor. The log
    // client has no gzip.
    this.provideExceptionApiProvider = DoubleCheck.provider(() -> exceptionNetworkModule.provideExceptionApi(
        exceptionNetworkModule.provideOkhttpClient(provideHeaderInterceptorProvider.get(), provideBodyInterceptorProvider.get(), remoteConfigProvider.get(), provideGzipInterceptorProvider.get()),
        exceptionNetworkModule.provideRetrofitBuilder(bindContextProvider.get(), remoteConfigProvider.get())));
    // The first get() here builds both APIs, and with them both OkHttp clients.
    this.provideLogRemoteSourceProvider = DoubleCheck.provider(() -> libraryModule.provideLogRemoteSource(provideLogApiProvider.get(), provideExceptionApiProvider.get()));
    // LogDataSource is the cached LogRemoteSource itself, so every get() returns the same object.
    this.provideLogDataSourceProvider = () -> logNetworkModule.provideLogDataSource(provideLogRemoteSourceProvider.get());
    this.provideTimeHelperProvider = () -> libraryModule.provideTimeHelper();
    this.provideExceptionHelperProvider = () -> libraryModule.provideExceptionHelper();
    this.provideSchedulerProvider = DoubleCheck.provider(() -> libraryModule.provideSchedulerProvider());
    this.provideDeviceProvider = DoubleCheck.provider(() -> libraryModule.provideDevice());
    // No DoubleCheck here, so sharing rests on LogRepository_Factory alone. CrashManager and
    // XLogger each call get() separately.
    this.logRepositoryProvider = LogRepository_Factory.create(provideExceptionHelperProvider, objectEncoderProvider, remoteConfigProvider, provideExceptionLogDaoProvider, provideLogDaoProvider, provideSingleExecutorProvider, provideSharedPreferencesProvider, provideLogDataSourceProvider, provideTimeHelperProvider, provideSchedulerProvider, provideDeviceProvider);
    // Cached, so the handler returned on the first get() is the one CrashManager holds from then
    // on.
    this.provideDefaultUncaughtExceptionHandlerProvider = DoubleCheck.provider(() -> libraryModule.provideDefaultUncaughtExceptionHandler());
    // The first get() builds CrashManager's whole chain: remote config, database, executor,
    // clients and repository.
    this.provideCrashManagerProvider = DoubleCheck.provider(() -> libraryModule.provideCrashManager(provideDefaultUncaughtExceptionHandlerProvider.get(), remoteConfigProvider.get(), logRepositoryProvider.get()));
  }

  @Override
  public void inject(XLogger xLogger) {
    injectXLogger(xLogger);
  }

  private XLogger injectXLogger(XLogger instance) {
    // The CrashManager is injected first, so its construction sets up the graph before the
    // repository field is filled.
    XLogger_MembersInjector.injectCrashManager(instance, provideCrashManagerProvider.get());
    XLogger_MembersInjector.injectLogRepository(instance, logRepositoryProvider.get());
    return instance;
  }

  /**
   * The Builder creates the modules itself; callers cannot supply or replace them.
   */
  private static final class Builder implements LibraryComponent.Builder {
    private final LibraryModule libraryModule = new LibraryModule();

    private final ExceptionNetworkModule exceptionNetworkModule = new ExceptionNetworkModule();

    private final LogNetworkModule logNetworkModule = new LogNetworkModule();

    private final PersistenceModule persistenceModule = new PersistenceModule();

    private ConfigSettings bindConfigSettings;

    private Context bindContext;

    @Override
    public Builder bindConfigSettings(ConfigSettings configSettings) {
      // Null is rejected here at once, so build() only has to tell set from never set.
      this.bindConfigSettings = Preconditions.checkNotNull(configSettings);
      return this;
    }

    @Override
    public Builder bindContext(Context context) {
      this.bindContext = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public LibraryComponent build() {
      // build() throws if either bind method was never called.
      Preconditions.checkBuilderRequirement(bindConfigSettings, ConfigSettings.class);
      Preconditions.checkBuilderRequirement(bindContext, Context.class);
      return new DaggerLibraryComponent(this);
    }
  }
}
