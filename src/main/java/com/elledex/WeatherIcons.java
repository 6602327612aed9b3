/*
 * Turns WMO weather codes into French labels and into small vector pictures painted with Java2D.
 * description maps each listed code to a label. draw reduces the code to one of eight categories
 * through category, then layers shapes from the helper methods. Each helper lays out its shapes as
 * fractions of the side, so one routine serves any size, from the 16-pixel tray icon up. draw
 * paints on a translated copy of the caller's Graphics2D, so the helpers work in 0..size
 * coordinates and their colour, stroke and composite changes never reach the caller.
 */
package com.elledex;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Icônes météo dessinées en vectoriel (Graphics2D) — aucune image externe requise
 * pour démarrer. Les codes météo WMO sont regroupés en catégories
 * visuelles (soleil, lune, nuages, pluie, neige, orage, brouillard).
 */
public final class WeatherIcons {

    private WeatherIcons() {}

    /** Libellé français des codes météo WMO. */
    public static String description(int code) {
        // Codes not listed, for example 4 or 100, get the unknown-conditions label.
        switch (code) {
            case 0: return "Ciel dégagé";
            case 1: return "Principalement dégagé";
            case 2: return "Partiellement nuageux";
            case 3: return "Couvert";
            case 45: return "Brouillard";
            case 48: return "Brouillard givrant";
            case 51: return "Bruine légère";
            case 53: return "Bruine modérée";
            case 55: return "Bruine dense";
            case 56:
            case 57: return "Bruine verglaçante";
            case 61: return "Pluie légère";
            case 63: return "Pluie modérée";
            case 65: return "Pluie forte";
            case 66:
            case 67: return "Pluie verglaçante";
            case 71: return "Neige légère";
            case 73: return "Neige modérée";
            case 75: return "Neige forte";
            case 77: return "Grains de neige";
            case 80: return "Averses légères";
            case 81: return "Averses modérées";
            case 82: return "Averses violentes";
            case 85:
            case 86: return "Averses de neige";
            case 95: return "Orage";
            case 96:
            case 99: return "Orage avec grêle";
            default: return "Conditions inconnues";
        }
    }

    /**
     * Ranges are inclusive, so every code from 51 through 57 maps to 4. The shower codes 80 to 82
     * share the rain picture.
     */
    private static int category(int code) {
        if (code == 0 || code == 1) return 0;      // ciel dégagé
        if (code == 2) return 1;                   // partiellement nuageux
        if (code == 3) return 2;                   // couvert
        if (code == 45 || code == 48) return 3;    // brouillard
        if (code >= 51 && code <= 57) return 4;    // bruine
        if ((code >= 61 && code <= 67) || (code >= 80 && code <= 82)) return 5; // pluie
        if ((code >= 71 && code <= 77) || code == 85 || code == 86) return 6;   // neige
        if (code == 95 || code == 96 || code == 99) return 7;                   // orage
        // Anything unmatched draws the partly cloudy picture instead of leaving the square blank.
        return 1;
    }

