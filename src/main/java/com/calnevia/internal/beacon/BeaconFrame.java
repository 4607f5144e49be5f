package com.calnevia.internal.beacon;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.calnevia.internal.encoding.HexUtil;

/**
 * One beacon advertisement frame: its type, the sender's address and signal, and up to three ids.
 */
public class BeaconFrame {
    /**
     * Service data UUID of Eddystone frames, and the first byte that tells them apart.
     */
    static final ParcelUuid EDDYSTONE = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb");
    static final byte EDDYSTONE_UID = 0x00;
    static final byte EDDYSTONE_URL = 0x10;
    static final byte EDDYSTONE_TLM = 0x20;
    static final byte EDDYSTONE_EID = 0x30;
    /**
     * The Bluetooth company id under which Apple's manufacturer data is keyed.
     */
    private static final int APPLE = 0x004c;

    private final String type;
    private final String mac;
    private final Integer rssi;
    private final Identifier id1;
    private final Identifier id2;
    private final Identifier id3;

    public BeaconFrame(String type, String mac, Integer rssi, Identifier id1, Identifier id2, Identifier id3) {
        this.type = type;
        this.mac = mac;
        this.rssi = rssi;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
    }

    /**
     * The frame an advertisement carries: an iBeacon (Apple's manufacturer data 02 15), an
     * AltBeacon (any maker's manufacturer data BE AC), each with a 16-byte id and two 2-byte ids;
     * or an Eddystone UID (10-byte namespace, 6-byte instance), URL (its encoded bytes) or EID
     * (8 bytes). Null for any other advertisement, Eddystone telemetry included (see Telemetry).
     */
    public static BeaconFrame fromScanRecord(String mac, Integer rssi, ScanRecord record) {
        SparseArray<byte[]> manufacturerData = record.getManufacturerSpecificData();
        // Records without manufacturer data go straight to the Eddystone check.
        for (int i = 0; manufacturerData != null && i < manufacturerData.size(); i++) {
            byte[] data = manufacturerData.valueAt(i);
            // 22 bytes are needed: a 2-byte prefix, a 16-byte id and two 2-byte ids. Shorter data
            // is skipped, so nothing is read past its end.
            if (data == null || data.length < 22) {
                continue;
            }
            // iBeacon needs Apple's company id, while AltBeacon below accepts any maker; the first
            // match in the array wins.
            if (manufacturerData.keyAt(i) == APPLE && data[0] == 0x02 && data[1] == 0x15) {
                return new BeaconFrame("IBEACON", mac, rssi, id(data, 2, 18), id(data, 18, 20), id(data, 20, 22));
            }
            // & 0xff because bytes are signed: 0xbe held in a byte is -66.
            if ((data[0] & 0xff) == 0xbe && (data[1] & 0xff) == 0xac) {
                return new BeaconFrame("ALTBEACON", mac, rssi, id(data, 2, 18), id(data, 18, 20), id(data, 20, 22));
            }
        }
        byte[] eddystone = record.getServiceData(EDDYSTONE);
        // At least 3 bytes, so the type byte and one byte of data exist; each type then checks its
        // own length.
        if (eddystone == null || eddystone.length < 3) {
            return null;
        }
        // The byte at index 1 is never read; every id starts at index 2.
        switch (eddystone[0]) {
            case EDDYSTONE_UID:
                // UID needs 2 + 10 + 6 = 18 bytes; any trailing bytes are ignored.
                return eddystone.length < 18 ? null : new BeaconFrame("EDDYSTONE_UID", mac, rssi, id(eddystone, 2, 12), id(eddystone, 12, 18), null);
            case EDDYSTONE_URL:
                // URL takes everything from index 2 to the end, kept in its encoded form.
                return new BeaconFrame("EDDYSTONE_URL", mac, rssi, id(eddystone, 2, eddystone.length), null, null);
            case EDDYSTONE_EID:
                // EID needs 2 + 8 = 10 bytes.
                return eddystone.length < 10 ? null : new BeaconFrame("EDDYSTONE_EID", mac, rssi, id(eddystone, 2, 10), null, null);
            default:
                return null;
        }
    }

    private static Identifier id(byte[] data, int from, int to) {
        // The end index is exclusive: (2, 18) gives the 16-byte id.
        return new Identifier(HexUtil.copyRange(data, from, to));
    }

    public String getType() {
        return type;
    }

    public String getMac() {
        return mac;
    }

    public Integer getRssi() {
        return rssi;
    }

    public Identifier getId1() {
        return id1;
    }

    public Identifier getId2() {
        return id2;
    }

    public Identifier getId3() {
        return id3;
    }

    /**
     * The bytes of one id: 16 bytes print as a UUID, others as lowercase hex.
     */
    public static class Identifier {
        private final byte[] bytes;

        public Identifier(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }

        /**
         * The bytes as an unsigned big-endian number, e.g. a major or minor.
         */
        public Integer getValue() {
            // Big-endian: bytes 01 02 give 258. Only the last four bytes survive the shifts, and
            // four bytes starting at 80 or above give a negative value.
            int value = 0;
            for (byte b : bytes) {
                value = (value << 8) | (b & 0xff);
            }
            return value;
        }

        @Override
        public String toString() {
            String hex = HexUtil.toHex(bytes, false);
            // The offsets rely on two hex characters per byte: 16 bytes give 32 characters, split
            // 8-4-4-4-12.
            if (bytes.length == 16) {
                return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20);
            }
            return hex;
        }
    }
}
