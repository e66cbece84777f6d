// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util.table;

import java.util.List;

import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.InterformListener;

/**
 * An object table filled page by page from an HQL query on a worker thread. The observer gets an
 * Integer after each page (0-99, the share of totalCount loaded) and 1000 once all rows are in.
 */
public class PanelGradualTable extends PanelWithTable {

    /** The observer's code for a finished fill. */
    static final int FILL_DONE = 1000;

    private volatile InterformListener fillerObserver;
    private TableGradualFiller filler = new TableGradualFiller();

    public PanelGradualTable() {
    }

    /**
     * Stops a running fill, clears the table and loads the rows of the query (each result a
     * TableRow) through a session the provider opens and closes on the worker thread.
     */
    public void updateFillerGradual(HibernateSession sessions, String hql, int totalCount) {
        stopFiller();
        clearTable();
        filler = new TableGradualFiller();
        filler.start(this, sessions, hql, totalCount);
    }

    public void setFillerObserver(InterformListener observer) {
        fillerObserver = observer;
    }

    public void stopFiller() {
        filler.stop();
    }

    public TableGradualFiller getFiller() {
        return filler;
    }

    /**
     * Called on the EDT by the filler.
     */
    void appendRows(List<?> rows) {
        int first = getTable().getObjectTableModel().getList().size();
        for (Object row : rows) {
            getTable().getObjectTableModel().getList().add((TableRow) row);
        }
        if (!rows.isEmpty()) {
            getTable().getObjectTableModel().fireTableRowsInserted(first, first + rows.size() - 1);
        }
    }

    /**
     * Called on the EDT by the filler.
     */
    void notifyObserver(int code) {
        InterformListener observer = fillerObserver;
        if (observer != null) {
            observer.action(Integer.valueOf(code));
        }
    }
}
