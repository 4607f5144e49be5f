/*
 * Collects nearby Wi-Fi access points and passes each one that survives a signal-strength and
 * duplicate filter to a ResultCallback. start() checks the change-Wi-Fi-state permission, calls
 * init() to resolve a Context and WifiManager and to register or unregister a broadcast receiver,
 * then runs a long task that triggers a scan. With the receiver registered, results arrive through
 * WifiResultReceiver.onReceive; without it, the task sleeps and reads the results itself. Both
 * paths share passesFilter and its seenIds map.
 */
package com.calnevia.internal.scan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.calnevia.internal.PureConfigManager;
import com.calnevia.internal.PureInternal;
import com.calnevia.internal.PureLogger;
import com.calnevia.internal.PermissionChecker;
import com.calnevia.internal.TaskCallback;
import com.calnevia.internal.TaskExecutor;
import com.calnevia.internal.encoding.TimeUtils;
import com.calnevia.internal.models.WifiEntry;
import com.calnevia.internal.models.config.GatherPolicy;
import com.calnevia.internal.models.config.ScanIntervalConfig;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class WifiScanner implements Scanner {

  private static final String TAG = "com.calnevia.internal.f.g";

  private static final long SCAN_WAIT_MS = 3000L;

  private Context context;
  final ResultCallback<WifiEntry> sink;
  /**
   * Maps each entry's duplicate id to the epoch seconds when it was last let through. Both the
   * long scan task and the receiver's quick tasks read and write it.
   */
  ConcurrentHashMap<String, Integer> seenIds = new ConcurrentHashMap<>(200);
  WifiManager wifiManager;
  BroadcastReceiver scanReceiver;
  WifiResultReceiver receiver;
  List<ScanResult> scanResults;

  /**
   * Instantiates a new Wifi scanner.
   *
   * @param sink the sink
   */
  public WifiScanner(ResultCallback<WifiEntry> sink) {
    this.sink = sink;
  }

  /**
   * Instantiates a new Wifi scanner.
   *
   * @param context the context
   * @param sink    the sink
   */
  public WifiScanner(Context context, ResultCallback<WifiEntry> sink) {
    this.context = context;
    this.sink = sink;
  }

  @Override
  public void release() {
  }

  @Override
  public void halt() {
  }

  @Override
  public void stop() {
    // The key matches the name that start() passes through getClass().getName(), so this cancels
    // that scan task.
    TaskExecutor.cancelLongTask(WifiScanner.class.getName());
  }


  @SuppressLint("MissingPermission")
  @Override
  public void start(ScanIntervalConfig config, final TaskCallback callback) {

    // don't bother running without permission
    if (!PermissionChecker.getInstance().hasChangeWifiState()) {
      // Without the permission, the callback completes at once with true and no scan is started,
      // so the caller is not left waiting.
      if (callback != null) callback.onComplete(true);
      return;
    }

    // init must run before the task is built, because the task reads wifiManager and scanReceiver
    // from it.
    init(context);

    Runnable task = new Runnable() {
      @Override
      public void run() {

        if (wifiManager == null) {
          if (callback != null) callback.onComplete(true);
          return;
        }

        wifiManager.startScan();

        // When a receiver is registered, the task only triggers the scan and onReceive delivers
        // the results; the block below runs only without one.
        if (scanReceiver == null) {
          // fallback when no scan results receiver is registered: wait, then read the results directly
          try {
            Thread.sleep(SCAN_WAIT_MS);
          } catch (InterruptedException e) {
            PureLogger.debug(TAG, "Fallback waiting for wifi scan results was interrupted.");
          }

          List<ScanResult> scanResults = wifiManager.getScanResults();
          GatherPolicy policy = PureConfigManager.getInstance().getGatherPolicy();
          if (scanResults != null) {
            for (ScanResult sc : scanResults) {
              if (sc == null) continue;
              WifiEntry e = WifiEntry.fromScanResult(sc);
              if (passesFilter(e, policy) && sink != null) {
                sink.onResult(WifiEntry.fromScanResult(sc));
              }
            }
          }
        }
      }

    };

    // run the task
    TaskExecutor.executeLongTask(getClass().getName(), task, callback);
  }

  @Override
  public void init(Context context) {

    // A stored context is kept. The argument is used only when none is stored, and
    // PureInternal.getContext() is the last resort.
    if (this.context == null) {
      if (context == null) {
        this.context = PureInternal.getContext();
      } else {
        this.context = context;
      }
    }

    if (wifiManager == null)
      this.wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    // Listen for scan results only when enabled and permitted.
    if (!PureConfigManager.getInstance().getConfig().getIsKillSwitched() && PureConfigManager.getInstance().getGatherPolicy().isWifiChange() && PureInternal.isEnabled()
        && PermissionChecker.getInstance().hasWifiState()) {
      // Any failing condition, such as the kill switch, unregisters the receiver, so broadcasts
      // stop feeding results and start() falls back to polling.
      registerReceiver();
    } else unregisterReceiver();
  }

  @Override
  public boolean isAvailable() {
    // Either Wi-Fi permission counts as available, while isEnabled requires the change permission
    // that start() checks.
    return PermissionChecker.getInstance().hasWifiState() || PermissionChecker.getInstance().hasChangeWifiState();
  }

  @Override
  public boolean isEnabled() {
    return PermissionChecker.getInstance().hasChangeWifiState();
  }

  /**
   * Registers the scan results receiver if it is not registered yet.
   */
  public void registerReceiver() {
    try {
      // The null check stops a second registration of the same action while one receiver is
      // already active.
      if (scanReceiver == null) {
        scanReceiver = new WifiResultReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // Android O and later use the overload that takes a flags argument, here 0.
          context.registerReceiver(scanReceiver, filter, 0);
        }
        else {
          context.registerReceiver(scanReceiver, filter);
        }
      }

    } catch (Exception e) {
      Log.e("registerReciever", "Error", e);
    }
  }

  /**
   * Unregister the WifiScanner receiver.
   */
  public void unregisterReceiver() {
    if (scanReceiver == null)
      return;

    // Clearing the field lets a later registerReceiver call create and register a fresh receiver.
    context.unregisterReceiver(scanReceiver);
    scanReceiver = null;
  }

  /**
   * Rejects entries below the policy's minimum level, records and accepts first sightings, and
   * accepts repeats only once the ignore period has passed. Example: accepted at 1000 with a
   * period of 60, a repeat at 1059 is rejected because 1060 > 1059, while one at 1060 is accepted
   * and the stored time becomes 1060.
   */
  boolean passesFilter(WifiEntry e, GatherPolicy policy) {

    String id = e.getDuplicateId();

    // don't ingest weak signals
    if (e.getLevel() < policy.getWifiMinimumLevel()) {
      PureLogger.debug(TAG, String.format("Ignored weak signal wifi: %s, %d", id, e.getLevel()));
      return false;
    }

    if (!seenIds.containsKey(id)) {
      seenIds.put(id, TimeUtils.toEpochSeconds(System.currentTimeMillis()));
      return true;
    }

    if (seenIds.get(id) + policy.getWifiIgnoreDuplicatesPeriod() > TimeUtils.toEpochSeconds(System.currentTimeMillis())) {
      PureLogger.debug(TAG, String.format("Ignored duplicate wifi: %s", id));
      return false;
    }

    // let it through as its passed the interval
    seenIds.replace(id, TimeUtils.toEpochSeconds(System.currentTimeMillis()));

    return true;

  }


  public class WifiResultReceiver extends BroadcastReceiver {

    private final String className = WifiResultReceiver.class.getName();
    WifiScanner scanner;

    /**
     * This constructor leaves scanner null, which onReceive never reads because it uses the outer
     * instance's passesFilter and sink.
     */
    WifiResultReceiver() {
    }

    WifiResultReceiver(WifiScanner scanner) {
      this.scanner = scanner;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
      // Fetching and filtering the scan list run as a TaskExecutor quick task rather than inside
      // onReceive itself.
      TaskExecutor.executeQuick(new Runnable() {
        @Override
        public void run() {
          WifiManager wifMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
          List<ScanResult> wifiScanResults = wifMan.getScanResults();
          // A null or empty result list delivers nothing and fetches no policy.
          if (wifiScanResults != null && wifiScanResults.size() > 0) {

            // get policy only once
            GatherPolicy policy = PureConfigManager.getInstance().getGatherPolicy();

            for (ScanResult s : wifiScanResults) {
              WifiEntry e = WifiEntry.fromScanResult(s);
              if (passesFilter(e, policy) && sink != null)
                sink.onResult(WifiEntry.fromScanResult(s));
            }
          }
        }
      });
    }
  }
}
