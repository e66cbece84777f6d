/*
 * Runs a modal dialog that creates or edits one employee list (RegisterExaminations) of a company.
 * The caller first calls setCreateRegisterExaminations or setForEdit, which set the entity and
 * fill the named fields through the ComponentsManager, then shows the dialog. Pressing OK runs
 * WorkerListVerifier. On success it copies the field values into the entity, saves it, sets saved
 * and closes. On failure it shows the messages and highlights the fields. After the dialog closes,
 * the caller reads isSaved and getRegisterExaminations.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Company;
import dorsato.entities.RegisterExaminations;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;

/**
 * Диалог ввода данных списка сотрудников
 *
 */
@SuppressWarnings("serial")
public final class WorkerListDialog extends JDialog {

    /**
     * Neither is set by the constructor; the OK handler reads the list, so the caller assigns them
     * before showing the dialog.
     */
    RegisterExaminations registerExaminations;
    Company company;
    /**
     * Assigned last in the constructor, after every component has been added to the dialog.
     */
    final ComponentsManager componentsManager;
    /**
     * Stays false when the window is closed any other way than a successful OK.
     */
    boolean saved;

    /**
     * Creates new form WorkerListDialog
     */
    public WorkerListDialog(Window owner) {
        // DOCUMENT_MODAL makes setVisible(true) block until dispose, so the caller can check
        // isSaved right after showing the dialog.
        super(owner, ModalityType.DOCUMENT_MODAL);

        // One copy popup menu is shared by the list name and representative fields.
        popupCopy = new PopupCopy();

        mainPanel = new JPanel();
        titleLabel = new JLabel();
        listNameLabel = new JLabel();
        listNameField = new JTextField();
        okButton = new JButton();
        dateCreateLabel = new JLabel();
        bottomSeparator = new JSeparator();
        topSeparator = new JSeparator();
        dateCreateField = new SDataTextField();
        calendarButton = new JButton();
        representativeLabel = new JLabel();
        representativeField = new JTextField();

        // Closing from the title bar disposes the dialog without saving, leaving saved false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        mainPanel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new Font("SansSerif", 0, 16)); // NOI18N
        titleLabel.setText("Список работников");
        mainPanel.add(titleLabel, new AbsoluteConstraints(10, 10, 270, 26));

        listNameLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        listNameLabel.setText("Название списка");
        mainPanel.add(listNameLabel, new AbsoluteConstraints(20, 100, 110, 20));

        listNameField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        listNameField.setComponentPopupMenu(popupCopy);
        // LIST_NAME is the key WorkerListVerifier reads for its empty-name and duplicate-name
        // checks.
        listNameField.setName("LIST_NAME");
        mainPanel.add(listNameField, new AbsoluteConstraints(130, 100, 410, -1));

        okButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("ОК");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ReportFormatter.validateDateFields(componentsManager);
                // registerExaminations must already be set by one of the setters, because the
                // verifier calls getCompany on it.
                WorkerListVerifier verifier = new WorkerListVerifier(componentsManager, registerExaminations);
                if (!verifier.isWrongBasicFields()) {
                    // The fields are copied into the entity only after verification passes, so a
                    // failed OK leaves the entity unchanged.
                    componentsManager.fillEntityFromFields(registerExaminations);
                    ReportHelper.saveEntity(registerExaminations);
                    // Set after saveEntity returns, so the dialog is marked saved only once the
                    // save call completes.
                    saved = true;
                    dispose();
                } else {
                    // The dialog stays open, so the user can correct the fields and press OK
                    // again.
                    SUtil.Msgbox(WorkerListDialog.this, verifier.getWrongBasicString());
                    verifier.setWarningColorToBasicFields(WorkerListDialog.this);
                }
            }
        });
        mainPanel.add(okButton, new AbsoluteConstraints(380, 180, 160, -1));

        dateCreateLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        dateCreateLabel.setText("Дата создания");
        mainPanel.add(dateCreateLabel, new AbsoluteConstraints(20, 70, 110, 20));
        mainPanel.add(bottomSeparator, new AbsoluteConstraints(10, 160, 530, 10));
        mainPanel.add(topSeparator, new AbsoluteConstraints(10, 50, 530, 10));

        dateCreateField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        dateCreateField.setMinimumSize(new Dimension(110, 21));
        // DATE_CREATE is the key the verifier checks for an empty creation date.
        dateCreateField.setName("DATE_CREATE");
        dateCreateField.setPreferredSize(new Dimension(110, 21));
        mainPanel.add(dateCreateField, new AbsoluteConstraints(130, 70, 80, 21));

        calendarButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/calendar.png"))); // NOI18N
        calendarButton.setMinimumSize(new Dimension(25, 25));
        calendarButton.setName("BTN_DATE_CREATE");
        calendarButton.setPreferredSize(new Dimension(25, 25));
        calendarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Writes the date chosen in the calendar into dateCreateField.
                SOptionPane.setDateFromCalendarInField(WorkerListDialog.this, dateCreateField);
            }
        });
        mainPanel.add(calendarButton, new AbsoluteConstraints(210, 70, -1, 21));

        representativeLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        representativeLabel.setText("Представитель организации");
        mainPanel.add(representativeLabel, new AbsoluteConstraints(20, 130, 180, 20));

        representativeField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        representativeField.setComponentPopupMenu(popupCopy);
        representativeField.setName("REPRESENTATIVE");
        mainPanel.add(representativeField, new AbsoluteConstraints(200, 130, 340, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 553, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE)
        );

        // pack runs first so the final size is known when the dialog is centred on its owner.
        pack();
        setLocationRelativeTo(owner);
        saved = false;
        componentsManager = new ComponentsManager(this);
    }

    /**
     * A new list of the company, named by ReportFormatter.generateUniqueListName, created today.
     */
    public void setCreateRegisterExaminations(Company company) {
        this.company = company;
        registerExaminations = new RegisterExaminations();
        registerExaminations.setCompany(company);
        registerExaminations.setCompanyName(company.getCompanyName());
        registerExaminations.setDateCreate(new Date());
        // The generated name is set before the fields are filled, so it appears in LIST_NAME.
        // Because the verifier does not count the list's own stored name as taken, pressing OK
        // without renaming passes the duplicate check.
        registerExaminations.setRegisterName(ReportFormatter.generateUniqueListName(company));
        // Filled last, so the fields show the fully prepared entity: company name, today's date
        // and the generated name.
        componentsManager.fillFieldsFromEntity(registerExaminations);
    }

    /**
     * Keeps the caller's object rather than a new one, so a successful OK writes the edits into
     * the same instance the caller holds.
     */
    public void setForEdit(RegisterExaminations register) {
        registerExaminations = register;
        company = register.getCompany();
        // No new date or name is generated here, so the stored list name stays exempt from the
        // duplicate check until it is changed in the field.
        componentsManager.fillFieldsFromEntity(register);
    }

    /**
     * True only after an OK whose verification passed and whose save call returned.
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * Returns the entity whether or not it was saved, so check isSaved before trusting its
     * contents.
     */
    public RegisterExaminations getRegisterExaminations() {
        return registerExaminations;
    }

    // Variables declaration - do not modify                     
    private JButton calendarButton;
    private JButton okButton;
    private JLabel titleLabel;
    private JLabel dateCreateLabel;
    private JLabel listNameLabel;
    private JLabel representativeLabel;
    private JPanel mainPanel;
    private JSeparator bottomSeparator;
    private JSeparator topSeparator;
    private PopupCopy popupCopy;
    /**
     * Unlike the other components, dateCreateField and listNameField are package-visible.
     */
    SDataTextField dateCreateField;
    JTextField listNameField;
    private JTextField representativeField;
    // End of variables declaration                   
}
