package io.vallelin.networkmodule.network.mainconfig;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a MainConfigProvider on each get().
 */
public final class MainConfigProvider_Factory implements Factory<MainConfigProvider> {
  private final Provider<Context> contextProvider;

  public MainConfigProvider_Factory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MainConfigProvider get() {
    // No instance is kept between calls.
    return provideInstance(contextProvider);
  }

  public static MainConfigProvider provideInstance(
      Provider<Context> contextProvider) {
    // Each get() creates a new provider around the current Context.
    return new MainConfigProvider(contextProvider.get());
  }

  public static MainConfigProvider_Factory create(
      Provider<Context> contextProvider) {
    return new MainConfigProvider_Factory(contextProvider);
  }

  /**
   * For callers that already hold a Context.
   */
  public static MainConfigProvider newMainConfigProvider(Context context) {
    return new MainConfigProvider(context);
  }
}
