package com.allefen.sdk.util;

public class ABTest {
    private static final int CELL_COUNT = 10;

    /** The same device id always falls in the same of ten cells, 0 to 9; no id gives cell 0. */
    public static int getDeviceIdBasedCellId(String deviceId) {
        // floorMod keeps negative hash codes in 0 to 9, where % would not: a hash of -13 gives
        // cell 7.
        return deviceId == null ? 0 : Math.floorMod(deviceId.hashCode(), CELL_COUNT);
    }
}
