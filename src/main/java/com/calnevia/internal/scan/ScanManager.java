package com.calnevia.internal.scan;

import android.content.Context;

import com.calnevia.internal.DeviceStateManager;
import com.calnevia.internal.EventManager;
import com.calnevia.internal.PureConfigManager;
import com.calnevia.internal.PureInternal;
import com.calnevia.internal.PureInternalCallback;
import com.calnevia.internal.models.BleEntry;
import com.calnevia.internal.models.Interaction;
import com.calnevia.internal.models.WifiEntry;
import com.calnevia.internal.network.HttpResponse;
import com.calnevia.internal.storage.PureManager;

/**
 * Holds the scanners that the schedulers run. What the Wi-Fi and BLE scanners find becomes an
 * interaction; each BLE entry is also published to EventManager's listeners.
 */
public class ScanManager {
    private static volatile ScanManager instance;

    private final WifiScanner wifiScanner;
    private final BleScanner bleScanner;

    public static ScanManager getInstance() {
        if (instance == null) {
            // the context is taken before the lock: init holds PureInternal's lock while it gets here
            Context context = PureInternal.getContext();
            synchronized (ScanManager.class) {
                if (instance == null) {
                    instance = new ScanManager(context);
                }
            }
        }
        return instance;
    }

    ScanManager(Context context) {
        this.wifiScanner = new WifiScanner(context, new ResultCallback<WifiEntry>() {
            @Override
            public void onResult(WifiEntry entry) {
                record(entry, PureConfigManager.getInstance().getGatherPolicy().isWifiTrySendLive());
            }
        });
        this.bleScanner = new BleScanner(context, new ResultCallback<BleEntry>() {
            @Override
            public void onResult(BleEntry entry) {
                EventManager.getInstance().publish(entry);
                record(entry, PureConfigManager.getInstance().getGatherPolicy().isBleTrySendLive());
            }
        });
    }

    public Scanner getWifiScanner() {
        return wifiScanner;
    }

    public Scanner getBleScanner() {
        return bleScanner;
    }

    /**
     * The entry as an interaction, with the last location, device state, connection status and
     * device info: sent live when the gather policy tries that, stored when it doesn't or the
     * send fails.
     */
    void record(Object entry, boolean trySendLive) {
        DeviceStateManager device = DeviceStateManager.getInstance();
        final Interaction interaction = new Interaction(entry, device.getLastLocation(), device.getDeviceState(),
                device.getConnectionStatus(), device.getDeviceInfo());
        if (!trySendLive) {
            PureManager.getInstance().getInteractionStore().addEntry(interaction);
            return;
        }
        PureManager.getInstance().getEventApiClient().sendLiveEvent(interaction, new PureInternalCallback<HttpResponse>() {
            @Override
            public void onCallback(HttpResponse response) {
                if (response == null || !response.isSuccessful()) {
                    PureManager.getInstance().getInteractionStore().addEntry(interaction);
                }
            }
        });
    }
}
