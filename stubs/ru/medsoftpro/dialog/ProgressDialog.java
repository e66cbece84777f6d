// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A modal progress bar with a Cancel button. Start the worker, then setVisible(true) (it blocks);
 * the worker's done() disposes the dialog. The setters may be called from any thread; isStop
 * tells a worker that the user pressed Cancel.
 */
public class ProgressDialog extends JDialog {

    private final JProgressBar bar = new JProgressBar();
    private final JButton cancelButton = new JButton("Отмена");
    private volatile boolean stop;

    public ProgressDialog(Window owner) {
        super(owner, "Выполнение операции", ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        bar.setStringPainted(true);
        bar.setPreferredSize(new Dimension(360, 24));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                stop = true;
                cancelButton.setEnabled(false);
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (cancelButton.isEnabled()) {
                    cancelButton.doClick();
                }
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(cancelButton);
        JPanel content = new JPanel(new BorderLayout(0, 10));
        content.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        content.add(bar, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
    }

    private static void onEdt(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    public void setMax(final int max) {
        onEdt(new Runnable() {
            @Override
            public void run() {
                bar.setMaximum(max);
            }
        });
    }

    /**
     * One step on.
     */
    public void next() {
        onEdt(new Runnable() {
            @Override
            public void run() {
                bar.setValue(bar.getValue() + 1);
            }
        });
    }

    /**
     * The bar to this position.
     */
    public void next(final int position) {
        onEdt(new Runnable() {
            @Override
            public void run() {
                bar.setValue(position);
            }
        });
    }

    public boolean isStop() {
        return stop;
    }

    public void setEnableBtnCancel(final boolean enabled) {
        onEdt(new Runnable() {
            @Override
            public void run() {
                cancelButton.setEnabled(enabled);
            }
        });
    }
}
