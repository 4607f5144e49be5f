/*
 * Builds RemoteConfig objects for Dagger from a Context and the ConfigSettings. get and
 * provideInstance pull both values from their providers at call time, so each request sees
 * whatever settings those providers give at that moment; newRemoteConfig takes values that are
 * already resolved.
 */
package io.vallelin.xlog.config;

import android.content.Context;

import dagger.internal.Factory;

import io.vallelin.xlog.data.ConfigSettings;

import javax.inject.Provider;

public final class RemoteConfig_Factory implements Factory<RemoteConfig> {
  private final Provider<Context> contextProvider;

  private final Provider<ConfigSettings> configSettingsProvider;

  public RemoteConfig_Factory(Provider<Context> contextProvider,
      Provider<ConfigSettings> configSettingsProvider) {
    this.contextProvider = contextProvider;
    this.configSettingsProvider = configSettingsProvider;
  }

  @Override
  public RemoteConfig get() {
    // Nothing is cached here, so each get call constructs a separate RemoteConfig.
    return provideInstance(contextProvider, configSettingsProvider);
  }

  public static RemoteConfig provideInstance(Provider<Context> contextProvider,
      Provider<ConfigSettings> configSettingsProvider) {
    return new RemoteConfig(contextProvider.get(), configSettingsProvider.get());
  }

  public static RemoteConfig_Factory create(Provider<Context> contextProvider,
      Provider<ConfigSettings> configSettingsProvider) {
    return new RemoteConfig_Factory(contextProvider, configSettingsProvider);
  }

  /**
   * Skips the providers, for callers that already hold both values.
   */
  public static RemoteConfig newRemoteConfig(Context context, ConfigSettings configSettings) {
    return new RemoteConfig(context, configSettings);
  }
}
