package io.vallelin.beacons.work;

import static io.vallelin.common.utils.XLoggerHelperTest.storeMainConfig;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import io.vallelin.persistence.db.XDb;
import io.vallelin.persistence.db.entity.BcnKnownEntity;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BcnScanWorkerTest {

    @Test
    public void aScanCountsTheKnownIBeaconsItSees() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Caps the capture at one second, so doWork returns quickly.
        storeMainConfig(context, "{\"android\":{\"beacon\":{\"maxRunTimeSecondsCapture\":1}}}");
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Known: minor 2 with all three ids; minor 3 is stored without hasThree, so it does not match.
        advertise(adapter, 2);
        advertise(adapter, 2);
        advertise(adapter, 3);
        advertise(adapter, 4);
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        BcnScanWorker worker = new BcnScanWorker(context, params);

        // The inserts and doWork run off the main thread, since Room rejects main-thread queries
        // by default.
        ListenableWorker.Result result = Executors.newSingleThreadExecutor().submit(() -> {
            XDb.getInstance(context).bcnKnownDao().insert(known("2", true));
            XDb.getInstance(context).bcnKnownDao().insert(known("3", false));
            return worker.doWork();
        }).get();

        assertEquals(1, ((ListenableWorker.Result.Success) result).getOutputData().getInt(BcnScanWorker.KNOWN_BEACONS, -1));
    }

    private static void advertise(BluetoothAdapter adapter, int minor) {
        byte[] record = new byte[30];
        // Flags structure 02 01 06, then a 0x1A = 26 byte structure: type FF, company 4c 00,
        // prefix 02 15, 16 UUID bytes, major, minor and tx. 3 + 27 = 30 bytes.
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        record[9] = 0x11;       // uuid 11000000-0000-0000-0000-000000000000
        // Index 26 is the low byte of the big-endian major at 25..26. The minor sits at 27..28 and
        // tx at 29 stays 0.
        record[26] = 0x01;      // major 1
        record[28] = (byte) minor;
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
                adapter.getRemoteDevice("00:11:22:33:44:0" + minor), ScanRecord.parseFromBytes(record), -60, minor));
    }

    private static BcnKnownEntity known(String minor, boolean hasThree) {
        BcnKnownEntity known = new BcnKnownEntity();
        known.uuid = "11000000-0000-0000-0000-000000000000";
        known.major = "1";
        known.minor = minor;
        known.hasThree = hasThree;
        return known;
    }
}
