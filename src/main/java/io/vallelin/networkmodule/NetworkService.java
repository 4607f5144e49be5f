package io.vallelin.networkmodule;

import android.content.Context;

import androidx.annotation.NonNull;

import io.vallelin.networkmodule.dagger.component.DaggerNetworkComponent;
import io.vallelin.networkmodule.dagger.module.AppModule;
import io.vallelin.networkmodule.network.beacon.BeaconRepository;
import io.vallelin.networkmodule.network.ipv4.Ipv4Repository;
import io.vallelin.networkmodule.network.location.LocationsRepository;
import io.vallelin.networkmodule.network.optant.OptantsRepository;
import io.vallelin.networkmodule.network.setting.SettingRepository;
import io.vallelin.networkmodule.network.wirelessregistry.WirelessRegistryRepository;

import javax.inject.Inject;

/**
 * Process-wide singleton that holds the network repositories, which are filled in by Dagger.
 */
public class NetworkService {

    private static final String NETWORK_SERVICE_ILLEGAL_STATE_EXCEPTION = "Client is not yet initialized. Please call NetworkService.init()";

    @Inject
    public LocationsRepository locationsRepository;
    @Inject
    public SettingRepository settingRepository;
    @Inject
    public OptantsRepository optantsRepository;
    @Inject
    public BeaconRepository beaconRepository;
    @Inject
    public WirelessRegistryRepository wirelessRegistryRepository;
    @Inject
    public Ipv4Repository ipv4Repository;

    private static NetworkService instance;

    private NetworkService(@NonNull Context context) {
        // Each call builds a new component, so each NetworkService has its own repositories.
        DaggerNetworkComponent.builder().appModule(new AppModule(context)).build().inject(this);
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static synchronized NetworkService initIfNeeded(Context context) {
        // Synchronized so two first callers build one graph; a later init() still replaces it.
        return isInitialized() ? instance : init(context);
    }

    /**
     * Replaces any existing instance with a newly built graph.
     */
    public static synchronized NetworkService init(@NonNull Context context) {
        // The application context keeps the graph from holding an Activity; callers holding the
        // old instance keep its repositories.
        instance = new NetworkService(context.getApplicationContext());
        return instance;
    }

    public static NetworkService get() {
        if (instance == null) {
            // Throws until init or initIfNeeded has run in this process.
            throw new IllegalStateException(NETWORK_SERVICE_ILLEGAL_STATE_EXCEPTION);
        }
        return instance;
    }
}
