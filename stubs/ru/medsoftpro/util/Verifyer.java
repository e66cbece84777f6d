// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Checks the fields of a form by component name; subclasses run their checks in their
 * constructors. The messages are joined one to a line.
 */
public abstract class Verifyer implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Color WARNING = new Color(255, 200, 200);
    private static final String SAVED = "Verifyer.background";
    private final transient ComponentsManager manager;
    private final List<String> names = new ArrayList<String>();
    private final List<String> messages = new ArrayList<String>();

    public Verifyer(ComponentsManager manager) {
        this.manager = manager;
    }

    /**
     * True when the named field is blank (a date field: its text is no real date, even if an
     * earlier value is still committed); false if there is none.
     */
    protected boolean isEmptyField(String name) {
        Component c = manager.getMapComponents().get(name);
        if (c instanceof SDataTextField) {
            return SUtil.parse(get(name), SUtil.DATE) == null;
        }
        return c != null && get(name).trim().isEmpty();
    }

    protected void addWrongBasicField(String name, String message) {
        names.add(name);
        messages.add(message);
    }

    /** The text of the named field, "" when there is none. */
    protected String get(String name) {
        Component c = manager.getMapComponents().get(name);
        Object text = null;
        if (c instanceof JTextComponent) {
            text = ((JTextComponent) c).getText();
        } else if (c instanceof JComboBox) {
            JComboBox<?> box = (JComboBox<?>) c;
            text = box.isEditable() ? box.getEditor().getItem() : box.getSelectedItem();
        }
        return text == null ? "" : text.toString();
    }

    public boolean isWrongBasicFields() {
        return !messages.isEmpty();
    }

    public String getWrongBasicString() {
        return String.join("\n", messages);
    }

    /** Colours the failed fields and gives the others back the colour they had. */
    public void setWarningColorToBasicFields(Window owner) {
        for (Map.Entry<String, Component> entry : manager.getMapComponents().entrySet()) {
            if (!(entry.getValue() instanceof JComponent)) {
                continue;
            }
            JComponent c = (JComponent) entry.getValue();
            Object saved = c.getClientProperty(SAVED);
            if (names.contains(entry.getKey())) {
                if (saved == null) {
                    c.putClientProperty(SAVED, c.getBackground());
                }
                c.setBackground(WARNING);
            } else if (saved != null) {
                c.setBackground((Color) saved);
                c.putClientProperty(SAVED, null);
            }
        }
        owner.repaint();
    }
}
