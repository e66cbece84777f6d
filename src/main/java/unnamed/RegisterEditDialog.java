/*
 * Modal dialog for choosing the list that a worker moves to. As the table loads gradually,
 * RegisterCountListener shows how many lists are loaded and, on status 1000, selects the preset
 * list. OK reads the chosen row's entity by id into registerExaminations and sets updated. Both OK
 * and the window close button call stopFiller before dispose.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;

import org.hibernate.Session;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.RegisterExaminations;
import dorsato.entities.forTable.RegisterExaminationsForTable;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * Диалог переноса работника в другой список. The caller presets registerExaminations and fills
 * registerTable; on OK registerExaminations is the chosen list and updated is true.
 */
public final class RegisterEditDialog extends JDialog {

    /**
     * Before OK it holds the preset list, which the listener selects; after OK it holds the chosen
     * list. If the window is closed, it keeps the preset.
     */
    RegisterExaminations registerExaminations;
    PanelGradualTable registerTable;
    /**
     * Stays false unless OK succeeds, so callers can tell a move from a cancel.
     */
    boolean updated;

    public RegisterEditDialog(JFrame parent) {
        // Modal, so setVisible blocks the caller until one of the dispose calls below.
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        // The close operation is DO_NOTHING_ON_CLOSE, so this listener is the only way the window
        // close button ends the dialog; it stops the filler first.
        addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent e) {
                registerTable.stopFiller();
                dispose();
            }
        });
        // The rows are RegisterExaminationsForTable (ReportHelper.getRegistersQuery).
        registerTable.createTableModel(new String[]{"Название списка", "Дата создания", "Всего лиц"}, new Integer[]{400, 120, 100});
        registerTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        registerTable.useDefaultSorter();
    }

    /** Shows the number of loaded lists and, once all are in, selects the preset list. */
    final class RegisterCountListener implements InterformListener {
        @Override
        public final void action(Object status) {
            // The count is the number of rows loaded so far, so it grows while the filler runs.
            countLabel.setText("Всего списков: " + registerTable.getTable().getObjectTableModel().getList().size());
            // The preset is selected only when the status equals 1000 and a preset exists; the row
            // is built from the preset entity with null as the second argument.
            if ((Integer) status == 1000 && registerExaminations != null) {
                registerTable.setSelectedRow(new RegisterExaminationsForTable(registerExaminations, null));
            }
        }
    }

    final class RegisterSessionProvider implements HibernateSession {
        @Override
        public final Session openSession() {
            return HibernateUtil.openSession();
        }

        @Override
        public final void closeSession() {
            HibernateUtil.closeSession();
        }
    }

    private void initComponents() {
        contentPanel = new JPanel();
        titleLabel = new JLabel();
        countLabel = new JLabel();
        separator = new JSeparator();
        registerTable = new PanelGradualTable();
        okButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        contentPanel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
        titleLabel.setText("Перенос работника в другой список");
        contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 5, 500, 26));

        countLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        contentPanel.add(countLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 40, 300, 20));
        contentPanel.add(separator, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 65, 625, 10));
        contentPanel.add(registerTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 75, 625, 445));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("Перенести");
        okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // With no selection, a message is shown and the dialog stays open with updated
                // still false.
                if (registerTable.getSelectedTableRow() == null) {
                    SUtil.Msgbox(RegisterEditDialog.this, "Не выбран список");
                    return;
                }
                // The entity is read again by the row id, so the caller gets the stored register
                // rather than the table row.
                registerExaminations = ReportHelper.getEntityById(new RegisterExaminations(), registerTable.getSelectedTableRow().getId());
                updated = true;
                // The filler is stopped before dispose, on the same order as the close path.
                registerTable.stopFiller();
                dispose();
            }
        });
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 530, 270, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 635, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 565, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

    private JPanel contentPanel;
    private JLabel titleLabel;
    private JLabel countLabel;
    private JSeparator separator;
    private JButton okButton;
}
