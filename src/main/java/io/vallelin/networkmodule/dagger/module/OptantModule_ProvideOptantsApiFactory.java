/*
 * Yields an OptantsApi by giving a Retrofit.Builder and an OkHttpClient to
 * OptantModule.provideOptantsApi. get() calls provideInstance, which resolves the builder Provider
 * before the client Provider and passes both values to proxyProvideOptantsApi. There the module is
 * invoked and a null return is rejected with a NullPointerException.
 */
package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.optant.OptantsApi;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class OptantModule_ProvideOptantsApiFactory implements Factory<OptantsApi> {
  private final OptantModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  /**
   * Typed only as OkHttpClient, so the wiring that builds this factory decides which of the
   * package's client factories feeds it.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public OptantModule_ProvideOptantsApiFactory(
      OptantModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public OptantsApi get() {
    // Each call resolves both Providers anew; no OptantsApi is cached in this class.
    return provideInstance(module, retrofitBuilderProvider, okHttpClientProvider);
  }

  public static OptantsApi provideInstance(
      OptantModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return proxyProvideOptantsApi(
        module, retrofitBuilderProvider.get(), okHttpClientProvider.get());
  }

  public static OptantModule_ProvideOptantsApiFactory create(
      OptantModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new OptantModule_ProvideOptantsApiFactory(
        module, retrofitBuilderProvider, okHttpClientProvider);
  }

  public static OptantsApi proxyProvideOptantsApi(
      OptantModule instance, Retrofit.Builder retrofitBuilder, OkHttpClient okHttpClient) {
    // The module must not return null here, or checkNotNull throws a NullPointerException with the
    // message below.
    return Preconditions.checkNotNull(
        instance.provideOptantsApi(retrofitBuilder, okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
