package io.vallelin.networkmodule.network.beacon;

import dagger.internal.Factory;

import io.vallelin.networkmodule.scheduler.BaseSchedulerProvider;

import javax.inject.Provider;

/**
 * Builds BeaconRepository; get() keeps no instance of its own.
 */
public final class BeaconRepository_Factory implements Factory<BeaconRepository> {
  private final Provider<BaseSchedulerProvider> schedulerProviderProvider;

  private final Provider<BeaconsApi> beaconsApiProvider;

  public BeaconRepository_Factory(
      Provider<BaseSchedulerProvider> schedulerProviderProvider,
      Provider<BeaconsApi> beaconsApiProvider) {
    this.schedulerProviderProvider = schedulerProviderProvider;
    this.beaconsApiProvider = beaconsApiProvider;
  }

  @Override
  public BeaconRepository get() {
    // Reads both providers anew each time.
    return provideInstance(schedulerProviderProvider, beaconsApiProvider);
  }

  public static BeaconRepository provideInstance(
      Provider<BaseSchedulerProvider> schedulerProviderProvider,
      Provider<BeaconsApi> beaconsApiProvider) {
    // A new repository on every call; the @Singleton scope is kept only by the component wrapping
    // this factory.
    return new BeaconRepository(schedulerProviderProvider.get(), beaconsApiProvider.get());
  }

  public static BeaconRepository_Factory create(
      Provider<BaseSchedulerProvider> schedulerProviderProvider,
      Provider<BeaconsApi> beaconsApiProvider) {
    return new BeaconRepository_Factory(schedulerProviderProvider, beaconsApiProvider);
  }

  /**
   * Builds directly from ready dependencies, without going through providers.
   */
  public static BeaconRepository newBeaconRepository(BaseSchedulerProvider schedulerProvider, BeaconsApi beaconsApi) {
    return new BeaconRepository(schedulerProvider, beaconsApi);
  }
}
