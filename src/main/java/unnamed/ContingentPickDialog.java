/*
 * Modal dialog in which the user picks an organisation and then one of its worker lists, with the
 * outcome left in the public fields confirmed, editRequested and selectedExamination. The
 * constructors build the components and table models, and showDialog then starts a gradual load of
 * organisations and blocks until the dialog is disposed. When the organisation fill observer gets
 * status 1000, it selects the row for the preselected list's organisation with selection events
 * suppressed, loads that organisation's lists, and has the list fill select the preselected list.
 * A user's own row selection reloads lists without preselection. The OK, close and edit paths stop
 * both background fillers before dispose.
 */
package unnamed;

import java.awt.Point;

import javax.swing.ListSelectionModel;

import dorsato.entities.Company;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.forTable.CompanyForTable;
import dorsato.entities.forTable.RegisterExaminationsForTable;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.ObjectTable;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Диалог для выбора контингента (списка работников)
 */
public final class ContingentPickDialog extends javax.swing.JDialog {

    // Флаг инициализации - предотвращает обработку событий во время setup
    private boolean initializing = false;
    // Флаг подавления обработки выбора
    private boolean suppressSelection = false;
    // Флаг подтверждения выбора
    public boolean confirmed = false;
    // Флаг запроса на редактирование организаций
    public boolean editRequested = false;
    // Выбранный реестр
    public RegisterExaminations selectedExamination; 

    /**
     * Конструктор
     */
    public ContingentPickDialog(java.awt.Frame parent) {
        // The true flag makes the dialog modal, so setVisible(true) in showDialog does not return
        // until dispose is called.
        super(parent, true);
        // Raised before the components exist so that reloadCompanies does nothing until
        // setupTables clears the flag at its end.
        initializing = true;
        
        initComponents();
        
        // Centring comes after initComponents because pack() there gives the window its size,
        // which the placement needs.
        setLocationRelativeTo(parent);
        
        setupTables();                
        
    }
    
    /**
     * Same setup order as the frame constructor, used when the owner is another dialog.
     */
    public ContingentPickDialog(java.awt.Dialog parentDialog) {
        super(parentDialog,true);
        initializing = true;
        
        initComponents();
        
        setLocationRelativeTo(parentDialog);
        
        setupTables();                
    }

    /**
     * Настройка таблиц
     */
    private void setupTables() {
        
        // The window uses DO_NOTHING_ON_CLOSE, so the title-bar close reaches only this listener,
        // which stops the fillers and disposes while confirmed stays false.
        addWindowListener(new CloseListener());
        // Колонки таблицы организаций
        companyTable.createTableModel(
                new String[]{"Наименование", "Адрес"},
                new Integer[]{350, 200});
        // loadExaminations and the OK button read only one selected row.
        companyTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With a sorter, view row order can differ from model order, which is why scrollToRow
        // converts indices.
        companyTable.useDefaultSorter();
        
        // Обработчик выбора в таблице
        companyTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());

        // Колонки таблицы списков
        examinationTable.createTableModel(
                new String[]{"Название списка", "Дата создания", "Всего лиц"},
                new Integer[]{280, 80, 60});
        // The OK button reads a single selected list row.
        examinationTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        examinationTable.useDefaultSorter();
        
