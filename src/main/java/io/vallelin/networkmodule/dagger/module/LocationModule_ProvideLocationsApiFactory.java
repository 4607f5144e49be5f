/*
 * Produces a LocationsApi by giving a Retrofit.Builder and an OkHttpClient to
 * LocationModule.provideLocationsApi. get() runs provideInstance, which resolves the builder
 * Provider and then the client Provider and passes both to proxyProvideLocationsApi. That method
 * is the single place where the module is called and where a null result is rejected.
 */
package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.location.LocationsApi;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class LocationModule_ProvideLocationsApiFactory implements Factory<LocationsApi> {
  private final LocationModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  /**
   * The type alone does not say which client arrives here, because this package also has factories
   * for other OkHttpClient values; the wiring that calls create or the constructor decides.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public LocationModule_ProvideLocationsApiFactory(
      LocationModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public LocationsApi get() {
    return provideInstance(module, retrofitBuilderProvider, okHttpClientProvider);
  }

  public static LocationsApi provideInstance(
      LocationModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return proxyProvideLocationsApi(
        module, retrofitBuilderProvider.get(), okHttpClientProvider.get());
  }

  public static LocationModule_ProvideLocationsApiFactory create(
      LocationModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new LocationModule_ProvideLocationsApiFactory(
        module, retrofitBuilderProvider, okHttpClientProvider);
  }

  public static LocationsApi proxyProvideLocationsApi(
      LocationModule instance, Retrofit.Builder retrofitBuilder, OkHttpClient okHttpClient) {
    // A null LocationsApi from the module becomes a NullPointerException with this message, so
    // callers never receive null.
    return Preconditions.checkNotNull(
        instance.provideLocationsApi(retrofitBuilder, okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
