/*
 * Shows the weather for the city held in Settings in a borderless window that is dragged with the
 * mouse and controlled through a right-click menu. loadWeather fetches on a SwingWorker; back on
 * the event thread it keeps the reply in data and calls showData, which fills the labels and
 * rebuilds the forecast grid. The Fahrenheit toggle calls showData again on the kept data without
 * a new request. A Swing timer repeats loadWeather, and position, unit and always-on-top choices
 * are saved to Settings as soon as they change.
 */
package com.elledex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * Fenêtre du widget : ville, conditions actuelles et prévisions sur plusieurs jours.
 * Se déplace à la souris ; clic droit pour le menu.
 */
public class WeatherWidget extends JFrame {

    private static final Color BACKGROUND = new Color(28, 38, 56);
    private static final DateTimeFormatter DAY_FORMAT = DateTimeFormatter.ofPattern("EEE d", Locale.FRENCH);

    private final Settings settings;
    /** Dernières données reçues, gardées pour changer d'unité sans recharger. */
    private WeatherData data;
    /**
     * Holds the press point inside the content pane while a left-button drag is under way, and is
     * null otherwise; mouseDragged moves the window only while it is set.
     */
    private Point dragStart;

    /**
     * These fields are package-private and read directly by WeatherWidgetTest.
     */
    final JLabel cityLabel = label(16f, Font.BOLD);
    final JLabel tempLabel = label(30f, Font.BOLD);
    final JLabel descLabel = label(13f, Font.PLAIN);
    final JLabel detailsLabel = label(12f, Font.PLAIN);
    final JLabel statusLabel = label(11f, Font.ITALIC);
    /**
     * Zero rows and three columns: the grid grows by one row for each day that showData adds as
     * three labels.
     */
    final JPanel forecastPanel = new JPanel(new GridLayout(0, 3, 6, 2));
    final JPopupMenu menu = new JPopupMenu();

