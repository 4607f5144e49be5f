package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * Supplies the beacons header map built from the api key.
 */
public final class BeaconsModule_ProvideHeaderMapFactory implements Factory<Map<String, String>> {
  private final BeaconsModule module;

  private final Provider<String> apiKeyProvider;

  public BeaconsModule_ProvideHeaderMapFactory(
      BeaconsModule module,
      Provider<String> apiKeyProvider) {
    this.module = module;
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public Map<String, String> get() {
    return provideInstance(module, apiKeyProvider);
  }

  public static Map<String, String> provideInstance(
      BeaconsModule module,
      Provider<String> apiKeyProvider) {
    // The key is fetched on every call, so each get() yields a new map.
    return proxyProvideHeaderMap(module, apiKeyProvider.get());
  }

  public static BeaconsModule_ProvideHeaderMapFactory create(
      BeaconsModule module,
      Provider<String> apiKeyProvider) {
    return new BeaconsModule_ProvideHeaderMapFactory(module, apiKeyProvider);
  }

  /**
   * The result always holds exactly two keys, x-data-enc and x-api-key. A null key fails Kotlin's
   * non-null parameter check before the map is built.
   */
  public static Map<String, String> proxyProvideHeaderMap(BeaconsModule instance, String apiKey) {
    return Preconditions.checkNotNull(
        instance.provideHeaderMap(apiKey),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
