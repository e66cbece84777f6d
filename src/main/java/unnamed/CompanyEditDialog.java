/*
 * Modal dialog for entering or editing an organization card, with thirteen named text fields for
 * general data and address placed at fixed pixel positions, plus an OK button. The caller picks a
 * mode first: setCreate for a new Company, or setForEdit to load an existing one into the fields.
 * OK checks the basic fields with CompanyAddressVerifier through the shared ComponentsManager. On
 * success it copies the fields into the company, saves it, optionally adds a first register and
 * closes. On failure it warns and stays open; the caller then reads isSaved and getCompany.
 */
package unnamed;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.GroupLayout;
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
import ru.medsoftpro.util.SUtil;

/**
 * Диалог создания карточки организации
 * 
 *
 */
public final class CompanyEditDialog extends JDialog {

    /**
     * Used by setForEdit to fill the fields and by the OK handler to validate and read them back;
     * it is assigned last in the constructor, and the OK listener only reads it when clicked, by
     * which time it is set.
     */
    final ComponentsManager componentsManager;
    /**
     * The entity the form edits; null until setCreate or setForEdit runs, so one of them must be
     * called before OK is pressed.
     */
    Company company;
    /**
     * Stays false on every path except a successful OK; closing the window any other way leaves it
     * false.
     */
    boolean saved;
    /**
     * Set only by setCreate and cleared once the register has been added, so a repeated successful
     * OK on the same dialog would not add a second register.
     */
    boolean createRegister;
    private JButton okButton;
    private JLabel organizationLabel;
    private JLabel streetLabel;
    private JLabel flatLabel;
    private JLabel addressLabel;
    private JLabel ownershipLabel;
    private JLabel shortNameLabel;
    private JLabel phoneLabel;
    private JLabel emailLabel;
    private JLabel regionLabel;
    private JLabel nameLabel;
    private JLabel okvedLabel;
    private JLabel generalInfoLabel;
    private JLabel ogrnLabel;
    private JLabel districtLabel;
    private JLabel villageLabel;
    private JLabel houseLabel;
    private JPanel formPanel;
    private JSeparator bottomSeparator;
    private JSeparator topSeparator;
    /**
     * A single copy popup instance is shared as the context menu of all thirteen text fields.
     */
    private PopupCopy popupCopy;
    private JTextField districtField;
    private JTextField emailField;
    private JTextField flatField;
    private JTextField houseField;
    private JTextField companyNameField;
    private JTextField ogrnField;
    private JTextField okvedField;
    private JTextField ownershipField;
    private JTextField phoneField;
    private JTextField regionField;
    private JTextField shortNameField;
    private JTextField streetField;
    private JTextField villageField;

