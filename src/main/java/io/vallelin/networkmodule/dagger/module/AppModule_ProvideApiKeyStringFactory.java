package io.vallelin.networkmodule.dagger.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the api key from the manifest, read again on each get().
 */
public final class AppModule_ProvideApiKeyStringFactory implements Factory<String> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideApiKeyStringFactory(
      AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    // Nothing is cached in this class. Each call goes through contextProvider and into
    // provideApiKeyString.
    return provideInstance(module, contextProvider);
  }

  public static String provideInstance(
      AppModule module,
      Provider<Context> contextProvider) {
    return proxyProvideApiKeyString(module, contextProvider.get());
  }

  public static AppModule_ProvideApiKeyStringFactory create(
      AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideApiKeyStringFactory(module, contextProvider);
  }

  /**
   * Turns a null key into a NullPointerException at injection, so null never reaches consumers as
   * a valid String.
   */
  public static String proxyProvideApiKeyString(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideApiKeyString(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
