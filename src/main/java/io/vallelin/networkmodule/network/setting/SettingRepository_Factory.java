package io.vallelin.networkmodule.network.setting;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds SettingRepository; get() keeps no instance of its own.
 */
public final class SettingRepository_Factory implements Factory<SettingRepository> {
  private final Provider<SettingsApi> settingsApiProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Gson> gsonProvider;

  public SettingRepository_Factory(
      Provider<SettingsApi> settingsApiProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Gson> gsonProvider) {
    this.settingsApiProvider = settingsApiProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public SettingRepository get() {
    // Holds no instance; a single instance exists only if the component scopes this binding.
    return provideInstance(settingsApiProvider, sharedPreferencesProvider, gsonProvider);
  }

  public static SettingRepository provideInstance(
      Provider<SettingsApi> settingsApiProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Gson> gsonProvider) {
    // The order must match the SettingRepository constructor: API, preferences, Gson. Each get()
    // builds a new instance.
    return new SettingRepository(settingsApiProvider.get(), sharedPreferencesProvider.get(), gsonProvider.get());
  }

  public static SettingRepository_Factory create(
      Provider<SettingsApi> settingsApiProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Gson> gsonProvider) {
    // Only stores the three providers; nothing is resolved here.
    return new SettingRepository_Factory(settingsApiProvider, sharedPreferencesProvider, gsonProvider);
  }

  public static SettingRepository newSettingRepository(SettingsApi settingsApi, SharedPreferences sharedPreferences, Gson gson) {
    // Bypasses the providers for callers that already hold the dependencies.
    return new SettingRepository(settingsApi, sharedPreferences, gson);
  }
}
