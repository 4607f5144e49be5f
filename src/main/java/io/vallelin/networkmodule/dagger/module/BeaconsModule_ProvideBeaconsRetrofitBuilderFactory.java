package io.vallelin.networkmodule.dagger.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Supplies the beacons Retrofit.Builder, a new one on each get().
 */
public final class BeaconsModule_ProvideBeaconsRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final BeaconsModule module;

  /**
   * Used only to read the URL format string resource.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MainConfigProvider> mainConfigProviderProvider;

  public BeaconsModule_ProvideBeaconsRetrofitBuilderFactory(
      BeaconsModule module,
      Provider<Context> contextProvider,
      Provider<MainConfigProvider> mainConfigProviderProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.mainConfigProviderProvider = mainConfigProviderProvider;
  }

  @Override
  public Retrofit.Builder get() {
    return provideInstance(module, contextProvider, mainConfigProviderProvider);
  }

  public static Retrofit.Builder provideInstance(
      BeaconsModule module,
      Provider<Context> contextProvider,
      Provider<MainConfigProvider> mainConfigProviderProvider) {
    // Context and config are fetched on every call, so the stage is read each time and never
    // cached here.
    return proxyProvideBeaconsRetrofitBuilder(module, contextProvider.get(), mainConfigProviderProvider.get());
  }

  public static BeaconsModule_ProvideBeaconsRetrofitBuilderFactory create(
      BeaconsModule module,
      Provider<Context> contextProvider,
      Provider<MainConfigProvider> mainConfigProviderProvider) {
    return new BeaconsModule_ProvideBeaconsRetrofitBuilderFactory(module, contextProvider, mainConfigProviderProvider);
  }

  /**
   * A malformed or slash-less base URL throws inside provideBeaconsRetrofitBuilder, before this
   * null check is reached.
   */
  public static Retrofit.Builder proxyProvideBeaconsRetrofitBuilder(BeaconsModule instance, Context context, MainConfigProvider mainConfigProvider) {
    return Preconditions.checkNotNull(
        instance.provideBeaconsRetrofitBuilder(context, mainConfigProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
