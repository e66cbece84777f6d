// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util.table;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of an object table: its cells in list, identified by getId. Rows compare by id alone,
 * whatever their class, so a fresh row finds the shown row of the same record.
 */
public abstract class TableRow {

    protected List<Object> list = new ArrayList<Object>();

    public TableRow() {
    }

    /**
     * Adds a cell; null becomes an empty cell.
     */
    protected void addToList(Object value) {
        list.add(value == null ? "" : value);
    }

    public abstract Integer getId();

    /**
     * The cell of the column, or an empty string past the row's cells.
     */
    public Object getColumnValue(int col) {
        return col >= 0 && col < list.size() ? list.get(col) : "";
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TableRow)) {
            return false;
        }
        Integer id = getId();
        Integer otherId = ((TableRow) obj).getId();
        return id == null ? this == obj : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        Integer id = getId();
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
