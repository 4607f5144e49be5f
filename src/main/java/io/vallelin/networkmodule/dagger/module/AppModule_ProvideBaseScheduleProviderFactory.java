package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.scheduler.BaseSchedulerProvider;

/**
 * Supplies the scheduler provider; the component memoizes it.
 */
public final class AppModule_ProvideBaseScheduleProviderFactory implements Factory<BaseSchedulerProvider> {
  private final AppModule module;

  public AppModule_ProvideBaseScheduleProviderFactory(
      AppModule module) {
    this.module = module;
  }

  @Override
  public BaseSchedulerProvider get() {
    // Every get() calls into the module. Reuse of one instance can only come from a scoped wrapper
    // around this factory.
    return provideInstance(module);
  }

  public static BaseSchedulerProvider provideInstance(
      AppModule module) {
    return proxyProvideBaseScheduleProvider(module);
  }

  public static AppModule_ProvideBaseScheduleProviderFactory create(
      AppModule module) {
    return new AppModule_ProvideBaseScheduleProviderFactory(module);
  }

  /**
   * A null from provideBaseScheduleProvider fails here with NullPointerException, on every call
   * and not only the first.
   */
  public static BaseSchedulerProvider proxyProvideBaseScheduleProvider(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideBaseScheduleProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
