package io.vallelin.networkmodule.network.location;

import dagger.internal.Factory;

import io.vallelin.networkmodule.scheduler.BaseSchedulerProvider;

import javax.inject.Provider;

/**
 * Builds LocationsRepository; get() keeps no instance of its own.
 */
public final class LocationsRepository_Factory implements Factory<LocationsRepository> {
  private final Provider<BaseSchedulerProvider> schedulerProviderProvider;

  private final Provider<LocationsApi> locationsApiProvider;

  public LocationsRepository_Factory(
      Provider<BaseSchedulerProvider> schedulerProviderProvider,
      Provider<LocationsApi> locationsApiProvider) {
    this.schedulerProviderProvider = schedulerProviderProvider;
    this.locationsApiProvider = locationsApiProvider;
  }

  @Override
  public LocationsRepository get() {
    // Holds no instance; a single instance exists only if the component scopes this binding.
    return provideInstance(schedulerProviderProvider, locationsApiProvider);
  }

  public static LocationsRepository provideInstance(
      Provider<BaseSchedulerProvider> schedulerProviderProvider,
      Provider<LocationsApi> locationsApiProvider) {
    // Creates a new repository on every call; both providers are read at that moment.
    return new LocationsRepository(schedulerProviderProvider.get(), locationsApiProvider.get());
  }

  public static LocationsRepository_Factory create(
      Provider<BaseSchedulerProvider> schedulerProviderProvider,
      Provider<LocationsApi> locationsApiProvider) {
    // Only stores the providers.
    return new LocationsRepository_Factory(schedulerProviderProvider, locationsApiProvider);
  }

  /**
   * Bypasses the providers for callers that already hold both dependencies.
   */
  public static LocationsRepository newLocationsRepository(BaseSchedulerProvider schedulerProvider, LocationsApi locationsApi) {
    return new LocationsRepository(schedulerProvider, locationsApi);
  }
}
