/*
 * Builds an OkHttpClient by passing a header map, two HttpLoggingInterceptor values, a
 * MainConfigProvider and a GzipRequestInterceptor to LocationModule.provideOkHttpClient. The five
 * Providers are held from construction. Each get() goes through provideInstance, which resolves
 * them in parameter order and passes the values to proxyProvideOkHttpClient. Only that method
 * calls the module, and it turns a null result into a NullPointerException. Nothing is cached, so
 * every get() calls the module again.
 */
package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider;
import io.vallelin.networkmodule.utils.GzipRequestInterceptor;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class LocationModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final LocationModule module;

  /**
   * Resolved once per get(); the map goes to the module as returned, with no copy or check in this
   * class.
   */
  private final Provider<Map<String, String>> headerMapProvider;

  /**
   * This field and the next share a type, so only the constructor's parameter order decides which
   * interceptor the module receives as the header one and which as the body one.
   */
  private final Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider;

  private final Provider<MainConfigProvider> mainConfigProvider;

  /**
   * Among this package's OkHttpClient factories, only this one and the wireless one also pass a
   * GzipRequestInterceptor to their module.
   */
  private final Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider;

  public LocationModule_ProvideOkHttpClientFactory(
      LocationModule module,
      Provider<Map<String, String>> headerMapProvider,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProvider,
      Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider) {
    this.module = module;
    this.headerMapProvider = headerMapProvider;
    this.headerLoggingInterceptorProvider = headerLoggingInterceptorProvider;
    this.bodyLoggingInterceptorProvider = bodyLoggingInterceptorProvider;
    this.mainConfigProvider = mainConfigProvider;
    this.gzipRequestInterceptorProvider = gzipRequestInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Fields are forwarded in constructor order, which must match provideInstance's parameters
    // because both interceptor Providers have the same type.
    return provideInstance(
        module,
        headerMapProvider,
        headerLoggingInterceptorProvider,
        bodyLoggingInterceptorProvider,
        mainConfigProvider,
        gzipRequestInterceptorProvider);
  }

  public static OkHttpClient provideInstance(
      LocationModule module,
      Provider<Map<String, String>> headerMapProvider,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProvider,
      Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider) {
    // Each Provider's get() runs in the order written, so a Provider that throws prevents the
    // later ones from being resolved and the module from being called.
    return proxyProvideOkHttpClient(
        module,
        headerMapProvider.get(),
        headerLoggingInterceptorProvider.get(),
        bodyLoggingInterceptorProvider.get(),
        mainConfigProvider.get(),
        gzipRequestInterceptorProvider.get());
  }

  public static LocationModule_ProvideOkHttpClientFactory create(
      LocationModule module,
      Provider<Map<String, String>> headerMapProvider,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProvider,
      Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider) {
    return new LocationModule_ProvideOkHttpClientFactory(
        module,
        headerMapProvider,
        headerLoggingInterceptorProvider,
        bodyLoggingInterceptorProvider,
        mainConfigProvider,
        gzipRequestInterceptorProvider);
  }

  /**
   * Callers holding ready values can use this directly; the parameter named requestInterceptor
   * receives the gzip interceptor held in the field above.
   */
  public static OkHttpClient proxyProvideOkHttpClient(
      LocationModule instance,
      Map<String, String> headerMap,
      HttpLoggingInterceptor headerLoggingInterceptor,
      HttpLoggingInterceptor bodyLoggingInterceptor,
      MainConfigProvider mainConfigProvider,
      GzipRequestInterceptor requestInterceptor) {
    // checkNotNull throws a NullPointerException with the message below when the module returns
    // null.
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(
            headerMap,
            headerLoggingInterceptor,
            bodyLoggingInterceptor,
            mainConfigProvider,
            requestInterceptor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
