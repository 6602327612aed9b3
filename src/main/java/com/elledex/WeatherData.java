/*
 * Plain mutable holder for one weather report: current conditions plus a list of daily forecasts,
 * all filled in by the caller.
 */
package com.elledex;

import java.util.ArrayList;
import java.util.List;

/**
 * Conteneur de données météo actuelles + prévisions journalières.
 */
public class WeatherData {
    public String cityName;
    public String country;

    // Conditions actuelles
    public double currentTempC;
    public int currentHumidity;
    public double currentWindKmh;
    public int currentWeatherCode;
    public boolean isDay;

    // Prévisions journalières
    public static class DailyForecast {
        public String date;
        public double tempMaxC;
        public double tempMinC;
        public int weatherCode;
    }

    /**
     * The reference is final, but the list starts empty and is filled in place.
     */
    public final List<DailyForecast> daily = new ArrayList<DailyForecast>();
}
