// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import javax.swing.SwingUtilities;

/**
 * Moves the focus through the given components in their order, round, passing over those that are
 * hidden, disabled or not focusable. A component inside one of them (a combo box's editor) counts
 * as that one.
 */
public class UniversalFocusPolicy extends FocusTraversalPolicy {

    private Component[] order = new Component[0];

    public UniversalFocusPolicy() {
    }

    public void setComponents(Component[] order) {
        this.order = order.clone();
    }

    @Override
    public Component getComponentAfter(Container root, Component c) {
        return next(c, 1);
    }

    @Override
    public Component getComponentBefore(Container root, Component c) {
        return next(c, -1);
    }

    @Override
    public Component getFirstComponent(Container root) {
        return next(null, 1);
    }

    @Override
    public Component getLastComponent(Container root) {
        return next(null, -1);
    }

    @Override
    public Component getDefaultComponent(Container root) {
        return getFirstComponent(root);
    }

    private Component next(Component from, int step) {
        int n = order.length;
        int start = step > 0 ? -1 : n;
        for (int i = 0; i < n; i++) {
            if (from != null && SwingUtilities.isDescendingFrom(from, order[i])) {
                start = i;
            }
        }
        for (int k = 1; k <= n; k++) {
            Component c = order[Math.floorMod(start + step * k, n)];
            if (c.isShowing() && c.isEnabled() && c.isFocusable()) {
                return c;
            }
        }
        return null;
    }
}
