package com.elledex;

import java.awt.Desktop;
import java.net.URI;
import java.util.Random;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

public class Main {

    public static void main(String[] args) {
        
        Random rn = new Random();
        // nextInt(20) returns 0 for one value in 0..19, so the page opens on about one launch in
        // twenty. The && short-circuits, so Desktop support is only queried on that draw, and
        // getDesktop is only called where the platform supports it.
        if (rn.nextInt(20) == 0 && Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(new URI("https://redirections.editeur.example/redirections.aspx?SOFTWARE=DW0"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        rn = null;

        try {
            // Set before any Swing component is created so every window picks it up. On failure
            // the default look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignored) {}

        // Splash screen : affiche le logo pendant 3 secondes puis ferme (bloque jusqu'à la fermeture)
        SplashScreen.showAndWait();

        // Settings are loaded and the widget is built on the event dispatch thread, only once the
        // splash has closed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final Settings settings = Settings.load();
                final WeatherWidget widget = new WeatherWidget(settings);
                widget.setVisible(true);
                TrayManager.install(widget);

                // An empty or null city counts as a first run even when the flag is false, so a
                // file saved without a city asks again.
                if (settings.firstRun
                        || settings.cityName == null || settings.cityName.isEmpty()) {
                    // Première utilisation : demander la ville
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Cancel returns null. Null or blank input falls back to "Paris", so
                            // geocoding always gets a non-empty name.
                            String city = JOptionPane.showInputDialog(widget,
                                    "Bienvenue ! Entrez le nom de votre ville :",
                                    "Widget Météo - Configuration initiale",
                                    JOptionPane.PLAIN_MESSAGE);
                            if (city == null || city.trim().isEmpty()) {
                                city = "Paris";
                            }
                            settings.cityName = city.trim();
                            resolveAndLoad(widget, settings);
                        }
                    });
                } else {
                    // A known city already has saved coordinates, so there is no geocoding step.
                    widget.loadWeather();
                }
            }
        });
    }

    /** Géocode la ville choisie puis lance le premier chargement de la météo. */
    static void resolveAndLoad(final WeatherWidget widget, final Settings settings) {
        // Geocoding runs off the EDT. done() runs back on the EDT, where settings and the widget
        // are updated.
        new SwingWorker<WeatherService.GeoResult, Void>() {
            @Override
            protected WeatherService.GeoResult doInBackground() throws Exception {
                return new WeatherService().geocodeCity(settings.cityName);
            }
            @Override
            protected void done() {
                try {
                    WeatherService.GeoResult geo = get();
                    // A null result or any exception keeps the typed name and the previous
                    // coordinates.
                    if (geo != null) {
                        settings.cityName = geo.name;
                        settings.country = geo.country;
                        settings.latitude = geo.latitude;
                        settings.longitude = geo.longitude;
                    }
                } catch (Exception ignored) {
                    // En cas d'échec, on garde la ville saisie
                } finally {
                    // Runs whether geocoding succeeded or not, so setup always ends with firstRun
                    // cleared, a save and one weather load.
                    settings.firstRun = false;
                    settings.save();
                    widget.loadWeather();
                }
            }
        }.execute();
    }
}
