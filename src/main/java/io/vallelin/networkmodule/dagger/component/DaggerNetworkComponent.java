/*
 * Builds the network layer's object graph and uses it to fill a NetworkService with six
 * repositories. A Builder gathers module instances, requiring AppModule and default-constructing
 * the rest, then the constructor runs initialize, which links providers in dependency order.
 * Shared pieces (context, scheduler, Gson, main config, header map, interceptors) feed per-feature
 * OkHttp clients and Retrofit builders, which feed API providers, which feed repositories.
 * Providers wrapped in DoubleCheck keep one instance per component, while bare factories call
 * through to their module on every get. inject reads each repository provider and hands the result
 * to NetworkService's members injector.
 */
package io.vallelin.networkmodule.dagger.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.vallelin.networkmodule.NetworkService;
import io.vallelin.networkmodule.NetworkService_MembersInjector;
import io.vallelin.networkmodule.dagger.module.AppModule;
import io.vallelin.networkmodule.dagger.module.AppModule_ProvideApiKeyStringFactory;
import io.vallelin.networkmodule.dagger.module.AppModule_ProvideBaseScheduleProviderFactory;
import io.vallelin.networkmodule.dagger.module.AppModule_ProvideBodyInterceptorFactory;
import io.vallelin.networkmodule.dagger.module.AppModule_ProvideContextFactory;
import io.vallelin.networkmodule.dagger.module.AppModule_ProvideGsonFactory;
import io.vallelin.networkmodule.dagger.module.AppModule_ProvideGzipInterceptorFactory;
import io.vallelin.networkmodule.dagger.module.AppModule_ProvideHeaderInterceptorFactory;
import io.vallelin.networkmodule.dagger.module.AppModule_ProvideHeaderMapFactory;
import io.vallelin.networkmodule.dagger.module.AppModule_ProvideRetrofitBuilderFactory;
import io.vallelin.networkmodule.dagger.module.AppModule_ProvideSettingHeadersFactory;
import io.vallelin.networkmodule.dagger.module.BeaconsModule;
import io.vallelin.networkmodule.dagger.module.BeaconsModule_ProvideBeaconsApiFactory;
import io.vallelin.networkmodule.dagger.module.BeaconsModule_ProvideBeaconsRetrofitBuilderFactory;
import io.vallelin.networkmodule.dagger.module.BeaconsModule_ProvideHeaderMapFactory;
import io.vallelin.networkmodule.dagger.module.BeaconsModule_ProvideOkHttpClientFactory;
import io.vallelin.networkmodule.dagger.module.HelperModule;
import io.vallelin.networkmodule.dagger.module.HelperModule_ProvideEncoderHelperFactory;
import io.vallelin.networkmodule.dagger.module.HelperModule_ProvideMyInetAddressValidatorFactory;
import io.vallelin.networkmodule.dagger.module.Ipv4Module;
import io.vallelin.networkmodule.dagger.module.Ipv4Module_ProvideIpv4ApiFactory;
import io.vallelin.networkmodule.dagger.module.Ipv4Module_ProvideIpv4OkHttpClientFactory;
import io.vallelin.networkmodule.dagger.module.Ipv4Module_ProvideIpv4RetrofitBuilderFactory;
import io.vallelin.networkmodule.dagger.module.LocationModule;
import io.vallelin.networkmodule.dagger.module.LocationModule_ProvideLocationsApiFactory;
import io.vallelin.networkmodule.dagger.module.LocationModule_ProvideOkHttpClientFactory;
import io.vallelin.networkmodule.dagger.module.OptantModule;
import io.vallelin.networkmodule.dagger.module.OptantModule_ProvideOptantOkHttpClientFactory;
import io.vallelin.networkmodule.dagger.module.OptantModule_ProvideOptantsApiFactory;
import io.vallelin.networkmodule.dagger.module.PreferencesModule;
import io.vallelin.networkmodule.dagger.module.PreferencesModule_ProvideSharedPreferencesFactory;
import io.vallelin.networkmodule.dagger.module.SettingsModule;
import io.vallelin.networkmodule.dagger.module.SettingsModule_ProvideSettingsApiFactory;
import io.vallelin.networkmodule.dagger.module.SettingsModule_ProvideSettingsOkHttpClientFactory;
import io.vallelin.networkmodule.dagger.module.WirelessRegistryModule;
import io.vallelin.networkmodule.dagger.module.WirelessRegistryModule_ProvideWirelessOkHttpClientFactory;
import io.vallelin.networkmodule.dagger.module.WirelessRegistryModule_ProvideWirelessRegistryApiFactory;
import io.vallelin.networkmodule.dagger.module.WirelessRegistryModule_ProvideWirelessRegistryRetrofitBuilderFactory;
import io.vallelin.networkmodule.network.beacon.BeaconRepository;
import io.vallelin.networkmodule.network.beacon.BeaconRepository_Factory;
import io.vallelin.networkmodule.network.beacon.BeaconsApi;
import io.vallelin.networkmodule.network.ipv4.Ipv4Api;
import io.vallelin.networkmodule.network.ipv4.Ipv4Repository;
import io.vallelin.networkmodule.network.ipv4.Ipv4Repository_Factory;
import io.vallelin.networkmodule.network.location.LocationsApi;
import io.vallelin.networkmodule.network.location.LocationsRepository;
import io.vallelin.networkmodule.network.location.LocationsRepository_Factory;
import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider_Factory;
import io.vallelin.networkmodule.network.optant.OptantsApi;
import io.vallelin.networkmodule.network.optant.OptantsRepository;
import io.vallelin.networkmodule.network.optant.OptantsRepository_Factory;
import io.vallelin.networkmodule.network.setting.SettingRepository;
import io.vallelin.networkmodule.network.setting.SettingRepository_Factory;
import io.vallelin.networkmodule.network.setting.SettingsApi;
import io.vallelin.networkmodule.network.wirelessregistry.WirelessRegistryApi;
import io.vallelin.networkmodule.network.wirelessregistry.WirelessRegistryRepository;
import io.vallelin.networkmodule.network.wirelessregistry.WirelessRegistryRepository_Factory;
import io.vallelin.networkmodule.scheduler.BaseSchedulerProvider;
import io.vallelin.networkmodule.utils.EncoderHelper;
import io.vallelin.networkmodule.utils.GzipRequestInterceptor;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Instances come only from builder().build(), because the constructor is private, and each
 * instance owns its own set of DoubleCheck singletons.
 */
