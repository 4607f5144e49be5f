package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import io.reactivex.disposables.Disposable;
import io.vallelin.beacons.init.BcnWorkManagerHelper;
import io.vallelin.beacons.init.BeaconInitializationHelper;
import io.vallelin.bluetoothscanning.BluetoothService;
import io.vallelin.common.models.EncEventBody;
import io.vallelin.common.utils.InstallationIdUtils;
import io.vallelin.common.utils.MainConfigFetch;
import io.vallelin.common.utils.MyManifestUtils;
import io.vallelin.common.utils.XLoggerHelper;
import io.vallelin.locs.xdk.initialize.AndroidXDK;
import io.vallelin.networkmodule.NetworkService;
import io.vallelin.networkmodule.utils.NetworkHelper;
import io.vallelin.persistence.db.XDb;
import io.vallelin.persistence.db.entity.LocXEntity;
import io.vallelin.xlog.XLog;
import io.vallelin.xlog.XLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import shadows.ShadowAdvertisingIdClient;
import standin.BackendStandIn;

/**
 * Example host for io.vallelin: boots Robolectric's Android, starts the backend stand-in, calls the
 * part's starts, drives a few device events and prints what each start did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class)
public class VallelinHost {

    /**
     * Polls every 50 ms, up to 100 times (about 5 s), until count requests under path have
     * arrived. It returns quietly when they don't.
     */
    private static void waitFor(BackendStandIn backend, String path, int count) throws InterruptedException {
        for (int i = 0; i < 100 && backend.requests(path).size() < count; i++) Thread.sleep(50);
    }

    private static void printRequests(BackendStandIn backend, String path) throws Exception {
        for (BackendStandIn.Request request : backend.requests(path)) {
            String text = request.text();
            // The count arrives as escaped JSON inside a string, so the key is searched with its
            // backslashes. The 12 characters printed from there are the 10 of the key, backslashes
            // and colon included, plus two of the value.
            int count = text.indexOf("\\\"count\\\":");
            // Bodies are cut to their first 120 characters; the Content-Encoding is shown when the
            // request had one.
            System.out.println("  " + request.method + " " + request.path
                    + (request.header("Content-Encoding") != null ? " (" + request.header("Content-Encoding") + ")" : "")
                    + ": " + text.substring(0, Math.min(120, text.length())) + "..."
                    + (count < 0 ? "" : " " + text.substring(count, count + 12)));
        }
    }

    /**
     * Runs the main looper's queued tasks, then sleeps 25 ms so background threads can post more.
     */
    private static void idleMain() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(25);
    }

    @Test
    public void run() throws Exception {
        // The port is fixed; the finally block stops the backend even when a step throws.
        BackendStandIn backend = BackendStandIn.on(18083);
        try {
            Context context = RuntimeEnvironment.getApplication();

            // Logger: build and init, one line logged, one SDK crash caught by the crash handler.
            backend.answer("/xlog/", 200, "");
            // A batch minimum of 1 matches the single logged line that the wait below expects at
            // the log endpoint.
            XLogger logger = new XLogger.Builder().setApplication(context).setLogcatEnabled(true)
                    .setRemoteLogEnabled(true).setLogBatchMinimum(1).build();
            logger.init();
            System.out.println("XLogger built and initialised: " + XLogger.isInitialized());
            XLog.i("hello from the example host");
            waitFor(backend, "/xlog/prod/android-api", 1);
            System.out.println("XLog.i posted to the log endpoint:");
            printRequests(backend, "/xlog/prod/android-api");
            // No api key was given, so getExceptionApiKey() throws inside io.vallelin: an SDK crash.
            for (int i = 0; i < 2; i++) {
                // Each call runs on its own thread and is joined, so the exception goes to that
                // thread's uncaught-exception handling and not to the test thread. Two runs give
                // the crash handler a count to raise.
                Thread thread = new Thread(logger::getExceptionApiKey);
                thread.start();
                thread.join();
            }
            waitFor(backend, "/xlog/prod/android-exceptions", 1);
            System.out.println("an SDK crash on a thread, twice: the crash handler stored it, raised its count and posted it:");
            printRequests(backend, "/xlog/prod/android-exceptions");
            // The SDK's own logger start: from the stored main config (here the defaults), the
            // manifest's api key and the install id; the logger is there already, so it is reinitialised.
            XLoggerHelper.INSTANCE.initialize(context, MainConfigFetch.getConfig(context).getAndroid());
            // This identity check is true when initialize reused the logger built above.
            System.out.println("XLoggerHelper.initialize: same logger reinitialised " + (XLogger.getInstance() == logger)
                    + ", api key " + MyManifestUtils.getValueWithKey(context, "io.xmode.ApiKey")
                    + ", install id " + InstallationIdUtils.currentInstallIdAndGenerateIfNeeded(context));

            // Network: the stored config points the IPv4 lookup at the stand-in, then the graph's start.
            context.getSharedPreferences(MainConfigFetch.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(
                    MainConfigFetch.MAIN_CONFIG_KEY, "{\"android\":{\"ipv4Url\":\"" + backend.url() + "ipv4/\"}}").commit();
            // All answers are registered before getInstance and the calls below. Each
            // blockingFirst blocks the test thread until the first value of its observable.
            backend.answer("/nm/prod/adid-optant", 200, "");
            backend.answer("/nm/prod/adid-optant/id/", 200, "{\"gdpr\":2,\"test\":0}");
            backend.answer("/nm/prod/adid-optant/country-codes", 200, "{\"poland\":\"PL\",\"italy\":\"IT\"}");
            backend.answer("/nm/prod/locations", 200, "{\"count\":2}");
            backend.answer("/ipv4/", 200, "203.0.113.7");
            NetworkService network = NetworkHelper.getInstance(context);
            System.out.println("NetworkHelper.getInstance: consent status "
                    + network.optantsRepository.getObservablePolicy("host-gaid").blockingFirst().getConsentTypeGdpr()
                    + ", opt-in accepted " + network.optantsRepository.sendObservableOptInChoice(true, "host-gaid").blockingFirst()
                    + ", EU countries " + network.optantsRepository.getObservableCountryCodes().blockingFirst()
                    + ", locations taken " + network.locationsRepository.sendLocationsObservable(new EncEventBody("host-locations")).blockingFirst().getCount()
                    + ", IPv4 " + network.ipv4Repository.getObservableClientIPV4Address().blockingFirst());
            // The IPv4 lookup goes to /ipv4/, so it is not among the requests printed here.
            printRequests(backend, "/nm/");

            // Bluetooth: the start, then one BLE advertisement seen by the scan.
            BluetoothService bluetooth = BluetoothService.init(context);
            System.out.println("BluetoothService.init: " + bluetooth.getBleRepository().getBleScanner()
                    + ", " + bluetooth.getBtClassicRepository().getBtClassicScanner());
            // The adapter is enabled and the advertisement added before subscribing, so the scan
            // can report it.
            BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            shadowOf(adapter).setEnabled(true);
            byte[] advertisement = {0x02, 0x01, 0x06, 0x05, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
                    adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(advertisement), -60, 0));
            // dispose follows subscribe at once, so only what the scanner emits during subscribe
            // is printed; later results and errors are dropped.
            Disposable scan = bluetooth.getBleRepository().getBleScanner().observeBleScanData().subscribe(
                    data -> System.out.println("BLE scan result: " + data.getDevice() + " rssi " + data.getRssi()
                            + " record " + data.getScanRecordJsonObject()),
                    error -> System.out.println("BLE scan ended: " + error));
            scan.dispose();

            // Persistence: rows through the database's DAOs (Room keeps its queries off the main thread).
            ExecutorService background = Executors.newSingleThreadExecutor();
            XDb db = XDb.getInstance(context);
            System.out.println("XDb: " + background.submit(() -> {
                LocXEntity locX = new LocXEntity();
                locX.loc_at = System.currentTimeMillis();
                db.locXDao().insert(locX);
                return db.locXDao().countAll() + " locx row, loaded back at " + db.locXDao().loadLocXEntity(locX.loc_at).loc_at;
            }).get());
            // Lets the executor's thread end once its task is done.
            background.shutdown();

            // Beacons: the stored config turns them on, initializeBeacons enqueues the beacon work,
            // deactivateBeacons cancels it.
            // The app's WorkManager. Each host plays its own app, so one that another host's app made
            // in this JVM is forgotten; Robolectric's ApplicationInfo has no process name, so the
            // app's is named (WorkManager runs work only in the default process).
            ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
            // Both the static instance and any delegate are cleared before initialize, which
            // throws when WorkManager is already set up.
            WorkManagerImpl.setDelegate(null);
            WorkManager.initialize(context, new Configuration.Builder().setDefaultProcessName(context.getPackageName()).build());
            // This replaces the earlier config under the same key, which held only ipv4Url. It is
            // committed before initializeBeacons runs.
            context.getSharedPreferences(MainConfigFetch.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(
                    MainConfigFetch.MAIN_CONFIG_KEY, "{\"android\":{\"beacon\":{\"shouldLaunchBeaconsSDK\":true}}}").commit();
            BeaconInitializationHelper.initializeBeacons(context);
            // get() blocks until the work infos for the tag have been read.
            System.out.println("initializeBeacons: " + WorkManager.getInstance(context).getWorkInfosByTag(BcnWorkManagerHelper.BCN_WORK_TAG).get());
            BeaconInitializationHelper.deactivateBeacons();
            System.out.println("deactivateBeacons: " + WorkManager.getInstance(context).getWorkInfosByTag(BcnWorkManagerHelper.BCN_WORK_TAG).get());

            // AndroidXDK: enable, initialize (INIT work through WorkManager starts the beacons), the
            // consent status and an opt-in (the advertising id from the Play services shadow).
            System.out.println("AndroidXDK.enable: " + AndroidXDK.enable(context) + ", isEnabled " + AndroidXDK.isEnabled(context));
            AndroidXDK.initialize(context);
            WorkManager workManager = WorkManager.getInstance(context);
            // Up to 200 rounds of idleMain, at least 5 s, until some beacon work is ENQUEUED; on
            // time out the loop ends quietly.
            for (int i = 0; i < 200 && workManager.getWorkInfosByTag(BcnWorkManagerHelper.BCN_WORK_TAG).get().stream()
                    .noneMatch(info -> info.getState() == WorkInfo.State.ENQUEUED); i++) {
                idleMain();
            }
            System.out.println("AndroidXDK.initialize: INIT work " + workManager.getWorkInfosByTag("INIT").get()
                    + ", beacon work " + workManager.getWorkInfosByTag(BcnWorkManagerHelper.BCN_WORK_TAG).get());
            List<String> answers = new ArrayList<>();
            // The two requests are made one at a time, each waited for with up to 200 rounds, so
            // the answers list keeps the order asked. idleMain runs the main looper between
            // checks.
            AndroidXDK.requestGDPRStatus(context, result -> answers.add("requestGDPRStatus: " + result.getConsentType()));
            for (int i = 0; i < 200 && answers.size() < 1; i++) idleMain();
            AndroidXDK.requestGDPROptIn(context, result -> answers.add("requestGDPROptIn: " + result.getResult()));
            for (int i = 0; i < 200 && answers.size() < 2; i++) idleMain();
            answers.forEach(System.out::println);
            printRequests(backend, "/nm/prod/adid-optant");
        } finally {
            backend.stop();
        }
    }
}
