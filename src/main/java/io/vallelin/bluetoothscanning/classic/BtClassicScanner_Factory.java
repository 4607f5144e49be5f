package io.vallelin.bluetoothscanning.classic;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new BtClassicScanner on every get(), with the Context its provider gives at that moment.
 */
public final class BtClassicScanner_Factory implements Factory<BtClassicScanner> {
  private final Provider<Context> contextProvider;

  public BtClassicScanner_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BtClassicScanner get() {
    // Nothing is cached here; each get() builds a new scanner.
    return provideInstance(contextProvider);
  }

  public static BtClassicScanner provideInstance(Provider<Context> contextProvider) {
    // The Context is fetched from the provider at build time, not when the factory is made.
    return new BtClassicScanner(contextProvider.get());
  }

  public static BtClassicScanner_Factory create(Provider<Context> contextProvider) {
    return new BtClassicScanner_Factory(contextProvider);
  }

  /**
   * Builds from a given Context without going through a provider.
   */
  public static BtClassicScanner newBtClassicScanner(Context context) {
    return new BtClassicScanner(context);
  }
}
