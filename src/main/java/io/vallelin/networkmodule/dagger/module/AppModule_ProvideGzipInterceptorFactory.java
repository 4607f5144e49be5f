package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.utils.GzipRequestInterceptor;

/**
 * Supplies the gzip request interceptor; the component memoizes it.
 */
public final class AppModule_ProvideGzipInterceptorFactory implements Factory<GzipRequestInterceptor> {
  private final AppModule module;

  public AppModule_ProvideGzipInterceptorFactory(
      AppModule module) {
    this.module = module;
  }

  @Override
  public GzipRequestInterceptor get() {
    return provideInstance(module);
  }

  public static GzipRequestInterceptor provideInstance(
      AppModule module) {
    // The binding has no qualifier, so a component may hold only one GzipRequestInterceptor
    // binding.
    return proxyProvideGzipInterceptor(module);
  }

  public static AppModule_ProvideGzipInterceptorFactory create(
      AppModule module) {
    return new AppModule_ProvideGzipInterceptorFactory(module);
  }

  /**
   * A null interceptor fails here at injection rather than inside OkHttpClient.Builder.
   */
  public static GzipRequestInterceptor proxyProvideGzipInterceptor(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideGzipInterceptor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
