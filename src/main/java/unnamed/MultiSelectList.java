/*
 * Keeps a list of selected strings in step with a JList. After each left click it reads the list's
 * current selection, then calls the listener with action(null). setItems replaces the list model
 * and empties the record.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import ru.medsoftpro.util.InterformListener;

public final class MultiSelectList
{
    /**
     * Changed only by mouse clicks, so selection made with the keyboard is not reflected here.
     */
    final List<String> selected;
    final JList<String> list;
    final InterformListener listener;
    
    public MultiSelectList(final InterformListener obs, final JList lst) {
        this.selected = new ArrayList<String>();
        this.list = lst;
        this.listener = obs;
        lst.addMouseListener(new ClickHandler());
    }
    
    public final void setItems(final List<String> items) {
        final DefaultListModel<String> model = new DefaultListModel<String>();
        for (final String item : items) {
            model.addElement(item);
        }
        this.list.setModel(model);
        // The old entries belonged to the previous model, so they are dropped together with it.
        this.selected.clear();
    }
    
    final class ClickHandler extends MouseAdapter
    {
        @Override
        public final void mouseClicked(final MouseEvent evt) {
            // locationToIndex returns the nearest cell, so a click below the last item maps to the
            // last index; only an empty list gives -1, and such a click does nothing.
            final int clickedIdx = list.locationToIndex(evt.getPoint());
            if (evt.getButton() == MouseEvent.BUTTON1 && clickedIdx != -1) {
                // By the time mouseClicked fires, the JList has already toggled the clicked item.
                // isSelectedIndex therefore tells whether ctrl-click added or removed it. With
                // duplicate strings, remove drops only the first equal entry.
                if (evt.isControlDown()) {
                    if (list.isSelectedIndex(clickedIdx)) {
                        selected.add(list.getModel().getElementAt(clickedIdx));
                    }
                    else {
                        selected.remove(list.getModel().getElementAt(clickedIdx));
                    }
                }
                else if (evt.isShiftDown()) {
                    // A shift-click selects a range, so the record is rebuilt from all selected
                    // indices rather than updated item by item.
                    selected.clear();
                    for (final int idx : list.getSelectedIndices()) {
                        selected.add(list.getModel().getElementAt(idx));
                    }
                }
                else {
                    // A plain click leaves at most the clicked item selected.
                    selected.clear();
                    if (list.isSelectedIndex(clickedIdx)) {
                        selected.add(list.getModel().getElementAt(clickedIdx));
                    }
                }
                listener.action(null);
            }
        }
    }
}
