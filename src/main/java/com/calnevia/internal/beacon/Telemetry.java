package com.calnevia.internal.beacon;

import android.bluetooth.le.ScanRecord;

import com.calnevia.internal.encoding.HexUtil;

/**
 * A beacon's telemetry: battery voltage in millivolts and temperature in degrees Celsius, each
 * null when the beacon does not report it.
 */
public class Telemetry {
    private final Integer voltage;
    private final Double temperature;

    public Telemetry(Integer voltage, Double temperature) {
        this.voltage = voltage;
        this.temperature = temperature;
    }

    /**
     * The telemetry of an unencrypted Eddystone TLM frame (version 0: battery millivolts, then
     * temperature in 8.8 fixed point), or null when the advertisement carries none. A voltage of 0
     * and a temperature of 0x8000 mean the beacon doesn't measure them.
     */
    public static Telemetry fromScanRecord(ScanRecord record) {
        byte[] tlm = record.getServiceData(BeaconFrame.EDDYSTONE);
        // Needs six bytes: frame type, version, then two bytes each of voltage and temperature at
        // offsets 2 and 4. A shorter frame, another type or a version other than 0 gives null.
        if (tlm == null || tlm.length < 6 || tlm[0] != BeaconFrame.EDDYSTONE_TLM || tlm[1] != 0x00) {
            return null;
        }
        int voltage = HexUtil.readUint16(tlm, 2);
        // Tested on the raw 16 bits, before any fixed-point conversion.
        boolean hasTemperature = HexUtil.readUint16(tlm, 4) != 0x8000;
        return new Telemetry(voltage == 0 ? null : voltage, hasTemperature ? (double) HexUtil.readFixed8_8(tlm, 4) : null);
    }

    public Integer getVoltage() {
        return voltage;
    }

    public Double getTemperature() {
        return temperature;
    }
}
