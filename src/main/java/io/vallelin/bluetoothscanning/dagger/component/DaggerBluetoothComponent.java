/*
 * Builds the object graph for BluetoothService. The Builder requires an AppModule, and the
 * constructor wires providers from it into two chains: context to classic scanner to classic
 * repository, and the module's BLE scanner to the BLE repository. inject then fills the service's
 * two repository fields from those chains. Providers wrapped with DoubleCheck.provider create
 * their value once and return it on later calls, so each component hands out one context, one BLE
 * scanner and one of each repository.
 */
package io.vallelin.bluetoothscanning.dagger.component;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.vallelin.bluetoothscanning.BluetoothService;
import io.vallelin.bluetoothscanning.BluetoothService_MembersInjector;
import io.vallelin.bluetoothscanning.ble.BleScanner;
import io.vallelin.bluetoothscanning.classic.BtClassicScanner_Factory;
import io.vallelin.bluetoothscanning.dagger.module.AppModule;
import io.vallelin.bluetoothscanning.dagger.module.AppModule_ProvideBleScannerFactory;
import io.vallelin.bluetoothscanning.dagger.module.AppModule_ProvideContextFactory;
import io.vallelin.bluetoothscanning.scanning.BleRepository;
import io.vallelin.bluetoothscanning.scanning.BleRepository_Factory;
import io.vallelin.bluetoothscanning.scanning.BtClassicRepository;
import io.vallelin.bluetoothscanning.scanning.BtClassicRepository_Factory;

import javax.inject.Provider;

public final class DaggerBluetoothComponent implements BluetoothComponent {
  private Provider<Context> provideContextProvider;

  private BtClassicScanner_Factory btClassicScannerProvider;

  private Provider<BtClassicRepository> btClassicRepositoryProvider;

  private Provider<BleScanner> provideBleScannerProvider;

  private Provider<BleRepository> bleRepositoryProvider;

  private DaggerBluetoothComponent(Builder builder) {

    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each factory receives a provider created before it, so the context
   * provider must exist before the classic scanner factory, and each scanner provider before its
   * repository.
   */
  private void initialize(final Builder builder) {
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
    // Not wrapped in DoubleCheck, so each get builds a new classic scanner; only one is built in
    // practice because the repository provider that uses it is cached.
    this.btClassicScannerProvider = BtClassicScanner_Factory.create(provideContextProvider);
    this.btClassicRepositoryProvider = DoubleCheck.provider(BtClassicRepository_Factory.create(btClassicScannerProvider));
    this.provideBleScannerProvider = DoubleCheck.provider(AppModule_ProvideBleScannerFactory.create(builder.appModule));
    this.bleRepositoryProvider = DoubleCheck.provider(BleRepository_Factory.create(provideBleScannerProvider));
  }

  @Override
  public void inject(BluetoothService bluetoothService) {
    injectBluetoothService(bluetoothService);
  }

  private BluetoothService injectBluetoothService(BluetoothService instance) {
    BluetoothService_MembersInjector.injectBtClassicRepository(instance, btClassicRepositoryProvider.get());
    BluetoothService_MembersInjector.injectBleRepository(instance, bleRepositoryProvider.get());
    return instance;
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public BluetoothComponent build() {
      // If appModule was never called, build fails with an IllegalStateException that names the
      // missing module.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerBluetoothComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Rejects null at this call, so a null module fails here rather than at build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
