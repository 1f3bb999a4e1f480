/*
 * Holds the forecast as a list of days whose temperatures are in Celsius, with Fahrenheit worked
 * out on each getter call through toFahrenheit, which WeatherModel also uses so both models
 * convert alike. The list is stored by reference and serialized with the model, so its own class
 * must be Serializable as well.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

public class WeatherDailyModel implements Serializable {

    private final List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        this.weathers = weathers;
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    static double toFahrenheit(double celsius) {
        // Runs in double arithmetic because celsius is a double, so nothing is truncated: 20 gives
        // 68, and 1 gives 33.8.
        return celsius * 9 / 5 + 32;
    }

    public static class WeatherDailyInfo implements Serializable {

        private final long dt;
        private final int weatherIconID;
        private final double tempMax;
        private final double tempMin;

        // dt: unix time in seconds; temperatures in °C
        public WeatherDailyInfo(long dt, int weatherIconID, double tempMax, double tempMin) {
            this.dt = dt;
            this.weatherIconID = weatherIconID;
            this.tempMax = tempMax;
            this.tempMin = tempMin;
        }

        public long getDt() {
            return dt;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            return toFahrenheit(tempMax);
        }

        public double getTempMinFah() {
            return toFahrenheit(tempMin);
        }
    }
}