        // From here on, reloadCompanies and the refresh and search actions may start fills.
        initializing = false;
    }

    /**
     * Показать диалог
     */
    public final void showDialog(RegisterExaminations regPeriodic) {
        // May be null, in which case companyRow and registerRow return null and no row is
        // preselected; OK later replaces it with the entity that was actually chosen.
        this.selectedExamination = regPeriodic;
        // The observer is attached before the fill starts so that it receives this fill's status.
        this.companyTable.setFillerObserver(new CompanyRefreshListener());
        this.companyTable.updateFillerGradual(
                new SessionProvider(),
                ReportHelper.getCompanyQuery(false),
                ReportHelper.countCompanies(false));
        // Reset before the blocking setVisible, so after showDialog returns the caller sees true
        // only if OK was pressed during this showing.
        this.confirmed = false;
        
        setVisible(true);
    }

    /**
     * Перезагрузить список компаний
     */
    private void reloadCompanies() {
        // Guards against starting a fill before setupTables has created the table models.
        if (initializing) {
            return;
        }

        String hql = ReportHelper.getCompanyQuery(false);
        int count  = ReportHelper.countCompanies(false);                

        // Each fill gets its own SessionProvider, and the row count goes with the query.
        companyTable.updateFillerGradual(new SessionProvider(),hql, count);
    }

    /**
     * Прокрутить таблицу к строке
     */
    public final void scrollToRow(PanelGradualTable panelTable, TableRow row) {
        // Null comes from companyRow or registerRow when there is nothing to preselect.
        if (row == null) {
            return;
        }

        int viewRowIndex = -1;

        final ObjectTable table = panelTable.getTable();
        if (table.getRowSorter() == null) {
            // indexOf matches by equals, so this relies on the freshly built row type comparing
            // equal to the loaded row for the same entity; without a match the index is -1 and the
            // method returns at the later check.
            viewRowIndex = table.getObjectTableModel().getList().indexOf(row);
        }
        else {
            // The model index is looked up first because the sorter maps only model indices to
            // view indices.
            int rowIndex = table.getObjectTableModel().getList().indexOf(row);

            if (rowIndex == -1) {
                return;
            }

            // Example: a row at model index 5 that sorts to the top gives view index 0, and that
            // is the index selection and scrolling must use.
            viewRowIndex = table.getRowSorter().convertRowIndexToView(rowIndex);
        }

        if (viewRowIndex == -1) {
            return;
        }

        // On the organisation table this fires SelectionListener, so callers that select
        // programmatically must set suppressSelection first.
        table.setRowSelectionInterval(viewRowIndex, viewRowIndex);

        // The row's top edge assumes uniform row height, for example view row 12 at 16 pixels
        // gives y 192.
        Point point = new Point(0, (viewRowIndex) * table.getRowHeight());

        // Scrolls only when the row's top-left point is outside the visible rectangle, so a row
        // already on screen does not move the view.
        if (!panelTable.getScrollPane().getViewport().getViewRect().contains(point)) {
            panelTable.getScrollPane().getViewport().setViewPosition(point);
            panelTable.getScrollPane().getViewport().setViewPosition(point);
        }
    }

    /**
     * Обработчик выбора строки
     */
    final class SelectionListener implements javax.swing.event.ListSelectionListener {
        @Override
        public final void valueChanged(javax.swing.event.ListSelectionEvent e) {
            // Skips intermediate events during mouse drags and the event caused by programmatic
            // preselection, so lists load once per settled user choice.
            if (!e.getValueIsAdjusting() && !suppressSelection) {
                loadExaminations(false);
            }
        }
    }

    /**
     * Обработчик закрытия диалога
     */
    final class CloseListener extends java.awt.event.WindowAdapter {
        @Override
        public final void windowClosing(java.awt.event.WindowEvent evt) {
            // Stops the background fills before dispose so they no longer fill tables of a closed
            // dialog.
            companyTable.stopFiller();
            examinationTable.stopFiller();
            dispose();
        }
    }
    
    /**
     * Поиск организаций.
     */
    private void searchCompanies() {
        // Blank or whitespace-only text means an unfiltered reload, while a non-blank query passes
        // the untrimmed text to both the query and the count.
        if (searchField.getText().trim().isEmpty()) {
            reloadCompanies();
        } else {
            String hql = ReportHelper.getCompanySearchQuery(searchField.getText(),false);
            int count = ReportHelper.countCompaniesBySearch(searchField.getText());
            companyTable.updateFillerGradual(new SessionProvider(), hql, count);
        }
    }
    
    /**
     * Внутренний класс - для реализации параметров сессии
     */
    public final class SessionProvider implements HibernateSession {

        @Override
        public final org.hibernate.Session openSession() {
            // Opening and closing are delegated to HibernateUtil, and the table's filler calls
            // them around its loading.
            return HibernateUtil.openSession();
        }

        @Override
        public final void closeSession() {
            HibernateUtil.closeSession();
        }
    }        
    
    /**
     * Выделение строки после заполнения таблицы компаний
     */
    public final class CompanyRefreshListener implements InterformListener {
        @Override
        public final void action(Object status) {
            // The unboxing cast throws ClassCastException for a non-Integer status and
            // NullPointerException for null.
            int state = (Integer) status;

            if (state == 1000) {
                // Selection events are suppressed so the programmatic selection does not trigger
                // loadExaminations(false), which would start a list fill without the preselecting
                // observer.
                suppressSelection = true;
                scrollToRow(companyTable, companyRow(selectedExamination));
                suppressSelection = false;
                // Runs even if no row matched, and then uses whatever organisation is selected, or
                // clears the list table if none is.
                loadExaminations(true);
            }
        }
    }        

    /**
     * Выделение строки после заполнения таблицы списков
     */
    final class ExaminationsRefreshListener implements InterformListener {
        @Override
        public final void action(Object status) {
            int state = (Integer) status;

            if (state == 1000) {
                // Selects the preselected list once its company's lists have finished loading.
                scrollToRow(examinationTable, registerRow(selectedExamination));
            }
        }
    }

    /**
     * Загрузить списки работников выбранной организации
     */
    private void loadExaminations(boolean selectPreselected) {
        // With no organisation selected, the info panel returns to its default text and the list
        // table is emptied.
        if (companyTable.getSelectedTableRow() == null) {
            messagePanel.setBody("Списки работников.");
            examinationTable.clearTable();
            return;
        }

        // The Company entity is reloaded by the row's id because the info text and the list
        // queries need the full entity rather than the table row.
        Company company = ReportHelper.getEntityById(new Company(), companyTable.getSelectedTableRow().getId());

        // The info panel above the list table shows details of the chosen organisation.
        messagePanel.setBody(ReportFormatter.formatCompanyInfo(company));

        String hql = ReportHelper.getRegisterQuery(company,false);
        int count  = ReportHelper.countRegisters(company, false);
    
        // Only the preselection path attaches an observer; a user's selection passes false and
        // attaches none here.
        if (selectPreselected) {
            examinationTable.setFillerObserver(new ExaminationsRefreshListener());
        }
        // Заполнение таблицы списков инфой
        examinationTable.updateFillerGradual(
                new SessionProvider(), 
                hql,
                count);        
    }    
        
    /**
     * Создание TableRow из реестра
     */
    private static TableRow registerRow(RegisterExaminations registerExaminations) {
        // Same guard as companyRow, so both rows are built only when the preselected list has an
        // organisation.
        if (registerExaminations == null || registerExaminations.getCompany() == null) {
            return null;
        }

        return new RegisterExaminationsForTable(registerExaminations, null);
    }      

    /**
     * Создание TableRow из компании
     */
    private static TableRow companyRow(RegisterExaminations registerExaminations) {
        if (registerExaminations == null || registerExaminations.getCompany() == null) {
            return null;
        }

        // The row is built from the list's organisation so that scrollToRow can find the matching
        // organisation row by equals.
        return new CompanyForTable(registerExaminations.getCompany());
    }           
    
    
    /**
     * Инициализация компонентов формы
     */
    private void initComponents() {

        // Every widget is created before any listener or layout refers to it.
        contentPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        titleLabel = new javax.swing.JLabel();
        examinationsPanel = new javax.swing.JPanel();
        examinationTable = new ru.medsoftpro.util.table.PanelGradualTable();
        messagePanel = new ResultTextPanel();
        companyPanel = new javax.swing.JPanel();
        companyTable = new ru.medsoftpro.util.table.PanelGradualTable();
        searchField = new javax.swing.JTextField();
        searchButton = new javax.swing.JButton();
        refreshButton = new javax.swing.JButton();
        searchLabel = new javax.swing.JLabel();
        editOrganizationsButton = new javax.swing.JButton();

        // Hands the close button to CloseListener instead of disposing directly.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("Готово");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Both checks use selected view rows, and the message box returns control to the
                // dialog without closing it.
                if (companyTable.getSelectedRow() == -1) {
                    SUtil.Msgbox(ContingentPickDialog.this, "Не выбрана организация");
                    return;
                }

                if (examinationTable.getSelectedRow() == -1) {
                    SUtil.Msgbox(ContingentPickDialog.this, "Не выбран список");
                    return;
                }
                
                // The list entity is reloaded by the selected row's id, and it replaces the
                // preselected value the caller passed in.
                selectedExamination = ReportHelper.getEntityById(new RegisterExaminations(), examinationTable.getSelectedTableRow().getId());
                confirmed = true;
                companyTable.stopFiller();
                examinationTable.stopFiller();
                dispose();
            }
        });
        // AbsoluteConstraints take x, y, width and height, and -1 keeps the component's preferred
        // size along that axis.
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(620, 590, 340, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 16)); // NOI18N
        titleLabel.setText("Выбор списка контингента работников");
        contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 320, 20));

        examinationsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Списки контингента работников", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
        examinationsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        examinationTable.setMinimumSize(new java.awt.Dimension(400, 470));
        examinationTable.setPreferredSize(new java.awt.Dimension(400, 470));
        examinationTable.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
            }
        });
        examinationsPanel.add(examinationTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 450, 420));

        examinationsPanel.add(messagePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, 450, 60));

        contentPanel.add(examinationsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 60, 470, 520));

        companyPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Организации", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
        companyPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        companyTable.setMinimumSize(new java.awt.Dimension(400, 470));
        companyTable.setPreferredSize(new java.awt.Dimension(400, 470));
        companyTable.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
            }
        });
        companyPanel.add(companyTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 460, 450));

        searchField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // A JTextField fires its action on Enter, so pressing Enter searches the same way the
        // binoculars button does.
        searchField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchCompanies();
            }
        });
        searchField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
            }
        });
        companyPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(60, 30, 320, -1));

        searchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/small_binoculars.png"))); // NOI18N
        searchButton.setToolTipText("Найти");
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchCompanies();
            }
        });
        companyPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(380, 29, 40, 23));

        refreshButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/refresh.png"))); // NOI18N
        refreshButton.setToolTipText("Обновить");
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Clearing the text first keeps the search box consistent with the now unfiltered
                // organisation list.
                searchField.setText("");
                reloadCompanies();
            }
        });
        companyPanel.add(refreshButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(420, 29, 40, 23));

        searchLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        searchLabel.setText("Поиск");
        companyPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 50, 20));

        contentPanel.add(companyPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 480, 520));

        editOrganizationsButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        editOrganizationsButton.setText("Перейти к редактированию организаций");
        editOrganizationsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The dialog closes with confirmed left false, its background fills stopped first.
                // The caller checks editRequested to open organisation editing.
                editRequested = true;
                companyTable.stopFiller();
                examinationTable.stopFiller();
                dispose();
            }
        });
        contentPanel.add(editOrganizationsButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 10, -1, -1));

        // The content panel is fixed at its preferred 970 by 624 size inside the dialog's
        // GroupLayout.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 970, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 624, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        // Sizes the window to that layout, which the later setLocationRelativeTo relies on.
        pack();
    }                        

    // Variables declaration - do not modify                     
    private javax.swing.JButton okButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel examinationsPanel;
    private javax.swing.JPanel companyPanel;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton editOrganizationsButton;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JButton refreshButton;

    private ResultTextPanel messagePanel;
    public PanelGradualTable companyTable;
    private PanelGradualTable examinationTable;
    private javax.swing.JTextField searchField;
    // End of variables declaration           



}
