// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.DefaultCaret;

/**
 * HTML text (a whole document or a fragment) in a read-only pane that scrolls down, wrapped to its
 * width and shown from the top.
 */
public class LblScrollPanel extends JScrollPane {

    private final JEditorPane view = new JEditorPane("text/html", "");

    public LblScrollPanel() {
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
        view.setEditable(false);
        view.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        ((DefaultCaret) view.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        setViewportView(view);
    }

    public void setText(String html) {
        view.setText(html);
    }
}
