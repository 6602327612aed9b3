/*
 * Looks up a city's coordinates and its weather from two JSON web services and copies the replies
 * into plain objects. Both public methods build a query URL from a base address and pass it to
 * getJson for a blocking GET. When a required field is missing, org.json throws rather than giving
 * a default. The base addresses come from system properties read when an instance is created.
 */
package com.elledex;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Client des services Open-Meteo : géocodage des villes et prévisions.
 * Les adresses se changent par les propriétés système geocoding.url et forecast.url.
 */
public class WeatherService {

    /**
     * These are read at construction, so a property set later, as FakeServer does, reaches only
     * instances created afterwards.
     */
    private final String geocodingUrl = System.getProperty("geocoding.url",
            "https://geocoding-api.open-meteo.com/v1/search");
    private final String forecastUrl = System.getProperty("forecast.url",
            "https://api.open-meteo.com/v1/forecast");

    /** Ville trouvée par le géocodage. */
    public static class GeoResult {
        public String name;
        public String country;
        public double latitude;
        public double longitude;
    }

    /** Premier résultat du géocodage, ou null si la ville est inconnue. */
    public GeoResult geocodeCity(String name) throws Exception {
        // URLEncoder writes a space as '+' and non-ASCII letters as UTF-8 escapes, so "saint
        // étienne" becomes saint+%C3%A9tienne; count=1 limits the reply to one match.
        JSONObject json = getJson(geocodingUrl + "?name=" + URLEncoder.encode(name, "UTF-8")
                + "&count=1&language=fr&format=json");
        JSONArray results = json.optJSONArray("results");
        // A reply without results, or with an empty array, means the city is unknown. A first
        // match without a country gets an empty string, but one without a name or coordinates
        // throws.
        if (results == null || results.length() == 0) return null;
        JSONObject r = results.getJSONObject(0);
        GeoResult geo = new GeoResult();
        geo.name = r.getString("name");
        geo.country = r.optString("country", "");
        geo.latitude = r.getDouble("latitude");
        geo.longitude = r.getDouble("longitude");
        return geo;
    }

    /** Conditions actuelles et prévisions journalières aux coordonnées données. */
    public WeatherData fetchWeather(double latitude, double longitude) throws Exception {
        JSONObject json = getJson(forecastUrl + "?latitude=" + latitude + "&longitude=" + longitude
                + "&current=temperature_2m,relative_humidity_2m,wind_speed_10m,weather_code,is_day"
                + "&daily=weather_code,temperature_2m_max,temperature_2m_min&timezone=auto");
        WeatherData data = new WeatherData();
        JSONObject current = json.getJSONObject("current");
        data.currentTempC = current.getDouble("temperature_2m");
        data.currentHumidity = current.getInt("relative_humidity_2m");
        data.currentWindKmh = current.getDouble("wind_speed_10m");
        data.currentWeatherCode = current.getInt("weather_code");
        data.isDay = current.getInt("is_day") == 1;

        JSONObject daily = json.getJSONObject("daily");
        JSONArray time = daily.getJSONArray("time");
        JSONArray codes = daily.getJSONArray("weather_code");
        JSONArray max = daily.getJSONArray("temperature_2m_max");
        JSONArray min = daily.getJSONArray("temperature_2m_min");
        // The time array fixes the number of days, and the other arrays are read at the same
        // index, so a shorter one throws instead of giving a partial list.
        for (int i = 0; i < time.length(); i++) {
            WeatherData.DailyForecast day = new WeatherData.DailyForecast();
            day.date = time.getString(i);
            day.weatherCode = codes.getInt(i);
            day.tempMaxC = max.getDouble(i);
            day.tempMinC = min.getDouble(i);
            data.daily.add(day);
        }
        return data;
    }

    /** GET avec délais ; un statut HTTP d'erreur ou un JSON invalide remonte à l'appelant. */
    private static JSONObject getJson(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        try {
            // getResponseCode sends the request; any status but 200, even another 2xx, becomes an
            // IOException naming the status and the address.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " : " + address);
            }
            InputStream in = conn.getInputStream();
            try {
                return new JSONObject(new JSONTokener(in));
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
