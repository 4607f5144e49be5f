package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Supplies the shared Retrofit.Builder on the stage URL; the component memoizes it.
 */
public final class AppModule_ProvideRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final AppModule module;

  private final Provider<MainConfigProvider> mainConfigProviderProvider;

  public AppModule_ProvideRetrofitBuilderFactory(
      AppModule module,
      Provider<MainConfigProvider> mainConfigProviderProvider) {
    this.module = module;
    this.mainConfigProviderProvider = mainConfigProviderProvider;
  }

  /**
   * Retrofit.Builder is mutable. If it is shared, a consumer calling client() or adding factories
   * changes what later consumers build, so set the client and build each time.
   */
  @Override
  public Retrofit.Builder get() {
    return provideInstance(module, mainConfigProviderProvider);
  }

  public static Retrofit.Builder provideInstance(
      AppModule module,
      Provider<MainConfigProvider> mainConfigProviderProvider) {
    // MainConfigProvider is fetched on every call; the stage it supplies is read inside
    // provideRetrofitBuilder.
    return proxyProvideRetrofitBuilder(module, mainConfigProviderProvider.get());
  }

  public static AppModule_ProvideRetrofitBuilderFactory create(
      AppModule module,
      Provider<MainConfigProvider> mainConfigProviderProvider) {
    return new AppModule_ProvideRetrofitBuilderFactory(module, mainConfigProviderProvider);
  }

  public static Retrofit.Builder proxyProvideRetrofitBuilder(AppModule instance, MainConfigProvider mainConfigProvider) {
    return Preconditions.checkNotNull(
        instance.provideRetrofitBuilder(mainConfigProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
