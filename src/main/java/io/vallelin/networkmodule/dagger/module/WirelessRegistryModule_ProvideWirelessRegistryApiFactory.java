package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.wirelessregistry.WirelessRegistryApi;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Supplies WirelessRegistryApi from its builder and client.
 */
public final class WirelessRegistryModule_ProvideWirelessRegistryApiFactory implements Factory<WirelessRegistryApi> {
  /**
   * The module instance whose provide method is called on every get().
   */
  private final WirelessRegistryModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public WirelessRegistryModule_ProvideWirelessRegistryApiFactory(
      WirelessRegistryModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public WirelessRegistryApi get() {
    // Nothing is cached here; a single instance exists only if the component scopes this binding.
    return provideInstance(module, retrofitBuilderProvider, okHttpClientProvider);
  }

  public static WirelessRegistryApi provideInstance(
      WirelessRegistryModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    // Both providers are read on every call, so the builder and client are whatever those bindings
    // supply at that moment.
    return proxyProvideWirelessRegistryApi(module, retrofitBuilderProvider.get(), okHttpClientProvider.get());
  }

  public static WirelessRegistryModule_ProvideWirelessRegistryApiFactory create(
      WirelessRegistryModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    // Only stores the module and providers; nothing is built until get().
    return new WirelessRegistryModule_ProvideWirelessRegistryApiFactory(module, retrofitBuilderProvider, okHttpClientProvider);
  }

  public static WirelessRegistryApi proxyProvideWirelessRegistryApi(WirelessRegistryModule instance, Retrofit.Builder retrofitBuilder, OkHttpClient okHttpClient) {
    // Fails with a NullPointerException if provideWirelessRegistryApi returns null.
    return Preconditions.checkNotNull(
        instance.provideWirelessRegistryApi(retrofitBuilder, okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