public final class DaggerNetworkComponent implements NetworkComponent {

  /**
   * Left unscoped and passed to most clients, Retrofit builders and two repositories, so each
   * consumer's get yields its own config object built from the shared context.
   */
  private MainConfigProvider_Factory mainConfigProvider;

  private AppModule_ProvideHeaderInterceptorFactory provideHeaderInterceptorProvider;

  private Provider<SettingsApi> provideSettingsApiProvider;

  private Provider<OptantsApi> provideOptantsApiProvider;

  private AppModule_ProvideBodyInterceptorFactory provideBodyInterceptorProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  /**
   * AppModule's header map, built from the API key string and used by the location and optant
   * clients and, through provideSettingHeadersProvider, by settings.
   */
  private AppModule_ProvideHeaderMapFactory provideHeaderMapProvider;

  private AppModule_ProvideApiKeyStringFactory provideApiKeyStringProvider;

  private Provider<Context> provideContextProvider;

  private Provider<LocationsApi> provideLocationsApiProvider;

  private Provider<Gson> provideGsonProvider;

  private AppModule_ProvideSettingHeadersFactory provideSettingHeadersProvider;

  /**
   * Location client factory; not scoped, so caching of the client rests on
   * provideLocationsApiProvider being a DoubleCheck singleton.
   */
  private LocationModule_ProvideOkHttpClientFactory provideOkHttpClientProvider;

  private SettingsModule_ProvideSettingsOkHttpClientFactory provideSettingsOkHttpClientProvider;

  private Provider<BaseSchedulerProvider> provideBaseScheduleProvider;

