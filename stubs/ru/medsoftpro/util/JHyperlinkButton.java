// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.Collections;
import javax.swing.JButton;

/**
 * A button that looks like a link (blue underlined text, no frame, hand cursor); a click passes the
 * key given to prepareLabel to the listener.
 */
public class JHyperlinkButton extends JButton {

    public JHyperlinkButton() {
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setMargin(new Insets(0, 0, 0, 0));
        setForeground(Color.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void prepareLabel(final InterformListener l, final String key) {
        addActionListener(e -> l.action(key));
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font == null ? null : font.deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON)));
    }
}
