package com.calnevia.internal.scan;

import static com.calnevia.internal.PureHarness.app;
import static com.calnevia.internal.PureHarness.take;
import static com.calnevia.internal.PureHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.calnevia.internal.PureHarness;
import com.calnevia.internal.PureInternal;
import com.calnevia.internal.TaskExecutor;
import com.calnevia.internal.beacon.BeaconFrame;
import com.calnevia.internal.beacon.Telemetry;
import com.calnevia.internal.models.WifiEntry;
import com.calnevia.internal.models.config.GatherPolicy;
import com.calnevia.internal.storage.PureManager;
import com.calnevia.sdk.Pure;
import com.calnevia.sdk.PureBeaconEvent;
import com.calnevia.sdk.PureResult;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import shadows.ShadowAdvertisingIdClient;
import shadows.ShadowGooglePlayServicesUtilLight;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtilLight.class, ShadowAdvertisingIdClient.class})
public class ScanningTest {
    private static final BackendStandIn backend = BackendStandIn.on(0);

    @Before
    public void setUp() throws Exception {
        PureHarness.reset();
        backend.reset();
    }

    @After
    public void tearDown() throws Exception {
        PureHarness.reset();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** A config whose gather policies (still and fallback) are these. */
    private static String gathering(String policy) {
        // Still and fallback get the same policy, so whichever one the SDK applies, the test's
        // policy holds. The send policy needs only one event and one second, so a single stored
        // interaction is uploaded almost at once.
        return "{\"eventsEndpoint\":\"" + backend.url() + "events\",\"stillGatherPolicy\":" + policy + ",\"fallbackGatherPolicy\":" + policy + ","
                + "\"sendPolicy\":{\"forceSend\":true,\"minEventsOnWifi\":1,\"minEventsOnCellular\":1,"
                + "\"timeBetweenSendingOnWifiSeconds\":1,\"timeBetweenSendingOnCellularSeconds\":1}}";
    }

    /** Advertising data: one structure of this type with these bytes. */
    private static byte[] structure(int type, int... data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The length byte counts the type byte plus the data, so three data bytes give a structure
        // starting 04, type.
        out.write(data.length + 1);
        out.write(type);
        for (int b : data) out.write(b);
        return out.toByteArray();
    }

    private static ScanRecord manufacturer(int company, int... payload) {
        int[] data = new int[payload.length + 2];
        // The company id goes out little-endian: 0x004c is written 4c 00. The high byte is only
        // right for ids up to 0xffff.
        data[0] = company & 0xff;
        data[1] = company >> 8;
        System.arraycopy(payload, 0, data, 2, payload.length);
        return ScanRecord.parseFromBytes(structure(0xff, data));
    }

    private static ScanRecord eddystone(int... frame) {
        int[] data = new int[frame.length + 2];
        // Service data (type 0x16) for the 16-bit UUID 0xFEAA, written little-endian, followed by
        // the Eddystone frame.
        data[0] = 0xaa;
        data[1] = 0xfe;
        System.arraycopy(frame, 0, data, 2, frame.length);
        return ScanRecord.parseFromBytes(structure(0x16, data));
    }

    /** Count bytes counting up from start. */
    private static int[] run(int start, int count) {
        int[] bytes = new int[count];
        // Bytes wrap past 0xff: run(0xfe, 3) gives fe ff 00.
        for (int i = 0; i < count; i++) bytes[i] = (start + i) & 0xff;
        return bytes;
    }

    private static int[] join(int[]... parts) {
        int length = 0;
        for (int[] part : parts) length += part.length;
        int[] all = new int[length];
        int at = 0;
        for (int[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }

    @Test
    public void wifiScanStoresInteractionsThatTheBatchUploadSends() throws Exception {
        backend.answer("/events", 200, "{}");
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // The scan results are set before start, so the first scan already sees "home".
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "", -50, 2412)));
        PureHarness.start(gathering("{\"wifiScan\":true,\"wifiForceScan\":true,\"wifiScanInterval\":4,\"wifiMinimumLevel\":-90}"));
        PureInternal.enable(null);

        // With forceSend the interaction is uploaded, so the test waits for the upload rather than
        // checking the store.
        until(() -> !backend.requests("/events").isEmpty());
        JSONObject interaction = new JSONObject(backend.requests("/events").get(0).text()).getJSONArray("events").getJSONObject(0);
        assertEquals("home", interaction.getJSONObject("event").getString("ssid"));
        assertEquals(-50, interaction.getJSONObject("event").getInt("level"));
        assertEquals(app().getPackageName(), interaction.getJSONObject("device").getString("appId"));
        assertTrue(interaction.getJSONObject("connection").has("type"));
        assertTrue(interaction.getJSONObject("state").has("battery"));
    }

