package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.ipv4.Ipv4Api;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Supplies Ipv4Api from the IPv4 builder and client.
 */
public final class Ipv4Module_ProvideIpv4ApiFactory implements Factory<Ipv4Api> {
  private final Ipv4Module module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public Ipv4Module_ProvideIpv4ApiFactory(
      Ipv4Module module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Ipv4Api get() {
    // There is no caching here; each get() builds a new Ipv4Api unless the component scopes this
    // binding.
    return provideInstance(module, retrofitBuilderProvider, okHttpClientProvider);
  }

  public static Ipv4Api provideInstance(
      Ipv4Module module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    // Both providers are read on every call, so each Ipv4Api gets whatever builder and client
    // those providers hand out at that moment.
    return proxyProvideIpv4Api(module, retrofitBuilderProvider.get(), okHttpClientProvider.get());
  }

  public static Ipv4Module_ProvideIpv4ApiFactory create(
      Ipv4Module module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    // The component calls this once to wire the factory; it only stores the three arguments.
    return new Ipv4Module_ProvideIpv4ApiFactory(module, retrofitBuilderProvider, okHttpClientProvider);
  }

  public static Ipv4Api proxyProvideIpv4Api(Ipv4Module instance, Retrofit.Builder retrofitBuilder, OkHttpClient okHttpClient) {
    // Fails with a NullPointerException if provideIpv4Api returns null, so callers never receive a
    // null Ipv4Api.
    return Preconditions.checkNotNull(
        instance.provideIpv4Api(retrofitBuilder, okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
