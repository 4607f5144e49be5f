/*
 * Dagger factory for BtClassicRepository. get() goes through provideInstance, which asks the
 * BtClassicScanner Provider for a scanner and wraps it in a new repository, so every call builds a
 * new instance.
 */
package io.vallelin.bluetoothscanning.scanning;

import dagger.internal.Factory;

import io.vallelin.bluetoothscanning.classic.BtClassicScanner;

import javax.inject.Provider;

public final class BtClassicRepository_Factory implements Factory<BtClassicRepository> {
  private final Provider<BtClassicScanner> btClassicScannerProvider;

  public BtClassicRepository_Factory(
      Provider<BtClassicScanner> btClassicScannerProvider) {
    this.btClassicScannerProvider = btClassicScannerProvider;
  }

  @Override
  public BtClassicRepository get() {
    return provideInstance(btClassicScannerProvider);
  }

  public static BtClassicRepository provideInstance(
      Provider<BtClassicScanner> btClassicScannerProvider) {
    // The scanner is pulled only when an instance is built, not when the factory is created, so
    // any scoping is up to the Provider.
    return new BtClassicRepository(btClassicScannerProvider.get());
  }

  public static BtClassicRepository_Factory create(
      Provider<BtClassicScanner> btClassicScannerProvider) {
    return new BtClassicRepository_Factory(btClassicScannerProvider);
  }

  /**
   * Takes a ready scanner and bypasses the Provider.
   */
  public static BtClassicRepository newBtClassicRepository(BtClassicScanner btClassicScanner) {
    return new BtClassicRepository(btClassicScanner);
  }
}
