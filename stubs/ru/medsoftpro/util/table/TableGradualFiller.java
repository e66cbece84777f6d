// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util.table;

import java.util.List;

import javax.swing.SwingUtilities;

import org.hibernate.Session;

import ru.medsoftpro.util.HibernateSession;

/**
 * One gradual fill of a PanelGradualTable. A filler that was never started counts as done.
 */
public class TableGradualFiller {

    private volatile boolean stopped;
    private volatile boolean done = true;
    private volatile int mainStep = 500;

    public TableGradualFiller() {
    }

    public void stop() {
        stopped = true;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Rows per page; a running fill uses it from its next page on.
     */
    public void setMainStep(int rowsPerPage) {
        if (rowsPerPage > 0) {
            mainStep = rowsPerPage;
        }
    }

    void start(final PanelGradualTable panel, final HibernateSession sessions, final String hql, final int totalCount) {
        done = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fill(panel, sessions, hql, totalCount);
            }
        }, "TableGradualFiller");
        thread.setDaemon(true);
        thread.start();
    }

    private void fill(final PanelGradualTable panel, HibernateSession sessions, String hql, int totalCount) {
        boolean complete = false;
        try {
            Session session = sessions.openSession();
            int loaded = 0;
            while (!stopped) {
                int step = mainStep;
                final List<?> page = session.createQuery(hql).setFirstResult(loaded).setMaxResults(step).list();
                loaded += page.size();
                final int share = (int) Math.min(99, loaded * 100L / Math.max(1, totalCount));
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped) {
                            panel.appendRows(page);
                            panel.notifyObserver(share);
                        }
                    }
                });
                if (page.size() < step) {
                    complete = true;
                    break;
                }
            }
        } finally {
            sessions.closeSession();
            final boolean finished = complete;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    done = true;
                    if (finished && !stopped) {
                        panel.notifyObserver(PanelGradualTable.FILL_DONE);
                    }
                }
            });
        }
    }
}
