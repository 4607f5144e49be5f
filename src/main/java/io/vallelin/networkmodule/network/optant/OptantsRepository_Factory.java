package io.vallelin.networkmodule.network.optant;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Factory;

import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider;
import io.vallelin.networkmodule.scheduler.BaseSchedulerProvider;
import io.vallelin.networkmodule.utils.EncoderHelper;

import javax.inject.Provider;

/**
 * Builds OptantsRepository; get() keeps no instance of its own.
 */
public final class OptantsRepository_Factory implements Factory<OptantsRepository> {
  /**
   * Each provider field is read only inside get(), so a dependency is fetched only when a
   * repository is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<BaseSchedulerProvider> schedulerProviderProvider;

  private final Provider<OptantsApi> optantsApiProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<EncoderHelper> encoderHelperProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<MainConfigProvider> mainConfigProviderProvider;

  /**
   * The parameter order mirrors the repository constructor, which keeps provideInstance
   * straightforward to check.
   */
  public OptantsRepository_Factory(
      Provider<Context> contextProvider,
      Provider<BaseSchedulerProvider> schedulerProviderProvider,
      Provider<OptantsApi> optantsApiProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<EncoderHelper> encoderHelperProvider,
      Provider<Gson> gsonProvider,
      Provider<MainConfigProvider> mainConfigProviderProvider) {
    this.contextProvider = contextProvider;
    this.schedulerProviderProvider = schedulerProviderProvider;
    this.optantsApiProvider = optantsApiProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.encoderHelperProvider = encoderHelperProvider;
    this.gsonProvider = gsonProvider;
    this.mainConfigProviderProvider = mainConfigProviderProvider;
  }

  @Override
  public OptantsRepository get() {
    // Builds a new repository on every call; the component's scope decides whether one is shared.
    return provideInstance(contextProvider, schedulerProviderProvider, optantsApiProvider, sharedPreferencesProvider, encoderHelperProvider, gsonProvider, mainConfigProviderProvider);
  }

  public static OptantsRepository provideInstance(
      Provider<Context> contextProvider,
      Provider<BaseSchedulerProvider> schedulerProviderProvider,
      Provider<OptantsApi> optantsApiProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<EncoderHelper> encoderHelperProvider,
      Provider<Gson> gsonProvider,
      Provider<MainConfigProvider> mainConfigProviderProvider) {
    // The argument order must match the OptantsRepository constructor: context, scheduler, API,
    // preferences, encoder, Gson, config provider. All seven providers are read on every call.
    return new OptantsRepository(contextProvider.get(), schedulerProviderProvider.get(), optantsApiProvider.get(), sharedPreferencesProvider.get(), encoderHelperProvider.get(), gsonProvider.get(), mainConfigProviderProvider.get());
  }

  public static OptantsRepository_Factory create(
      Provider<Context> contextProvider,
      Provider<BaseSchedulerProvider> schedulerProviderProvider,
      Provider<OptantsApi> optantsApiProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<EncoderHelper> encoderHelperProvider,
      Provider<Gson> gsonProvider,
      Provider<MainConfigProvider> mainConfigProviderProvider) {
    // Only stores the seven providers; none is resolved until get().
    return new OptantsRepository_Factory(contextProvider, schedulerProviderProvider, optantsApiProvider, sharedPreferencesProvider, encoderHelperProvider, gsonProvider, mainConfigProviderProvider);
  }

  public static OptantsRepository newOptantsRepository(Context context, BaseSchedulerProvider schedulerProvider, OptantsApi optantsApi, SharedPreferences sharedPreferences, EncoderHelper encoderHelper, Gson gson, MainConfigProvider mainConfigProvider) {
    // For callers that already hold every dependency; the arguments are passed through unchanged.
    return new OptantsRepository(context, schedulerProvider, optantsApi, sharedPreferences, encoderHelper, gson, mainConfigProvider);
  }
}
