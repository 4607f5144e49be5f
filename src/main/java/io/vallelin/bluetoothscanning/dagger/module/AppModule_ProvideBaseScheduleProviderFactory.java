/*
 * Dagger factory that hands out a BaseSchedulerProvider by calling
 * AppModule.provideBaseScheduleProvider(). A get() call runs through provideInstance and then the
 * proxy method, which calls the module method again; this class keeps no cached result.
 */
package io.vallelin.bluetoothscanning.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.bluetoothscanning.scheduler.BaseSchedulerProvider;

public final class AppModule_ProvideBaseScheduleProviderFactory implements Factory<BaseSchedulerProvider> {
  private final AppModule module;

  public AppModule_ProvideBaseScheduleProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BaseSchedulerProvider get() {
    return provideInstance(module);
  }

  public static BaseSchedulerProvider provideInstance(AppModule module) {
    return proxyProvideBaseScheduleProvider(module);
  }

  public static AppModule_ProvideBaseScheduleProviderFactory create(AppModule module) {
    return new AppModule_ProvideBaseScheduleProviderFactory(module);
  }

  public static BaseSchedulerProvider proxyProvideBaseScheduleProvider(AppModule instance) {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // returns null, so get() never yields null.
    return Preconditions.checkNotNull(instance.provideBaseScheduleProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
