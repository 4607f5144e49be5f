/*
 * Builds an OkHttpClient by passing a header map, two HttpLoggingInterceptor values and a
 * MainConfigProvider to OptantModule.provideOptantOkHttpClient. The constructor and create only
 * store the module and four Providers. get() delegates to provideInstance, which resolves each
 * Provider during that call and forwards the values to proxyProvideOptantOkHttpClient. There the
 * module is called and a null result is refused. No client is kept here, so repeated calls reach
 * the module each time.
 */
package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OptantModule_ProvideOptantOkHttpClientFactory
    implements Factory<OkHttpClient> {
  private final OptantModule module;

  private final Provider<Map<String, String>> headerMapProvider;

  /**
   * Same type as the body interceptor field below; mixing up the two constructor arguments
   * compiles and silently swaps their roles.
   */
  private final Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider;

  private final Provider<MainConfigProvider> mainConfigProvider;

  public OptantModule_ProvideOptantOkHttpClientFactory(
      OptantModule module,
      Provider<Map<String, String>> headerMapProvider,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProvider) {
    this.module = module;
    this.headerMapProvider = headerMapProvider;
    this.headerLoggingInterceptorProvider = headerLoggingInterceptorProvider;
    this.bodyLoggingInterceptorProvider = bodyLoggingInterceptorProvider;
    this.mainConfigProvider = mainConfigProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(
        module,
        headerMapProvider,
        headerLoggingInterceptorProvider,
        bodyLoggingInterceptorProvider,
        mainConfigProvider);
  }

  public static OkHttpClient provideInstance(
      OptantModule module,
      Provider<Map<String, String>> headerMapProvider,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProvider) {
    // Resolution order is header map, header interceptor, body interceptor, config; an exception
    // from any Provider stops the call before the module runs.
    return proxyProvideOptantOkHttpClient(
        module,
        headerMapProvider.get(),
        headerLoggingInterceptorProvider.get(),
        bodyLoggingInterceptorProvider.get(),
        mainConfigProvider.get());
  }

  /**
   * Equivalent to the constructor; it takes the same four Providers in the same order.
   */
  public static OptantModule_ProvideOptantOkHttpClientFactory create(
      OptantModule module,
      Provider<Map<String, String>> headerMapProvider,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProvider) {
    return new OptantModule_ProvideOptantOkHttpClientFactory(
        module,
        headerMapProvider,
        headerLoggingInterceptorProvider,
        bodyLoggingInterceptorProvider,
        mainConfigProvider);
  }

  public static OkHttpClient proxyProvideOptantOkHttpClient(
      OptantModule instance,
      Map<String, String> headerMap,
      HttpLoggingInterceptor headerLoggingInterceptor,
      HttpLoggingInterceptor bodyLoggingInterceptor,
      MainConfigProvider mainConfigProvider) {
    // A null client from the module raises a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideOptantOkHttpClient(
            headerMap, headerLoggingInterceptor, bodyLoggingInterceptor, mainConfigProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
