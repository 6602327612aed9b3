/*
 * Drives real WeatherWidget frames against FakeServer, which answers the forecast path with
 * FORECAST unless a test replaces it. loadWeather and Main.resolveAndLoad return before the reply
 * is shown, so assertions first poll a label with waitForText. The frames are never shown but
 * still need a display. Settings are saved to the user's real config file, which several tests
 * read back.
 */
package com.elledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Tests du widget avec de vraies fenêtres : à lancer sous Xvfb. */
public class WeatherWidgetTest {

    private FakeServer server;

    @Before
    public void start() throws IOException {
        server = new FakeServer();
        server.answer("/v1/forecast", 200, FakeServer.FORECAST);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loadWeatherShowsServedWeatherThenFahrenheit() throws Exception {
        Settings settings = new Settings();
        settings.cityName = "Lyon";
        settings.country = "France";
        WeatherWidget widget = new WeatherWidget(settings);
        widget.loadWeather();
        // 21.4 °C rounds to 21, and two forecast days give six grid labels.
        assertEquals("21°C", waitForText(widget.tempLabel, "21°C"));
        assertEquals("Lyon, France", widget.cityLabel.getText());
        assertEquals("Couvert", widget.descLabel.getText());
        assertEquals(6, widget.forecastPanel.getComponentCount());

        for (Component item : widget.menu.getComponents()) {
            if (item instanceof JMenuItem && "Afficher en °F".equals(((JMenuItem) item).getText())) {
                ((JMenuItem) item).doClick();
            }
        }
        assertEquals("71°F", widget.tempLabel.getText());
        assertTrue(Settings.load().unitFahrenheit);
    }

    @Test
    public void clearNightShowsCrescentMoon() throws Exception {
        server.answer("/v1/forecast", 200,
                FakeServer.FORECAST.replace("\"weather_code\":3,", "\"weather_code\":0,"));
        WeatherWidget widget = new WeatherWidget(new Settings());
        widget.loadWeather();
        assertEquals("Ciel dégagé", waitForText(widget.descLabel, "Ciel dégagé"));
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        widget.tempLabel.getIcon().paintIcon(widget.tempLabel, g, 0, 0);
        g.dispose();
        // Disque de la lune centré en 32,32 (rayon 20), découpe centrée en 46,27
        assertEquals(255, img.getRGB(16, 32) >>> 24);
        assertEquals(0, img.getRGB(45, 30) >>> 24);
    }

    @Test
    public void failingServiceShowsError() throws Exception {
        server.answer("/v1/forecast", 503, "{}");
        WeatherWidget widget = new WeatherWidget(new Settings());
        widget.loadWeather();
        // A 503 reply makes getJson throw, and the worker's done shows the failure message.
        assertEquals("Météo indisponible", waitForText(widget.statusLabel, "Météo indisponible"));
    }

    @Test
    public void resolveAndLoadStoresGeocodedCity() throws Exception {
        server.answer("/v1/search", 200, "{\"results\":[{\"name\":\"Lyon\",\"country\":\"France\","
                + "\"latitude\":45.75,\"longitude\":4.85}]}");
        Settings settings = new Settings();
        settings.cityName = "lyon";
        WeatherWidget widget = new WeatherWidget(settings);
        Main.resolveAndLoad(widget, settings);
        assertEquals("21°C", waitForText(widget.tempLabel, "21°C"));
        assertEquals("Lyon, France", widget.cityLabel.getText());
        // The forecast is asked for the geocoded coordinates, not for the typed lowercase name.
        assertTrue(server.lastQuery, server.lastQuery.startsWith("latitude=45.75&longitude=4.85&"));
        Settings saved = Settings.load();
        assertEquals("Lyon", saved.cityName);
        assertEquals("France", saved.country);
        assertEquals(45.75, saved.latitude, 0);
        assertEquals(4.85, saved.longitude, 0);
        assertFalse(settings.firstRun);
    }

    @Test
    public void failingGeocoderKeepsTypedName() throws Exception {
        server.answer("/v1/search", 500, "{}");
        Settings settings = new Settings();
        settings.cityName = "Ville inconnue";
        WeatherWidget widget = new WeatherWidget(settings);
        Main.resolveAndLoad(widget, settings);
        // When the search fails with 500, the weather is still loaded and shown, and the typed
        // name is the one saved.
        assertEquals("21°C", waitForText(widget.tempLabel, "21°C"));
        assertEquals("Ville inconnue", Settings.load().cityName);
        assertFalse(settings.firstRun);
    }

    /** Attend (5 s au plus) que le label montre le texte attendu, et rend le texte lu. */
    private static String waitForText(JLabel label, String expected) throws InterruptedException {
        // At most 100 polls 50 ms apart, about 5 s. The last text is returned either way, so a
        // timeout fails on assertEquals with the text actually seen.
        for (int i = 0; i < 100 && !expected.equals(label.getText()); i++) {
            Thread.sleep(50);
        }
        return label.getText();
    }
}
