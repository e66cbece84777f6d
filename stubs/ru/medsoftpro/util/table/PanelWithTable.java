// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util.table;

import java.awt.BorderLayout;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * An object table in a scroll pane. Rows are found by id (TableRow.equals); selections are read
 * and set through the sorter's view-to-model mapping.
 */
public class PanelWithTable extends JPanel {

    /** Sorts cells as text, dates ("dd.MM.yyyy" or Date) by day. */
    private static final Comparator<Object> CELL_ORDER = new Comparator<Object>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Object a, Object b) {
            return collator.compare(key(a), key(b));
        }

        private String key(Object v) {
            if (v instanceof Date) {
                return new SimpleDateFormat("yyyyMMdd").format((Date) v);
            }
            String s = v == null ? "" : v.toString();
            return s.matches("\\d{2}\\.\\d{2}\\.\\d{4}") ? s.substring(6) + s.substring(3, 5) + s.substring(0, 2) : s;
        }
    };

    private final ObjectTable table = new ObjectTable();
    private final JScrollPane scrollPane = new JScrollPane(table);

    public PanelWithTable() {
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    public void createTableModel(String[] headers, Integer[] widths) {
        table.setModel(new ObjectTableModel<TableRow>(headers));
        for (int i = 0; i < headers.length && i < widths.length; i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        }
    }

    public void useDefaultSorter() {
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
        for (int i = 0; i < table.getModel().getColumnCount(); i++) {
            sorter.setComparator(i, CELL_ORDER);
        }
        table.setRowSorter(sorter);
    }

    public ObjectTable getTable() {
        return table;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    private ObjectTableModel<TableRow> model() {
        return table.getObjectTableModel();
    }

    /**
     * The selected view row, or -1.
     */
    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    public TableRow getSelectedTableRow() {
        int view = table.getSelectedRow();
        return view == -1 ? null : model().getList().get(table.convertRowIndexToModel(view));
    }

    /**
     * A new list of the selected rows, in view order.
     */
    public List<TableRow> getSelectedTableRows() {
        List<TableRow> rows = new ArrayList<TableRow>();
        for (int view : table.getSelectedRows()) {
            rows.add(model().getList().get(table.convertRowIndexToModel(view)));
        }
        return rows;
    }

    public void updateTable(List<? extends TableRow> rows) {
        model().getList().clear();
        if (rows != null) {
            model().getList().addAll(rows);
        }
        model().fireTableDataChanged();
    }

    public void clearTable() {
        updateTable(null);
    }

    public void insertToTable(TableRow row) {
        int index = model().getList().size();
        model().getList().add(row);
        model().fireTableRowsInserted(index, index);
    }

    public void insertToTableAndSelectNewRec(TableRow row) {
        insertToTable(row);
        selectModelRow(model().getList().size() - 1, true);
    }

    /**
     * Puts the row in place of the shown row with the same id; nothing when there is none.
     */
    public void changeRowInTable(TableRow row) {
        int index = model().getList().indexOf(row);
        if (index >= 0) {
            model().getList().set(index, row);
            model().fireTableRowsUpdated(index, index);
        }
    }

    public void changeRowsInTable(List<? extends TableRow> rows) {
        for (TableRow row : rows) {
            changeRowInTable(row);
        }
    }

    public void deleteFromTable(TableRow row) {
        int index = model().getList().indexOf(row);
        if (index >= 0) {
            model().getList().remove(index);
            model().fireTableRowsDeleted(index, index);
        }
    }

    public void setSelectedRow(TableRow row) {
        selectModelRow(model().getList().indexOf(row), true);
    }

    public void setSelectedRows(List<? extends TableRow> rows) {
        table.clearSelection();
        boolean first = true;
        for (TableRow row : rows) {
            if (selectModelRow(model().getList().indexOf(row), first)) {
                first = false;
            }
        }
    }

    /**
     * Selects the model row (adding it to the selection unless alone) and scrolls to it.
     */
    private boolean selectModelRow(int index, boolean alone) {
        int view = index < 0 ? -1 : table.convertRowIndexToView(index);
        if (view < 0) {
            return false;
        }
        if (alone) {
            table.setRowSelectionInterval(view, view);
        } else {
            table.addRowSelectionInterval(view, view);
        }
        table.scrollRectToVisible(table.getCellRect(view, 0, true));
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        table.setEnabled(enabled);
    }
}
