/*
 * Runs a two-step modal wizard that merges one company record into another. setSource fills the
 * edit fields from the target company and opens the search step. On that step each search reloads
 * a table of the other companies, filled gradually through Hibernate sessions. Next switches to
 * the edit step, and Finish validates the fields, copies them into the target, moves every
 * examination register of the selected company onto the target, saves both, and marks the selected
 * one deleted. Every button and listener checks the mode field, and setSource must run before
 * searching or advancing because both read the target company.
 */
package unnamed;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.hibernate.Session;

import dorsato.entities.Company;
import dorsato.entities.RegisterExaminations;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * The search panel and the edit panel occupy the same absolute region of the content pane, so only
 * the one made visible by setStatus is seen. Back and Next sit below both panels, and what they do
 * depends on the current step.
 */
public final class MergeCompanyDialog
        extends JDialog {

    /**
     * Current step: 1 while choosing the company to merge, 3 while editing the merged data. It is
     * 0 until setStatus first runs, and at 0 neither Back nor Next does anything.
     */
    private int mode;
    /**
     * Target company that survives the merge. It is set by setSource and read by search, by the
     * step switch and by the merge itself.
     */
    Company company;
    final ComponentsManager componentsManager;
    /**
     * Becomes true only after the merge has been saved; the caller reads it through isSaved once
     * the modal dialog returns.
     */
    boolean saved;

    /**
     * The dialog is created modal, so the caller's setVisible(true) blocks until dispose, after
     * which isSaved tells whether the merge happened.
     */
    public MergeCompanyDialog(Frame parent) {
        super(parent, true);
        copyPopup = new PopupCopy();
        searchPanel = new JPanel();
        searchField = new JTextField();
        searchButton = new JButton();
        firstSeparator = new JSeparator();
        titleLabel = new JLabel();
        instructionLabel = new JLabel();
        companyTable = new PanelGradualTable();
        editPanel = new JPanel();
        editTitleLabel = new JLabel();
        secondSeparator = new JSeparator();
        thirdSeparator = new JSeparator();
        infoLabel = new JLabel();
        addressPanel = new JPanel();
        regionField = new JTextField();
        regionLabel = new JLabel();
        districtLabel = new JLabel();
        districtField = new JTextField();
        villageField = new JTextField();
        villageLabel = new JLabel();
        streetLabel = new JLabel();
        streetField = new JTextField();
        houseFlatPanel = new JPanel();
        flatField = new JTextField();
        flatLabel = new JLabel();
        houseField = new JTextField();
        houseLabel = new JLabel();
        generalPanel = new JPanel();
        okvedField = new JTextField();
        ownershipField = new JTextField();
        companyNameField = new JTextField();
        companyNameLabel = new JLabel();
        ownershipLabel = new JLabel();
        okvedLabel = new JLabel();
        ogrnLabel = new JLabel();
        ogrnField = new JTextField();
        spacerPanel = new JPanel();
        backButton = new JButton();
        nextButton = new JButton();

        // Closing the window only disposes it and leaves saved false, so a closed dialog reads as
        // cancelled to the caller.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setPreferredSize(new java.awt.Dimension(645, 610));
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        searchPanel.setLayout(new java.awt.GridBagLayout());

        searchField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Every key release, including arrow and other navigation keys, reruns the query with the
        // current text, giving search-as-you-type.
        searchField.addKeyListener(new KeyAdapter() {
            @Override
            public final void keyReleased(KeyEvent evt) {
                search();
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 244;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        searchPanel.add(searchField, gridBagConstraints);

        searchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/refresh.png"))); // NOI18N
        searchButton.setToolTipText("Найти");
        // Clears the filter text before searching, so this button reloads the other companies with
        // an empty filter rather than searching by the typed text.
        searchButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                searchField.setText("");
                search();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = -9;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(9, 0, 0, 0);
        searchPanel.add(searchButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 10, 0, 10);
        searchPanel.add(firstSeparator, gridBagConstraints);

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
        titleLabel.setText("Объединение организаций");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.ipadx = 327;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        searchPanel.add(titleLabel, gridBagConstraints);

        instructionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        instructionLabel.setText("<html>Выберите организацию, которую требуется объединить с <b>Образцовой гимназии</b></html>");
        instructionLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        instructionLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 10);
        searchPanel.add(instructionLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.ipady = 501;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(15, 5, 5, 10);
        searchPanel.add(companyTable, gridBagConstraints);

        // editPanel is added later at the same position; setStatus keeps exactly one of the two
        // visible for steps 1 and 3.
        getContentPane().add(searchPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 629, 540));

        editPanel.setLayout(new java.awt.GridBagLayout());

        editTitleLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
        editTitleLabel.setText("Объединение организаций");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 327;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        editPanel.add(editTitleLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        editPanel.add(secondSeparator, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        editPanel.add(thirdSeparator, gridBagConstraints);

        infoLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        infoLabel.setText("<html>Отредактируйте данные объединенной организации</html>");
        infoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        infoLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 10);
        editPanel.add(infoLabel, gridBagConstraints);

        addressPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Адрес", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
        addressPanel.setMinimumSize(new java.awt.Dimension(600, 200));
        addressPanel.setPreferredSize(new java.awt.Dimension(600, 200));
        addressPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // The edit fields are never read or written one by one in this class; their content moves
        // to and from the company only through componentsManager.
        regionField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        regionField.setComponentPopupMenu(copyPopup);
        regionField.setName("REGION"); // NOI18N
        addressPanel.add(regionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 30, 460, -1));

        regionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        regionLabel.setText("Регион");
        addressPanel.add(regionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 110, 20));

        districtLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        districtLabel.setText("Район");
        addressPanel.add(districtLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 110, 20));

        districtField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        districtField.setComponentPopupMenu(copyPopup);
        districtField.setName("DISTRICT"); // NOI18N
        addressPanel.add(districtField, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 60, 460, -1));

        villageField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        villageField.setComponentPopupMenu(copyPopup);
        villageField.setName("VILLAGE"); // NOI18N
        addressPanel.add(villageField, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 90, 460, -1));

        villageLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        villageLabel.setText("Населенный пункт");
        addressPanel.add(villageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 110, 20));

        streetLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        streetLabel.setText("Улица");
        addressPanel.add(streetLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, 110, 20));

        streetField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        streetField.setComponentPopupMenu(copyPopup);
        streetField.setName("STREET"); // NOI18N
        addressPanel.add(streetField, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 120, 460, -1));

        houseFlatPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        flatField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        flatField.setComponentPopupMenu(copyPopup);
        flatField.setName("FLAT"); // NOI18N
        houseFlatPanel.add(flatField, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 10, 70, -1));

        flatLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        flatLabel.setText("Квартира");
        houseFlatPanel.add(flatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 10, 80, 20));

        houseField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        houseField.setComponentPopupMenu(copyPopup);
        houseField.setName("HOUSE"); // NOI18N
        houseFlatPanel.add(houseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(60, 10, 70, -1));

        houseLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        houseLabel.setText("Дом");
        houseFlatPanel.add(houseLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 50, 20));

        addressPanel.add(houseFlatPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 150, 460, 40));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        editPanel.add(addressPanel, gridBagConstraints);

        generalPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Общие данные", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
        generalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        okvedField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okvedField.setComponentPopupMenu(copyPopup);
        okvedField.setName("OKVED"); // NOI18N
        generalPanel.add(okvedField, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 90, 300, -1));

        ownershipField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        ownershipField.setComponentPopupMenu(copyPopup);
        ownershipField.setName("OWNERSHIP"); // NOI18N
        generalPanel.add(ownershipField, new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 60, 450, -1));

        companyNameField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        companyNameField.setComponentPopupMenu(copyPopup);
        companyNameField.setName("COMPANY_NAME"); // NOI18N
        generalPanel.add(companyNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(120, 30, 480, -1));

        companyNameLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        companyNameLabel.setText("Наименование");
        generalPanel.add(companyNameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 110, 20));

        ownershipLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        ownershipLabel.setText("Форма собственности");
        generalPanel.add(ownershipLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 160, 20));

        okvedLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okvedLabel.setText("Вид экономической деятельности по ОКВЭД");
        generalPanel.add(okvedLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 280, 20));

        ogrnLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        ogrnLabel.setText("ОГРН");
        generalPanel.add(ogrnLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, 60, 20));

        ogrnField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        ogrnField.setComponentPopupMenu(copyPopup);
        ogrnField.setName("OGRN"); // NOI18N
        generalPanel.add(ogrnField, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 120, 210, -1));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 19;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 10);
        editPanel.add(generalPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        editPanel.add(spacerPanel, gridBagConstraints);

        // Same bounds as searchPanel apart from one extra pixel of width, so switching steps swaps
        // the whole upper area.
        getContentPane().add(editPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 630, 540));

        backButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        backButton.setText("<< Назад");
        backButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // Back acts only on the edit step and returns to the search step. The fields are
                // not refilled there, so edits survive a round trip back to the list.
                if (mode == 3) {
                    setStatus(1);
                }
            }
        });
        getContentPane().add(backButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 540, 160, -1));

        nextButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        nextButton.setText("Далее >>");
        nextButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // On the search step Next only advances; on the edit step it performs the whole
                // merge.
                if (mode == 1) {
                    setStatus(3);
                } else if (mode == 3) {
                    // Validation runs against the edited fields before anything is written. On
                    // failure nothing is saved and the dialog stays on the edit step.
                    CompanyAddressVerifier verifier = new CompanyAddressVerifier(componentsManager);
                    if (!verifier.isWrongBasicFields()) {
                        // Copies the edited values into the target entity first, so the save below
                        // stores the merged data together with the moved registers.
                        componentsManager.fillEntityFromFields(company);
                        // Looked up again by the id of the row still selected in the now hidden
                        // table.
                        Company companyForDeletion = getSelectedCompany();
                        for (RegisterExaminations re : companyForDeletion.getRegistersExaminations()) {
                            String name = re.getRegisterName();
                            // Worked example: for a register named "X" when the target already has
                            // "X" and "X (1)", i becomes 1 and "X (1)" is tried and taken, then i
                            // becomes 2 and "X (2)" is free and used. A name not yet used by the
                            // target is kept unchanged. i starts at 0, but the first suffix tried
                            // is 1.
                            int i = 0;
                            String registerName;
                            // append " (n)" until the name is not yet used by the target company
                            for (registerName = name; ReportHelper.hasRegisterNamed(company, registerName); registerName = name + " (" + Integer.toString(i) + ")") {
                                i++;
                            }
                            re.setRegisterName(registerName);
                            // Both sides of the association are updated, so the register refers to
                            // the target and the target's collection lists it.
                            re.setCompany(company);
                            // Each moved register is added before the next one is named, so later
                            // names are checked against registers already moved in this loop as
                            // well.
                            company.getRegistersExaminations().add(re);
                        }
                        // The target is saved before the source is flagged. The source is kept as
                        // a record with deleted set to true rather than being removed.
                        ReportHelper.saveEntity(company);
                        companyForDeletion.setDeleted(Boolean.TRUE);
                        ReportHelper.saveEntity(companyForDeletion);
                        // saved is set just before dispose, so when the modal call returns the
                        // caller sees that the merge went through.
                        saved = true;
                        dispose();
                    } else {
                        // Shows the verifier's message and marks the offending fields, leaving
                        // mode at 3 so the user can correct them and press Finish again.
                        SUtil.Msgbox(MergeCompanyDialog.this, verifier.getWrongBasicString());
                        verifier.setWarningColorToBasicFields(MergeCompanyDialog.this);
                    }
                }
            }
        });
        getContentPane().add(nextButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(460, 540, 160, -1));

        pack();
        setLocationRelativeTo(parent);

        // Two columns, name and address, 400 and 250 wide. Single selection means
        // getSelectedCompany always refers to one row.
        companyTable.createTableModel(new String[]{"Наименование", "Адрес"}, new Integer[]{400, 250});
        companyTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        companyTable.useDefaultSorter();
        // Selection changes drive enabling Next while on the search step.
        companyTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        // Created last, after every field has been added to the dialog. The listeners that use it
        // run only on user events, by which time it is set.
        componentsManager = new ComponentsManager(this);
    }

    /**
     * Fills the fields from the target company and shows the search step.
     */
    public void setSource(Company company) {
        // Must be called before the dialog is shown, because search, the step switch and the merge
        // all read company.
        this.company = company;
        componentsManager.fillFieldsFromEntity(company);
        // The instruction names the target so the user sees which company the chosen one will
        // join.
        instructionLabel.setText("<html>Выберите организацию, которую требуется объединить с <b>" + company.getCompanyName() + "</b></html>");
        // Opens on the search step with Back hidden and the edit panel out of view.
        setStatus(1);
    }

    /**
     * A programmatic setText fires no key events, so the search is started explicitly here.
     */
    public void setSearchValue(String value) {
        searchField.setText(value);
        search();
    }

    /**
     * Stays false when the dialog was closed without a successful Finish.
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * The same trimmed text goes to both the query builder and the counter, so the count given to
     * the table belongs to the query it loads. The target company is passed to both, and a new
     * RefreshListener is registered on every call before rows are loaded through SessionProvider.
     */
    public final void search() {
        String queryText = ReportHelper.getOtherCompaniesQuery(searchField.getText().trim(), company);
        int count = ReportHelper.countOtherCompanies(searchField.getText().trim(), company);
        companyTable.setFillerObserver(new RefreshListener());
        companyTable.updateFillerGradual(new SessionProvider(), queryText, count);
    }

    /**
     * Returns null when no row is selected. Otherwise it loads the company by the row's id, so
     * each call performs a fresh lookup.
     */
    public final Company getSelectedCompany() {
        if (companyTable.getSelectedTableRow() == null) {
            return null;
        }
        return ReportHelper.getEntityById(new Company(), companyTable.getSelectedTableRow().getId());
    }

    /**
     * Only 1 and 3 change the panels; any other value is stored in mode but leaves the display and
     * button texts as they were.
     */
    void setStatus(int status) {
        mode = status;
        if (status == 1) {
            backButton.setVisible(false);
            nextButton.setText("Далее >>");
            editPanel.setVisible(false);
            searchPanel.setVisible(true);
        } else if (status == 3) {
            // The message names both companies: the target, followed by the selected company that
            // joins it.
            infoLabel.setText("<html>К организации <b>" + company.getCompanyName() + "</b> присоединяется организация <b>" + getSelectedCompany().getCompanyName() + "</b>. Проверьте данные объединенной организации.</html>");
            backButton.setVisible(true);
            backButton.setText("<< Назад");
            // Next reads as Finish on this step, but its handler chooses what to do by mode, not
            // by the label.
            nextButton.setText("Готово");
            searchPanel.setVisible(false);
            editPanel.setVisible(true);
        }
    }

    private JButton backButton;
    private JButton searchButton;
    private JButton nextButton;
    private JLabel villageLabel;
    private JLabel streetLabel;
    private JLabel ownershipLabel;
    private JLabel houseLabel;
    private JLabel flatLabel;
    private JLabel titleLabel;
    private JLabel editTitleLabel;
    private JLabel companyNameLabel;
    private JLabel okvedLabel;
    private JLabel ogrnLabel;
    private JLabel regionLabel;
    private JLabel districtLabel;
    private JPanel houseFlatPanel;
    private JPanel addressPanel;
    private JPanel generalPanel;
    private JPanel spacerPanel;
    private JSeparator firstSeparator;
    private JSeparator secondSeparator;
    private JSeparator thirdSeparator;
    /**
     * Package-private, unlike most components here, so code in the same package can reach it
     * directly.
     */
    JLabel instructionLabel;
    private JLabel infoLabel;
    private JPanel searchPanel;
    private JPanel editPanel;
    private PanelGradualTable companyTable;
    private PopupCopy copyPopup;
    private JTextField districtField;
    private JTextField flatField;
    private JTextField houseField;
    private JTextField companyNameField;
    private JTextField ogrnField;
    private JTextField okvedField;
    private JTextField ownershipField;
    private JTextField regionField;
    /**
     * Package-private like instructionLabel; setSearchValue is the route that also triggers a
     * search.
     */
    JTextField searchField;
    private JTextField streetField;
    private JTextField villageField;

    /**
     * Observer given to the table on each search. It reacts only to the value 1000 and, on the
     * search step, syncs Next with whether a row is selected; other values are ignored.
     */
    final class RefreshListener
            implements InterformListener {

        @Override
        public final void action(Object param) {
            // The table must pass an Integer; the value is unboxed and matched against the switch
            // cases.
            int val = ((Integer) param);
            switch (val) {
                case 1000:
                    if (mode == 1) {
                        nextButton.setEnabled(companyTable.getSelectedTableRow() != null);
                    }
                    break;
            }
        }
    }

    /**
     * While on the search step, keeps Next enabled only when a row is selected. On the edit step,
     * selection changes leave Next untouched.
     */
    final class SelectionListener
            implements ListSelectionListener {

        @Override
        public final void valueChanged(ListSelectionEvent e) {
            if (mode == 1) {
                nextButton.setEnabled(companyTable.getSelectedTableRow() != null);
            }
        }
    }

    /**
     * Lets the table open and close Hibernate sessions through HibernateUtil while it fills rows
     * gradually.
     */
    final class SessionProvider
            implements HibernateSession {

        public final Session openSession() {
            return HibernateUtil.openSession();
        }

        public final void closeSession() {
            HibernateUtil.closeSession();
        }
    }
}
