/*
 * Supplies SharedPreferences by resolving a Context and passing it to
 * PreferencesModule.provideSharedPreferences. get() goes through provideInstance to
 * proxyProvideSharedPreferences, which calls the module and throws a NullPointerException if the
 * module returns null.
 */
package io.vallelin.networkmodule.dagger.module;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesModule_ProvideSharedPreferencesFactory
    implements Factory<SharedPreferences> {
  private final PreferencesModule module;

  private final Provider<Context> contextProvider;

  public PreferencesModule_ProvideSharedPreferencesFactory(
      PreferencesModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideInstance(module, contextProvider);
  }

  public static SharedPreferences provideInstance(
      PreferencesModule module, Provider<Context> contextProvider) {
    // The Context is fetched on every call, so each get() also calls the module again.
    return proxyProvideSharedPreferences(module, contextProvider.get());
  }

  public static PreferencesModule_ProvideSharedPreferencesFactory create(
      PreferencesModule module, Provider<Context> contextProvider) {
    return new PreferencesModule_ProvideSharedPreferencesFactory(module, contextProvider);
  }

  /**
   * Lets a caller that already holds a Context skip the Provider while keeping the same null
   * check.
   */
  public static SharedPreferences proxyProvideSharedPreferences(
      PreferencesModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideSharedPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
