package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * Supplies the location header map built from the api key, again on each get().
 */
public final class AppModule_ProvideHeaderMapFactory implements Factory<Map<String, String>> {
  private final AppModule module;

  private final Provider<String> apiKeyProvider;

  public AppModule_ProvideHeaderMapFactory(
      AppModule module,
      Provider<String> apiKeyProvider) {
    this.module = module;
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public Map<String, String> get() {
    return provideInstance(module, apiKeyProvider);
  }

  public static Map<String, String> provideInstance(
      AppModule module,
      Provider<String> apiKeyProvider) {
    // apiKeyProvider.get() runs first, so a failure fetching the key surfaces before
    // provideHeaderMap is called.
    return proxyProvideHeaderMap(module, apiKeyProvider.get());
  }

  public static AppModule_ProvideHeaderMapFactory create(
      AppModule module,
      Provider<String> apiKeyProvider) {
    return new AppModule_ProvideHeaderMapFactory(module, apiKeyProvider);
  }

  /**
   * A null map is rejected here, so consumers can add its entries without a null check.
   */
  public static Map<String, String> proxyProvideHeaderMap(AppModule instance, String apiKey) {
    return Preconditions.checkNotNull(
        instance.provideHeaderMap(apiKey),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
