/*
 * Modal dialog for choosing employees for one commission role, selected by group code 200, 300 or
 * 2400. The constructor builds the two-column table. show sets the title and selection mode for
 * the group, loads the matching employees, resets confirmed and blocks until the dialog is
 * disposed. Each key release in the surname field reloads the list, filtered by the trimmed text
 * within the same group. On OK the selected rows are turned back into Client entities by id and
 * stored in selectedClients before confirmed is set.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Client;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Диалог выбора специалистов: 200 - председатель ВК, 300 - члены ВК, 2400 - секретарь ВК
 */
public final class EmployeePickerDialog extends JDialog {

    /**
     * Group code of the current show call. search passes it to the query, so it must be set before
     * the first search.
     */
    private Integer group;

    /**
     * Reset by show and set only by OK; closing the window leaves it false.
     */
    boolean confirmed;
    /** The chosen employees, reloaded by the ids of the selected rows; set only on OK. */
    List<Client> selectedClients = new ArrayList<Client>();

    public EmployeePickerDialog(Window parent) {
        // DOCUMENT_MODAL blocks input only to the parent's document windows. It also makes the
        // setVisible call in show wait until the dialog is disposed.
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
        initComponents();
        setLocationRelativeTo(parent);
        // The table model is created once here, so repeated show calls reuse the same columns and
        // only refill the rows.
        clientTable.createTableModel(new String[]{"ФИО", "Должность"}, new Integer[]{300, 300});
    }

    /**
     * Modal: returns after the dialog is disposed. Only members (300) may be picked several at a
     * time.
     */
    public final void show(int group) {
        this.group = group;
        // Any code other than 200 or 2400, not only 300, gets the members title.
        if (group == 200) {
            titleLabel.setText("Выбор председателя ВК");
        } else if (group == 2400) {
            titleLabel.setText("Выбор секретаря ВК");
        } else {
            titleLabel.setText("Выбор членов ВК");
        }
        // Only code 300 allows several rows; 200, 2400 and any other code allow a single row.
        clientTable.getTable().setSelectionMode(group == 300
                ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        // The list reloads with the current search text, which is kept from an earlier show call
        // on the same dialog.
        search();
        // Reset before the blocking setVisible; a reset placed after it would overwrite the OK
        // result.
        confirmed = false;
        setVisible(true);
    }

    private void search() {
        // Example: text "  Ив " with group 300 queries "Ив" among the employees of group 300.
        clientTable.updateTable(ReportHelper.getClientsForChoice(searchField.getText().trim(), group));
    }

    private void initComponents() {
        contentPanel = new JPanel();
        titleLabel = new JLabel();
        searchLabel = new JLabel();
        searchField = new JTextField();
        separator = new JSeparator();
        clientTable = new PanelWithTable();
        okButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        contentPanel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
        contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 500, 26));
        contentPanel.add(separator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 600, 10));

        searchLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        searchLabel.setText("Фамилия");
        contentPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 52, 70, 20));

        searchField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        searchField.addKeyListener(new KeyAdapter() {
            @Override
            public final void keyReleased(KeyEvent evt) {
                // keyReleased fires for every key, arrows and Shift included, so each release
                // reruns the query.
                search();
            }
        });
        contentPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 50, 530, -1));
        contentPanel.add(clientTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 600, 300));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("Готово");
        okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // -1 means no row is selected; the check also keeps selectedClients from being
                // replaced by an empty list.
                if (clientTable.getSelectedRow() == -1) {
                    SUtil.Msgbox(EmployeePickerDialog.this, "Не выбран специалист");
                    return;
                }
                // A new list replaces the old one, so a list a caller took from an earlier
                // confirmed call is not changed.
                selectedClients = new ArrayList<Client>();
                for (TableRow row : clientTable.getSelectedTableRows()) {
                    // Each entity is loaded anew by the row's id, not taken from the table row.
                    selectedClients.add(ReportHelper.getEntityById(new Client(), row.getId()));
                }
                // Set only after the list is complete, so a confirmed result always comes with its
                // chosen employees.
                confirmed = true;
                dispose();
            }
        });
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 390, 170, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 620, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 425, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

    private JPanel contentPanel;
    private JLabel titleLabel;
    private JLabel searchLabel;
    private JTextField searchField;
    private JSeparator separator;
    private PanelWithTable clientTable;
    private JButton okButton;
}