  private Provider<LocationsRepository> locationsRepositoryProvider;

  private Provider<SettingRepository> settingRepositoryProvider;

  private OptantModule_ProvideOptantOkHttpClientFactory provideOptantOkHttpClientProvider;

  private Provider<Retrofit.Builder> provideRetrofitBuilderProvider;

  private Provider<OptantsRepository> optantsRepositoryProvider;

  private BeaconsModule_ProvideBeaconsRetrofitBuilderFactory provideBeaconsRetrofitBuilderProvider;

  private Provider<GzipRequestInterceptor> provideGzipInterceptorProvider;

  /**
   * Beacons' own header map, separate from provideHeaderMapProvider yet fed by the same
   * provideApiKeyStringProvider.
   */
  private BeaconsModule_ProvideHeaderMapFactory provideHeaderMapProvider2;

  /**
   * Beacons client factory, distinct from the location one held in provideOkHttpClientProvider
   * despite the similar name.
   */
  private BeaconsModule_ProvideOkHttpClientFactory provideOkHttpClientProvider2;

  private Provider<BeaconsApi> provideBeaconsApiProvider;

  private WirelessRegistryModule_ProvideWirelessRegistryRetrofitBuilderFactory provideWirelessRegistryRetrofitBuilderProvider;

  private WirelessRegistryModule_ProvideWirelessOkHttpClientFactory provideWirelessOkHttpClientProvider;

  private Provider<WirelessRegistryApi> provideWirelessRegistryApiProvider;

  private Provider<BeaconRepository> beaconRepositoryProvider;

  private Provider<Ipv4Api> provideIpv4ApiProvider;

  private Ipv4Module_ProvideIpv4OkHttpClientFactory provideIpv4OkHttpClientProvider;

  private Provider<EncoderHelper> provideEncoderHelperProvider;

  private HelperModule_ProvideMyInetAddressValidatorFactory provideMyInetAddressValidatorProvider;

  private Ipv4Module_ProvideIpv4RetrofitBuilderFactory provideIpv4RetrofitBuilderProvider;

  private Provider<Ipv4Repository> ipv4RepositoryProvider;

  private Provider<WirelessRegistryRepository> wirelessRegistryRepositoryProvider;