    /**
     * Builds every component, places it on an absolute-layout panel, wires the OK button, then
     * sizes the dialog and centres it on the parent.
     */
    public CompanyEditDialog(Frame parent) {
        // The dialog is modal, so showing it blocks the caller until dispose runs, after which
        // isSaved and getCompany give the result.
        super(parent, true);
        popupCopy = new PopupCopy();
        formPanel = new JPanel();
        organizationLabel = new JLabel();
        regionLabel = new JLabel();
        regionField = new JTextField();
        nameLabel = new JLabel();
        companyNameField = new JTextField();
        okvedLabel = new JLabel();
        okvedField = new JTextField();
        ogrnField = new JTextField();
        generalInfoLabel = new JLabel();
        ogrnLabel = new JLabel();
        districtLabel = new JLabel();
        districtField = new JTextField();
        villageLabel = new JLabel();
        villageField = new JTextField();
        houseLabel = new JLabel();
        houseField = new JTextField();
        streetLabel = new JLabel();
        streetField = new JTextField();
        flatLabel = new JLabel();
        flatField = new JTextField();
        okButton = new JButton();
        addressLabel = new JLabel();
        ownershipLabel = new JLabel();
        ownershipField = new JTextField();
        bottomSeparator = new JSeparator();
        topSeparator = new JSeparator();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();
        phoneLabel = new JLabel();
        phoneField = new JTextField();
        emailField = new JTextField();
        emailLabel = new JLabel();

        // Closing from the window frame disposes without validating or saving, which leaves saved
        // false.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Each add below passes AbsoluteConstraints(x, y, width, height) in pixels, where a height
        // of -1 means the component's preferred height; position comes from these numbers, not
        // from the order of the add calls.
        formPanel.setLayout(new AbsoluteLayout());

        // In java.awt.Font the style 0 is plain and 1 is bold; the bold ones below are the two
        // section headings.
        organizationLabel.setFont(new java.awt.Font("SansSerif", 0, 16));
        organizationLabel.setText("\u041E\u0440\u0433\u0430\u043D\u0438\u0437\u0430\u0446\u0438\u044F");
        formPanel.add(organizationLabel, new AbsoluteConstraints(10, 10, 160, 26));

        regionLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        regionLabel.setText("\u0420\u0435\u0433\u0438\u043E\u043D");
        formPanel.add(regionLabel, new AbsoluteConstraints(20, 310, 110, 20));

        regionField.setFont(new java.awt.Font("Tahoma", 0, 12));
        regionField.setComponentPopupMenu(popupCopy);
        // Every field gets a setName value, while ComponentsManager is given only the dialog, so
        // the names are the visible per-field tag it has to work with; keep them when editing the
        // form.
        regionField.setName("REGION");
        // Long fields end at the same right edge of 540: 150 + 390 here, 130 + 410 for the name,
        // 160 + 380 for short name and ownership, 310 + 230 for OKVED.
        formPanel.add(regionField, new AbsoluteConstraints(150, 310, 390, -1));

        nameLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        nameLabel.setText("\u041D\u0430\u0438\u043C\u0435\u043D\u043E\u0432\u0430\u043D\u0438\u0435");
        // Rows of general data step down by 30 pixels: name at 90, short name 120, ownership 150,
        // OKVED 180, OGRN 210, phone and email 240.
        formPanel.add(nameLabel, new AbsoluteConstraints(20, 90, 110, 20));

        companyNameField.setFont(new java.awt.Font("Tahoma", 0, 12));
        companyNameField.setComponentPopupMenu(popupCopy);
        companyNameField.setName("COMPANY_NAME");
        formPanel.add(companyNameField, new AbsoluteConstraints(130, 90, 410, -1));

        okvedLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        okvedLabel.setText("\u0412\u0438\u0434 \u044D\u043A\u043E\u043D\u043E\u043C\u0438\u0447\u0435\u0441\u043A\u043E\u0439 \u0434\u0435\u044F\u0442\u0435\u043B\u044C\u043D\u043E\u0441\u0442\u0438 \u043F\u043E \u041E\u041A\u0412\u042D\u0414");
        formPanel.add(okvedLabel, new AbsoluteConstraints(20, 180, 280, 20));

        okvedField.setFont(new java.awt.Font("Tahoma", 0, 12));
        okvedField.setComponentPopupMenu(popupCopy);
        okvedField.setName("OKVED");
        formPanel.add(okvedField, new AbsoluteConstraints(310, 180, 230, -1));

        ogrnField.setFont(new java.awt.Font("Tahoma", 0, 12));
        ogrnField.setComponentPopupMenu(popupCopy);
        ogrnField.setName("OGRN");
        // This field spans x 80 to 290, beside its label at 20 to 80 on the same row at y 210.
        formPanel.add(ogrnField, new AbsoluteConstraints(80, 210, 210, -1));

        generalInfoLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        generalInfoLabel.setText("\u041E\u0431\u0449\u0438\u0435 \u0434\u0430\u043D\u043D\u044B\u0435");
        formPanel.add(generalInfoLabel, new AbsoluteConstraints(20, 60, 130, 20));

        ogrnLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        ogrnLabel.setText("\u041E\u0413\u0420\u041D");
        formPanel.add(ogrnLabel, new AbsoluteConstraints(20, 210, 60, 20));

        districtLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        districtLabel.setText("\u0420\u0430\u0439\u043E\u043D");
        // Address rows also step by 30: region 310, district 340, village 370, street 400, and
        // house with flat at 430.
        formPanel.add(districtLabel, new AbsoluteConstraints(20, 340, 110, 20));

        districtField.setFont(new java.awt.Font("Tahoma", 0, 12));
        districtField.setComponentPopupMenu(popupCopy);
        districtField.setName("DISTRICT");
        formPanel.add(districtField, new AbsoluteConstraints(150, 340, 390, -1));

        villageLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        villageLabel.setText("\u041D\u0430\u0441\u0435\u043B\u0435\u043D\u043D\u044B\u0439 \u043F\u0443\u043D\u043A\u0442");
        formPanel.add(villageLabel, new AbsoluteConstraints(20, 370, 110, 20));

        villageField.setFont(new java.awt.Font("Tahoma", 0, 12));
        villageField.setComponentPopupMenu(popupCopy);
        villageField.setName("VILLAGE");
        formPanel.add(villageField, new AbsoluteConstraints(150, 370, 390, -1));

        houseLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        houseLabel.setText("\u0414\u043E\u043C");
        formPanel.add(houseLabel, new AbsoluteConstraints(20, 430, 50, 20));

        houseField.setFont(new java.awt.Font("Tahoma", 0, 12));
        houseField.setComponentPopupMenu(popupCopy);
        houseField.setName("HOUSE");
        // House occupies x 70 to 140, leaving room for the flat label at 190 and the flat field at
        // 270 to 340 on the same row.
        formPanel.add(houseField, new AbsoluteConstraints(70, 430, 70, -1));

        streetLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        streetLabel.setText("\u0423\u043B\u0438\u0446\u0430");
        formPanel.add(streetLabel, new AbsoluteConstraints(20, 400, 110, 20));

        streetField.setFont(new java.awt.Font("Tahoma", 0, 12));
        streetField.setComponentPopupMenu(popupCopy);
        streetField.setName("STREET");
        formPanel.add(streetField, new AbsoluteConstraints(150, 400, 390, -1));

        flatLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        flatLabel.setText("\u041A\u0432\u0430\u0440\u0442\u0438\u0440\u0430");
        formPanel.add(flatLabel, new AbsoluteConstraints(190, 430, 80, 20));

        flatField.setFont(new java.awt.Font("Tahoma", 0, 12));
        flatField.setComponentPopupMenu(popupCopy);
        flatField.setName("FLAT");
        formPanel.add(flatField, new AbsoluteConstraints(270, 430, 70, -1));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("\u041E\u041A");
        // Handles the whole save path; nothing is written to the entity or the database unless
        // validation passes first.
        okButton.addActionListener( new ActionListener() {

            @Override
            public final void actionPerformed( final ActionEvent evt ) {
                // A fresh verifier is built on each click, so it checks the field values as they
                // are at that moment.
                CompanyAddressVerifier verifier = new CompanyAddressVerifier(componentsManager);
                // isWrongBasicFields returns true when a check fails, so the negation selects the
                // save branch.
                if (!verifier.isWrongBasicFields()) {
                    // Field values are copied into the company before the first save, so the saved
                    // row reflects the form.
                    componentsManager.fillEntityFromFields(company);
                    // The company is saved before any register refers to it.
                    ReportHelper.saveEntity(company);
                    if(createRegister) {
                        // Only in create mode: the first register is tied to this company and
                        // copies its current name.
                        RegisterExaminations register = new RegisterExaminations();
                        register.setCompany(company);
                        register.setDateCreate(new java.util.Date());
                        register.setCompanyName(company.getCompanyName());
                        // The register name is a fixed prefix, the current date from
                        // ReportFormatter.getCurrentDate and a fixed suffix.
                        register.setRegisterName("Список на освидетельствование от "
                                + ReportFormatter.getCurrentDate() + " г.");
                        // The register is not saved on its own here; it is added to the company's
                        // collection and reaches storage through this second save of the company.
                        company.getRegistersExaminations().add(register);
                        ReportHelper.saveEntity(company);
                        createRegister = false;
                    }
                    // saved is set before dispose, so it is already true when the blocked caller
                    // resumes.
                    saved = true;
                    dispose();
                } else {
                    // On failure the company is left untouched, since fillEntityFromFields was not
                    // reached, and the dialog stays open for correction.
                    SUtil.Msgbox(CompanyEditDialog.this, verifier.getWrongBasicString());
                    verifier.setWarningColorToBasicFields(CompanyEditDialog.this);
                }
            }
        });

        formPanel.add(okButton, new AbsoluteConstraints(380, 480, 160, -1));

        addressLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        addressLabel.setText("\u0410\u0434\u0440\u0435\u0441");
        formPanel.add(addressLabel, new AbsoluteConstraints(20, 280, 60, 20));

        ownershipLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        ownershipLabel.setText("\u0424\u043E\u0440\u043C\u0430 \u0441\u043E\u0431\u0441\u0442\u0432\u0435\u043D\u043D\u043E\u0441\u0442\u0438");
        formPanel.add(ownershipLabel, new AbsoluteConstraints(20, 150, 160, 20));

        ownershipField.setFont(new java.awt.Font("Tahoma", 0, 12));
        ownershipField.setComponentPopupMenu(popupCopy);
        ownershipField.setName("OWNERSHIP");
        formPanel.add(ownershipField, new AbsoluteConstraints(160, 150, 380, -1));

        // Both separators span x 10 to 540, the same right edge as the long fields, one under the
        // title and one above the OK button.
        formPanel.add(bottomSeparator, new AbsoluteConstraints(10, 470, 530, 10));
        formPanel.add(topSeparator, new AbsoluteConstraints(10, 50, 530, 10));

        shortNameLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        shortNameLabel.setText("\u041A\u0440\u0430\u0442\u043A\u043E\u0435 \u043D\u0430\u0438\u043C\u0435\u043D\u043E\u0432\u0430\u043D\u0438\u0435");
        formPanel.add(shortNameLabel, new AbsoluteConstraints(20, 120, 150, 20));

        shortNameField.setFont(new java.awt.Font("Tahoma", 0, 12));
        shortNameField.setComponentPopupMenu(popupCopy);
        shortNameField.setName("COMPANY_SHORT_NAME");
        formPanel.add(shortNameField, new AbsoluteConstraints(160, 120, 380, -1));

        phoneLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        phoneLabel.setText("\u0422\u0435\u043B\u0435\u0444\u043E\u043D");
        formPanel.add(phoneLabel, new AbsoluteConstraints(20, 240, 70, 20));

        phoneField.setFont(new java.awt.Font("Tahoma", 0, 12));
        phoneField.setComponentPopupMenu(popupCopy);
        phoneField.setName("PHONE");
        formPanel.add(phoneField, new AbsoluteConstraints(90, 240, 170, -1));

        emailField.setFont(new java.awt.Font("Tahoma", 0, 12));
        emailField.setComponentPopupMenu(popupCopy);
        emailField.setName("EMAIL");
        formPanel.add(emailField, new AbsoluteConstraints(340, 240, 190, -1));

        emailLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        emailLabel.setText("Email");
        formPanel.add(emailLabel, new AbsoluteConstraints(300, 240, 40, 20));

        // The panel stretches horizontally from a preferred width of 554 but keeps a fixed
        // preferred height of 511.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(formPanel, GroupLayout.DEFAULT_SIZE, 554, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(formPanel, GroupLayout.PREFERRED_SIZE, 511, GroupLayout.PREFERRED_SIZE));

        // pack sizes the window from those preferred sizes before it is centred on the parent.
        pack();
        setLocationRelativeTo(parent);
        this.saved = false;
        // Created only after every field has been added, so it is built on the complete form.
        componentsManager = new ComponentsManager(this);
    }

    /**
     * A new company; OK then also adds its first register.
     */
    public void setCreate() {
        // The new Company is empty and the fields are not filled, so the form keeps whatever it
        // already shows.
        company = new Company();
        createRegister = true;
    }

    /**
     * Edit mode: the given company is shown in the fields; createRegister is not touched, so no
     * register is added unless setCreate ran earlier on this dialog.
     */
    public void setForEdit(Company company) {
        this.company = company;
        componentsManager.fillFieldsFromEntity(company);
    }

    /**
     * True only after a successful OK; read it once the modal dialog has returned.
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * The company from setCreate or setForEdit, updated from the fields only when saving
     * succeeded.
     */
    public Company getCompany() {
        return company;
    }
}
