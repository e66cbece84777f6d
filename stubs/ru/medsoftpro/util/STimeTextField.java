// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import javax.swing.JFormattedTextField;

/**
 * A time field: its value is a String "HH:mm", "" or null; the mask is "__:__" (as SDataTextField).
 */
public class STimeTextField extends JFormattedTextField {

    public STimeTextField() {
        super(SDataTextField.Mask.factory("##:##", "HH:mm"));
    }
}