  /**
   * Reached only from Builder.build, which has already made every module field non-null before
   * initialize reads them.
   */
  private DaggerNetworkComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each create call receives fields assigned above it, and a field used before its
   * assignment would be passed as null. For example, mainConfigProvider needs
   * provideContextProvider, so context must come first.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Singleton scheduler shared by the location, optant, beacon and ipv4 repositories.
    this.provideBaseScheduleProvider = DoubleCheck.provider(AppModule_ProvideBaseScheduleProviderFactory.create(builder.appModule));
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
    this.mainConfigProvider = MainConfigProvider_Factory.create(provideContextProvider);
    // One shared Retrofit.Builder serves the location, settings and optant APIs; beacons, wireless
    // registry and ipv4 each build their own.
    this.provideRetrofitBuilderProvider = DoubleCheck.provider(AppModule_ProvideRetrofitBuilderFactory.create(builder.appModule, mainConfigProvider));
    // The API key string is derived from context and then turned into the header map on the next
    // line.
    this.provideApiKeyStringProvider = AppModule_ProvideApiKeyStringFactory.create(builder.appModule, provideContextProvider);
    this.provideHeaderMapProvider = AppModule_ProvideHeaderMapFactory.create(builder.appModule, provideApiKeyStringProvider);
    // Header and body interceptors are unscoped, so every client that asks for one gets it from a
    // fresh module call.
    this.provideHeaderInterceptorProvider = AppModule_ProvideHeaderInterceptorFactory.create(builder.appModule);
    this.provideBodyInterceptorProvider = AppModule_ProvideBodyInterceptorFactory.create(builder.appModule);
    // Singleton gzip interceptor, given only to the location, beacons and wireless registry
    // clients.
    this.provideGzipInterceptorProvider = DoubleCheck.provider(AppModule_ProvideGzipInterceptorFactory.create(builder.appModule));
    // The location client combines the header map, both interceptors, main config and gzip.
    this.provideOkHttpClientProvider = LocationModule_ProvideOkHttpClientFactory.create(builder.locationModule, provideHeaderMapProvider, provideHeaderInterceptorProvider, provideBodyInterceptorProvider, mainConfigProvider, provideGzipInterceptorProvider);
    this.provideLocationsApiProvider = DoubleCheck.provider(LocationModule_ProvideLocationsApiFactory.create(builder.locationModule, provideRetrofitBuilderProvider, provideOkHttpClientProvider));
    // The repository pairs the scheduler with the singleton location API, so every get returns the
    // same repository.
    this.locationsRepositoryProvider = DoubleCheck.provider(LocationsRepository_Factory.create(provideBaseScheduleProvider, provideLocationsApiProvider));
    // Single SharedPreferences provider shared by the settings, optant and ipv4 repositories.
    this.provideSharedPreferencesProvider = DoubleCheck.provider(PreferencesModule_ProvideSharedPreferencesFactory.create(builder.preferencesModule, provideContextProvider));
    this.provideGsonProvider = DoubleCheck.provider(AppModule_ProvideGsonFactory.create(builder.appModule));
    // Settings headers are derived from AppModule's header map, not from the beacons one.
    this.provideSettingHeadersProvider = AppModule_ProvideSettingHeadersFactory.create(builder.appModule, provideHeaderMapProvider);
    // Unlike the location client, the settings client gets no gzip interceptor.
    this.provideSettingsOkHttpClientProvider = SettingsModule_ProvideSettingsOkHttpClientFactory.create(builder.settingsModule, provideSettingHeadersProvider, provideHeaderInterceptorProvider, provideBodyInterceptorProvider, mainConfigProvider);
    this.provideSettingsApiProvider = DoubleCheck.provider(SettingsModule_ProvideSettingsApiFactory.create(builder.settingsModule, provideRetrofitBuilderProvider, provideSettingsOkHttpClientProvider));
    // The settings repository combines its API with preferences and Gson but no scheduler.
    this.settingRepositoryProvider = DoubleCheck.provider(SettingRepository_Factory.create(provideSettingsApiProvider, provideSharedPreferencesProvider, provideGsonProvider));
    // The optant client uses the same header map and interceptors as location, without gzip.
    this.provideOptantOkHttpClientProvider = OptantModule_ProvideOptantOkHttpClientFactory.create(builder.optantModule, provideHeaderMapProvider, provideHeaderInterceptorProvider, provideBodyInterceptorProvider, mainConfigProvider);
    this.provideOptantsApiProvider = DoubleCheck.provider(OptantModule_ProvideOptantsApiFactory.create(builder.optantModule, provideRetrofitBuilderProvider, provideOptantOkHttpClientProvider));
    // EncoderHelper depends on the singleton Gson, so both share one Gson instance.
    this.provideEncoderHelperProvider = DoubleCheck.provider(HelperModule_ProvideEncoderHelperFactory.create(builder.helperModule, provideGsonProvider));
    // The optants repository has the widest fan-in here: context, scheduler, API, preferences,
    // encoder, Gson and main config.
    this.optantsRepositoryProvider = DoubleCheck.provider(OptantsRepository_Factory.create(provideContextProvider, provideBaseScheduleProvider, provideOptantsApiProvider, provideSharedPreferencesProvider, provideEncoderHelperProvider, provideGsonProvider, mainConfigProvider));
    // Beacons build their Retrofit.Builder from context and main config instead of using the
    // shared provideRetrofitBuilderProvider.
    this.provideBeaconsRetrofitBuilderProvider = BeaconsModule_ProvideBeaconsRetrofitBuilderFactory.create(builder.beaconsModule, provideContextProvider, mainConfigProvider);
    this.provideHeaderMapProvider2 = BeaconsModule_ProvideHeaderMapFactory.create(builder.beaconsModule, provideApiKeyStringProvider);
    // The beacons client mirrors the location client but takes provideHeaderMapProvider2.
    this.provideOkHttpClientProvider2 = BeaconsModule_ProvideOkHttpClientFactory.create(builder.beaconsModule, provideHeaderMapProvider2, provideHeaderInterceptorProvider, provideBodyInterceptorProvider, mainConfigProvider, provideGzipInterceptorProvider);
    this.provideBeaconsApiProvider = DoubleCheck.provider(BeaconsModule_ProvideBeaconsApiFactory.create(builder.beaconsModule, provideBeaconsRetrofitBuilderProvider, provideOkHttpClientProvider2));
    // Same shape as the location repository: scheduler plus a singleton API.
    this.beaconRepositoryProvider = DoubleCheck.provider(BeaconRepository_Factory.create(provideBaseScheduleProvider, provideBeaconsApiProvider));
    // The wireless registry Retrofit builder takes only context, with no main config.
    this.provideWirelessRegistryRetrofitBuilderProvider = WirelessRegistryModule_ProvideWirelessRegistryRetrofitBuilderFactory.create(builder.wirelessRegistryModule, provideContextProvider);
    // No header map and no main config reach this client; it takes only the three interceptors.
    this.provideWirelessOkHttpClientProvider = WirelessRegistryModule_ProvideWirelessOkHttpClientFactory.create(builder.wirelessRegistryModule, provideHeaderInterceptorProvider, provideBodyInterceptorProvider, provideGzipInterceptorProvider);
    this.provideWirelessRegistryApiProvider = DoubleCheck.provider(WirelessRegistryModule_ProvideWirelessRegistryApiFactory.create(builder.wirelessRegistryModule, provideWirelessRegistryRetrofitBuilderProvider, provideWirelessOkHttpClientProvider));
    // The only repository built from its API alone, with no scheduler or preferences.
    this.wirelessRegistryRepositoryProvider = DoubleCheck.provider(WirelessRegistryRepository_Factory.create(provideWirelessRegistryApiProvider));
    // The ipv4 Retrofit builder is the only one given Gson directly.
    this.provideIpv4RetrofitBuilderProvider = Ipv4Module_ProvideIpv4RetrofitBuilderFactory.create(builder.ipv4Module, mainConfigProvider, provideGsonProvider);
    // The ipv4 client has no header map and no gzip interceptor.
    this.provideIpv4OkHttpClientProvider = Ipv4Module_ProvideIpv4OkHttpClientFactory.create(builder.ipv4Module, provideHeaderInterceptorProvider, provideBodyInterceptorProvider, mainConfigProvider);
    this.provideIpv4ApiProvider = DoubleCheck.provider(Ipv4Module_ProvideIpv4ApiFactory.create(builder.ipv4Module, provideIpv4RetrofitBuilderProvider, provideIpv4OkHttpClientProvider));
    // The address validator factory is unscoped and called on each get of the repository chain.
    this.provideMyInetAddressValidatorProvider = HelperModule_ProvideMyInetAddressValidatorFactory.create(builder.helperModule);
    // Because ipv4RepositoryProvider is a DoubleCheck singleton, the validator and main config it
    // receives are fixed after the first get.
    this.ipv4RepositoryProvider = DoubleCheck.provider(Ipv4Repository_Factory.create(provideSharedPreferencesProvider, provideBaseScheduleProvider, provideIpv4ApiProvider, provideMyInetAddressValidatorProvider, mainConfigProvider));
  }

  /**
   * Fills the given service's repository fields and discards the returned instance.
   */
  @Override
  public void inject(NetworkService networkService) {
    injectNetworkService(networkService);
  }

  /**
   * The first call triggers the lazy creation of the whole DoubleCheck chain behind each
   * repository; later calls, even for another NetworkService, receive the same six repository
   * objects.
   */
  private NetworkService injectNetworkService(NetworkService instance) {
    NetworkService_MembersInjector.injectLocationsRepository(instance, locationsRepositoryProvider.get());
    NetworkService_MembersInjector.injectSettingRepository(instance, settingRepositoryProvider.get());
    NetworkService_MembersInjector.injectOptantsRepository(instance, optantsRepositoryProvider.get());
    NetworkService_MembersInjector.injectBeaconRepository(instance, beaconRepositoryProvider.get());
    NetworkService_MembersInjector.injectWirelessRegistryRepository(instance, wirelessRegistryRepositoryProvider.get());
    NetworkService_MembersInjector.injectIpv4Repository(instance, ipv4RepositoryProvider.get());
    return instance;
  }

  /**
   * Collects module instances before build; calling a setter twice keeps the last value.
   */
  public static final class Builder {

    private AppModule appModule;

    private LocationModule locationModule;

    private SettingsModule settingsModule;

    private PreferencesModule preferencesModule;

    private OptantModule optantModule;

    private HelperModule helperModule;

    private BeaconsModule beaconsModule;

    private WirelessRegistryModule wirelessRegistryModule;

    private Ipv4Module ipv4Module;

    private Builder() {
    }

    /**
     * Validates and fills in modules, then hands this builder to the component constructor.
     */
    public NetworkComponent build() {
      // AppModule is the one module without a default, so build throws IllegalStateException if
      // appModule was never called.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Each remaining module falls back to a no-argument instance when the caller did not supply
      // one.
      if (locationModule == null) {
        this.locationModule = new LocationModule();
      }
      if (settingsModule == null) {
        this.settingsModule = new SettingsModule();
      }
      if (preferencesModule == null) {
        this.preferencesModule = new PreferencesModule();
      }
      if (optantModule == null) {
        this.optantModule = new OptantModule();
      }
      if (helperModule == null) {
        this.helperModule = new HelperModule();
      }
      if (beaconsModule == null) {
        this.beaconsModule = new BeaconsModule();
      }
      if (wirelessRegistryModule == null) {
        this.wirelessRegistryModule = new WirelessRegistryModule();
      }
      if (ipv4Module == null) {
        this.ipv4Module = new Ipv4Module();
      }
      // The builder's module fields are read once by initialize; later setter calls do not affect
      // the built component.
      return new DaggerNetworkComponent(this);
    }

    /**
     * Passing null fails at once through checkNotNull rather than at build time.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Overrides the default BeaconsModule that build would otherwise construct.
     */
    public Builder beaconsModule(BeaconsModule beaconsModule) {
      this.beaconsModule = Preconditions.checkNotNull(beaconsModule);
      return this;
    }

    /**
     * The HelperModule given here supplies both the encoder helper and the address validator.
     */
    public Builder helperModule(HelperModule helperModule) {
      this.helperModule = Preconditions.checkNotNull(helperModule);
      return this;
    }

    /**
     * The supplied Ipv4Module is used for the ipv4 Retrofit builder, client and API.
     */
    public Builder ipv4Module(Ipv4Module ipv4Module) {
      this.ipv4Module = Preconditions.checkNotNull(ipv4Module);
      return this;
    }

    /**
     * The supplied LocationModule is used for both the location client and API providers.
     */
    public Builder locationModule(LocationModule locationModule) {
      this.locationModule = Preconditions.checkNotNull(locationModule);
      return this;
    }

    /**
     * Replaces the SettingsModule default behind the settings client and API.
     */
    public Builder settingsModule(SettingsModule settingsModule) {
      this.settingsModule = Preconditions.checkNotNull(settingsModule);
      return this;
    }

    /**
     * The supplied module decides which SharedPreferences the three repositories share.
     */
    public Builder preferencesModule(PreferencesModule preferencesModule) {
      this.preferencesModule = Preconditions.checkNotNull(preferencesModule);
      return this;
    }

    /**
     * The supplied module is used for both the optant client and API providers.
     */
    public Builder optantModule(OptantModule optantModule) {
      this.optantModule = Preconditions.checkNotNull(optantModule);
      return this;
    }

    /**
     * Last of the optional setters; like the others it returns this for chaining.
     */
    public Builder wirelessRegistryModule(WirelessRegistryModule wirelessRegistryModule) {
      this.wirelessRegistryModule = Preconditions.checkNotNull(wirelessRegistryModule);
      return this;
    }
  }
}
