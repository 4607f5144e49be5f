package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.beacon.BeaconsApi;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Supplies BeaconsApi from the beacons builder and client.
 */
public final class BeaconsModule_ProvideBeaconsApiFactory implements Factory<BeaconsApi> {
  private final BeaconsModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public BeaconsModule_ProvideBeaconsApiFactory(
      BeaconsModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public BeaconsApi get() {
    return provideInstance(module, retrofitBuilderProvider, okHttpClientProvider);
  }

  public static BeaconsApi provideInstance(
      BeaconsModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    // Builder and client are both fetched before provideBeaconsApi runs. A failure building either
    // surfaces here, before any API object exists.
    return proxyProvideBeaconsApi(module, retrofitBuilderProvider.get(), okHttpClientProvider.get());
  }

  public static BeaconsModule_ProvideBeaconsApiFactory create(
      BeaconsModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new BeaconsModule_ProvideBeaconsApiFactory(module, retrofitBuilderProvider, okHttpClientProvider);
  }

  public static BeaconsApi proxyProvideBeaconsApi(BeaconsModule instance, Retrofit.Builder retrofitBuilder, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(
        instance.provideBeaconsApi(retrofitBuilder, okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
