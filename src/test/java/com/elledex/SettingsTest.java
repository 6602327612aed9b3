/*
 * Checks that Settings written by save come back from load, and that a config file with no city
 * and unreadable numbers gives the defaults. Both tests work on the real config file under
 * user.home and replace what it held.
 */
package com.elledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void savedSettingsLoadBack() {
        Settings s = new Settings();
        s.cityName = "Brest";
        s.country = "France";
        s.latitude = 48.39;
        s.longitude = -4.49;
        s.unitFahrenheit = true;
        s.alwaysOnTop = false;
        s.refreshMinutes = 15;
        s.windowX = 120;
        s.windowY = 80;
        s.save();

        Settings loaded = Settings.load();
        assertEquals("Brest", loaded.cityName);
        assertEquals("France", loaded.country);
        assertEquals(48.39, loaded.latitude, 0);
        assertEquals(-4.49, loaded.longitude, 0);
        assertTrue(loaded.unitFahrenheit);
        assertFalse(loaded.alwaysOnTop);
        assertEquals(15, loaded.refreshMinutes);
        assertEquals(120, loaded.windowX);
        assertEquals(80, loaded.windowY);
        // A loaded file that names a city must not count as a first run.
        assertFalse(loaded.firstRun);
    }

    @Test
    public void fileWithoutCityOrValidNumbersFallsBackToDefaults() throws Exception {
        File file = new File(System.getProperty("user.home"), ".elledex/config.properties");
        file.getParentFile().mkdirs();
        // The file has no cityName line, non-numeric latitude and refreshMinutes, and an empty
        // windowX.
        Files.write(file.toPath(), "latitude=abc\nrefreshMinutes=x\nwindowX=\n".getBytes("ISO-8859-1"));

        Settings loaded = Settings.load();
        assertTrue(loaded.firstRun);
        assertEquals(48.8566, loaded.latitude, 0);
        assertEquals(30, loaded.refreshMinutes);
        assertEquals(-1, loaded.windowX);
    }
}
