/*
 * Injects the two repositories into the public fields of a BluetoothService. injectMembers takes
 * one value from each provider, classic repository first and then BLE, and assigns it through the
 * static helpers, which DaggerBluetoothComponent also calls directly.
 */
package io.vallelin.bluetoothscanning;

import dagger.MembersInjector;

import io.vallelin.bluetoothscanning.scanning.BleRepository;
import io.vallelin.bluetoothscanning.scanning.BtClassicRepository;

import javax.inject.Provider;

public final class BluetoothService_MembersInjector implements MembersInjector<BluetoothService> {
  private final Provider<BtClassicRepository> btClassicRepositoryProvider;

  private final Provider<BleRepository> bleRepositoryProvider;

  public BluetoothService_MembersInjector(Provider<BtClassicRepository> btClassicRepositoryProvider, Provider<BleRepository> bleRepositoryProvider) {
    this.btClassicRepositoryProvider = btClassicRepositoryProvider;
    this.bleRepositoryProvider = bleRepositoryProvider;
  }

  public static MembersInjector<BluetoothService> create(Provider<BtClassicRepository> btClassicRepositoryProvider, Provider<BleRepository> bleRepositoryProvider) {
    return new BluetoothService_MembersInjector(btClassicRepositoryProvider, bleRepositoryProvider);
  }

  @Override
  public void injectMembers(BluetoothService instance) {
    injectBtClassicRepository(instance, btClassicRepositoryProvider.get());
    injectBleRepository(instance, bleRepositoryProvider.get());
  }

  /**
   * Static so a generated component can assign the field without creating an injector instance.
   */
  public static void injectBtClassicRepository(BluetoothService instance,
      BtClassicRepository btClassicRepository) {
    instance.btClassicRepository = btClassicRepository;
  }

  public static void injectBleRepository(BluetoothService instance, BleRepository bleRepository) {
    instance.bleRepository = bleRepository;
  }
}
