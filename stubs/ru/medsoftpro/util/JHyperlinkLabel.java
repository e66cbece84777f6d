// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JLabel;

/**
 * A label that looks like a link (underlined, hand cursor); a click passes its text to the observer.
 */
public class JHyperlinkLabel extends JLabel {

    private String payload;
    private InterformListener observer;

    public JHyperlinkLabel() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (observer != null && isEnabled()) {
                    observer.action(payload);
                }
            }
        });
    }

    /** Shows the text (an address or a caption) as a link and keeps it for the observer. */
    public void prepareLabel(String text) {
        payload = text;
        setText("<html><u>" + text + "</u></html>");
    }

    public void setObserver(InterformListener l) {
        observer = l;
    }
}
