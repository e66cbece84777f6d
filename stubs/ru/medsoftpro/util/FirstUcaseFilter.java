// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Makes the first letter of the text upper-case (a name: "иванов" becomes "Иванов").
 */
public class FirstUcaseFilter extends DocumentFilter {

    public FirstUcaseFilter() {
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        super.insertString(fb, offset, upper(offset, text), attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        super.replace(fb, offset, length, upper(offset, text), attrs);
    }

    private static String upper(int offset, String text) {
        return offset == 0 && text != null && !text.isEmpty()
                ? Character.toUpperCase(text.charAt(0)) + text.substring(1) : text;
    }
}
