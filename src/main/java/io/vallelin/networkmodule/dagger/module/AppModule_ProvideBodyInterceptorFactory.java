package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Supplies a new body logging interceptor on each get().
 */
public final class AppModule_ProvideBodyInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final AppModule module;

  public AppModule_ProvideBodyInterceptorFactory(
      AppModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provideInstance(module);
  }

  public static HttpLoggingInterceptor provideInstance(
      AppModule module) {
    // Yields the same type as the header interceptor factory, so consumers must pick by qualifier,
    // as BeaconsModule does with @Body.
    return proxyProvideBodyInterceptor(module);
  }

  public static AppModule_ProvideBodyInterceptorFactory create(
      AppModule module) {
    return new AppModule_ProvideBodyInterceptorFactory(module);
  }

  /**
   * A null interceptor fails here with NullPointerException instead of reaching an OkHttp builder.
   */
  public static HttpLoggingInterceptor proxyProvideBodyInterceptor(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideBodyInterceptor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
