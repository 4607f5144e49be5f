package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider;
import io.vallelin.networkmodule.utils.GzipRequestInterceptor;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Supplies the beacons OkHttpClient, with the gzip interceptor.
 */
public final class BeaconsModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final BeaconsModule module;

  private final Provider<Map<String, String>> headerMapProvider;

  private final Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider;

  private final Provider<MainConfigProvider> mainConfigProviderProvider;

  private final Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider;

  public BeaconsModule_ProvideOkHttpClientFactory(
      BeaconsModule module,
      Provider<Map<String, String>> headerMapProvider,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProviderProvider,
      Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider) {
    this.module = module;
    this.headerMapProvider = headerMapProvider;
    this.headerLoggingInterceptorProvider = headerLoggingInterceptorProvider;
    this.bodyLoggingInterceptorProvider = bodyLoggingInterceptorProvider;
    this.mainConfigProviderProvider = mainConfigProviderProvider;
    this.gzipRequestInterceptorProvider = gzipRequestInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, headerMapProvider, headerLoggingInterceptorProvider, bodyLoggingInterceptorProvider, mainConfigProviderProvider, gzipRequestInterceptorProvider);
  }

  public static OkHttpClient provideInstance(
      BeaconsModule module,
      Provider<Map<String, String>> headerMapProvider,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProviderProvider,
      Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider) {
    // Each get() builds a new OkHttpClient with its own connection pool and dispatcher. Sharing
    // one client needs a scope above this factory.
    return proxyProvideOkHttpClient(module, headerMapProvider.get(), headerLoggingInterceptorProvider.get(), bodyLoggingInterceptorProvider.get(), mainConfigProviderProvider.get(), gzipRequestInterceptorProvider.get());
  }

  public static BeaconsModule_ProvideOkHttpClientFactory create(
      BeaconsModule module,
      Provider<Map<String, String>> headerMapProvider,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProviderProvider,
      Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider) {
    return new BeaconsModule_ProvideOkHttpClientFactory(module, headerMapProvider, headerLoggingInterceptorProvider, bodyLoggingInterceptorProvider, mainConfigProviderProvider, gzipRequestInterceptorProvider);
  }

  /**
   * Argument order must match provideOkHttpClient. The two loggers share a type, so the compiler
   * will not catch them being swapped.
   */
  public static OkHttpClient proxyProvideOkHttpClient(BeaconsModule instance, Map<String, String> headerMap, HttpLoggingInterceptor headerLoggingInterceptor, HttpLoggingInterceptor bodyLoggingInterceptor, MainConfigProvider mainConfigProvider, GzipRequestInterceptor gzipRequestInterceptor) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(headerMap, headerLoggingInterceptor, bodyLoggingInterceptor, mainConfigProvider, gzipRequestInterceptor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
