/*
 * Builds an OkHttpClient by passing a header map, two HttpLoggingInterceptor values and a
 * MainConfigProvider to SettingsModule.provideSettingsOkHttpClient. The constructor and create
 * store the module and four Providers. get() runs provideInstance, which resolves all four during
 * that call and hands the values to proxyProvideSettingsOkHttpClient. There the module is called
 * and a null result is rejected. No client is kept in this class, so each get() reaches the module
 * again.
 */
package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class SettingsModule_ProvideSettingsOkHttpClientFactory implements Factory<OkHttpClient> {
  private final SettingsModule module;

  private final Provider<Map<String, String>> headerMapProvider;

  /**
   * This field and the next share the type HttpLoggingInterceptor, so only argument order tells
   * the header interceptor from the body one; swapped arguments still compile.
   */
  private final Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider;

  private final Provider<MainConfigProvider> mainConfigProvider;

  public SettingsModule_ProvideSettingsOkHttpClientFactory(
      SettingsModule module,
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
      SettingsModule module,
      Provider<Map<String, String>> headerMapProvider,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProvider) {
    // Arguments are evaluated left to right: header map, header interceptor, body interceptor,
    // config; a Provider that throws stops the rest and the module call.
    return proxyProvideSettingsOkHttpClient(
        module,
        headerMapProvider.get(),
        headerLoggingInterceptorProvider.get(),
        bodyLoggingInterceptorProvider.get(),
        mainConfigProvider.get());
  }

  /**
   * Same as the constructor; the four Providers must be given in the same order.
   */
  public static SettingsModule_ProvideSettingsOkHttpClientFactory create(
      SettingsModule module,
      Provider<Map<String, String>> headerMapProvider,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProvider) {
    return new SettingsModule_ProvideSettingsOkHttpClientFactory(
        module,
        headerMapProvider,
        headerLoggingInterceptorProvider,
        bodyLoggingInterceptorProvider,
        mainConfigProvider);
  }

  public static OkHttpClient proxyProvideSettingsOkHttpClient(
      SettingsModule instance,
      Map<String, String> headerMap,
      HttpLoggingInterceptor headerLoggingInterceptor,
      HttpLoggingInterceptor bodyLoggingInterceptor,
      MainConfigProvider mainConfigProvider) {
    // A null client from the module triggers a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideSettingsOkHttpClient(
            headerMap, headerLoggingInterceptor, bodyLoggingInterceptor, mainConfigProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