    @Test
    public void afterStopTrackingAScanResultsBroadcastStoresNoInteraction() throws Exception {
        PureHarness.start(gathering("{\"wifiScan\":true,\"wifiChange\":true,\"wifiForceScan\":true,\"wifiScanInterval\":4,\"wifiMinimumLevel\":-90}"));
        PureInternal.enable(null);
        WifiScanner scanner = (WifiScanner) ScanManager.getInstance().getWifiScanner();
        // Waiting for the receiver means tracking has fully started, so the stop cannot race the
        // start.
        until(() -> scanner.scanReceiver != null);
        BlockingQueue<PureResult> stopped = new ArrayBlockingQueue<>(1);
        Pure.stopTracking(stopped::add);
        take(stopped);
        // Lets the stop's queued work finish before the broadcast is sent.
        quickTasksDone();

        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "", -50, 2412),
                ShadowScanResult.newInstance("cafe", "00:11:22:33:44:66", "", -60, 2437)));
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Idling the main looper delivers the broadcast. The quick tasks that follow run anything
        // the receiver posted before the store is counted.
        shadowOf(Looper.getMainLooper()).idle();
        quickTasksDone();
        assertEquals(0, PureManager.getInstance().getInteractionStore().getSize());
    }

    /** The SDK's quick tasks run one at a time in order: this waits for those posted so far. */
    private static void quickTasksDone() throws Exception {
        BlockingQueue<Boolean> done = new ArrayBlockingQueue<>(1);
        // This only works because quick tasks run one at a time and in order.
        TaskExecutor.executeQuick(() -> done.add(true));
        take(done);
    }

    @Test
    public void wifiFilterDropsWeakSignalsAndDuplicatesWithinThePeriod() throws Exception {
        GatherPolicy policy = new Gson().fromJson("{\"wifiMinimumLevel\":-80,\"wifiIgnoreDuplicatesPeriod\":60}", GatherPolicy.class);
        WifiScanner scanner = new WifiScanner(app(), null);
        // -90 is below the -80 minimum.
        assertFalse(scanner.passesFilter(WifiEntry.fromScanResult(ShadowScanResult.newInstance("far", "00:00:00:00:00:01", "", -90, 2412)), policy));
        WifiEntry near = WifiEntry.fromScanResult(ShadowScanResult.newInstance("near", "00:00:00:00:00:02", "", -60, 2412));
        assertTrue(scanner.passesFilter(near, policy));
        // The same entry again within 60 seconds counts as a duplicate, so passing the filter also
        // records it as seen.
        assertFalse(scanner.passesFilter(near, policy));
        // seen 61 seconds ago: past the period
        scanner.seenIds.put(near.getDuplicateId(), (int) (System.currentTimeMillis() / 1000) - 61);
        assertTrue(scanner.passesFilter(near, policy));
    }

    @Test
    public void bleAdvertisementsOfEachFrameTypeReachBeaconListeners() throws Exception {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // UUID bytes 0x10..0x1f, which read as 10111213-1415-1617-1819-1a1b1c1d1e1f.
        int[] uuid = run(0x10, 16);
        ScanRecord[] records = {
                manufacturer(0x004c, join(new int[]{0x02, 0x15}, uuid, new int[]{0x00, 0x07, 0x01, 0x02, 0xc5})),
                manufacturer(0x0118, join(new int[]{0xbe, 0xac}, uuid, new int[]{0x00, 0x08, 0x00, 0x03, 0xc5, 0x00})),
                eddystone(join(new int[]{0x00, 0xee}, run(0xa0, 10), run(0xb0, 6), new int[]{0, 0})),
                eddystone(0x10, 0xee, 0x01, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 0x07),
                eddystone(0x20, 0x00, 0x0b, 0xb8, 0x17, 0x80, 0, 0, 0, 1, 0, 0, 0, 2),
                eddystone(join(new int[]{0x30, 0xee}, run(0xc0, 8)))};
        // The URL and TLM frames share one address, which is how the telemetry ends up on the URL
        // event.
        String[] macs = {"00:11:22:33:44:01", "00:11:22:33:44:02", "00:11:22:33:44:03", "00:11:22:33:44:04", "00:11:22:33:44:04", "00:11:22:33:44:05"};
        for (int i = 0; i < records.length; i++) {
            // RSSI falls by one per record, so the first record (the iBeacon) reports -60.
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(macs[i]), records[i], -60 - i, 0));
        }
        Map<String, PureBeaconEvent> seen = new ConcurrentHashMap<>();
        Pure.addBeaconEventListener(event -> {
            // A URL event seen before its telemetry has no voltage. It is skipped so that the
            // stored URL event is the one carrying telemetry.
            if (!"EDDYSTONE_URL".equals(event.getType()) || event.getVoltage() != null) seen.put(event.getType(), event);
        });
        PureHarness.start(gathering("{\"beacon\":true,\"bleForceScan\":true,\"bleScanInterval\":1,\"bleTotalScanDuration\":3,"
                + "\"bleScanPeriodMillis\":300,\"bleBetweenScanPeriodMillis\":100}"));
        PureInternal.enable(null);

        // Five types, not six: a telemetry frame on its own is not a beacon event.
        until(() -> seen.size() == 5);
        PureBeaconEvent ibeacon = seen.get("IBEACON");
        assertEquals("10111213-1415-1617-1819-1a1b1c1d1e1f", ibeacon.getUuid());
        assertEquals(Integer.valueOf(7), ibeacon.getMajor());
        assertEquals(Integer.valueOf(258), ibeacon.getMinor());
        assertEquals(Integer.valueOf(-60), ibeacon.getRssi());
        assertEquals("00:11:22:33:44:01", ibeacon.getMac());
        PureBeaconEvent altbeacon = seen.get("ALTBEACON");
        assertEquals("10111213-1415-1617-1819-1a1b1c1d1e1f", altbeacon.getUuid());
        assertEquals(Integer.valueOf(8), altbeacon.getMajor());
        assertEquals(Integer.valueOf(3), altbeacon.getMinor());
        assertEquals("a0a1a2a3a4a5a6a7a8a9b0b1b2b3b4b5", seen.get("EDDYSTONE_UID").getUid());
        PureBeaconEvent url = seen.get("EDDYSTONE_URL");
        assertEquals("https://www.example.com", url.getUrl());
        assertEquals(Integer.valueOf(3000), url.getVoltage());
        assertEquals(23.5, url.getTemperature(), 0.001);
        assertEquals("c0c1c2c3c4c5c6c7", seen.get("EDDYSTONE_EID").getEid());
        // and each is stored as an interaction (or already sent)
        until(() -> PureManager.getInstance().getInteractionStore().getSize() > 0 || !backend.requests("/events").isEmpty());
    }

    @Test
    public void framesThatAreShortUnknownOrTelemetryAreNotBeaconFrames() {
        // An iBeacon needs 21 bytes after 02 15 (16 + 2 + 2 + 1); here there are 19.
        assertNull(BeaconFrame.fromScanRecord("m", -60, manufacturer(0x004c, join(new int[]{0x02, 0x15}, run(0, 19)))));
        // The prefix 12 19 is neither iBeacon nor AltBeacon.
        assertNull(BeaconFrame.fromScanRecord("m", -60, manufacturer(0x004c, join(new int[]{0x12, 0x19}, run(0, 21)))));
        // A UID frame needs a 16-byte id; here it has 10 bytes.
        assertNull(BeaconFrame.fromScanRecord("m", -60, eddystone(join(new int[]{0x00, 0xee}, run(0, 10)))));
        assertNull(BeaconFrame.fromScanRecord("m", -60, eddystone(join(new int[]{0x40, 0xee}, run(0, 10)))));
        // Battery 0 and temperature 0x8000 are the Eddystone values for "not measured".
        ScanRecord telemetry = eddystone(0x20, 0x00, 0x00, 0x00, 0x80, 0x00, 0, 0, 0, 1, 0, 0, 0, 2);
        assertNull(BeaconFrame.fromScanRecord("m", -60, telemetry));
        // a beacon that measures neither; an encrypted telemetry frame
        Telemetry unmeasured = Telemetry.fromScanRecord(telemetry);
        assertNull(unmeasured.getVoltage());
        assertNull(unmeasured.getTemperature());
        assertNull(Telemetry.fromScanRecord(eddystone(join(new int[]{0x20, 0x01}, run(0, 16)))));
    }
}
