// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import java.util.function.Consumer;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Cut, copy, paste and select-all for the text field it pops up on (one menu serves many fields).
 */
public class PopupCopy extends JPopupMenu {

    public PopupCopy() {
        item("Вырезать", JTextComponent::cut);
        item("Копировать", JTextComponent::copy);
        item("Вставить", JTextComponent::paste);
        addSeparator();
        item("Выделить все", JTextComponent::selectAll);
    }

    private void item(String text, final Consumer<JTextComponent> action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> {
            if (getInvoker() instanceof JTextComponent) {
                action.accept((JTextComponent) getInvoker());
            }
        });
        add(item);
    }
}
