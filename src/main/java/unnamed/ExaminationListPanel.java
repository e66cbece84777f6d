/*
 * Swing panel that lists the examinations of one register in a table that loads in chunks, with
 * search, add-worker, open and two link actions. The public register field is the shared state:
 * setRegister replaces it, then updates the company link, reloads the table and recomputes the
 * button states, in that order, because all three read it. Requests that concern other views go to
 * the parent InterformListener as integer codes rather than being handled here. Most UI handlers
 * close the Hibernate session when they finish. The pendingRow field carries a row across a reload
 * so it can be selected once the chunked load reports completion.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.hibernate.Session;

import dorsato.entities.Examination;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.forTable.ExaminationForTable;
import dorsato.utilities.CurrentClient;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.TableRow;

/**
 * Список контингента: освидетельствования работников одного списка организации.
 */
public class ExaminationListPanel extends javax.swing.JPanel
        implements Refreshable {
    /**
     * True only while the constructor runs; reloadTable returns at once while it is set, so
     * building the components and restoring the register cannot start a table load.
     */
    private boolean initializing = false;

    /**
     * Parent listener that receives integer action codes from this panel and from its inner
     * listeners.
     */
    private final InterformListener observer;

    // row to select once the gradual load has finished
    private TableRow pendingRow = null;

    // parent frame for modal dialogs
    private final JFrame parentFrame;

    /**
     * The register shown; null when none is chosen. MainController reads and clears it directly.
     */
    public RegisterExaminations register;

    /**
     * Creates the register panel. The table is filled later by reloadTable.
     */
    public ExaminationListPanel(JFrame parent, InterformListener parentInterform) {
        // Must be set before initComponents, which creates the table and controls that might
        // otherwise trigger a reload.
        initializing = true;
        initComponents();

        observer = parentInterform;
        parentFrame = parent;

        // The command strings must match the checks in the listeners: UserLinkListener ignores any
        // argument other than "LINK_USER".
        userLinkButton.prepareLabel(new UserLinkListener(), "LINK_USER");
        companyLinkButton.prepareLabel(new CompanyLinkListener(), "LINK_COMPANY");

        CurrentClient client = CurrentClient.getInstance();
        userField.setText(client.getClient().toString());

        // the register shown when the program was last closed (stored on exit by MainController)
        int registerId = PreferencesStore.getInt(ExaminationRegisterHolder.class.getName(), "register_id", -1);
        if (registerId != -1) {
            // getEntityById may return null, hence the null check; a restored register that is
            // marked deleted is also dropped, so the panel starts with none.
            register = ReportHelper.getEntityById(new RegisterExaminations(), registerId);
            if (register != null && ReportFormatter.isTrue(register.getDeleted())) {
                register = null;
            }
        }

        searchField.setToolTipText("<html>Введите номер медосмотра или первые<br/> буквы фамилии, имени, отчества и дату рождения без<br/> разделителей. Поиск ведется в текущем списке.</html>");
        // The search button shows the same hint as the field.
        searchButton.setToolTipText(searchField.getToolTipText());

        initializing = false;
    }

    @Override
    public void setVisible(boolean value) {
        if (value) {
            // The user name is re-read from CurrentClient every time the panel is shown, not only
            // at construction.
            CurrentClient client = CurrentClient.getInstance();
            userField.setText(client.getClient().toString());
        }
        super.setVisible(value);
    }

    /**
     * Called when the user comes back to this view: the parent is asked to refresh the selected
     * row (code 18).
     */
    @Override
    public final void refresh() {
        observer.action(18);
    }

    /**
     * Refresh the currently selected row from DB without full table reload.
     */
    @Override
    public final void refreshSelectedRow() {
        // Without a selection nothing happens; otherwise the row's entity is loaded again by id
        // and its table row is replaced in place, leaving the other rows and the load untouched.
        if (tablePanel.getSelectedRow() == -1) return;
        Examination exm = ReportHelper.getEntityById(new Examination(), tablePanel.getSelectedTableRow().getId());
        tablePanel.changeRowInTable(new ExaminationForTable(exm));
    }

    /**
     * Get the Examination corresponding to the currently selected row, or null.
     */
    public final Examination getSelectedExamination() {
        if (tablePanel.getSelectedRow() == -1) return null;
        // Returns a newly loaded entity looked up by the row's id, not an object kept in the table
        // row.
        return ReportHelper.getEntityById(new Examination(), tablePanel.getSelectedTableRow().getId());
    }

    /**
     * Shows another register and reloads the table.
     */
    public final void setRegister(RegisterExaminations newRegister) {
        register = newRegister;
        updateCompanyLabel();
        reloadTable();
        updateButtonStates();
    }

    /**
     * Readers never add workers; nothing is added without a register, and opening needs a row.
     */
    public void updateButtonStates() {
        // Both buttons are enabled first and then disabled as needed, so each call recomputes the
        // state from scratch; for example, a reader with a selected row gets add disabled and open
        // enabled.
        addPersonButton.setEnabled(true);
        openExaminationButton.setEnabled(true);

        Integer userLevel = CurrentClient.getInstance().getClient().getLevel();

        // The level is an Integer, so it is compared with equals (by value), not with ==.
        if (register == null || userLevel.equals(UserLevel.READER_LEVEL)) {
            addPersonButton.setEnabled(false);
        }

        if (tablePanel.getSelectedRow() == -1) {
            openExaminationButton.setEnabled(false);
        }
    }

    /**
     * Shows the register's organisation and name on the link that opens it in the company view.
     */
    public final void updateCompanyLabel() {
        // Without a register the link shows the same placeholder text that initComponents sets and
        // is disabled, so CompanyLinkListener cannot be triggered.
        if (register == null) {
            companyLinkButton.setText("Список не выбран");
            companyLinkButton.setEnabled(false);
            return;
        }
        // The name of the linked company wins; if there is no linked company, the register's own
        // stored company name is used, e.g. no company, stored name "X" and register "Main" give
        // "X: Main".
        String company = register.getCompany() != null ? register.getCompany().getCompanyName() : register.getCompanyName();
        companyLinkButton.setText(company + ": " + register.getRegisterName());
        companyLinkButton.setEnabled(true);
    }

    /**
     * Reloads the register's examinations gradually; without a register the table is emptied.
     */
    public final void reloadTable() {
        // Does nothing while the constructor runs.
        if (initializing) return;

        // The search text is cleared because a reload replaces any search results;
        // clearSearchButton relies on this to reset the search.
        searchField.setText("");

        if (register == null) {
            // The running load is stopped before the table is cleared so it cannot add rows to the
            // empty table, as in searchExamination.
            tablePanel.stopFiller();
            tablePanel.clearTable();
            countLabel.setText("");
            return;
        }

        // The count listener is installed before the load starts so that it sees every chunk; the
        // load receives the session provider, the register's query and its total count.
        tablePanel.setFillerObserver(new FillerCountListener());
        tablePanel.updateFillerGradual(new SessionProvider(), ReportHelper.getExaminationQuery(register, false), ReportHelper.countExaminationsInRegister(register, false));
    }

    /**
     * Searches the register by protocol number or by name letters and shows the matches.
     */
    private void searchExamination() {
        String stSearch = searchField.getText().trim();
        // An empty query or a missing register leaves the table as it is.
        if (stSearch.isEmpty() || register == null) return;

        List<Examination> found = new ArrayList<>();
        // An all-digit query is treated as a protocol number and yields at most one examination,
        // e.g. "1042"; any other text goes to the name filter, e.g. "Ива".
        if (SUtil.isDigit(stSearch)) {
            Examination exam = ReportHelper.findExaminationByNumber(stSearch);
            if (exam != null) {
                found.add(exam);
            }
        } else {
            found = ReportHelper.findExaminationsByFilter(stSearch);
        }

        // only the examinations of the shown register
        List<TableRow> rows = new ArrayList<>();
        for (Examination exam : found) {
            // Neither lookup is limited to the shown register, so matches from other registers are
            // dropped here by comparing register ids with equals.
            if (register.getId().equals(exam.getRegisterExaminations().getId())) {
                rows.add(new ExaminationForTable(exam));
            }
        }

        if (rows.isEmpty()) {
            // With no match, only a message is shown and the current table is kept.
            SUtil.Msgbox(parentFrame, "Работник в списке не найден.");
        } else {
            tablePanel.stopFiller();  // a running load would append to the found rows
            tablePanel.updateTable(rows);
            countLabel.setText(Integer.toString(rows.size()));
        }
        // The session is closed on every path past the early return above.
        HibernateUtil.closeSession();
    }

    /**
     * Operators cannot open a record that has no examination number.
     */
    private void openExamination() {
        if (tablePanel.getSelectedRow() == -1) return;

        ExaminationForTable item = (ExaminationForTable) tablePanel.getSelectedTableRow();
        // Only operators are blocked by a missing number; other levels open the record anyway.
        if (CurrentClient.getInstance().getClient().getLevel().equals(UserLevel.OPERATOR_LEVEL) && item.getNumber() == null) {
            SUtil.Msgbox(parentFrame, "У пациента отсутствует освидетельствование!");
            return;
        }
        observer.action(14); // asks the parent to open the selected examination
    }

    /**
     * Adds a worker to the register through SearchDialog, which checks for unclosed examinations.
     */
    private void addPerson() {
        if (register == null) return;

        SearchDialog sd = new SearchDialog(parentFrame);
        sd.register = register;
        sd.searchPanel.reload();
        sd.showPanel(sd.searchPanel);
        sd.setButtonLabels("", "Далее");
        // 200 is the "nothing chosen" code, so the result stays 200 unless the dialog sets
        // another.
        sd.resultCode = 200;
        sd.setVisible(true);

        // 200: nothing chosen, 210: new record, 220: an unclosed record was chosen
        if (sd.resultCode == 210) {
            // The new record is added and selected without a reload, and the count is recomputed
            // from the model's list.
            tablePanel.insertToTableAndSelectNewRec(new ExaminationForTable(sd.examination));
            countLabel.setText(Integer.toString(tablePanel.getTable().getObjectTableModel().getList().size()));
        } else if (sd.resultCode == 220) {
            // the chosen record may belong to another register: show that one and select the row
            pendingRow = new ExaminationForTable(sd.examination);
            setRegister(sd.examination.getRegisterExaminations());
        }
        // Buttons are recomputed and the session closed whatever the dialog returned.
        updateButtonStates();
        HibernateUtil.closeSession();
    }

    /**
     * Updates countLabel after each gradual chunk and selects the pending row on 1000.
     */
    final class FillerCountListener implements InterformListener {
        @Override
        public final void action(Object argument) {
            // The count is the current size of the model's list, so it grows chunk by chunk during
            // a load.
            countLabel.setText(Integer.toString(tablePanel.getTable().getObjectTableModel().getList().size()));
            if ((Integer) argument == 1000 && pendingRow != null) {
                tablePanel.setSelectedRow(pendingRow);
                // Cleared after use so that later loads do not select this row again.
                pendingRow = null;
            }
        }
    }

    /**
     * Hibernate session provider for the gradual table loader.
     */
    final class SessionProvider implements HibernateSession {
        @Override
        public final Session openSession() {
            // The gradual loader opens and closes its sessions through HibernateUtil, like the
            // rest of the panel.
            return HibernateUtil.openSession();
        }

        @Override
        public final void closeSession() {
            HibernateUtil.closeSession();
        }
    }

    final class TableSelectionListener implements ListSelectionListener {
        @Override
        public final void valueChanged(ListSelectionEvent e) {
            // Runs on every selection change, so the open button follows whether a row is
            // selected.
            updateButtonStates();
            HibernateUtil.closeSession();
        }
    }

    // handles the user link: lets the user switch the current client
    final class UserLinkListener implements InterformListener {
        @Override
        public final void action(Object argument) {
            // Any argument other than "LINK_USER" is ignored.
            if (!argument.toString().equals("LINK_USER")) return;
            CurrentClient client = CurrentClient.getInstance();
            LoginDialog userEditDialog = new LoginDialog(parentFrame, client.getClient());
            userEditDialog.setVisible(true);
            if (userEditDialog.confirmed) {
                // Only on confirmation: the new client is set and saved, the field updated and the
                // parent notified; the table is then reloaded and the buttons recomputed because
                // the user's level governs add and open.
                client.setClient(userEditDialog.selectedClient);
                CurrentClient.saveCurrent();
                userField.setText(client.getClient().toString());
                observer.action(27);                  // notify the parent that the user changed
                reloadTable();
                updateButtonStates();
            }
            // The session is closed whether or not the dialog was confirmed.
            HibernateUtil.closeSession();
        }
    }

    // the register's organisation link: shows the register in the company view
    final class CompanyLinkListener implements InterformListener {
        @Override
        public final void action(Object argument) {
            if (register != null) {
                observer.action(45);
            }
        }
    }

    // opens the examination on double click
    final class TableDoubleClickListener extends java.awt.event.MouseAdapter {
        @Override
        public final void mouseClicked(java.awt.event.MouseEvent e) {
            // Only a click count of exactly 2 opens, so a triple click opens once, not twice.
            if (e.getClickCount() == 2) {
                openExamination();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        titleLabel = new javax.swing.JLabel();
        userPanel = new javax.swing.JPanel();
        userField = new javax.swing.JTextField();
        userLinkButton = new ru.medsoftpro.util.JHyperlinkButton();
        companyLinkButton = new ru.medsoftpro.util.JHyperlinkButton();
        searchPanel = new javax.swing.JPanel();
        searchField = new javax.swing.JTextField();
        searchButton = new javax.swing.JButton();
        clearSearchButton = new javax.swing.JButton();
        toolbarPanel = new javax.swing.JPanel();
        addPersonButton = new javax.swing.JButton();
        openExaminationButton = new javax.swing.JButton();
        fillerPanel = new javax.swing.JPanel();
        countLabel = new javax.swing.JLabel();
        tablePanel = new ru.medsoftpro.util.table.PanelGradualTable();

        setMinimumSize(new java.awt.Dimension(1005, 673));
        setPreferredSize(new java.awt.Dimension(1005, 673));
        setLayout(new java.awt.GridBagLayout());

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        titleLabel.setText("Список контингента");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 10, 0);
        add(titleLabel, gridBagConstraints);

        userPanel.setLayout(new java.awt.GridBagLayout());

        userField.setEditable(false);
        userField.setFont(new java.awt.Font("Tahoma", 0, 13)); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 224;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        userPanel.add(userField, gridBagConstraints);

        userLinkButton.setText("Пользователь");
        userLinkButton.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 0, 18);
        userPanel.add(userLinkButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(userPanel, gridBagConstraints);

        companyLinkButton.setText("Список не выбран");
        companyLinkButton.setToolTipText("Показать организацию и список");
        companyLinkButton.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 10, 0);
        add(companyLinkButton, gridBagConstraints);

        searchPanel.setPreferredSize(new java.awt.Dimension(375, 23));
        searchPanel.setLayout(new java.awt.GridBagLayout());

        searchField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Pressing Enter in the field runs the same search as the button.
        searchField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchExamination();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 264;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 0, 0, 1);
        searchPanel.add(searchField, gridBagConstraints);

        searchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/personSearch_18.png"))); // NOI18N
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchExamination();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = -1;
        gridBagConstraints.ipady = -4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        searchPanel.add(searchButton, gridBagConstraints);

        clearSearchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/refresh.png"))); // NOI18N
        clearSearchButton.setToolTipText("Очистить строку поиска");
        clearSearchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Reloading the table also empties the search field, which restores the full
                // register after a search.
                reloadTable();
                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        searchPanel.add(clearSearchButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(searchPanel, gridBagConstraints);

        toolbarPanel.setLayout(new java.awt.GridBagLayout());

        addPersonButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/personAdd_32.png"))); // NOI18N
        addPersonButton.setToolTipText("Добавить работника");
        addPersonButton.setMinimumSize(new java.awt.Dimension(50, 41));
        addPersonButton.setPreferredSize(new java.awt.Dimension(50, 41));
        addPersonButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addPerson();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        toolbarPanel.add(addPersonButton, gridBagConstraints);

        openExaminationButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_passport.png"))); // NOI18N
        openExaminationButton.setToolTipText("Открыть освидетельствование");
        openExaminationButton.setMinimumSize(new java.awt.Dimension(40, 41));
        openExaminationButton.setPreferredSize(new java.awt.Dimension(50, 41));
        openExaminationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openExamination();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        toolbarPanel.add(openExaminationButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // The filler takes the spare horizontal width and pushes the count label to the right edge
        // of the toolbar.
        toolbarPanel.add(fillerPanel, gridBagConstraints);

        countLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        countLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        countLabel.setToolTipText("Количество работников в списке");
        countLabel.setMinimumSize(new java.awt.Dimension(40, 20));
        countLabel.setPreferredSize(new java.awt.Dimension(40, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(0, 25, 1, 5);
        toolbarPanel.add(countLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(toolbarPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(1, 0, 0, 1);
        add(tablePanel, gridBagConstraints);

        // Headers and widths are parallel arrays, one entry per ExaminationForTable cell.
        tablePanel.createTableModel(new String[] {"Работник", "Дата рожд.", "Профессия", "Подразделение", "Работы", "Протокол №", "Результат", "Закл. от"}, new Integer[] {150, 70, 150, 130, 60, 70, 150, 77});
        tablePanel.useDefaultSorter();
        // The selection and double-click listeners are installed only after the table model
        // exists.
        tablePanel.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener());
        tablePanel.getTable().addMouseListener(new TableDoubleClickListener());
        // The renderer is registered for Object.class, so it covers every column that has no more
        // specific renderer.
        tablePanel.getTable().setDefaultRenderer(Object.class, new StatusCellRenderer(ExaminationListPanel.class));
    }

    private javax.swing.JButton addPersonButton;
    private javax.swing.JButton clearSearchButton;
    private javax.swing.JLabel countLabel;
    private ru.medsoftpro.util.JHyperlinkButton companyLinkButton;
    private javax.swing.JPanel fillerPanel;
    private javax.swing.JPanel toolbarPanel;
    /**
     * tablePanel, searchField and userField are public; the other components are private to the
     * panel.
     */
    public ru.medsoftpro.util.table.PanelGradualTable tablePanel;
    private javax.swing.JButton openExaminationButton;
    private javax.swing.JPanel userPanel;
    private javax.swing.JButton searchButton;
    public javax.swing.JTextField searchField;
    private javax.swing.JPanel searchPanel;
    public javax.swing.JTextField userField;
    private ru.medsoftpro.util.JHyperlinkButton userLinkButton;
    private javax.swing.JLabel titleLabel;
}