    /**
     * Dessine l'icône dans le rectangle (x, y, size x size).
     * @param isDay true pour soleil/nuages jour, false pour lune/soirée
     */
    public static void draw(Graphics2D g2, int code, boolean isDay, int x, int y, int size) {
        // The copy carries the translation and the later stroke and composite changes. Disposing
        // it at the end leaves g2 as it was.
        Graphics2D g = (Graphics2D) g2.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.translate(x, y);

        int cat = category(code);
        Color sunColor = new Color(255, 196, 61);
        Color moonColor = new Color(220, 220, 235);
        // Alpha 235 makes the light cloud layer slightly see-through.
        Color cloudLight = new Color(255, 255, 255, 235);
        Color cloudDark = new Color(210, 216, 224);
        Color rainColor = new Color(90, 160, 250);
        Color snowColor = new Color(235, 240, 250);
        Color boltColor = new Color(255, 205, 50);

        switch (cat) {
            case 0: // Ciel dégagé
                if (isDay) drawSun(g, size, sunColor);
                else drawMoon(g, size, moonColor);
                break;
            case 1: // Partiellement nuageux : astre + nuage
                // The helpers centre on half the size they receive, so passing 0.7 of the size
                // puts a smaller body up and to the left. For size 100 the sun centres at (35,35)
                // with radius 22, and the cloud drawn after it, shifted 15 down, covers its lower
                // right.
                if (isDay) drawSun(g, (int) (size * 0.7), sunColor);
                else drawMoon(g, (int) (size * 0.7), moonColor);
                drawCloud(g, size, cloudLight, cloudDark, (int) (size * 0.15));
                break;
            case 2: // Couvert
                drawCloud(g, size, cloudDark, cloudDark.darker(), 0);
                break;
            case 3: // Brouillard
                drawFog(g, size);
                break;
            case 4: // Bruine : nuage + gouttelettes fines
                // A negative offset lifts the cloud, by 8 pixels at size 100, to leave room for
                // the drops drawn at 78.
                drawCloud(g, size, cloudLight, cloudDark, (int) (-size * 0.08));
                drawDrops(g, size, rainColor, 2, false);
                break;
            case 5: // Pluie : nuage + gouttes
                drawCloud(g, size, cloudDark, cloudDark.darker(), (int) (-size * 0.08));
                drawDrops(g, size, rainColor, 3, false);
                break;
            case 6: // Neige : nuage + flocons
                drawCloud(g, size, cloudLight, cloudDark, (int) (-size * 0.08));
                drawDrops(g, size, snowColor, 3, true);
                break;
            case 7: // Orage : nuage + éclair
                drawCloud(g, size, cloudDark, cloudDark.darker(), (int) (-size * 0.1));
                drawBolt(g, size, boltColor);
                break;
            default:
                break;
        }
        g.dispose();
    }

    // --- Soleil ---
    private static void drawSun(Graphics2D g, int size, Color c) {
        g.setColor(c);
        // The radius is 0.32 of the side. The ray stroke has a floor of 2 pixels, since 0.045 of a
        // 16-pixel icon would be under one pixel.
        int r = (int) (size * 0.32);
        int cx = size / 2, cy = size / 2;
        // rayons
        g.setStroke(new BasicStroke(Math.max(2f, size * 0.045f)));
        for (int i = 0; i < 8; i++) {
            double ang = Math.toRadians(i * 45);
            // Eight rays at 45-degree steps run from r + 0.08 size to r + 0.22 size out from the
            // centre. At size 100 that is 40 to 54, leaving a gap around the disc.
            int x1 = (int) (cx + Math.cos(ang) * (r + size * 0.08));
            int y1 = (int) (cy + Math.sin(ang) * (r + size * 0.08));
            int x2 = (int) (cx + Math.cos(ang) * (r + size * 0.22));
            int y2 = (int) (cy + Math.sin(ang) * (r + size * 0.22));
            g.drawLine(x1, y1, x2, y2);
        }
        g.fill(new Ellipse2D.Double(cx - r, cy - r, r * 2, r * 2));
    }

    // --- Lune (croissant) ---
    private static void drawMoon(Graphics2D g, int size, Color c) {
        int r = (int) (size * 0.32);
        int cx = size / 2, cy = size / 2;
        g.setColor(c);
        Ellipse2D full = new Ellipse2D.Double(cx - r, cy - r, r * 2, r * 2);
        g.fill(full);
        // découpe : on efface un disque décalé pour former le croissant
        g.setColor(Color.WHITE);
        Composite old = g.getComposite();
        // DST_OUT keeps destination pixels only where the source is absent, so filling the offset
        // disc erases whatever lies under it. Only the disc's alpha counts, not the white colour.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OUT));
        // The cut disc is moved right by 0.7 r and up by 0.25 r. At size 100 the moon spans x
        // 18..82 and the cut starts at 40.4, leaving a crescent open to the right.
        g.fill(new Ellipse2D.Double(cx - r + r * 0.7, cy - r - r * 0.25, r * 2, r * 2));
        // Restored so the cloud drawn next in the partly cloudy case paints normally.
        g.setComposite(old);
    }

