// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import java.awt.Desktop;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens an address in the system's browser.
 */
public final class BrowserControl {

    private BrowserControl() {
    }

    /** Fails quietly: a machine without a browser only logs a line. */
    public static void displayURL(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            Logger.getLogger(BrowserControl.class.getName()).log(Level.WARNING, "Не удалось открыть адрес {0}: {1}",
                    new Object[] {url, e.toString()});
        }
    }
}
