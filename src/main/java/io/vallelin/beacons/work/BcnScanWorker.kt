package io.vallelin.beacons.work

import android.content.Context

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import io.reactivex.Observable
import io.vallelin.beacons.utils.bcnSettings
import io.vallelin.beacons.utils.provideMainConfig
import io.vallelin.bluetoothscanning.BluetoothService
import io.vallelin.persistence.db.XDb

import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The beacon work: scans BLE for the config's capture time and matches the iBeacons seen against
 * the known beacons. No beacon endpoint exists, so nothing is sent; the number of known beacons
 * seen is the work's output.
 */
class BcnScanWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val bcnConfig = bcnSettings(provideMainConfig(applicationContext))
        val bcnKnownDao = XDb.getInstance(applicationContext).bcnKnownDao()

        // A scan that cannot run (Bluetooth off, no BLE) ends early and sees no beacons.
        val known = BluetoothService.initIfNeeded(applicationContext).getBleRepository().bleScanner
            .observeBleScanData()
            .take(bcnConfig.maxRunTimeSecondsCapture.toLong(), TimeUnit.SECONDS)
            .onErrorResumeNext(Observable.empty())
            .toList()
            .blockingGet()
            .mapNotNull { iBeaconIds(it.scanRecordByteArray) }
            .distinct()
            .count { (uuid, major, minor) -> bcnKnownDao.loadMatchingKnownBcnHasThree(uuid, major, minor) != null }

        // Distinct triples are counted, so a beacon heard many times in one scan counts once.
        return Result.success(Data.Builder().putInt(KNOWN_BEACONS, known).build())
    }

    companion object {
        const val KNOWN_BEACONS = "known_beacons"

        /**
         * uuid, major and minor of an iBeacon advertisement (manufacturer data: company id, 0x02,
         * 0x15, 16-byte uuid, major, minor, tx power), or null for any other record.
         */
        fun iBeaconIds(record: ByteArray?): Triple<String, String, String>? {
            record ?: return null
            var i = 0
            // Walks length-prefixed structures; bytes are signed, so a zero or 0x80-and-above
            // length byte ends the walk.
            while (i + 1 < record.size && record[i] > 0) {
                val length = record[i].toInt() and 0xFF
                // Example: 0x1A = 26 bytes after the length: type, 2-byte company id, 0x02, 0x15,
                // 16-byte uuid, major, minor, tx power. i + length < size keeps the last byte in
                // range.
                if (length >= 0x1A && i + length < record.size && record[i + 1] == 0xFF.toByte()
                    && record[i + 4] == 0x02.toByte() && record[i + 5] == 0x15.toByte()) {
                    // ByteBuffer reads big-endian by default, the byte order of the iBeacon ids.
                    val ids = ByteBuffer.wrap(record, i + 6, 20)
                    val uuid = UUID(ids.long, ids.long).toString()
                    // Masking keeps major and minor unsigned: bytes FF FF give 65535, not -1.
                    return Triple(uuid, (ids.short.toInt() and 0xFFFF).toString(), (ids.short.toInt() and 0xFFFF).toString())
                }
                i += length + 1
            }
            return null
        }
    }
}
