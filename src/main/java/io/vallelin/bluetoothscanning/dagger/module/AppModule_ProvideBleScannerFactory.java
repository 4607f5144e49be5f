/*
 * Dagger factory for BleScanner. get() passes through provideInstance to the proxy method, which
 * calls AppModule.provideBleScanner() on each call and keeps nothing between calls.
 */
package io.vallelin.bluetoothscanning.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.bluetoothscanning.ble.BleScanner;

public final class AppModule_ProvideBleScannerFactory implements Factory<BleScanner> {
  private final AppModule module;

  public AppModule_ProvideBleScannerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BleScanner get() {
    return provideInstance(module);
  }

  public static BleScanner provideInstance(AppModule module) {
    return proxyProvideBleScanner(module);
  }

  public static AppModule_ProvideBleScannerFactory create(AppModule module) {
    return new AppModule_ProvideBleScannerFactory(module);
  }

  public static BleScanner proxyProvideBleScanner(AppModule instance) {
    // A null from the module ends in a NullPointerException carrying this message instead of being
    // handed on.
    return Preconditions.checkNotNull(instance.provideBleScanner(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
