/*
 * Dagger factory for BleRepository. It holds a Provider for BleScanner and builds a new repository
 * around that provider's output on each get() call.
 */
package io.vallelin.bluetoothscanning.scanning;

import dagger.internal.Factory;

import io.vallelin.bluetoothscanning.ble.BleScanner;

import javax.inject.Provider;

public final class BleRepository_Factory implements Factory<BleRepository> {
  private final Provider<BleScanner> bleScannerProvider;

  public BleRepository_Factory(Provider<BleScanner> bleScannerProvider) {
    this.bleScannerProvider = bleScannerProvider;
  }

  @Override
  public BleRepository get() {
    return provideInstance(bleScannerProvider);
  }

  public static BleRepository provideInstance(Provider<BleScanner> bleScannerProvider) {
    // The scanner is fetched from its Provider at this moment, so what the repository wraps
    // depends on that provider's scoping.
    return new BleRepository(bleScannerProvider.get());
  }

  public static BleRepository_Factory create(Provider<BleScanner> bleScannerProvider) {
    return new BleRepository_Factory(bleScannerProvider);
  }

  /**
   * Builds the repository straight from a given scanner and skips the Provider.
   */
  public static BleRepository newBleRepository(BleScanner bleScanner) {
    return new BleRepository(bleScanner);
  }
}
