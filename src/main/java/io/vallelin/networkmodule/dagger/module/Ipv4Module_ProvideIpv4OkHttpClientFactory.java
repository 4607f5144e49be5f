/*
 * Builds an OkHttpClient by passing two HttpLoggingInterceptor values and a MainConfigProvider to
 * Ipv4Module.provideIpv4OkHttpClient. The constructor or create stores the module and three
 * Providers. Each get() goes through provideInstance, which resolves every Provider at that moment
 * and hands the values to proxyProvideIpv4OkHttpClient. That method calls the module and rejects a
 * null result. Nothing is cached here, so whether repeated get() calls share one client depends on
 * the Providers and on the module.
 */
package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class Ipv4Module_ProvideIpv4OkHttpClientFactory implements Factory<OkHttpClient> {
  private final Ipv4Module module;

  /**
   * This field and the next have the same type, so only argument position keeps the header and
   * body interceptors apart; swapping them in a constructor or create call still compiles and
   * silently swaps their roles.
   */
  private final Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider;

  private final Provider<MainConfigProvider> mainConfigProvider;

  public Ipv4Module_ProvideIpv4OkHttpClientFactory(
      Ipv4Module module,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProvider) {
    this.module = module;
    this.headerLoggingInterceptorProvider = headerLoggingInterceptorProvider;
    this.bodyLoggingInterceptorProvider = bodyLoggingInterceptorProvider;
    this.mainConfigProvider = mainConfigProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(
        module,
        headerLoggingInterceptorProvider,
        bodyLoggingInterceptorProvider,
        mainConfigProvider);
  }

  public static OkHttpClient provideInstance(
      Ipv4Module module,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProvider) {
    // Java evaluates arguments left to right, so the header Provider is resolved before the body
    // one and the config one; a Provider that throws stops the later ones and the module call.
    return proxyProvideIpv4OkHttpClient(
        module,
        headerLoggingInterceptorProvider.get(),
        bodyLoggingInterceptorProvider.get(),
        mainConfigProvider.get());
  }

  public static Ipv4Module_ProvideIpv4OkHttpClientFactory create(
      Ipv4Module module,
      Provider<HttpLoggingInterceptor> headerLoggingInterceptorProvider,
      Provider<HttpLoggingInterceptor> bodyLoggingInterceptorProvider,
      Provider<MainConfigProvider> mainConfigProvider) {
    return new Ipv4Module_ProvideIpv4OkHttpClientFactory(
        module, headerLoggingInterceptorProvider, bodyLoggingInterceptorProvider, mainConfigProvider);
  }

  /**
   * Callers that already hold resolved values can use this directly and still get the same null
   * check as get().
   */
  public static OkHttpClient proxyProvideIpv4OkHttpClient(
      Ipv4Module instance,
      HttpLoggingInterceptor headerLoggingInterceptor,
      HttpLoggingInterceptor bodyLoggingInterceptor,
      MainConfigProvider mainConfigProvider) {
    // If the module method returns null, checkNotNull throws a NullPointerException with this
    // message instead of letting null reach the injection site.
    return Preconditions.checkNotNull(
        instance.provideIpv4OkHttpClient(
            headerLoggingInterceptor, bodyLoggingInterceptor, mainConfigProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
