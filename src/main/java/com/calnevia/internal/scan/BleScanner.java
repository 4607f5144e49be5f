package com.calnevia.internal.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.calnevia.internal.PermissionChecker;
import com.calnevia.internal.PureLogger;
import com.calnevia.internal.TaskCallback;
import com.calnevia.internal.TaskExecutor;
import com.calnevia.internal.beacon.BeaconFrame;
import com.calnevia.internal.beacon.Telemetry;
import com.calnevia.internal.encoding.TimeUtils;
import com.calnevia.internal.models.BleEntry;
import com.calnevia.internal.models.config.ScanIntervalConfig;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scans BLE advertisements in the cycles the gather policy's BLE fields set: scan for the period,
 * pause between periods, stop after the total duration (seconds). Each beacon frame BleEntry
 * handles becomes an entry, with the sender's last Eddystone telemetry, and goes to the sink unless
 * the same beacon was passed on within the duplicates period (seconds).
 */
public class BleScanner implements Scanner {

    private static final String TAG = BleScanner.class.getName();
    /**
     * The delayed stop of each scan period runs under its own key, so stop can cancel it as well.
     */
    private static final String PERIOD_END = TAG + ".periodEnd";

    private final Context context;
    /**
     * May be null; then entries are built but passed nowhere.
     */
    final ResultCallback<BleEntry> sink;
    /**
     * Maps each beacon to the second it was last passed on.
     */
    final ConcurrentHashMap<String, Integer> seenIds = new ConcurrentHashMap<>();
    /**
     * The last telemetry of each sender, by address.
     */
    final ConcurrentHashMap<String, Telemetry> telemetry = new ConcurrentHashMap<>();
    /**
     * Volatile: set by start, read by stop, which may run on another thread.
     */
    private volatile BluetoothLeScanner scanner;
    private volatile long ignoreDuplicatesPeriod;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            read(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                read(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            PureLogger.warn(TAG, "BLE scan failed: " + errorCode);
        }
    };

    public BleScanner(Context context, ResultCallback<BleEntry> sink) {
        this.context = context;
        this.sink = sink;
    }

    @Override
    public void init(Context context) {
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start(final ScanIntervalConfig config, final TaskCallback callback) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // No permission, no adapter or Bluetooth off means no scanner; getBluetoothLeScanner also
        // gives null while Bluetooth is off.
        final BluetoothLeScanner le = !isEnabled() || adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (le == null || config == null) {
            // Completes as true so a caller waiting on the callback is not left waiting.
            if (callback != null) callback.onComplete(true);
            return;
        }
        scanner = le;
        ignoreDuplicatesPeriod = config.getPreventDuplicatesPeriod();
        // Starts a scan every period plus pause until the total duration ends: 10000 ms periods,
        // 20000 ms pauses and 120 s total start a scan every 30 s. The sum is kept at least 1 ms.
        TaskExecutor.scheduleRepeating(TAG, new Runnable() {
            @Override
            public void run() {
                le.startScan(scanCallback);
                TaskExecutor.scheduleDelayed(PERIOD_END, new Runnable() {
                    @Override
                    public void run() {
                        le.stopScan(scanCallback);
                    }
                }, config.getPeriodMillis(), null);
            }
        }, 0L, Math.max(1L, config.getPeriodMillis() + config.getBetweenPeriodMillis()), config.getTotalPeriod() * 1000L, new TaskCallback() {
            @Override
            public void onComplete(Boolean completed) {
                // Stops a scan still running when the total duration ends.
                le.stopScan(scanCallback);
                if (callback != null) callback.onComplete(completed);
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void stop() {
        // Both keys, so neither a new period nor a pending period end fires after this.
        TaskExecutor.cancelRepeatingTask(TAG);
        TaskExecutor.cancelRepeatingTask(PERIOD_END);
        BluetoothLeScanner le = scanner;
        if (le != null) {
            le.stopScan(scanCallback);
        }
    }

    @Override
    public void halt() {
        stop();
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isEnabled() {
        PermissionChecker permissions = PermissionChecker.getInstance();
        return permissions.hasBluetooth() && permissions.hasBluetoothAdmin() && permissions.hasBluetoothLe();
    }

    @Override
    public boolean isAvailable() {
        // Only the BLE permission, while isEnabled also wants the Bluetooth and admin permissions.
        return PermissionChecker.getInstance().hasBluetoothLe();
    }

    void read(ScanResult result) {
        if (result.getScanRecord() == null) {
            return;
        }
        String mac = result.getDevice().getAddress();
        // Kept before the frame check, so an advertisement with telemetry but no frame still
        // updates it for later frames.
        Telemetry sent = Telemetry.fromScanRecord(result.getScanRecord());
        if (sent != null) {
            telemetry.put(mac, sent);
        }
        BeaconFrame frame = BeaconFrame.fromScanRecord(mac, result.getRssi(), result.getScanRecord());
        if (frame == null) {
            return;
        }
        BleEntry entry = BleEntry.fromResult(frame, telemetry.get(mac));
        // Address, frame type and the three ids together name one frame; the same ids from another
        // address count apart.
        if (passesFilter(mac + "_" + frame.getType() + "_" + frame.getId1() + "_" + frame.getId2() + "_" + frame.getId3()) && sink != null) {
            sink.onResult(entry);
        }
    }

    boolean passesFilter(String id) {
        int now = TimeUtils.toEpochSeconds(System.currentTimeMillis());
        Integer seen = seenIds.get(id);
        // Passed on at second 100 with a period of 30, the id is dropped until second 130.
        if (seen != null && seen + ignoreDuplicatesPeriod > now) {
            return false;
        }
        // Only a pass records the time, so the window runs from the last pass, not the last
        // sighting.
        seenIds.put(id, now);
        return true;
    }
}
