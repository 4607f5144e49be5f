package io.vallelin.networkmodule.network.ipv4;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import io.vallelin.common.validation.MyInetAddressValidator;
import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider;
import io.vallelin.networkmodule.scheduler.BaseSchedulerProvider;

import javax.inject.Provider;

/**
 * Builds Ipv4Repository; get() keeps no instance of its own.
 */
public final class Ipv4Repository_Factory implements Factory<Ipv4Repository> {
  /**
   * Each field is read only inside get(), so a dependency is not fetched until a repository is
   * built.
   */
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<BaseSchedulerProvider> schedulerProviderProvider;

  private final Provider<Ipv4Api> ipv4ApiProvider;

  private final Provider<MyInetAddressValidator> myInetAddressValidatorProvider;

  private final Provider<MainConfigProvider> mainConfigProviderProvider;

  public Ipv4Repository_Factory(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BaseSchedulerProvider> schedulerProviderProvider,
      Provider<Ipv4Api> ipv4ApiProvider,
      Provider<MyInetAddressValidator> myInetAddressValidatorProvider,
      Provider<MainConfigProvider> mainConfigProviderProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.schedulerProviderProvider = schedulerProviderProvider;
    this.ipv4ApiProvider = ipv4ApiProvider;
    this.myInetAddressValidatorProvider = myInetAddressValidatorProvider;
    this.mainConfigProviderProvider = mainConfigProviderProvider;
  }

  @Override
  public Ipv4Repository get() {
    // Every get() calls all five providers and builds a new repository; the singleton instance is
    // held by the component, not here.
    return provideInstance(sharedPreferencesProvider, schedulerProviderProvider, ipv4ApiProvider, myInetAddressValidatorProvider, mainConfigProviderProvider);
  }

  public static Ipv4Repository provideInstance(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BaseSchedulerProvider> schedulerProviderProvider,
      Provider<Ipv4Api> ipv4ApiProvider,
      Provider<MyInetAddressValidator> myInetAddressValidatorProvider,
      Provider<MainConfigProvider> mainConfigProviderProvider) {
    // The argument order must match the Ipv4Repository constructor: preferences, scheduler, API,
    // validator, config provider. Swapping two providers of the same type would still compile.
    return new Ipv4Repository(sharedPreferencesProvider.get(), schedulerProviderProvider.get(), ipv4ApiProvider.get(), myInetAddressValidatorProvider.get(), mainConfigProviderProvider.get());
  }

  public static Ipv4Repository_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BaseSchedulerProvider> schedulerProviderProvider,
      Provider<Ipv4Api> ipv4ApiProvider,
      Provider<MyInetAddressValidator> myInetAddressValidatorProvider,
      Provider<MainConfigProvider> mainConfigProviderProvider) {
    // Only stores the five providers. Nothing is resolved until get().
    return new Ipv4Repository_Factory(sharedPreferencesProvider, schedulerProviderProvider, ipv4ApiProvider, myInetAddressValidatorProvider, mainConfigProviderProvider);
  }

  public static Ipv4Repository newIpv4Repository(SharedPreferences sharedPreferences, BaseSchedulerProvider schedulerProvider, Ipv4Api ipv4Api, MyInetAddressValidator myInetAddressValidator, MainConfigProvider mainConfigProvider) {
    // For callers that already hold all five dependencies; the arguments are passed through
    // unchanged.
    return new Ipv4Repository(sharedPreferences, schedulerProvider, ipv4Api, myInetAddressValidator, mainConfigProvider);
  }
}