    public WeatherWidget(final Settings settings) {
        super("Widget Météo");
        this.settings = settings;
        setUndecorated(true);
        setAlwaysOnTop(settings.alwaysOnTop);
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setBackground(BACKGROUND);
        content.setBorder(BorderFactory.createEmptyBorder(10, 14, 10, 14));
        forecastPanel.setOpaque(false);
        forecastPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        content.add(cityLabel);
        content.add(tempLabel);
        content.add(descLabel);
        content.add(detailsLabel);
        content.add(Box.createVerticalStrut(10));
        content.add(forecastPanel);
        content.add(Box.createVerticalGlue());
        content.add(statusLabel);
        setContentPane(content);
        // The size must be set before the default position below, which subtracts getWidth().
        setSize(270, 400);

        // Position enregistrée, sinon coin haut droit de l'écran
        if (settings.windowX == -1 || settings.windowY == -1) {
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            // Right edge of the usable screen area minus the width and a 20-pixel margin: for an
            // area starting at 0 and 1920 wide, x is 1920 − 270 − 20 = 1630.
            setLocation(screen.x + screen.width - getWidth() - 20, screen.y + 20);
        } else {
            setLocation(settings.windowX, settings.windowY);
        }

        buildMenu();
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Platforms differ on whether the popup trigger comes with the press or the
                // release, so both handlers check it.
                if (e.isPopupTrigger()) {
                    menu.show(e.getComponent(), e.getX(), e.getY());
                } else if (SwingUtilities.isLeftMouseButton(e)) {
                    dragStart = e.getPoint();
                }
            }
            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragStart != null) {
                    // Subtracting the press offset keeps the grabbed point under the cursor
                    // instead of jumping the window's corner to it.
                    setLocation(e.getXOnScreen() - dragStart.x, e.getYOnScreen() - dragStart.y);
                }
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    menu.show(e.getComponent(), e.getX(), e.getY());
                } else if (dragStart != null) {
                    // Fin du déplacement : la position est gardée pour le prochain lancement
                    dragStart = null;
                    settings.windowX = getX();
                    settings.windowY = getY();
                    settings.save();
                }
            }
        };
        content.addMouseListener(mouse);
        content.addMouseMotionListener(mouse);

        // Values below 1 become one minute, and refreshMinutes = 30 gives 1,800,000 ms. The timer
        // only repeats, so the first load needs an explicit call.
        new Timer(Math.max(1, settings.refreshMinutes) * 60000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                loadWeather();
            }
        }).start();
    }

    private void buildMenu() {
        JMenuItem city = new JMenuItem("Changer de ville…");
        city.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String name = JOptionPane.showInputDialog(WeatherWidget.this,
                        "Entrez le nom de la ville :", "Changer de ville", JOptionPane.PLAIN_MESSAGE);
                // Cancel gives null and a blank entry is ignored; otherwise the trimmed name goes
                // into settings before Main.resolveAndLoad receives them.
                if (name != null && !name.trim().isEmpty()) {
                    settings.cityName = name.trim();
                    Main.resolveAndLoad(WeatherWidget.this, settings);
                }
            }
        });
        menu.add(city);

        JMenuItem refresh = new JMenuItem("Actualiser");
        refresh.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                loadWeather();
            }
        });
        menu.add(refresh);

        final JCheckBoxMenuItem fahrenheit = new JCheckBoxMenuItem("Afficher en °F", settings.unitFahrenheit);
        fahrenheit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                settings.unitFahrenheit = fahrenheit.isSelected();
                settings.save();
                // Redraws from the kept data only; before the first successful load there is
                // nothing to convert.
                if (data != null) showData();
            }
        });
        menu.add(fahrenheit);

        final JCheckBoxMenuItem onTop = new JCheckBoxMenuItem("Toujours au premier plan", settings.alwaysOnTop);
        onTop.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                settings.alwaysOnTop = onTop.isSelected();
                settings.save();
                setAlwaysOnTop(settings.alwaysOnTop);
            }
        });
        menu.add(onTop);

        menu.addSeparator();
        JMenuItem exit = new JMenuItem("Quitter");
        exit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        menu.add(exit);
    }

    /** Charge la météo de la ville enregistrée, hors de l'EDT. */
    public void loadWeather() {
        statusLabel.setText("Chargement…");
        // Coordinates are copied on the event thread before the worker starts, so the background
        // fetch never reads settings itself.
        final double latitude = settings.latitude;
        final double longitude = settings.longitude;
        new SwingWorker<WeatherData, Void>() {
            @Override
            protected WeatherData doInBackground() throws Exception {
                return new WeatherService().fetchWeather(latitude, longitude);
            }
            @Override
            protected void done() {
                try {
                    // done runs on the event thread, and get rethrows a failed fetch wrapped in an
                    // ExecutionException. The catch also covers showData, for instance a daily
                    // date that LocalDate.parse rejects. On failure the previous data stays on
                    // screen.
                    WeatherData d = get();
                    // The forecast reply carries no place name, so the name and country come from
                    // settings.
                    d.cityName = settings.cityName;
                    d.country = settings.country;
                    data = d;
                    showData();
                    statusLabel.setText(" ");
                } catch (Exception e) {
                    statusLabel.setText("Météo indisponible");
                }
            }
        }.execute();
    }

    /** Affiche les dernières données dans l'unité choisie. */
    private void showData() {
        boolean hasCountry = data.country != null && !data.country.isEmpty();
        cityLabel.setText(data.cityName + (hasCountry ? ", " + data.country : ""));
        // The current icon follows the reported day or night; the forecast icons below are always
        // drawn as daytime.
        tempLabel.setIcon(icon(data.currentWeatherCode, data.isDay, 64));
        tempLabel.setText(temperature(data.currentTempC) + (settings.unitFahrenheit ? "°F" : "°C"));
        descLabel.setText(WeatherIcons.description(data.currentWeatherCode));
        // Wind is rounded to a whole number, so 12.6 gives 13, and it stays in km/h whatever the
        // temperature unit.
        detailsLabel.setText("Humidité : " + data.currentHumidity + " %   Vent : "
                + Math.round(data.currentWindKmh) + " km/h");
        // Old day labels are removed first, and revalidate then repaint make the grid lay out and
        // show the new ones.
        forecastPanel.removeAll();
        for (WeatherData.DailyForecast day : data.daily) {
            // Each day adds exactly three labels (date, icon, max / min) in this order, filling
            // one grid row. The date must be ISO yyyy-MM-dd and shows as a French abbreviated
            // weekday and day number.
            forecastPanel.add(label(12f, Font.PLAIN, LocalDate.parse(day.date).format(DAY_FORMAT)));
            JLabel dayIcon = label(12f, Font.PLAIN, null);
            dayIcon.setIcon(icon(day.weatherCode, true, 24));
            forecastPanel.add(dayIcon);
            forecastPanel.add(label(12f, Font.PLAIN,
                    temperature(day.tempMaxC) + "° / " + temperature(day.tempMinC) + "°"));
        }
        forecastPanel.revalidate();
        forecastPanel.repaint();
    }

    /** Température arrondie, convertie en °F si demandé. */
    private long temperature(double celsius) {
        // Arithmetic is done in double and rounding comes last: 21.4 °C gives 21.4 × 9 / 5 + 32 =
        // 70.52, shown as 71.
        return Math.round(settings.unitFahrenheit ? celsius * 9 / 5 + 32 : celsius);
    }

    private static JLabel label(float size, int style) {
        // A single space rather than empty text keeps one line of height before any data arrives.
        return label(size, style, " ");
    }

    private static JLabel label(float size, int style, String text) {
        JLabel l = new JLabel(text);
        l.setForeground(Color.WHITE);
        l.setFont(l.getFont().deriveFont(style, size));
        l.setAlignmentX(Component.LEFT_ALIGNMENT);
        return l;
    }

    /** Icône météo dessinée par WeatherIcons, sur fond transparent pour que la lune soit découpée. */
    private static Icon icon(int code, boolean isDay, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        WeatherIcons.draw(g, code, isDay, 0, 0, size);
        g.dispose();
        return new ImageIcon(img);
    }
}
