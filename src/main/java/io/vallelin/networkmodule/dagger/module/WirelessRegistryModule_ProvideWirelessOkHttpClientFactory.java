/*
 * Builds an OkHttpClient by passing two HttpLoggingInterceptor values and a GzipRequestInterceptor
 * to WirelessRegistryModule.provideWirelessOkHttpClient. Unlike this package's other OkHttpClient
 * factories, it takes no MainConfigProvider. get() goes through provideInstance, which resolves
 * the three Providers in parameter order on every call. proxyProvideWirelessOkHttpClient then
 * calls the module and turns a null result into a NullPointerException.
 */
package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.utils.GzipRequestInterceptor;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class WirelessRegistryModule_ProvideWirelessOkHttpClientFactory
    implements Factory<OkHttpClient> {
  private final WirelessRegistryModule module;

  /**
   * Same type as the body interceptor field below, so a swapped constructor argument compiles and
   * gives the module the interceptors in the wrong roles.
   */
  private final Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider;

  /**
   * The gzip interceptor is the last argument in the constructor, create, provideInstance and the
   * module call alike.
   */
  private final Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider;

  public WirelessRegistryModule_ProvideWirelessOkHttpClientFactory(
      WirelessRegistryModule module,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider) {
    this.module = module;
    this.headerLoggingInterceptorProvider = headerLoggingInterceptorProvider;
    this.bodyLoggingInterceptorProvider = bodyLoggingInterceptorProvider;
    this.gzipRequestInterceptorProvider = gzipRequestInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(
        module,
        headerLoggingInterceptorProvider,
        bodyLoggingInterceptorProvider,
        gzipRequestInterceptorProvider);
  }

  public static OkHttpClient provideInstance(
      WirelessRegistryModule module,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider) {
    // Header interceptor, body interceptor and gzip interceptor are resolved in that order; an
    // exception from one skips the rest and the module call.
    return proxyProvideWirelessOkHttpClient(
        module,
        headerLoggingInterceptorProvider.get(),
        bodyLoggingInterceptorProvider.get(),
        gzipRequestInterceptorProvider.get());
  }

  public static WirelessRegistryModule_ProvideWirelessOkHttpClientFactory create(
      WirelessRegistryModule module,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider) {
    return new WirelessRegistryModule_ProvideWirelessOkHttpClientFactory(
        module,
        headerLoggingInterceptorProvider,
        bodyLoggingInterceptorProvider,
        gzipRequestInterceptorProvider);
  }

  public static OkHttpClient proxyProvideWirelessOkHttpClient(
      WirelessRegistryModule instance,
      HttpLoggingInterceptor headerLoggingInterceptor,
      HttpLoggingInterceptor bodyLoggingInterceptor,
      GzipRequestInterceptor gzipRequestInterceptor) {
    // If the module returns null, checkNotNull throws a NullPointerException with this message
    // rather than returning null.
    return Preconditions.checkNotNull(
        instance.provideWirelessOkHttpClient(
            headerLoggingInterceptor, bodyLoggingInterceptor, gzipRequestInterceptor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