    // --- Nuage : plusieurs ellipses + base arrondie ---
    private static void drawCloud(Graphics2D g, int size, Color light, Color shade, int yOffset) {
        // At size 100 the body is 78 by 42, with its left edge at 11 and its top at 42 plus the
        // offset.
        int w = (int) (size * 0.78);
        int h = (int) (size * 0.42);
        int x = (size - w) / 2;
        int y = (int) (size * 0.42) + yOffset;
        // ombre (couche du fond)
        g.setColor(shade);
        // The shade layer is three puffs over a rounded base. The light layer drawn after it is 92
        // percent of that size, nudged left and up, so a rim of shade stays visible.
        g.fill(new Ellipse2D.Double(x, y - h * 0.25, h * 1.15, h * 1.15));
        g.fill(new Ellipse2D.Double(x + w * 0.28, y - h * 0.55, h * 1.35, h * 1.35));
        g.fill(new Ellipse2D.Double(x + w * 0.55, y - h * 0.2, h * 1.2, h * 1.2));
        g.fill(new RoundRectangle2D.Double(x, y, w, h * 0.75, h * 0.5, h * 0.5));
        // couche claire au centre/dessus
        g.setColor(light);
        double lw = w * 0.92, lh = h * 0.92;
        double lx = x + (w - lw) / 2 - w * 0.03, ly = y - h * 0.05;
        g.fill(new Ellipse2D.Double(lx, ly - lh * 0.22, lh * 1.05, lh * 1.05));
        g.fill(new Ellipse2D.Double(lx + lw * 0.3, ly - lh * 0.5, lh * 1.25, lh * 1.25));
        g.fill(new RoundRectangle2D.Double(lx, ly, lw, lh * 0.72, lh * 0.5, lh * 0.5));
    }

    // --- Brouillard : lignes horizontales ---
    private static void drawFog(Graphics2D g, int size) {
        g.setColor(new Color(200, 208, 218));
        g.setStroke(new BasicStroke(Math.max(3f, size * 0.09f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        int[] widths = {(int) (size * 0.6), (int) (size * 0.75), (int) (size * 0.5)};
        int startY = (int) (size * 0.4);
        for (int i = 0; i < widths.length; i++) {
            int lw = widths[i];
            int lx = (size - lw) / 2;
            // The step is truncated to an int before multiplying. At size 100 the three lines sit
            // at y 40, 56 and 72 with widths 60, 75 and 50, each centred.
            int ly = startY + i * (int) (size * 0.16);
            g.drawLine(lx, ly, lx + lw, ly);
        }
    }

    // --- Gouttes / flocons ---
    private static void drawDrops(Graphics2D g, int size, Color c, int count, boolean asFlakes) {
        g.setColor(c);
        int y = (int) (size * 0.78);
        // Integer spacing divides the side into count + 1 gaps. Size 100 with 3 items gives
        // centres 25, 50 and 75; with 2 items the centres are 33 and 66.
        int spacing = size / (count + 1);
        for (int i = 1; i <= count; i++) {
            int cx = spacing * i;
            if (asFlakes) {
                g.setStroke(new BasicStroke(Math.max(1.5f, size * 0.03f)));
                int r = (int) (size * 0.06);
                // petite étoile à 6 branches
                for (int a = 0; a < 3; a++) {
                    double ang = Math.toRadians(a * 60);
                    // Three strokes through the centre at 0, 60 and 120 degrees give six arms of
                    // length r, which is 6 pixels at size 100.
                    int x1 = (int) (cx - Math.cos(ang) * r), y1 = (int) (y - Math.sin(ang) * r);
                    int x2 = (int) (cx + Math.cos(ang) * r), y2 = (int) (y + Math.sin(ang) * r);
                    g.drawLine(x1, y1, x2, y2);
                }
            } else {
                int dw = (int) (size * 0.06);
                // Each drop is an oval 1.6 times taller than it is wide, with its top on the
                // shared baseline.
                g.fillOval(cx - dw / 2, y, dw, (int) (dw * 1.6));
            }
        }
    }

    // --- Éclair ---
    private static void drawBolt(Graphics2D g, int size, Color c) {
        g.setColor(c);
        int cx = size / 2;
        // The bolt's six vertices zigzag down from 0.72 of the side, just below the base of the
        // cloud raised by one tenth in category 7.
        int y0 = (int) (size * 0.72);
        Polygon p = new Polygon();
        p.addPoint(cx + (int) (size * 0.06), y0);
        p.addPoint(cx - (int) (size * 0.08), y0 + (int) (size * 0.18));
        p.addPoint(cx + (int) (size * 0.01), y0 + (int) (size * 0.18));
        p.addPoint(cx - (int) (size * 0.06), y0 + (int) (size * 0.34));
        p.addPoint(cx + (int) (size * 0.14), y0 + (int) (size * 0.12));
        p.addPoint(cx + (int) (size * 0.03), y0 + (int) (size * 0.12));
        g.fillPolygon(p);
    }
}
