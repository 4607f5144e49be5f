package com.calnevia.internal.beacon;

import com.calnevia.internal.encoding.HexUtil;

/**
 * One beacon advertisement frame: its type, the sender's address and signal, and up to three ids.
 */
public class BeaconFrame {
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
            int value = 0;
            for (byte b : bytes) {
                value = (value << 8) | (b & 0xff);
            }
            return value;
        }

        @Override
        public String toString() {
            String hex = HexUtil.toHex(bytes, false);
            if (bytes.length == 16) {
                return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20);
            }
            return hex;
        }
    }
}
