package io.vallelin.networkmodule.dagger.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.utils.EncoderHelper;

import javax.inject.Provider;

/**
 * Supplies the EncoderHelper over the shared Gson.
 */
public final class HelperModule_ProvideEncoderHelperFactory implements Factory<EncoderHelper> {
  private final HelperModule module;

  private final Provider<Gson> gsonProvider;

  public HelperModule_ProvideEncoderHelperFactory(
      HelperModule module,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public EncoderHelper get() {
    return provideInstance(module, gsonProvider);
  }

  public static EncoderHelper provideInstance(
      HelperModule module,
      Provider<Gson> gsonProvider) {
    // Gson is fetched on every call. Whether the same Gson arrives each time depends on how the
    // component scopes that binding.
    return proxyProvideEncoderHelper(module, gsonProvider.get());
  }

  public static HelperModule_ProvideEncoderHelperFactory create(
      HelperModule module,
      Provider<Gson> gsonProvider) {
    return new HelperModule_ProvideEncoderHelperFactory(module, gsonProvider);
  }

  /**
   * A null from provideEncoderHelper throws NullPointerException with this message at injection.
   */
  public static EncoderHelper proxyProvideEncoderHelper(HelperModule instance, Gson gson) {
    return Preconditions.checkNotNull(
        instance.provideEncoderHelper(gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
