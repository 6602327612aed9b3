/*
 * Runs WeatherService against a fresh FakeServer for each test. This works because each
 * WeatherService is created after the server has set the base-address properties. The tests cover
 * a found city, an unknown one, the mapping of a full forecast reply and an HTTP error status.
 */
package com.elledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WeatherServiceTest {

    private FakeServer server;

    @Before
    public void start() throws IOException {
        server = new FakeServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void geocodeCityReadsFirstResult() throws Exception {
        server.answer("/v1/search", 200, "{\"results\":[{\"name\":\"Saint-Étienne\",\"country\":\"France\","
                + "\"latitude\":45.43,\"longitude\":4.39}]}");
        WeatherService.GeoResult geo = new WeatherService().geocodeCity("saint étienne");
        assertEquals("Saint-Étienne", geo.name);
        assertEquals("France", geo.country);
        assertEquals(45.43, geo.latitude, 0);
        assertEquals(4.39, geo.longitude, 0);
        // The server's getQuery decodes the UTF-8 escape back to é but keeps the '+' that
        // URLEncoder wrote for the space.
        assertTrue(server.lastQuery, server.lastQuery.startsWith("name=saint+étienne&count=1&language=fr"));
    }

    @Test
    public void geocodeCityUnknownGivesNull() throws Exception {
        // A reply with no results key at all must give null, not an exception.
        server.answer("/v1/search", 200, "{\"generationtime_ms\":0.2}");
        assertNull(new WeatherService().geocodeCity("Nulle-part"));
    }

    @Test
    public void fetchWeatherFillsCurrentAndDaily() throws Exception {
        server.answer("/v1/forecast", 200, FakeServer.FORECAST);
        WeatherData data = new WeatherService().fetchWeather(45.75, 4.85);
        // The query must begin with the coordinates as Double.toString writes them.
        assertTrue(server.lastQuery, server.lastQuery.startsWith("latitude=45.75&longitude=4.85&"));
        assertEquals(21.4, data.currentTempC, 0);
        assertEquals(55, data.currentHumidity);
        assertEquals(12.6, data.currentWindKmh, 0);
        assertEquals(3, data.currentWeatherCode);
        assertFalse(data.isDay);
        // FORECAST holds two days; the second is checked to show that all daily arrays are read at
        // the same index.
        assertEquals(2, data.daily.size());
        WeatherData.DailyForecast day = data.daily.get(1);
        assertEquals("2026-12-18", day.date);
        assertEquals(61, day.weatherCode);
        assertEquals(18.0, day.tempMaxC, 0);
        assertEquals(9.6, day.tempMinC, 0);
    }

    @Test(expected = IOException.class)
    public void httpErrorStatusIsThrown() throws Exception {
        server.answer("/v1/forecast", 500, "{\"error\":true}");
        new WeatherService().fetchWeather(45.75, 4.85);
    }
}
