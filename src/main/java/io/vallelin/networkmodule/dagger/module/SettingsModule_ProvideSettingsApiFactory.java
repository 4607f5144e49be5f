/*
 * Produces a SettingsApi by handing a Retrofit.Builder and an OkHttpClient to
 * SettingsModule.provideSettingsApi. get() forwards to provideInstance, which resolves the builder
 * Provider and then the client Provider and passes both to proxyProvideSettingsApi. That method is
 * the one place where the module is called and a null result is refused.
 */
package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.setting.SettingsApi;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class SettingsModule_ProvideSettingsApiFactory implements Factory<SettingsApi> {
  private final SettingsModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  /**
   * Any OkHttpClient binding satisfies this type; which client arrives depends on the wiring that
   * calls create or the constructor.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public SettingsModule_ProvideSettingsApiFactory(
      SettingsModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public SettingsApi get() {
    // No SettingsApi is stored here, so every call resolves both Providers and calls the module
    // again.
    return provideInstance(module, retrofitBuilderProvider, okHttpClientProvider);
  }

  public static SettingsApi provideInstance(
      SettingsModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return proxyProvideSettingsApi(
        module, retrofitBuilderProvider.get(), okHttpClientProvider.get());
  }

  public static SettingsModule_ProvideSettingsApiFactory create(
      SettingsModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new SettingsModule_ProvideSettingsApiFactory(
        module, retrofitBuilderProvider, okHttpClientProvider);
  }

  public static SettingsApi proxyProvideSettingsApi(
      SettingsModule instance, Retrofit.Builder builder, OkHttpClient okHttpClient) {
    // If the module returns null, checkNotNull throws a NullPointerException with this message, so
    // no null SettingsApi is handed out.
    return Preconditions.checkNotNull(
        instance.provideSettingsApi(builder, okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
