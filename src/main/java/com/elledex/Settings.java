/*
 * Holds the user's preferences as public fields with defaults and persists them as a
 * java.util.Properties file in a hidden folder under the user's home directory. load starts from a
 * default instance and overwrites each field from the file when it exists, falling back key by key
 * to the defaults through parseD and parseI. save writes every field except firstRun back as text,
 * creating the folder first. Both swallow I/O errors, so a missing or unreadable file simply
 * yields defaults.
 */
package com.elledex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Préférences de l'utilisateur, persistées dans
 * {@code ~/.elledex/config.properties} (java.util.Properties).
 */
public class Settings {

    private static final File DIR = new File(System.getProperty("user.home"), ".elledex");
    private static final File FILE = new File(DIR, "config.properties");

    /** Ville sélectionnée (nom affiché). */
    public String cityName = "";
    public String country = "";
    /** Coordonnées de la ville. */
    public double latitude = 48.8566;
    public double longitude = 2.3522;
    /** true = °F, false = °C. */
    public boolean unitFahrenheit = false;
    /** Widget toujours au premier plan. */
    public boolean alwaysOnTop = true;
    /** Minutes entre deux actualisations automatiques. */
    public int refreshMinutes = 30;
    /** Position X de la fenêtre (-1 = non défini). */
    public int windowX = -1;
    public int windowY = -1;
    /**
     * save never writes this field. load sets it to true exactly when the stored cityName is
     * empty, so it stays true until a non-empty city has been saved.
     */
    public boolean firstRun = true;

    /** Charge les préférences depuis le disque, avec valeurs par défaut si absent/illisible. */
    public static Settings load() {
        Settings s = new Settings();
        // When there is no file yet, every field keeps its initializer, so firstRun is true.
        if (!FILE.exists()) return s;
        Properties p = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(FILE);
            // Only opening or loading can throw an IOException here, because getProperty and the
            // parsers never do. Such a failure leaves every field at its default.
            p.load(in);
            s.cityName = p.getProperty("cityName", "");
            s.country = p.getProperty("country", "");
            // These fallbacks repeat the field initializers, so both places must change together.
            s.latitude = parseD(p.getProperty("latitude"), 48.8566);
            s.longitude = parseD(p.getProperty("longitude"), 2.3522);
            // parseBoolean gives true only for "true" in any letter case, so a garbled alwaysOnTop
            // value reads as false rather than its default of true.
            s.unitFahrenheit = Boolean.parseBoolean(p.getProperty("unitFahrenheit", "false"));
            s.alwaysOnTop = Boolean.parseBoolean(p.getProperty("alwaysOnTop", "true"));
            s.refreshMinutes = parseI(p.getProperty("refreshMinutes"), 30);
            s.windowX = parseI(p.getProperty("windowX"), -1);
            s.windowY = parseI(p.getProperty("windowY"), -1);
            s.firstRun = s.cityName.isEmpty();
        } catch (IOException ignored) {
        } finally {
            if (in != null) try { in.close(); } catch (IOException ignored) {}
        }
        return s;
    }

    /** Sauvegarde les préférences sur le disque. */
    public void save() {
        // The mkdirs result is not checked. If the folder can't be made, opening the file throws
        // and the save is dropped without notice.
        if (!DIR.exists()) DIR.mkdirs();
        Properties p = new Properties();
        // Properties rejects null values, so null strings are stored as empty text.
        p.setProperty("cityName", cityName == null ? "" : cityName);
        p.setProperty("country", country == null ? "" : country);
        p.setProperty("latitude", String.valueOf(latitude));
        p.setProperty("longitude", String.valueOf(longitude));
        p.setProperty("unitFahrenheit", String.valueOf(unitFahrenheit));
        p.setProperty("alwaysOnTop", String.valueOf(alwaysOnTop));
        p.setProperty("refreshMinutes", String.valueOf(refreshMinutes));
        p.setProperty("windowX", String.valueOf(windowX));
        p.setProperty("windowY", String.valueOf(windowY));
        OutputStream out = null;
        try {
            out = new FileOutputStream(FILE);
            p.store(out, "Widget Meteo - preferences utilisateur");
        } catch (IOException ignored) {
        } finally {
            if (out != null) try { out.close(); } catch (IOException ignored) {}
        }
    }

    /**
     * Null or unparsable text, for example "4,5", gives def.
     */
    private static double parseD(String s, double def) {
        try { return s == null ? def : Double.parseDouble(s); } catch (NumberFormatException e) { return def; }
    }

    private static int parseI(String s, int def) {
        try { return s == null ? def : Integer.parseInt(s); } catch (NumberFormatException e) { return def; }
    }
}
