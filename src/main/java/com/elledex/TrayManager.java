/*
 * Adds a system tray icon whose popup menu toggles the widget's visibility, asks it to reload the
 * weather, or ends the process. Activating the icon itself also toggles visibility. The 16-pixel
 * image is painted by WeatherIcons rather than loaded from a file. Where the tray is unsupported
 * or adding fails, install returns quietly and the widget has no tray controls. No reference to
 * the icon is kept, so it is never removed.
 */
package com.elledex;

import java.awt.AWTException;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.RenderingHints;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

/**
 * Icône dans la zone de notification système (SystemTray).
 * Permet de réafficher le widget quand il est caché et d'actualiser.
 */
public class TrayManager {

    public static void install(final WeatherWidget widget) {
        if (!SystemTray.isSupported()) {
            return; // pas de tray sur certains environnements : le widget reste visible seul
        }
        SystemTray tray = SystemTray.getSystemTray();
        Image icon = createTrayIcon();

        final PopupMenu popup = new PopupMenu();
        MenuItem toggle = new MenuItem("Afficher / Masquer");
        toggle.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Flips whatever the current visibility is, so the same item both hides and
                // reshows the widget.
                widget.setVisible(!widget.isVisible());
            }
        });
        popup.add(toggle);

        MenuItem refresh = new MenuItem("Actualiser");
        refresh.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                widget.loadWeather();
            }
        });
        popup.add(refresh);

        popup.addSeparator();
        MenuItem exit = new MenuItem("Quitter");
        exit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        popup.add(exit);

        TrayIcon trayIcon = new TrayIcon(icon, "Widget Météo", popup);
        // Lets the tray scale the 16-pixel image to its own slot size.
        trayIcon.setImageAutoSize(true);
        // Fires on the platform's default icon action, usually a double-click, and not on the
        // popup items.
        trayIcon.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Double-clic : afficher/masquer
                widget.setVisible(!widget.isVisible());
            }
        });
        try {
            tray.add(trayIcon);
        } catch (AWTException ignored) {
        }
    }

    private static Image createTrayIcon() {
        int size = 16;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Code 0 with day set falls in category 0, so a full-size sun fills the icon.
        WeatherIcons.draw(g, 0, true, 0, 0, size);
        g.dispose();
        return img;
    }
}
