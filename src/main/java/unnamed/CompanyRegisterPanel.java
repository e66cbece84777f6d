/*
 * Shows a two-pane screen of companies and their worker lists (registers), where choosing a
 * company fills the right-hand list table with that company's registers, and every row can be
 * created, edited, merged, soft-deleted or restored through dialogs and ReportHelper. showRegister
 * remembers a register and fills the company table in stages. When the fill reports code 1000, a
 * filler observer reselects that register's company, and where the observer chains to
 * loadRegisters(true), also the register. Selection listeners reload the list pane and call
 * updateButtonStates, which enables or disables the buttons from the current selections and the
 * user's level. Deletions only set a flag and save the entity, then pass an integer code to the
 * host observer, which can read the deleted entity from a public field.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import org.hibernate.Session;
import org.hibernate.Transaction;

import dorsato.entities.Company;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.forTable.CompanyForTable;
import dorsato.entities.forTable.RegisterExaminationsForTable;
import dorsato.utilities.CurrentClient;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.ObjectTable;
import ru.medsoftpro.util.table.ObjectTableModel;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Refreshable is satisfied by handing a code to the host rather than reloading here. Both tables
 * are PanelGradualTable instances, and each is set to single selection, so "the selected company"
 * and "the selected list" always mean at most one row each.
 */
