// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import javax.swing.JLabel;

/**
 * The title label of the about window; the form sets only its font, so it shows nothing.
 */
public class MsfLink extends JLabel {

    public MsfLink() {
    }
}
