/*
 * Shows the clients that are not flagged deleted in a sortable table, and lets the user add, edit
 * or soft-delete them through one modal EmployeeDialog. Each selection change reloads the selected
 * client by id into selectedClient and enables the edit and delete buttons unless its surname is
 * "admin". The new and edit buttons fill the dialog from a client, clear dataModified and set
 * editMode before opening it. The dialog's OK button calls SaveListener, which validates the
 * fields, copies them back into selectedClient, saves it and updates the table. Delete flags the
 * client as deleted and drops its row.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import org.hibernate.Session;
import org.hibernate.Transaction;

import dorsato.entities.Client;
import dorsato.entities.forTable.ClientForTable;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class ClientsPanel extends JPanel
{
    /**
     * One dialog serves both adding and editing; it is created once in the constructor and
     * reopened for each use.
     */
    private EmployeeDialog employeeDialog;
    private Dialog ownerDialog;

    private ComponentsManager componentsManager;

    /**
     * Client being edited or last selected; updateButtons overwrites it on every selection change,
     * each button handler sets it, and SaveListener writes the dialog's values into it.
     */
    private Client selectedClient;

    /**
     * Set by DataChangeListener and reset to false just before the dialog opens; if it is still
     * false on OK, SaveListener closes the dialog without validating or saving.
     */
    private boolean dataModified;

    /**
     * 1 while adding from newButton, 2 while editing from editButton; SaveListener chooses insert
     * or update by it, and with any other value a valid OK only closes the dialog.
     */
    private int editMode;

    public ClientsPanel(Dialog parent)
    {
        // Must run first, because it creates clientTable and the buttons used below.
        this.initComponents();
        ownerDialog = parent;
        this.employeeDialog = new EmployeeDialog(parent, new SaveListener());
        // The manager is built over the dialog, and all field-to-client copying below goes through
        // it; fillListeners hands it the listener that sets dataModified.
        this.componentsManager = new ComponentsManager(this.employeeDialog);
        this.componentsManager.fillListeners(new DataChangeListener());
        // Six headings, paired by position with the six widths below; columns 2 to 4 are drawn as
        // check boxes by ClientTableCellRenderer.
        String[] columnNames =
        {
            "Сотрудник",
            "Должность",
            "Пред. ВК",
            "Член ВК",
            "Секретарь",
            "Работа в программе"
        };
        Integer[] columnWidths =
        {
            200, 100, 30, 30, 30, 150
        };
        this.clientTable.createTableModel(columnNames, columnWidths);
        this.clientTable.useDefaultSorter();
        // Every selection change reruns updateButtons, which reloads the selected client from the
        // database.
        this.clientTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        this.clientTable.getTable().setDefaultRenderer(Object.class, new ClientTableCellRenderer());
        // The query builds the rows itself: each client whose deleted flag is null or false,
        // wrapped in a ClientForTable and ordered by surname, so soft-deleted clients stay out of
        // the table.
        Session session = HibernateUtil.openSession();
        Transaction transaction = session.beginTransaction();
        List list = session.createQuery("select new dorsato.entities.forTable.ClientForTable(client) from Client as client where (client.deleted is null or client.deleted = false) order by client.surname")
                .list();
        transaction.commit();
        this.clientTable.updateTable(list);
        // No row is selected yet, so this leaves edit and delete disabled.
        this.updateButtons();
    }

    private void updateButtons()
    {
        // getSelectedRow gives -1 when nothing is selected, which skips to disabling both buttons.
        if (this.clientTable.getSelectedRow() != -1)
        {
            // Loads the full entity by the row's id instead of using the table row.
            selectedClient = ReportHelper.getEntityById(new Client(), this.clientTable.getSelectedTableRow().getId());
            // The early return keeps the buttons enabled only for clients other than "admin";
            // selecting the "admin" row falls through and disables both.
            if (!selectedClient.getSurname().equals("admin"))
            {
                this.editButton.setEnabled(true);
                this.deleteButton.setEnabled(true);
                return;
            }
        }
        this.editButton.setEnabled(false);
        this.deleteButton.setEnabled(false);
    }

    /**
     * Makes a new component for every cell; columns 2, 3 and 4 carry Boolean values shown as check
     * boxes, all others are shown as text fields.
     */
    final class ClientTableCellRenderer implements TableCellRenderer
    {
        @Override
        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (column == 2 || column == 3 || column == 4)
            {
                JCheckBox checkBox = new JCheckBox();
                // The wide left inset moves the box away from the left edge of its narrow column.
                checkBox.setBorder(BorderFactory.createEmptyBorder(1, 30, 1, 2));
                checkBox.setBackground(Color.WHITE);
                checkBox.setSelected((Boolean) value);
                if (isSelected)
                    ReportColors.applyCheckBoxColors(checkBox, 115);
                return checkBox;
            }
            else
            {
                JTextField lbl = new JTextField();
                lbl.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
                // A null cell shows as empty text instead of the string "null".
                if(value == null)
                {
                    lbl.setText("");
                }
                else
                {
                    lbl.setText(value.toString());
                }
                if (isSelected)
                    ReportColors.applyTextFieldColors(lbl, 115);
                return lbl;
            }
        }
    }

    /**
     * Registered through componentsManager.fillListeners; any call marks the dialog's data as
     * changed.
     */
    final class DataChangeListener implements InterformListener
    {
        @Override
        public final void action(Object arg)
        {
            dataModified = true;
        }
    }

    /**
     * Runs on the dialog's OK button. Validation reports only the first failure, checked in this
     * order: surname "admin", empty surname, name or patronymic, no post selected, then, only when
     * program access is ticked, no access level or an empty password.
     */
    final class SaveListener implements InterformListener
    {
        @Override
        public final void action(final Object arg)
        {
            if (!dataModified)
            {
                employeeDialog.dispose();
                return;
            }
            String problem = null;
            // Rejecting the trimmed surname "admin" stops this dialog from saving a client that
            // updateButtons would then lock.
            if (employeeDialog.surnameField.getText().trim().equals("admin"))
                problem = "неверная фамилия";
            else if (employeeDialog.surnameField.getText().trim().isEmpty())
                problem = "не введена фамилия";
            else if (employeeDialog.nameField.getText().trim().isEmpty())
                problem = "не введено имя";
            else if (employeeDialog.patronymicField.getText().trim().isEmpty())
                problem = "не введено отчество";
            else if (employeeDialog.postBox.getSelectedIndex() == -1)
                problem = "не выбрана должность сотрудника";
            else if (employeeDialog.includedBox.isSelected())
            {
                // Level and password are only required for clients with program access; otherwise
                // they are not checked.
                if (employeeDialog.levelBox.getSelectedItem() == null)
                    problem = "не выбран уровень доступа сотрудника";
                else
                {
                    String pass = new String(employeeDialog.passwordField.getPassword());
                    if (pass.isEmpty())
                        problem = "не введен пароль";
                }
            }
            // 10 - save, 11 - stay in the dialog, 12 - close without saving
            int key;
            if (problem != null)
            {
                key = SOptionPane.msgbox(employeeDialog, "Ошибка при заполнении полей: " + problem + ". Выйти без сохранения?", "Внимание", 4, new String[]
                        {
                            "ОК", "Отмена"
                        });
                // A msgbox return of 2 becomes 11 and keeps the dialog open for correction; any
                // other return becomes 12 and discards the changes.
                key = key == 2 ? 11 : 12;
            }
            else
                key = 10;
            // Key 11 matches neither branch, so the dialog stays open.
            if (key == 12)
            {
                employeeDialog.dispose();
                return;
            }
            if (key == 10)
            {
                if (editMode == 1)
                {
                    componentsManager.fillEntityFromFields(selectedClient);
                    // A new client is stored explicitly as not deleted, so the constructor's query
                    // will list it.
                    selectedClient.setDeleted(false);
                    // getPassword returns null when the field is blank after trimming.
                    selectedClient.setPassword(employeeDialog.getPassword());
                    // levelBox positions are turned into levels by UserLevel.levelByIndex, so the
                    // order of the items added in EmployeeDialog must match it.
                    selectedClient.setLevel(UserLevel.levelByIndex(employeeDialog.levelBox.getSelectedIndex()));
                    Integer maxId = 0;
                    Session session = HibernateUtil.openSession();
                    Transaction transaction = session.beginTransaction();
                    // Loads every client, deleted ones included, so the id of a soft-deleted
                    // client is never issued again.
                    List<Client> clientList = session.createQuery("select client from Client as client").list();
                    transaction.commit();
                    // Keeps the largest non-null clientId; e.g. ids 3, null and 7 give maxId 7 and
                    // the new client gets 8, and with no clients it gets 1.
                    for (Client client : clientList)
                    {
                        if (client.getClientId() != null && client.getClientId() > maxId)
                            maxId = client.getClientId();
                    }
                    selectedClient.setClientId(maxId + 1);
                    ReportHelper.saveEntity(selectedClient);
                    // Shows the saved client as a new table row without reloading the whole list.
                    clientTable.insertToTableAndSelectNewRec(new ClientForTable(selectedClient));
                }
                else if (editMode == 2)
                {
                    componentsManager.fillEntityFromFields(selectedClient);
                    selectedClient.setPassword(employeeDialog.getPassword());
                    selectedClient.setLevel(UserLevel.levelByIndex(employeeDialog.levelBox.getSelectedIndex()));
                    ReportHelper.saveEntity(selectedClient);
                    // Replaces the edited client's existing row.
                    clientTable.changeRowInTable(new ClientForTable(selectedClient));
                }
                // Reached only after a save; a validation error with key 11 never gets here.
                employeeDialog.dispose();
            }
        }
    }

    final class SelectionListener implements ListSelectionListener
    {
        @Override
        public final void valueChanged(ListSelectionEvent e)
        {
            updateButtons();
        }
    }

    private javax.swing.JButton newButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton deleteButton;
    private PanelWithTable clientTable;

    /**
     * Lays the panel out at fixed pixel positions: the table on the left and three 40-by-40 icon
     * buttons stacked down its right edge.
     */
    private void initComponents()
    {
        this.newButton = new javax.swing.JButton();
        this.editButton = new javax.swing.JButton();
        this.deleteButton = new javax.swing.JButton();
        this.clientTable = new PanelWithTable();

        setMinimumSize(new java.awt.Dimension(860, 415));
        setPreferredSize(new java.awt.Dimension(860, 415));
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        newButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        newButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/add.png"))); // NOI18N
        newButton.setMinimumSize(new java.awt.Dimension(140, 23));
        newButton.setName("BTN_NEW"); // NOI18N
        newButton.setPreferredSize(new java.awt.Dimension(140, 23));
        newButton.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent evt)
            {
                // A blank Client is pushed into the dialog so that values from the previous edit
                // are cleared.
                selectedClient = new Client();
                componentsManager.fillFieldsFromEntity(selectedClient);
                // Cleared after filling, so if filling the fields fires DataChangeListener, the
                // prefilled values don't count as an edit.
                dataModified = false;
                editMode = 1;
                employeeDialog.openInMode(editMode);
            }
        });
        add(newButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(821, 0, 40, 40));

        editButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit.png"))); // NOI18N
        editButton.setMinimumSize(new java.awt.Dimension(140, 23));
        editButton.setName("BTN_EDIT"); // NOI18N
        editButton.setPreferredSize(new java.awt.Dimension(140, 23));
        editButton.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent evt)
            {
                if (clientTable.getSelectedRow() != -1)
                {
                    selectedClient = ReportHelper.getEntityById(new Client(), clientTable.getSelectedTableRow().getId());
                    componentsManager.fillFieldsFromEntity(selectedClient);
                    // levelIndex gives -1 when the stored level has no position in levelBox; the
                    // box then keeps its previous selection.
                    int index = UserLevel.levelIndex(selectedClient.getLevel());
                    if (index != -1)
                    {
                        employeeDialog.levelBox.setSelectedIndex(index);
                    }
                    dataModified = false;
                    editMode = 2;
                    // The dialog is modal, so this call returns only after it is disposed.
                    employeeDialog.openInMode(editMode);
                }
            }
        });
        add(editButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(821, 40, 40, 40));

        deleteButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/delete.png"))); // NOI18N
        deleteButton.setMinimumSize(new java.awt.Dimension(140, 23));
        deleteButton.setName("BTN_DELETE"); // NOI18N
        deleteButton.setPreferredSize(new java.awt.Dimension(140, 23));
        deleteButton.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent evt)
            {
                if (clientTable.getSelectedRow() != -1)
                {
                    String[] options =
                    {
                        "ОК", "Отмена"
                    };
                    String msg = "Строка будет удалена. Продолжать?";
                    // Only a return of 1 deletes; any other answer leaves the client untouched.
                    int key = SUtil.MsgboxQuestion(ownerDialog, msg, options);
                    if (key == 1) //"ОК"
                    {
                        TableRow row = clientTable.getSelectedTableRow();
                        // Soft delete: the record stays in the database with its deleted flag set,
                        // which hides it from the constructor's query but keeps its clientId in
                        // the max-id search.
                        selectedClient = ReportHelper.getEntityById(new Client(), row.getId());
                        selectedClient.setDeleted(true);
                        ReportHelper.saveEntity(selectedClient);
                        clientTable.deleteFromTable(row);
                    }
                }
            }
        });
        add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(821, 80, 40, 40));

        // The table takes the 820-pixel area to the left of the buttons.
        add(clientTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 1, 820, 410));
    }
}