public final class CompanyRegisterPanel
        extends JPanel
        implements Refreshable {

    /**
     * True only while the constructor runs. applySearch returns at once while it is set, so no
     * query is issued before the table models exist.
     */
    private boolean initializing = false;
    /**
     * Raised by CompanyRefreshObserver while it moves the company selection in code.
     * CompanySelectionListener ignores events while it is set, so the list pane is loaded once,
     * after positioning, instead of once per selection change.
     */
    private boolean skipSelectionEvents = false;
    /**
     * Host-side listener that receives integer action codes: 41 from refresh, 31 from the journal
     * button, 55 after a company delete and 57 after a list delete.
     */
    private final InterformListener observer;
    /**
     * Register to put the selection back on after a reload. It is set by showRegister and read by
     * CompanyReloadObserver, RegisterReloadObserver and CompanyRefreshObserver, which derive the
     * company row and the list row from it.
     */
    private RegisterExaminations register;
    /**
     * Public so the host can see which company was just soft-deleted. It is assigned immediately
     * before observer.action(55), so it is current when the host handles that code.
     */
    public Company deletedCompany = null;
    /**
     * Public counterpart for lists; it is assigned immediately before observer.action(57).
     */
    public RegisterExaminations deletedRegister = null;
    /**
     * Mirrors showDeletedCheckBox and is passed to every query builder. In the delete handlers it
     * decides whether a row is redrawn struck through (true) or taken out of the table (false).
     */
    private boolean showDeleted = false;

    private JFrame parentFrame;
    private JButton addCompanyButton;
    private JButton addListButton;
    private JButton createListButton;
    private JButton deleteCompanyButton;
    private JButton deleteListButton;
    private JButton editCompanyButton;
    private JButton editListButton;
    private JButton searchButton;
    private JButton costButton;
    private JButton restoreListButton;
    private JButton mergeCompanyButton;
    private JButton mergeListButton;
    private JButton openJournalButton;
    private JButton priceButton;
    private JButton refreshButton;
    private JButton restoreCompanyButton;
    private JCheckBox showDeletedCheckBox;
    private JLabel searchLabel;
    private JPanel companyButtonPanel;
    private JPanel listButtonPanel;
    private ResultTextPanel statusBar;
    private JLabel titleLabel;
    /**
     * Its renderer is DeletedRowRenderer(1000), which casts every model row to CompanyForTable.
     * Anything inserted into this table must therefore be a CompanyForTable.
     */
    public PanelGradualTable companyTable;
    private JPanel listPanel;
    /**
     * Its renderer is DeletedRowRenderer(900), which casts every model row to
     * RegisterExaminationsForTable, so only that row type may be added here.
     */
    private PanelGradualTable listTable;
    private JPanel companyPanel;
    private JTextField searchField;

    /**
     * initComponents has to run first, because the table setup below and the listeners use the
     * PanelGradualTable instances it creates. The header array and the width array are matched by
     * position, for example a width of 400 for the name column and 250 for the address column.
     */
    public CompanyRegisterPanel(JFrame parent, InterformListener observer) {
        initializing = true;
        this.observer = observer;
        parentFrame = parent;
        initComponents();
        companyTable.createTableModel(
                new String[]{"Наименование", "Адрес"},
                new Integer[]{400, 250});
        // With single selection, getSelectedRow and getSelectedTableRow refer to one company. The
        // list pane and the button states follow that one row.
        companyTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        companyTable.useDefaultSorter();
        // Each settled change of company selection reloads the list pane and recomputes the
        // buttons, unless skipSelectionEvents is raised.
        companyTable.getTable().getSelectionModel().addListSelectionListener(new CompanySelectionListener());
        // Tag 1000 makes the renderer read rows as CompanyForTable when it checks the deleted
        // flag.
        companyTable.getTable().setDefaultRenderer(Object.class, new DeletedRowRenderer(1000));

        // List columns are the list name, its creation date and its head count, with widths of
        // 300, 80 and 50.
        listTable.createTableModel(
                new String[]{"Название списка", "Дата созд.", "Лиц"},
                new Integer[]{300, 80, 50});
        listTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listTable.useDefaultSorter();
        // A change of list selection only recomputes button states; it loads nothing.
        listTable.getTable().getSelectionModel().addListSelectionListener(new RegisterSelectionListener());
        // Tag 900 makes the renderer read rows as RegisterExaminationsForTable.
        listTable.getTable().setDefaultRenderer(Object.class, new DeletedRowRenderer(900));

        // From here on applySearch is allowed to run queries.
        initializing = false;
    }
    
    @Override
    public final void refresh() {
        // Reloading is left to the host, which receives code 41.
        observer.action(41);
    }

    /**
     * Fills the company table with every company, including deleted ones when showDeleted is true.
     * The count sizes the staged fill. Once the fill reports 1000, CompanyRefreshObserver selects
     * the company of the given register and loads its lists, so the register's row ends up
     * selected in the right pane.
     */
    public final void showRegister(RegisterExaminations register) {
        this.register = register;
        String query = ReportHelper.getCompanyQuery(showDeleted);
        final int count = ReportHelper.countCompanies(showDeleted);
        // The observer is installed before the fill starts, so it is already in place when the
        // fill reports completion.
        companyTable.setFillerObserver(new CompanyRefreshObserver());
        companyTable.updateFillerGradual(new SessionProvider(), query, count);
        setVisible(true);
    }

    /**
     * Enables every list and company action button and the show-deleted checkbox, whatever
     * argument is given. refreshButton and searchButton are never touched here or in
     * updateButtonStates, so they stay usable at all times.
     */
    private void setButtonsEnabled(boolean val) {
        addCompanyButton.setEnabled(true);
        addListButton.setEnabled(true);
        createListButton.setEnabled(true);
        deleteCompanyButton.setEnabled(true);
        deleteListButton.setEnabled(true);
        editCompanyButton.setEnabled(true);
        editListButton.setEnabled(true);
        mergeCompanyButton.setEnabled(true);
        mergeListButton.setEnabled(true);
        openJournalButton.setEnabled(true);
        priceButton.setEnabled(true);
        costButton.setEnabled(true);
        showDeletedCheckBox.setEnabled(true);
        restoreCompanyButton.setEnabled(true);
        restoreListButton.setEnabled(true);
    }

    /**
     * Works in three passes, in this order: company selection, list selection, user level. Each
     * pass only disables, so a later pass can never re-enable what an earlier one switched off.
     * For example, take an operator with a live company and a deleted list selected. Pass one
     * disables restoreCompany. Pass two disables merge list, delete list, edit list, cost and
     * journal. Pass three disables company merge, price, the checkbox and both restore buttons.
     * What is left enabled is add company, edit company, delete company, add list and create list.
     */
    public void updateButtonStates() {
        setButtonsEnabled(true);

        // With no company selected, every action that needs a company or a list is switched off.
        // Only addCompanyButton and the checkbox remain enabled.
        if (companyTable.getSelectedRow() == -1) {
            editCompanyButton.setEnabled(false);
            deleteCompanyButton.setEnabled(false);

            addListButton.setEnabled(false);
            createListButton.setEnabled(false);
            editListButton.setEnabled(false);
            openJournalButton.setEnabled(false);
            deleteListButton.setEnabled(false);

            mergeCompanyButton.setEnabled(false);
            mergeListButton.setEnabled(false);
            priceButton.setEnabled(false);
            costButton.setEnabled(false);
            restoreCompanyButton.setEnabled(false);
            restoreListButton.setEnabled(false);
        } else if (((CompanyForTable) companyTable.getSelectedTableRow()).isDeleted() == false) {
            restoreCompanyButton.setEnabled(false);
        } else if (((CompanyForTable) companyTable.getSelectedTableRow()).isDeleted() == true) {
            editCompanyButton.setEnabled(false);
            deleteCompanyButton.setEnabled(false);
            priceButton.setEnabled(false);
            mergeCompanyButton.setEnabled(false);
        }

        // A selected live list loses only restore. A selected deleted list keeps restore, while
        // its edit, delete, merge, cost and journal actions are switched off.
        if (listTable.getSelectedRow() != -1) {
            if (((RegisterExaminationsForTable) listTable.getSelectedTableRow()).isDeleted() == false) {
                restoreListButton.setEnabled(false);                
            } else if (((RegisterExaminationsForTable) listTable.getSelectedTableRow()).isDeleted() == true) {
                mergeListButton.setEnabled(false);
                deleteListButton.setEnabled(false);
                editListButton.setEnabled(false);
                costButton.setEnabled(false);
                openJournalButton.setEnabled(false);
            }
        } else {
            // With no list selected, every action that works on a single list is switched off,
            // including restore.
            editListButton.setEnabled(false);
            openJournalButton.setEnabled(false);
            deleteListButton.setEnabled(false);
            mergeListButton.setEnabled(false);
            openJournalButton.setEnabled(false);
            openJournalButton.setEnabled(false);
            costButton.setEnabled(false);
            restoreListButton.setEnabled(false);            
        }

        // Operator-level users lose merging, pricing, restoring and the show-deleted checkbox,
        // whatever is selected. getLevel returns an Integer that is compared by value with equals.
        Integer uLevel = CurrentClient.getInstance().getClient().getLevel();
        if (uLevel.equals(UserLevel.OPERATOR_LEVEL)) {
            mergeCompanyButton.setEnabled(false);
            mergeListButton.setEnabled(false);
            priceButton.setEnabled(false);
            costButton.setEnabled(false);
            showDeletedCheckBox.setEnabled(false);
            restoreCompanyButton.setEnabled(false);
            restoreListButton.setEnabled(false);
        }
    }

    /**
     * Refills the company table with the companies matching the search text. CompanyReloadObserver
     * then reselects the company of the remembered register. Because skipSelectionEvents stays
     * false on this path, any selection change made by selectRow reaches CompanySelectionListener,
     * which loads the lists for that company.
     */
    public final void applySearch() {
        if (initializing) {
            return;
        }
        String query = ReportHelper.getCompanySearchQuery(searchField.getText(), showDeleted);
        int count = ReportHelper.countCompaniesBySearch(searchField.getText());
        companyTable.setFillerObserver(new CompanyReloadObserver());
        companyTable.updateFillerGradual(new SessionProvider(), query, count);
    }

    /**
     * withSelected true installs RegisterReloadObserver, so the remembered register's row is
     * selected once the list fill finishes. With false, no observer is set here and no list row is
     * chosen by this method.
     */
    private void loadRegisters(boolean withSelected) {
        if (companyTable.getSelectedTableRow() == null) {
            // With no company selected, the status bar gets generic text and the list pane is
            // emptied rather than queried.
            statusBar.setBody("Списки работников.");
            listTable.clearTable();
        } else {
            // The company is fetched again by the row id, so the status text and the register
            // query use stored data rather than the table row.
            Company company = ReportHelper.getEntityById(new Company(), companyTable.getSelectedTableRow().getId());
            statusBar.setBody(ReportFormatter.formatCompanyInfo(company));
            String query = ReportHelper.getRegisterQuery(company, showDeleted);
            int count = ReportHelper.countRegisters(company, showDeleted);
            if (withSelected) {
                listTable.setFillerObserver(new RegisterReloadObserver());
            }
            listTable.updateFillerGradual(new SessionProvider(), query, count);
        }
    }

    /**
     * Finds tableRow in the model with List.indexOf, so it matches only a row whose equals accepts
     * the given wrapper. It then converts that model index to a view index when the table is
     * sorted, selects it and scrolls to it. For example, model index 7 shown at view row 2 with a
     * row height of 16 gives the point (0, 32). A null row does nothing.
     */
    public final void selectRow(PanelGradualTable panelTable, TableRow tableRow) {
        if (tableRow == null) {
            return;
        }
        ObjectTable table = panelTable.getTable();
        int index = -1;

        // Without a sorter, the model order is the view order, so the list index can be used
        // directly.
        if (table.getRowSorter() == null) {
            index = table.getObjectTableModel().getList().indexOf(tableRow);
        } else {
            // Если строки нет в модели, выбирать нечего - покинем метод.
            index = table.getObjectTableModel().getList().indexOf(tableRow);
            // The early return also keeps -1 away from convertRowIndexToView, whose contract
            // rejects indexes outside the model.
            if (index == -1) {
                return;
            }
            index = table.getRowSorter().convertRowIndexToView(index);
        }

        if (index != -1) {
            table.setRowSelectionInterval(index, index);
            // The y offset is the row height times the view index, which assumes every row has the
            // same height.
            Point point = new Point(0, table.getRowHeight() * index);
            // The viewport only moves when the row's top-left corner is out of view, so a row that
            // is already visible does not make the table jump.
            if (!panelTable.getScrollPane().getViewport().getViewRect().contains(point)) {
                panelTable.getScrollPane().getViewport().setViewPosition(point);
                panelTable.getScrollPane().getViewport().setViewPosition(point);
            }

        }

    }

    /**
     * Returns the selected list as freshly loaded from the database, or null when no list row is
     * selected.
     */
    public final RegisterExaminations getSelectedRegister() {
        if (listTable.getSelectedTableRow() == null) {
            return null;
        }
        return ReportHelper.getEntityById(new RegisterExaminations(), listTable.getSelectedTableRow().getId());
    }

    /**
     * Builds every widget and wires each button to its handler. In the main grid, the title spans
     * columns 0–1 of row 0 and the checkbox sits at column 2 of row 0. The company panel is at
     * column 0 of row 1, and the list panel spans columns 1–2 of row 1.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;
        titleLabel = new JLabel();
        listPanel = new JPanel();
        listTable = new PanelGradualTable();
        listButtonPanel = new JPanel();
        addListButton = new JButton();
        createListButton = new JButton();
        editListButton = new JButton();
        deleteListButton = new JButton();
        mergeListButton = new JButton();
        openJournalButton = new JButton();
        costButton = new JButton();
        restoreListButton = new JButton();
        statusBar = new ResultTextPanel();
        companyPanel = new JPanel();
        companyTable = new PanelGradualTable();
        companyButtonPanel = new JPanel();
        addCompanyButton = new JButton();
        editCompanyButton = new JButton();
        deleteCompanyButton = new JButton();
        mergeCompanyButton = new JButton();
        restoreCompanyButton = new JButton();
        priceButton = new JButton();
        refreshButton = new JButton();
        searchButton = new JButton();
        searchField = new JTextField();
        searchLabel = new JLabel();
        showDeletedCheckBox = new JCheckBox();

        // Minimum and preferred size are the same, so the layout does not let the panel shrink
        // below 1005×673.
        setMinimumSize(new Dimension(1005, 673));
        setPreferredSize(new Dimension(1005, 673));
        setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", 0, 20)); // NOI18N
        titleLabel.setText("Организации и списки контингента работников");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 160;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 15, 0);
        add(titleLabel, gridBagConstraints);

        listPanel.setBorder(BorderFactory.createTitledBorder(null, "C\u043f\u0438c\u043a\u0438 контингента работников", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12))); // NOI18N
        listPanel.setMinimumSize(new Dimension(400, 409));
        listPanel.setPreferredSize(new Dimension(400, 663));
        listPanel.setLayout(new GridBagLayout());

        // In listPanel the table sits in row 1 with the button column beside it at gridx 1, and
        // the status bar sits above them in row 0.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 317;
        gridBagConstraints.ipady = 300;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.7;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(1, 5, 5, 0);
        listPanel.add(listTable, gridBagConstraints);

        // The button column is fixed at 42 pixels wide, enough for the 41-pixel square buttons.
        listButtonPanel.setMinimumSize(new Dimension(42, 356));
        listButtonPanel.setPreferredSize(new Dimension(42, 356));
        listButtonPanel.setLayout(new GridBagLayout());

        // Creates a new list for the selected company in WorkerListDialog. The handler reads the
        // selected company row without a null check, so it depends on updateButtonStates disabling
        // this button when no company is selected.
        addListButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/list_add_copy_32.png"))); // NOI18N
        addListButton.setToolTipText("Добавить список");
        addListButton.setMinimumSize(new Dimension(41, 41));
        addListButton.setPreferredSize(new Dimension(41, 41));
        addListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                final Company company = ReportHelper.getEntityById(new Company(),
                        companyTable.getSelectedTableRow().getId());
                final WorkerListDialog dialog = new WorkerListDialog(parentFrame);
                dialog.setCreateRegisterExaminations(company);
                dialog.setVisible(true);
                // isSaved is read straight after setVisible, so the dialog must have closed by
                // then. A saved list is added to the table and becomes the selection.
                if (dialog.isSaved()) {
                    listTable.insertToTableAndSelectNewRec(new RegisterExaminationsForTable(dialog.getRegisterExaminations()));
                    updateButtonStates();
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        listButtonPanel.add(addListButton, gridBagConstraints);

        // Copies an existing list into a new one for the selected company. The dialog is set up
        // with initAs and filled with search before it is shown.
        createListButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/list_add_copy_32.png"))); // NOI18N
        createListButton.setToolTipText("Создать список на основе существующего");
        createListButton.setMinimumSize(new Dimension(41, 41));
        createListButton.setPreferredSize(new Dimension(41, 41));
        createListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                final Company company = ReportHelper.getEntityById(new Company(),
                        companyTable.getSelectedTableRow().getId());
                RegisterCopyDialog dialog = new RegisterCopyDialog(parentFrame);
                dialog.initAs(company);
                dialog.search();
                dialog.setVisible(true);
                if (dialog.isCopied()) {
                    // Unlike addListButton, the copy is added without selecting it, so the current
                    // list selection stays as it was.
                    listTable.insertToTable(new RegisterExaminationsForTable(dialog.getCopiedRegister()));
                    updateButtonStates();
                }
            }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        listButtonPanel.add(createListButton, gridBagConstraints);

        editListButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/list_edit_32.png"))); // NOI18N
        editListButton.setToolTipText("Редактировать список");
        editListButton.setMinimumSize(new Dimension(41, 41));
        editListButton.setPreferredSize(new Dimension(41, 41));
        // Edits the selected list. changeRowInTable swaps in a wrapper built from the saved
        // entity, so the row shows what the dialog stored.
        editListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                final RegisterExaminations register = ReportHelper.getEntityById(new RegisterExaminations(),
                        listTable.getSelectedTableRow().getId());
                final WorkerListDialog dialog = new WorkerListDialog(parentFrame);
                dialog.setForEdit(register);
                dialog.setVisible(true);
                if (dialog.isSaved()) {
                    listTable.changeRowInTable(new RegisterExaminationsForTable(dialog.getRegisterExaminations()));
                    updateButtonStates();
                }
            }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        listButtonPanel.add(editListButton, gridBagConstraints);

        deleteListButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/list_delete_32.png"))); // NOI18N
        deleteListButton.setToolTipText("Удалить список");
        deleteListButton.setMinimumSize(new Dimension(41, 41));
        deleteListButton.setPreferredSize(new Dimension(41, 41));
        // Soft-deletes the selected list after confirmation. The guard only checks the company
        // selection; a list selection is still needed, and updateButtonStates provides it by
        // disabling this button when no list is selected.
        deleteListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (companyTable.getSelectedTableRow() == null) {
                    return;
                }
                // Any reply other than 1 cancels the delete without changing anything.
                int response = SUtil.Msgbox(parentFrame,
                        "Список сотрудников будет удален. Продолжать?",
                        "Внимание", 4, new String[]{"Да", "Отмена"});
                if (response != 1) {
                    return;
                }
                final RegisterExaminations register = ReportHelper.getEntityById(new RegisterExaminations(),
                        listTable.getSelectedTableRow().getId());

                // Флаг удаления
                register.setDeleted(Boolean.TRUE);
                // The list is saved with its flag set and never removed from the database. If
                // deleted rows are shown, the row stays and DeletedRowRenderer strikes it through;
                // otherwise the row is taken out of the table.
                ReportHelper.saveEntity(register);
                if (showDeleted) {
                    listTable.changeRowInTable(new RegisterExaminationsForTable(register));
                } else {
                    listTable.deleteFromTable(listTable.getSelectedTableRow());
                }
                
                // Buttons are recomputed before deletedRegister is set and code 57 is sent, so the
                // host sees both the updated panel and the deleted entity.
                updateButtonStates();
                deletedRegister = register;
                observer.action(57);
            }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        listButtonPanel.add(deleteListButton, gridBagConstraints);

        mergeListButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/list_merge_32.png"))); // NOI18N
        mergeListButton.setToolTipText("Объединить список с другим");
        mergeListButton.setMinimumSize(new Dimension(41, 41));
        mergeListButton.setPreferredSize(new Dimension(41, 41));
        // Merges another list into the selected one through MergeListsDialog. On save, the row of
        // the list picked in the dialog is removed, and the source row is refreshed and selected
        // again.
        mergeListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                final RegisterExaminations sourceRegister = ReportHelper.getEntityById(new RegisterExaminations(),
                        listTable.getSelectedTableRow().getId());
                final MergeListsDialog dialog = new MergeListsDialog(parentFrame);
                dialog.setSource(sourceRegister);
                dialog.setVisible(true);
                if (dialog.isSaved()) {
                    listTable.deleteFromTable(new RegisterExaminationsForTable(dialog.getSelectedRegister()));
                    listTable.changeRowInTable(new RegisterExaminationsForTable(sourceRegister));
                    listTable.setSelectedRow(new RegisterExaminationsForTable(sourceRegister));                    
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        listButtonPanel.add(mergeListButton, gridBagConstraints);

        openJournalButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/open_32.png"))); // NOI18N
        openJournalButton.setToolTipText("Перейти к журналу");
        openJournalButton.setMinimumSize(new Dimension(41, 41));
        openJournalButton.setPreferredSize(new Dimension(41, 41));
        // Opening the journal is left to the host, which receives code 31.
        openJournalButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                observer.action(31);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 0, 0, 0);
        listButtonPanel.add(openJournalButton, gridBagConstraints);

        costButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/merge_32.png"))); // NOI18N
        costButton.setToolTipText("Стоимость обследований");
        costButton.setMinimumSize(new Dimension(41, 41));
        costButton.setPreferredSize(new Dimension(41, 41));
        // Chooses a price list code for the selected list. PriceListDialog opens on the list's
        // current code, and the new code is saved only when the dialog is confirmed.
        costButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                final RegisterExaminations register = ReportHelper.getEntityById(new RegisterExaminations(),
                        listTable.getSelectedTableRow().getId());
                final PriceListDialog dialog = new PriceListDialog(parentFrame);
                dialog.showForCode(register.getPriceList());
                if (dialog.isConfirmed()) {
                    register.setPriceList(dialog.getCode());
                    ReportHelper.saveEntity(register);
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        listButtonPanel.add(costButton, gridBagConstraints);

        restoreListButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/restore.png"))); // NOI18N
        restoreListButton.setToolTipText("Восстановить");
        restoreListButton.setMinimumSize(new Dimension(41, 41));
        restoreListButton.setPreferredSize(new Dimension(41, 41));
        restoreListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Restores a soft-deleted list. It loads the list in a session of its own, then
                // clears the flag and saves through ReportHelper. The row is replaced, so the
                // strike-through disappears.
                if (listTable.getSelectedTableRow() != null) {
                    Integer idList = listTable.getSelectedTableRow().getId();
                    Session session = HibernateUtil.openSession();
                    Transaction transaction = session.beginTransaction();
                    // The single positional parameter is bound at index 0 to the selected row's id
                    // by setInteger below.
                    String queryStr = "select regExam from RegisterExaminations as regExam where regExam.id = ?";
                    RegisterExaminations register = (RegisterExaminations) session.createQuery(queryStr).setInteger(0, idList).uniqueResult();
                    transaction.commit();

                    register.setDeleted(Boolean.FALSE);
                    ReportHelper.saveEntity(register);
                    listTable.changeRowInTable(new RegisterExaminationsForTable(register));
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        listButtonPanel.add(restoreListButton, gridBagConstraints);

        // Places the button column to the right of the list table, in row 1 of listPanel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 5);
        listPanel.add(listButtonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 317;
        gridBagConstraints.ipady = 27;
        gridBagConstraints.weightx = 0.7;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        listPanel.add(statusBar, gridBagConstraints);

        // The list panel takes spare width and height with a weight of 1.0, shared with the
        // company panel, which uses the same weights.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(listPanel, gridBagConstraints);

        companyPanel.setBorder(BorderFactory.createTitledBorder(null, "Организации", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12))); // NOI18N
        companyPanel.setMinimumSize(new Dimension(400, 606));
        companyPanel.setPreferredSize(new Dimension(400, 683));
        companyPanel.setLayout(new GridBagLayout());

        // In companyPanel the table spans columns 0–3 of row 2, under the search row 0. The button
        // column is at gridx 5 of the same row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 300;
        gridBagConstraints.ipady = 501;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(15, 5, 5, 0);
        companyPanel.add(companyTable, gridBagConstraints);

        // The company button column is fixed at 42 pixels wide, like the list button column.
        companyButtonPanel.setMinimumSize(new Dimension(42, 260));
        companyButtonPanel.setPreferredSize(new Dimension(42, 260));
        companyButtonPanel.setLayout(new GridBagLayout());

        addCompanyButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/add.png"))); // NOI18N
        addCompanyButton.setToolTipText("Добавить организацию");
        addCompanyButton.setMinimumSize(new Dimension(41, 41));
        addCompanyButton.setPreferredSize(new Dimension(41, 41));
        // Creates a company in CompanyEditDialog. If it is saved, the list pane and the buttons
        // are brought up to date for the new selection.
        addCompanyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                CompanyEditDialog dialog = new CompanyEditDialog(parentFrame);
                dialog.setCreate();
                dialog.setVisible(true);
                if (dialog.isSaved()) {
                    // The new company becomes the selection, so its list pane, with the first list
                    // the dialog added, is loaded right away.
                    companyTable.insertToTableAndSelectNewRec(new CompanyForTable(dialog.getCompany()));
                    loadRegisters(false);
                    updateButtonStates();
                }
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        companyButtonPanel.add(addCompanyButton, gridBagConstraints);

        editCompanyButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/edit.png"))); // NOI18N
        editCompanyButton.setToolTipText("Редактировать организацию");
        editCompanyButton.setMinimumSize(new Dimension(41, 41));
        editCompanyButton.setPreferredSize(new Dimension(41, 41));
        // Edits the selected company, and does nothing when no company row is selected. The row is
        // replaced with one built from the saved company.
        editCompanyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (companyTable.getSelectedTableRow() != null) {
                    final Company company = ReportHelper.getEntityById(new Company(),
                            companyTable.getSelectedTableRow().getId());
                    final CompanyEditDialog dialog = new CompanyEditDialog(parentFrame);
                    dialog.setForEdit(company);
                    dialog.setVisible(true);
                    if (dialog.isSaved()) {
                        companyTable.changeRowInTable(new CompanyForTable(dialog.getCompany()));
                        updateButtonStates();
                    }
                }
            }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        companyButtonPanel.add(editCompanyButton, gridBagConstraints);

        deleteCompanyButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/delete.png"))); // NOI18N
        deleteCompanyButton.setToolTipText("Удалить организацию");
        deleteCompanyButton.setMinimumSize(new Dimension(41, 41));
        deleteCompanyButton.setPreferredSize(new Dimension(41, 41));
        // Soft-deletes the selected company after confirmation. Every list of the company is
        // flagged and saved one by one before the company itself is saved.
        deleteCompanyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (companyTable.getSelectedTableRow() == null) {
                    return;
                }
                int response = SUtil.Msgbox(parentFrame,
                        "Организация будет удалена. Продолжать?",
                        "Внимание", 4, new String[]{"Да", "Отмена"});
                if (response != 1) {
                    return;
                }

                Company company = ReportHelper.getEntityById(new Company(),
                        companyTable.getSelectedTableRow().getId());

                // Флаг удаления ставится и организации, и всем ее спискам
                company.setDeleted(Boolean.TRUE);
                for (RegisterExaminations list : company.getRegistersExaminations()) {
                    list.setDeleted(Boolean.TRUE);
                    ReportHelper.saveEntity(list);
                }
                ReportHelper.saveEntity(company);
                // With deleted rows shown, the company stays in the table, struck through.
                // Otherwise its row is removed.
                if (showDeleted) {
                    companyTable.changeRowInTable(new CompanyForTable(company));
                } else {
                    companyTable.deleteFromTable(companyTable.getSelectedTableRow());
                }

                // loadRegisters then follows whatever company is still selected; if there is none,
                // the list pane is cleared.
                loadRegisters(false);
                updateButtonStates();
                // deletedCompany is set before code 55 goes to the host, so the host can read it
                // while handling the code.
                deletedCompany = company;
                observer.action(55);
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        companyButtonPanel.add(deleteCompanyButton, gridBagConstraints);

        mergeCompanyButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/merge.png"))); // NOI18N
        mergeCompanyButton.setToolTipText("Объединить организацию с другой");
        mergeCompanyButton.setMinimumSize(new Dimension(41, 41));
        mergeCompanyButton.setPreferredSize(new Dimension(41, 41));
        // Merges another company into the selected one. The trimmed search text is passed to the
        // dialog as its starting search. On save, the other company's row is removed and the
        // selected one is refreshed and reselected.
        mergeCompanyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                Company company = ReportHelper.getEntityById(new Company(),
                        companyTable.getSelectedTableRow().getId());

                MergeCompanyDialog dialog = new MergeCompanyDialog(parentFrame);
                dialog.setSource(company);
                dialog.setSearchValue(searchField.getText().trim());
                dialog.setVisible(true);
                if (dialog.isSaved()) {
                    companyTable.deleteFromTable(new CompanyForTable(dialog.getSelectedCompany()));
                    companyTable.changeRowInTable(new CompanyForTable(company));
                    companyTable.setSelectedRow(new CompanyForTable(company));
                }
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        companyButtonPanel.add(mergeCompanyButton, gridBagConstraints);

        restoreCompanyButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/restore.png"))); // NOI18N
        restoreCompanyButton.setToolTipText("Восстановить");
        restoreCompanyButton.setMinimumSize(new Dimension(41, 41));
        restoreCompanyButton.setPreferredSize(new Dimension(41, 41));
        // Clears the deleted flag on the company only. Its lists keep the flag they were given
        // when the company was deleted and must be restored one at a time.
        restoreCompanyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (companyTable.getSelectedTableRow() != null) {
                    Company company = ReportHelper.getEntityById(new Company(),
                            companyTable.getSelectedTableRow().getId());
                    company.setDeleted(Boolean.FALSE);
                    ReportHelper.saveEntity(company);
                    companyTable.changeRowInTable(new CompanyForTable(company));
                }
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        companyButtonPanel.add(restoreCompanyButton, gridBagConstraints);

        priceButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/rouble_32.png"))); // NOI18N
        priceButton.setToolTipText("Стоимость обследований");
        priceButton.setMinimumSize(new Dimension(41, 41));
        priceButton.setPreferredSize(new Dimension(41, 41));
        // Chooses a price list code for the selected company. The new code is saved only when
        // PriceListDialog is confirmed.
        priceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (companyTable.getSelectedTableRow() == null) {
                    return;
                }
                final Company company = ReportHelper.getEntityById(new Company(),
                        companyTable.getSelectedTableRow().getId());
                final PriceListDialog dialog = new PriceListDialog(parentFrame);
                dialog.showForCode(company.getPriceList());
                if (dialog.isConfirmed()) {
                    company.setPriceList(dialog.getCode());
                    ReportHelper.saveEntity(company);
                }
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        companyButtonPanel.add(priceButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipady = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(14, 2, 0, 5);
        companyPanel.add(companyButtonPanel, gridBagConstraints);

        refreshButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/refresh.png"))); // NOI18N
        refreshButton.setToolTipText("Обновить");
        // Clears the search text before searching, so the table again lists every company allowed
        // by showDeleted.
        refreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                searchField.setText("");
                applySearch();
            }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        companyPanel.add(refreshButton, gridBagConstraints);

        searchButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/small_binoculars.png"))); // NOI18N
        searchButton.setToolTipText("Найти");
        searchButton.setMinimumSize(new Dimension(49, 21));
        searchButton.setPreferredSize(new Dimension(49, 21));
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                applySearch();
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        companyPanel.add(searchButton, gridBagConstraints);

        searchField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        // A JTextField fires its ActionListener when Enter is pressed, so Enter runs the same
        // search as the button.
        searchField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                applySearch();
            }
        }
        );

        searchField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
            }
        }
        );

        // The search field stretches horizontally between the label in column 0 and the search and
        // refresh buttons in columns 2 and 3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 314;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 8, 0, 1);
        companyPanel.add(searchField, gridBagConstraints);

        searchLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        searchLabel.setText("Поиск");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        companyPanel.add(searchLabel, gridBagConstraints);

        // Company panel on the left of row 1 in the main grid.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        add(companyPanel, gridBagConstraints);

        showDeletedCheckBox.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        showDeletedCheckBox.setText("Показывать удаленные организации и списки");
        // Refills the company table after the checkbox changes, keeping the current search text.
        showDeletedCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // showDeleted is updated before the query is built, so the new query and later
                // deletes use the new setting.
                showDeleted = showDeletedCheckBox.isSelected();
                String query = ReportHelper.getCompanySearchQuery(searchField.getText(), showDeleted);
                int count = ReportHelper.countCompaniesBySearch(searchField.getText());
                // The selected row is captured now, before the fill replaces the rows, so
                // CompanySelectionObserver can select it again afterwards.
                companyTable.setFillerObserver(new CompanySelectionObserver(companyTable.getSelectedTableRow()));
                companyTable.updateFillerGradual(new SessionProvider(), query, count);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(showDeletedCheckBox, gridBagConstraints);
    }

    /**
     * Событие поиска завершено.
     */
    final class CompanyReloadObserver implements InterformListener {
        
        CompanyReloadObserver() {
        }

        /**
         * Casts the parameter to Integer and acts only on 1000. It selects the company of the
         * remembered register and recomputes the buttons. skipSelectionEvents is not raised here,
         * so a resulting selection change loads that company's lists through
         * CompanySelectionListener.
         */
        @Override
        public final void action(Object param) {
            Integer action = (Integer) param;
            switch (action) {
                case 1000:
                    // Буферизованный выбор
                    RegisterExaminations register = CompanyRegisterPanel.this.register;
                    Company company = null;

                    TableRow row = null;
                    // With no remembered register, or a register without a company, the row stays
                    // null. selectRow then does nothing, but the buttons are still recomputed.
                    if ((register != null) && (register.getCompany() != null)) {
                        company = register.getCompany();
                        row = new CompanyForTable(company);
                    }

                    selectRow(companyTable, row);
                    updateButtonStates();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Событие перезагрузки списков завершено;
     */
    final class RegisterReloadObserver implements InterformListener {
        
        RegisterReloadObserver() {
        }

        /**
         * Acts only on code 1000 from the list fill started by loadRegisters(true). It selects the
         * remembered register's row, found by equals in the list model, and recomputes the
         * buttons.
         */
        @Override
        public final void action(Object param) {
            Integer action = (Integer) param;
            switch (action) {
                case 1000:
                    TableRow row = null;
                    // Буферизованный выбор
                    RegisterExaminations register = CompanyRegisterPanel.this.register;
                    // The row wrapper is built only when the register has a company, the same
                    // condition the company observers use; otherwise selectRow receives null and
                    // selects nothing.
                    if ((register != null) && (register.getCompany() != null)) {
                        row = new RegisterExaminationsForTable(register, null);
                    }
                    selectRow(listTable, row);
                    updateButtonStates();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * При повторном заполнении таблицы организаций происходит 
     * установление позиции и загрузка списков.
     */
    final class CompanyRefreshObserver implements InterformListener {
        
        CompanyRefreshObserver() {
        }

        /**
         * The order matters. The flag is raised, the company is selected, the buttons are updated
         * and the flag is lowered; only then are the lists loaded, with reselection. Without the
         * flag, the selection change would also trigger loadRegisters(false) from the listener,
         * and the lists would be filled twice.
         */
        @Override
        public final void action(Object param) {
            Integer action = (Integer) param;
            switch (action) {
                case 1000:
                    // В процессе установки позиции события уведомления
                    // об изменении выбора нам не нужны.
                    skipSelectionEvents = true;

                    // Буферизованный выбор
                    RegisterExaminations register = CompanyRegisterPanel.this.register;
                    Company company = null;

                    TableRow row = null;
                    if ((register != null) && (register.getCompany() != null)) {
                        company = register.getCompany();
                        row = new CompanyForTable(company);
                    }

                    selectRow(companyTable, row);
                    updateButtonStates();

                    // Lowered before the list load, so selection changes made by the user after
                    // this point are handled again.
                    skipSelectionEvents = false;
                    loadRegisters(true);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Restores the company selection captured when the show-deleted checkbox changed, once the
     * refill reports 1000. A null captured row leaves the selection alone.
     */
    final class CompanySelectionObserver implements InterformListener {
        
        private TableRow selectedCompany;

        CompanySelectionObserver(TableRow selectedCompany) {
            this.selectedCompany = selectedCompany;
        }

        @Override
        public final void action(Object param) {
            Integer action = (Integer) param;
            switch (action) {
                case 1000:                    
                    if(selectedCompany != null) {
                        companyTable.setSelectedRow(selectedCompany);
                    }
                default:
                    break;
            }
        }
    }
    
    
    /**
     * Adapter handed to each staged fill, so PanelGradualTable opens and closes its Hibernate
     * session through HibernateUtil.
     */
    final class SessionProvider
            implements HibernateSession {

        @Override
        public final Session openSession() {
            return HibernateUtil.openSession();
        }

        @Override
        public final void closeSession() {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Draws each cell as a plain label, and strikes the text through when the row's entity is
     * flagged deleted. The flag is read from the model row, not from the cell value.
     */
    final class DeletedRowRenderer implements TableCellRenderer {

        /**
         * 1000 reads CompanyForTable rows and 900 reads RegisterExaminationsForTable rows. Any
         * other value leaves every row shown as not deleted.
         */
        private final int rowKind;

        public DeletedRowRenderer(int rowKind) {
            this.rowKind = rowKind;
        }

        @Override
        public final Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {

            // The model list is in model order, so a sorted view row must be converted first; for
            // example, view row 0 may be model row 5.
            RowSorter sorter = table.getRowSorter();
            int index = -1;
            if (sorter != null) {
                index = sorter.convertRowIndexToModel(row);
            } else {
                index = row;
            }
            boolean isDeleted = false;
            if (rowKind == 1000) {
                isDeleted = ((CompanyForTable) ((ObjectTableModel) table.getModel()).getList().get(index)).isDeleted();
            } else if (rowKind == 900) {
                isDeleted = ((RegisterExaminationsForTable) ((ObjectTableModel) table.getModel()).getList().get(index)).isDeleted();
            }
            // A fresh label is built for each call, so nothing carries over from the previous
            // cell. A null value gives empty text, with no strike-through.
            JLabel lbl = new JLabel();
            lbl.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
            if (value == null) {
                lbl.setText("");
            } else if (isDeleted) {
                // The HTML markup makes JLabel draw the value's string form struck through.
                lbl.setText("<html><strike>" + value + "</strike></html>");
            } else {
                lbl.setText(value.toString());
            }
            if (isSelected) {
                // Only selected cells get colours, from ReportColors with the argument 115.
                // Unselected cells keep JLabel defaults.
                ReportColors.applyLabelColors(lbl, 115);
            }
            return lbl;
        }
    }
    
    final class CompanySelectionListener
            implements ListSelectionListener {
        
        CompanySelectionListener() {
        }

        @Override
        public final void valueChanged(ListSelectionEvent e) {
            // Skips intermediate events while the selection is still adjusting, as well as the
            // programmatic moves made by CompanyRefreshObserver. Any other change reloads the list
            // pane and the buttons.
            if (e.getValueIsAdjusting() || skipSelectionEvents) {
                return;
            }
            loadRegisters(false);
            updateButtonStates();
        }
    }

    final class RegisterSelectionListener
            implements ListSelectionListener {
        RegisterSelectionListener() {
        }

        @Override
        public final void valueChanged(ListSelectionEvent e) {
            // Only settled list selection changes recompute the buttons; nothing is reloaded.
            if (e.getValueIsAdjusting()) {
                return;
            }
            updateButtonStates();
        }
    }
}
