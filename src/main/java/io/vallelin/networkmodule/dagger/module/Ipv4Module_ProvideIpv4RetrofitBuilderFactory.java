/*
 * Supplies a Retrofit.Builder by passing a MainConfigProvider and a Gson instance to
 * Ipv4Module.provideIpv4RetrofitBuilder. get() forwards to provideInstance, which resolves both
 * Providers on every call, the config first, and hands the values to
 * proxyProvideIpv4RetrofitBuilder, where a null return becomes a NullPointerException.
 */
package io.vallelin.networkmodule.dagger.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class Ipv4Module_ProvideIpv4RetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final Ipv4Module module;

  private final Provider<MainConfigProvider> mainConfigProvider;

  private final Provider<Gson> gsonProvider;

  public Ipv4Module_ProvideIpv4RetrofitBuilderFactory(
      Ipv4Module module,
      Provider<MainConfigProvider> mainConfigProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.mainConfigProvider = mainConfigProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // No builder is cached in this class; each call asks both Providers again and calls the module
    // again.
    return provideInstance(module, mainConfigProvider, gsonProvider);
  }

  public static Retrofit.Builder provideInstance(
      Ipv4Module module,
      Provider<MainConfigProvider> mainConfigProvider,
      Provider<Gson> gsonProvider) {
    return proxyProvideIpv4RetrofitBuilder(
        module, mainConfigProvider.get(), gsonProvider.get());
  }

  public static Ipv4Module_ProvideIpv4RetrofitBuilderFactory create(
      Ipv4Module module,
      Provider<MainConfigProvider> mainConfigProvider,
      Provider<Gson> gsonProvider) {
    return new Ipv4Module_ProvideIpv4RetrofitBuilderFactory(
        module, mainConfigProvider, gsonProvider);
  }

  public static Retrofit.Builder proxyProvideIpv4RetrofitBuilder(
      Ipv4Module instance, MainConfigProvider mainConfigProvider, Gson gson) {
    // The module instance must be non-null or the call itself throws; a null builder from the
    // module fails with the message below.
    return Preconditions.checkNotNull(
        instance.provideIpv4RetrofitBuilder(mainConfigProvider, gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
