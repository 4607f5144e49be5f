package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * Supplies the settings header map: the location map plus the settings version.
 */
public final class AppModule_ProvideSettingHeadersFactory implements Factory<Map<String, String>> {
  private final AppModule module;

  /**
   * The base map the settings headers are derived from; which binding feeds it is decided by the
   * component wiring.
   */
  private final Provider<Map<String, String>> keyMapProvider;

  public AppModule_ProvideSettingHeadersFactory(
      AppModule module,
      Provider<Map<String, String>> keyMapProvider) {
    this.module = module;
    this.keyMapProvider = keyMapProvider;
  }

  @Override
  public Map<String, String> get() {
    return provideInstance(module, keyMapProvider);
  }

  public static Map<String, String> provideInstance(
      AppModule module,
      Provider<Map<String, String>> keyMapProvider) {
    return proxyProvideSettingHeaders(module, keyMapProvider.get());
  }

  public static AppModule_ProvideSettingHeadersFactory create(
      AppModule module,
      Provider<Map<String, String>> keyMapProvider) {
    return new AppModule_ProvideSettingHeadersFactory(module, keyMapProvider);
  }

  /**
   * keyMap is fetched again on every get(), so the settings headers follow any change in that base
   * map.
   */
  public static Map<String, String> proxyProvideSettingHeaders(AppModule instance, Map<String, String> keyMap) {
    return Preconditions.checkNotNull(
        instance.provideSettingHeaders(keyMap),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
