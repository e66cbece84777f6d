// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A read-only table of rows: each cell comes from the row's getColumnValue. All columns are of
 * class Object, so renderers registered for Object.class apply to every column.
 */
public class ObjectTableModel<T extends TableRow> extends AbstractTableModel {

    private final String[] headers;
    private final List<T> list = new ArrayList<T>();

    public ObjectTableModel(String[] headers) {
        this.headers = headers;
    }

    /**
     * The live rows, in model order.
     */
    public List<T> getList() {
        return list;
    }

    @Override
    public int getRowCount() {
        return list.size();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public String getColumnName(int column) {
        return headers[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return Object.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Object getValueAt(int row, int column) {
        return list.get(row).getColumnValue(column);
    }
}
