package io.vallelin.networkmodule.network.wirelessregistry;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds WirelessRegistryRepository; get() keeps no instance of its own.
 */
public final class WirelessRegistryRepository_Factory implements Factory<WirelessRegistryRepository> {
  /**
   * Kept as a Provider rather than an instance, so every get() asks it again for the api.
   */
  private final Provider<WirelessRegistryApi> wirelessRegistryApiProvider;

  public WirelessRegistryRepository_Factory(
      Provider<WirelessRegistryApi> wirelessRegistryApiProvider) {
    this.wirelessRegistryApiProvider = wirelessRegistryApiProvider;
  }

  @Override
  public WirelessRegistryRepository get() {
    return provideInstance(wirelessRegistryApiProvider);
  }

  /**
   * Each call builds a new repository; any single instance is kept by the graph's scoping, not by
   * this factory.
   */
  public static WirelessRegistryRepository provideInstance(
      Provider<WirelessRegistryApi> wirelessRegistryApiProvider) {
    return new WirelessRegistryRepository(wirelessRegistryApiProvider.get());
  }

  public static WirelessRegistryRepository_Factory create(
      Provider<WirelessRegistryApi> wirelessRegistryApiProvider) {
    return new WirelessRegistryRepository_Factory(wirelessRegistryApiProvider);
  }

  /**
   * For callers that already hold the api and need no Provider.
   */
  public static WirelessRegistryRepository newWirelessRegistryRepository(WirelessRegistryApi wirelessRegistryApi) {
    return new WirelessRegistryRepository(wirelessRegistryApi);
  }
}
