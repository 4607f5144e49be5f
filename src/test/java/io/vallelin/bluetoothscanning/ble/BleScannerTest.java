package io.vallelin.bluetoothscanning.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import io.reactivex.observers.TestObserver;
import io.vallelin.bluetoothscanning.BluetoothService;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {
    // Flags, then manufacturer data.
    private static final byte[] RECORD = {0x02, 0x01, 0x06, 0x05, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};

    /**
     * SDK_INT is read when the test object is built, so restoreSdk can put back the real level
     * after tests that overwrite it.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BleScanner scanner;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // initIfNeeded reuses an existing service, so this scanner may be the one other tests
        // already used.
        scanner = BluetoothService.initIfNeeded(context).getBleRepository().getBleScanner();
    }

    @After
    public void restoreSdk() {
        // SDK_INT is a static field changed by reflection, so each test must restore it or the
        // next test runs on the faked level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void eachScanResultBecomesBleScanDataUntilDisposed() {
        ShadowBluetoothLeScanner le = shadowOf(adapter.getBluetoothLeScanner());
        // The result is queued before subscribing, so it is delivered as soon as the scan starts.
        le.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(RECORD), -60, 0));

        TestObserver<BleScanData> observer = scanner.observeBleScanData().test();

        observer.assertValueCount(1).assertNoErrors();
        BleScanData data = observer.values().get(0);
        assertEquals(device, data.getDevice());
        assertEquals(-60, data.getRssi());
        assertArrayEquals(RECORD, data.getScanRecordByteArray());
        // The JSON form is built from the parsed record, and its flags field reads back as an int.
        assertEquals(6, data.getScanRecordJsonObject().get("mAdvertiseFlags").getAsInt());
        // Disposing must unregister the scan callback, and an empty callback list shows the scan
        // stopped.
        observer.dispose();
        assertTrue(le.getScanCallbacks().isEmpty());
    }

    @Test
    public void aBatchGoesOutOneByOneAndARecordlessResultHasNoRecord() {
        TestObserver<BleScanData> observer = scanner.observeBleScanData().test();

        // One subscription registers one callback, so the first callback is the scanner's own.
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next().onBatchScanResults(Arrays.asList(
                new ScanResult(device, ScanRecord.parseFromBytes(RECORD), -50, 0), new ScanResult(device, null, -70, 0)));

        observer.assertValueCount(2);
        // A result without a record is still emitted, with null bytes and null JSON rather than
        // empty ones.
        assertNull(observer.values().get(1).getScanRecordByteArray());
        assertNull(observer.values().get(1).getScanRecordJsonObject());
    }

    @Test
    public void aFailedScanEndsTheStream() {
        TestObserver<BleScanData> observer = scanner.observeBleScanData().test();

        // Any failure code ends the stream with the same error message.
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next().onScanFailed(1);

        observer.assertErrorMessage("There was an error...");
    }

    @Test
    public void aDisabledAdapterEndsInBleNotEnabled() {
        shadowOf(adapter).setEnabled(false);

        // With the adapter off, the stream errors before any value is emitted.
        scanner.observeBleScanData().test().assertError(BleNotEnabled.class).assertNoValues();
    }

    @Test
    public void apiLevels18Through20ScanWithTheLeScanCallback() {
        // Levels 18 to 20 go through the adapter's LeScanCallback, not the LE scanner.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        TestObserver<BleScanData> observer = scanner.observeBleScanData().test();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);

        shadowAdapter.getSingleLeScanCallback().onLeScan(device, -40, RECORD);
        // On this path a null record is dropped, unlike the level 21+ path, which emits it with
        // null fields.
        shadowAdapter.getSingleLeScanCallback().onLeScan(device, -40, null);

        observer.assertValueCount(1);
        assertArrayEquals(RECORD, observer.values().get(0).getScanRecordByteArray());
        // This path keeps only the raw bytes and builds no JSON.
        assertNull(observer.values().get(0).getScanRecordJsonObject());
        observer.dispose();
        assertTrue(shadowAdapter.getLeScanCallbacks().isEmpty());
    }

    @Test
    public void apiLevelsBelow18AreNotSupported() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);

        // Below 18 the stream errors without scanning.
        scanner.observeBleScanData().test().assertError(BleNotSupported.class);
    }
}
