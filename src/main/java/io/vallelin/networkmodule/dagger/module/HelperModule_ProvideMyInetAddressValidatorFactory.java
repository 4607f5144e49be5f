package io.vallelin.networkmodule.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.common.validation.MyInetAddressValidator;

/**
 * Supplies the address validator.
 */
public final class HelperModule_ProvideMyInetAddressValidatorFactory implements Factory<MyInetAddressValidator> {
  private final HelperModule module;

  public HelperModule_ProvideMyInetAddressValidatorFactory(
      HelperModule module) {
    this.module = module;
  }

  @Override
  public MyInetAddressValidator get() {
    // Calls the module method again on each get(); any single-instance scope comes from the
    // component that wraps this factory.
    return provideInstance(module);
  }

  public static MyInetAddressValidator provideInstance(
      HelperModule module) {
    return proxyProvideMyInetAddressValidator(module);
  }

  public static HelperModule_ProvideMyInetAddressValidatorFactory create(
      HelperModule module) {
    return new HelperModule_ProvideMyInetAddressValidatorFactory(module);
  }

  public static MyInetAddressValidator proxyProvideMyInetAddressValidator(HelperModule instance) {
    // Fails with a NullPointerException carrying this message if provideMyInetAddressValidator()
    // returns null.
    return Preconditions.checkNotNull(
        instance.provideMyInetAddressValidator(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
