/*
 * Immutable holder of the main app's temperature unit code, Serializable so it can travel in a
 * Bundle.
 */
package com.brinedor.weather.ipc.data;

import java.io.Serializable;

public class WeatherConfig implements Serializable {

    private final int temperatureUnit;

    // 0: Celsius, otherwise Fahrenheit
    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
