/*
 * Shows the logo image in an undecorated window centred on screen for three seconds while blocking
 * the calling thread. showAndWait builds and shows the window on the event dispatch thread through
 * invokeAndWait, sleeps on its own thread, then queues hiding and disposal back on the event
 * thread. It must not be called from the event dispatch thread itself.
 */
package com.elledex;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class SplashScreen extends JWindow {

    private static final int DURATION_MS = 3000;

    private SplashScreen() {
        URL imgUrl = getClass().getResource("/Images/LOGOEuropeSoftwares.jpg");
        // Without the image the window is never packed and keeps zero width, which showAndWait
        // reads as "do not show".
        if (imgUrl == null) {
            return;
        }
        ImageIcon icon = new ImageIcon(imgUrl);
        JLabel imgLabel = new JLabel(icon);
        imgLabel.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        setContentPane(imgLabel);
        pack();
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);
    }

    /** Affiche le splash puis bloque (sur le thread appelant) jusqu'à sa fermeture. */
    public static void showAndWait() {
        // A one-element array lets the Runnable hand the window back, since captured locals must
        // be final.
        final SplashScreen[] ref = new SplashScreen[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    ref[0] = new SplashScreen();
                    if (ref[0].getWidth() > 0) {
                        ref[0].setVisible(true);
                    }
                }
            });
        } catch (Exception ex) {
            // ref[0] may still be null here, so the method returns before waiting or disposing.
            return;
        }
        try {
            Thread.sleep(DURATION_MS);
        } catch (InterruptedException ignored) {
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ref[0].setVisible(false);
                ref[0].dispose();
            }
        });
        // petite attente pour s'assurer que la fermeture est appliquée avant le retour
        try {
            Thread.sleep(80);
        } catch (InterruptedException ignored) {
        }
    }
}
