package io.vallelin.networkmodule;

import dagger.MembersInjector;

import io.vallelin.networkmodule.network.beacon.BeaconRepository;
import io.vallelin.networkmodule.network.ipv4.Ipv4Repository;
import io.vallelin.networkmodule.network.location.LocationsRepository;
import io.vallelin.networkmodule.network.optant.OptantsRepository;
import io.vallelin.networkmodule.network.setting.SettingRepository;
import io.vallelin.networkmodule.network.wirelessregistry.WirelessRegistryRepository;

import javax.inject.Provider;

/**
 * Sets the six repository fields on a NetworkService that already exists. It never creates the
 * service, so run it before the service reads any repository field.
 */
public final class NetworkService_MembersInjector implements MembersInjector<NetworkService> {
  private final Provider<LocationsRepository> locationsRepositoryProvider;

  private final Provider<SettingRepository> settingRepositoryProvider;

  private final Provider<OptantsRepository> optantsRepositoryProvider;

  private final Provider<BeaconRepository> beaconRepositoryProvider;

  private final Provider<WirelessRegistryRepository> wirelessRegistryRepositoryProvider;

  private final Provider<Ipv4Repository> ipv4RepositoryProvider;

  /**
   * Holds providers, not instances, so every injectMembers call asks each provider again. Whether
   * that returns a shared repository or a new one depends on the provider's scope.
   */
  public NetworkService_MembersInjector(Provider<LocationsRepository> locationsRepositoryProvider,
      Provider<SettingRepository> settingRepositoryProvider,
      Provider<OptantsRepository> optantsRepositoryProvider,
      Provider<BeaconRepository> beaconRepositoryProvider,
      Provider<WirelessRegistryRepository> wirelessRegistryRepositoryProvider,
      Provider<Ipv4Repository> ipv4RepositoryProvider) {
    this.locationsRepositoryProvider = locationsRepositoryProvider;
    this.settingRepositoryProvider = settingRepositoryProvider;
    this.optantsRepositoryProvider = optantsRepositoryProvider;
    this.beaconRepositoryProvider = beaconRepositoryProvider;
    this.wirelessRegistryRepositoryProvider = wirelessRegistryRepositoryProvider;
    this.ipv4RepositoryProvider = ipv4RepositoryProvider;
  }

  public static MembersInjector<NetworkService> create(
      Provider<LocationsRepository> locationsRepositoryProvider,
      Provider<SettingRepository> settingRepositoryProvider,
      Provider<OptantsRepository> optantsRepositoryProvider,
      Provider<BeaconRepository> beaconRepositoryProvider,
      Provider<WirelessRegistryRepository> wirelessRegistryRepositoryProvider,
      Provider<Ipv4Repository> ipv4RepositoryProvider) {
    return new NetworkService_MembersInjector(locationsRepositoryProvider, settingRepositoryProvider, optantsRepositoryProvider, beaconRepositoryProvider, wirelessRegistryRepositoryProvider, ipv4RepositoryProvider);
  }

  /**
   * Fields are assigned in this order. If one provider's get() throws, the fields already set stay
   * set and the later ones stay unassigned.
   */
  @Override
  public void injectMembers(NetworkService instance) {
    injectLocationsRepository(instance, locationsRepositoryProvider.get());
    injectSettingRepository(instance, settingRepositoryProvider.get());
    injectOptantsRepository(instance, optantsRepositoryProvider.get());
    injectBeaconRepository(instance, beaconRepositoryProvider.get());
    injectWirelessRegistryRepository(instance, wirelessRegistryRepositoryProvider.get());
    injectIpv4Repository(instance, ipv4RepositoryProvider.get());
  }

  /**
   * Writes the field directly, so NetworkService must keep it visible to this package. No null
   * check is made on the way in.
   */
  public static void injectLocationsRepository(NetworkService instance,
      LocationsRepository locationsRepository) {
    instance.locationsRepository = locationsRepository;
  }

  public static void injectSettingRepository(NetworkService instance,
      SettingRepository settingRepository) {
    instance.settingRepository = settingRepository;
  }

  public static void injectOptantsRepository(NetworkService instance,
      OptantsRepository optantsRepository) {
    instance.optantsRepository = optantsRepository;
  }

  public static void injectBeaconRepository(NetworkService instance,
      BeaconRepository beaconRepository) {
    instance.beaconRepository = beaconRepository;
  }

  public static void injectWirelessRegistryRepository(NetworkService instance,
      WirelessRegistryRepository wirelessRegistryRepository) {
    instance.wirelessRegistryRepository = wirelessRegistryRepository;
  }

  public static void injectIpv4Repository(NetworkService instance, Ipv4Repository ipv4Repository) {
    instance.ipv4Repository = ipv4Repository;
  }
}
