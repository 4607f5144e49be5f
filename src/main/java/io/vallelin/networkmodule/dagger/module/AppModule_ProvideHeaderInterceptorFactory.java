package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Supplies a new header logging interceptor on each get().
 */
public final class AppModule_ProvideHeaderInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final AppModule module;

  public AppModule_ProvideHeaderInterceptorFactory(
      AppModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provideInstance(module);
  }

  public static HttpLoggingInterceptor provideInstance(
      AppModule module) {
    // Same type as the body interceptor factory; consumers tell them apart only by the @Header
    // qualifier.
    return proxyProvideHeaderInterceptor(module);
  }

  public static AppModule_ProvideHeaderInterceptorFactory create(
      AppModule module) {
    return new AppModule_ProvideHeaderInterceptorFactory(module);
  }

  /**
   * A null interceptor fails here with NullPointerException at injection.
   */
  public static HttpLoggingInterceptor proxyProvideHeaderInterceptor(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideHeaderInterceptor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
