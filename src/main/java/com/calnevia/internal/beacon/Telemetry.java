package com.calnevia.internal.beacon;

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

    public Integer getVoltage() {
        return voltage;
    }

    public Double getTemperature() {
        return temperature;
    }
}
