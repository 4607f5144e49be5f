package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import io.reactivex.disposables.Disposable;
import io.vallelin.bluetoothscanning.BluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

/**
 * Example host for io.vallelin: boots Robolectric's Android, starts the backend stand-in, calls the
 * part's starts, drives a few device events and prints what each start did.
 */
@RunWith(RobolectricTestRunner.class)
public class VallelinHost {

    @Test
    public void run() {
        BackendStandIn backend = BackendStandIn.on(18083);
        try {
            Context context = RuntimeEnvironment.getApplication();

            // Bluetooth: the start, then one BLE advertisement seen by the scan.
            BluetoothService bluetooth = BluetoothService.init(context);
            System.out.println("BluetoothService.init: " + bluetooth.getBleRepository().getBleScanner()
                    + ", " + bluetooth.getBtClassicRepository().getBtClassicScanner());
            BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            shadowOf(adapter).setEnabled(true);
            byte[] advertisement = {0x02, 0x01, 0x06, 0x05, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
                    adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(advertisement), -60, 0));
            Disposable scan = bluetooth.getBleRepository().getBleScanner().observeBleScanData().subscribe(
                    data -> System.out.println("BLE scan result: " + data.getDevice() + " rssi " + data.getRssi()
                            + " record " + data.getScanRecordJsonObject()),
                    error -> System.out.println("BLE scan ended: " + error));
            scan.dispose();
        } finally {
            backend.stop();
        }
    }
}
