// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util.table;

import javax.swing.JTable;

/**
 * A table over an ObjectTableModel.
 */
public class ObjectTable extends JTable {

    public ObjectTable() {
        super(new ObjectTableModel<TableRow>(new String[0]));
    }

    @SuppressWarnings("unchecked")
    public ObjectTableModel<TableRow> getObjectTableModel() {
        return (ObjectTableModel<TableRow>) getModel();
    }
}
