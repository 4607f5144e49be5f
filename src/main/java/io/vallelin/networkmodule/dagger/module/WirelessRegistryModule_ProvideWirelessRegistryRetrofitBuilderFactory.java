package io.vallelin.networkmodule.dagger.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Supplies the wireless registry Retrofit.Builder, a new one on each get().
 */
public final class WirelessRegistryModule_ProvideWirelessRegistryRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final WirelessRegistryModule module;

  private final Provider<Context> contextProvider;

  public WirelessRegistryModule_ProvideWirelessRegistryRetrofitBuilderFactory(
      WirelessRegistryModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // Each call yields a new Builder, so settings made on one do not reach another.
    return provideInstance(module, contextProvider);
  }

  public static Retrofit.Builder provideInstance(
      WirelessRegistryModule module,
      Provider<Context> contextProvider) {
    // The Context is fetched again on each call and handed straight to the module.
    return proxyProvideWirelessRegistryRetrofitBuilder(module, contextProvider.get());
  }

  public static WirelessRegistryModule_ProvideWirelessRegistryRetrofitBuilderFactory create(
      WirelessRegistryModule module,
      Provider<Context> contextProvider) {
    return new WirelessRegistryModule_ProvideWirelessRegistryRetrofitBuilderFactory(module, contextProvider);
  }

  public static Retrofit.Builder proxyProvideWirelessRegistryRetrofitBuilder(WirelessRegistryModule instance, Context context) {
    // Fails with a NullPointerException if the module returns a null builder.
    return Preconditions.checkNotNull(
        instance.provideWirelessRegistryRetrofitBuilder(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
