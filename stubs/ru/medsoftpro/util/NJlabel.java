// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import javax.swing.JLabel;

/**
 * A plain label of the splash and about windows (text, often HTML, set by the form).
 */
public class NJlabel extends JLabel {

    public NJlabel() {
    }
}
