/*
 * Swing panel for editing one Person record. It loads the record into its inputs, watches them for
 * edits, checks the required values and writes the record back through ReportHelper after a
 * Hibernate duplicate lookup. A caller starts each editing session with newPerson or setPerson.
 * Both clear the inputs, reset the changed flag and set the result code to -1. Any edit reported
 * through FormChangeListener marks the form changed and enables the external save button. trySave
 * and canClose run date validation and getValidationError first and save only when it returns an
 * empty string, leaving result and birthChanged for the caller to read.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.util.Date;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.text.AbstractDocument;

import org.hibernate.Session;
import org.hibernate.Transaction;

import dorsato.entities.Person;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.FirstUcaseFilter;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.UniversalFocusPolicy;

/**
 * newPerson or setPerson must run before any save, because person starts as null and savePerson
 * passes it straight to fillEntityFromFields.
 */
public final class PassportForm extends JPanel {
  /**
   * The entity being edited; null until newPerson or setPerson runs, and replaced by the stored
   * record when checkDuplicatePerson merges into it.
   */
  Person person;
  /**
   * Built from this panel in the constructor; it is the only route by which inputs are cleared,
   * loaded from person, copied back into person and given edit listeners.
   */
  private final ComponentsManager componentsManager;
  /**
   * True once any edit is reported after the last newPerson or setPerson; it drives the save
   * button and whether canClose asks before closing. Saving does not reset it.
   */
  private boolean changed = false;
  /**
   * Package-visible outcome code: -1 after newPerson or setPerson, 105 after the first save of a
   * new entry, 106 after saving an existing or merged one.
   */
  int result;
  /**
   * Selects between the 105 and 106 result codes and decides whether the duplicate lookup runs; it
   * turns false after the first save, so saving the same form again skips the lookup.
   */
  private boolean isNew = true;
  /**
   * Button owned by the caller; this class only toggles whether it is enabled.
   */
  private final JButton saveButton;
  /**
   * Owner of every question and message box this form shows.
   */
  private final Dialog parentDialog;
  /**
   * Package-visible flag that savePerson sets when the saved sex or birth date differs from the
   * values captured by setPerson.
   */
  boolean birthChanged = false;
  /**
   * Sex and birth date as loaded by setPerson, kept so a change can be detected on save; they are
   * -1 and null until setPerson first runs, and newPerson leaves them as they were.
   */
  private int originalSex = -1;
  private Date originalBirthDate = null;

  public PassportForm(Dialog parentDialog, JButton leftButton, JButton saveButton) {
      // Created before initComponents because that method gives this same menu instance to the
      // text inputs; assigning it afterwards would leave those inputs with a null popup menu.
      popupCopy = new PopupCopy();
      initComponents();
      this.saveButton = saveButton;
      this.parentDialog = parentDialog;
      // Created after initComponents, so the manager is handed a panel that already contains every
      // input.
      componentsManager = new ComponentsManager(this);
      UniversalFocusPolicy fp = new UniversalFocusPolicy();
      // Tab order runs through the personal data, then the address from region down to flat, then
      // the passport inputs, polisField and phoneField; the on-screen panel positions play no part
      // in it.
      fp.setComponents(new Component[] {surnameField, nameField, patronymicField, sexComboBox, birthDateField, regionField, districtField, villageField, streetField, houseField, flatField, passportSerField, passportNumField, passportDateGiveField, passportIssuedField, polisField, phoneField});
      setFocusTraversalPolicy(fp);
      // Lets this panel supply its own traversal policy without being a focus cycle root.
      setFocusTraversalPolicyProvider(true);
      // Every change the manager reports reaches FormChangeListener, which marks the form changed.
      componentsManager.fillListeners(new FormChangeListener());
      ((AbstractDocument) surnameField.getDocument()).setDocumentFilter(new FirstUcaseFilter());
      ((AbstractDocument) nameField.getDocument()).setDocumentFilter(new FirstUcaseFilter());
      ((AbstractDocument) patronymicField.getDocument()).setDocumentFilter(new FirstUcaseFilter());
  }

  /**
   * Ignores its argument, so any reported change, whatever the input, marks the form changed and
   * enables saving; nothing here sets changed back to false.
   */
  final class FormChangeListener implements InterformListener {

		@Override
		public void action(Object arg) {
			changed = true;
			updateSaveButton();
		}
  }
  
  /**
   * The button is enabled only while changed is true; right after setPerson, for example, it stays
   * disabled until the first edit notice arrives.
   */
  public final void updateSaveButton() {
      if (!changed) {
          saveButton.setEnabled(false);
          return;
      }
      saveButton.setEnabled(true);
  }

  /**
   * Starts a fresh, unsaved Person; because isNew is set here, the duplicate lookup runs later, at
   * save time.
   */
  public final void newPerson() {
      person = new Person();
      result = -1;
      isNew = true;
      componentsManager.clearFields();
      // Reset after clearFields, so the form starts unmodified whatever the clearing reported
      // through the listener.
      changed = false;
      updateSaveButton();
  }

  /**
   * Loads an existing entity for editing; with isNew false, savePerson skips the duplicate lookup
   * and reports 106.
   */
  public final void setPerson(Person p) {
      result = -1;
      isNew = false;
      person = p;
      componentsManager.clearFields();
      fillFieldsFromPerson();
      // Read from the entity itself after the inputs are filled, so savePerson can compare the
      // saved values against them.
      originalSex = person.getSex();
      originalBirthDate = person.getDateBirth();
      changed = false;
      updateSaveButton();
  }

  private void fillFieldsFromPerson() {
      // setPerson calls this only after clearFields, so every input starts from a cleared state
      // before the entity's values go in.
      componentsManager.fillFieldsFromEntity(person);
  }

  /**
   * Returns whether the host may close. An unchanged form closes at once. For a changed, valid
   * form, a reply of 1 to the save question saves and closes. For a changed form with a validation
   * error, a reply of 1 discards the edits and closes.
   */
  public final boolean canClose() {
      // Runs before validation, so the birth-date check reads the date inputs after this call has
      // handled them.
      ReportFormatter.validateDateFields(componentsManager);
      if (changed) {
          // getValidationError is evaluated again for the message text below; both calls read the
          // same input contents within this method.
          if (getValidationError().isEmpty()) {
              if (SUtil.MsgboxQuestion(parentDialog, "Сохранить изменения?", new String[] {
                  "Да", "Отмена"}) == 1) {
                  savePerson();
                  return true;
              }
          } else {
              if (SUtil.MsgboxQuestion(parentDialog, "Внесенные изменения сохранить невозможно, так как не все поля заполнены: " + getValidationError() + ". Данные будут утеряны. Продолжить?", new String[] {
                  "Да", "Отмена"}) == 1) {
                  return true;
              }
          }
          // Reached when the reply to either question is anything other than 1, keeping the form
          // open with its edits.
          return false;
      }
      return true;
  }

  /**
   * Saves without asking whenever validation passes, even if nothing changed; otherwise it shows
   * the first missing value and returns false with nothing written.
   */
  public final boolean trySave() {
      ReportFormatter.validateDateFields(componentsManager);
      if (getValidationError().isEmpty()) {
          savePerson();
          return true;
      }
      // Only the first error is shown; after the user fills that input and retries, the next
      // missing value, if any, is reported.
      SUtil.Msgbox(parentDialog, "C\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c невозможно, так как не все поля заполнены: " + getValidationError());
      return false;
  }

  /**
   * Runs only for an unsaved entry, after the inputs were copied into person. If a stored person
   * with the same names and birth date exists and the user replies 1, the contact, address and
   * document values are copied onto that record, and it becomes the one passed to saveEntity; the
   * stored names, sex and birth date stay as they are.
   */
  private void checkDuplicatePerson() {
      if (!isNew) {
        return;
    }
      // The lookup uses its own session and transaction, committed right after the single read.
      Session session = HibernateUtil.openSession();
      Transaction t = session.beginTransaction();
      // Matches only rows not marked deleted, comparing surname, name and patronymic
      // case-insensitively and the birth date exactly. If any of the four values is null, no row
      // can match, so no duplicate is reported. When several stored persons match, the first one
      // found is taken.
      Person prevPerson = (Person) session.createQuery("select person from Person as person where (person.deleted is null or person.deleted = false) and " + "lower(person.surname)=lower(?) and " + "lower(person.name)=lower(?) and " + "lower(person.patronymic)=lower(?) and " + "person.dateBirth=? ").setString(0, person.getSurname()).setString(1, person.getName()).setString(2, person.getPatronymic()).setDate(3, person.getDateBirth()).setMaxResults(1).uniqueResult();
      t.commit();
      // A null result means no match, or a null name part or birth date, so saving goes on with
      // the new entry.
      if (prevPerson != null) {
          if (SUtil.MsgboxQuestion(parentDialog, "Пациент с такой фамилией, именем, отчеством и датой рождения уже есть в базе данных. Как поступить?", new String[] {
              "Обновить данные", "Сохранить как нового"}) == 1) {
              // Exactly twelve values are carried over: district, flat, house, the four passport
              // values, phone, polis, region, street and village.
              prevPerson.setDistrict(person.getDistrict());
              prevPerson.setFlat(person.getFlat());
              prevPerson.setHouse(person.getHouse());
              prevPerson.setPasportDateGive(person.getPasportDateGive());
              prevPerson.setPassportIssued(person.getPassportIssued());
              prevPerson.setPassportNum(person.getPassportNum());
              prevPerson.setPassportSer(person.getPassportSer());
              prevPerson.setPhone(person.getPhone());
              prevPerson.setPolis(person.getPolis());
              prevPerson.setRegion(person.getRegion());
              prevPerson.setStreet(person.getStreet());
              prevPerson.setVillage(person.getVillage());
              // From here on the form edits the stored record, and isNew false makes savePerson
              // report 106 rather than 105.
              person = prevPerson;
              isNew = false;
          }
      }
  }

  /**
   * Returns the message for the first missing required value, or an empty string when none is
   * missing. Checks run in a fixed order: house, street, village, region, passport series and
   * number unless disabled, birth date, sex, name, surname. With both house and surname blank,
   * only the house message is returned. District, flat, patronymic, passport date and issuer,
   * polis and phone are never checked.
   */
  private String getValidationError() {
      if (ReportFormatter.isBlankString(houseField.getText())) {
          return "не введен номер дома";
      }
      else if (ReportFormatter.isBlankString(streetField.getText())) {
          return "не введено название улицы";
      } else if (ReportFormatter.isBlankString(villageField.getText())) {
          return "не введено название населенного пункта";
      } else if (ReportFormatter.isBlankString(regionField.getText())) {
          return "не введено название региона";
      }
      else if (!Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("NOT_CHECK_PASSPORT", "FALSE"))) {
	      if (ReportFormatter.isBlankString(passportSerField.getText())) {
	          return "не введена серия паспорта";
	      }
	      if (ReportFormatter.isBlankString(passportNumField.getText())) {
	          return "не введен номер паспорта";
	      }
      }
	  // An empty birth date is caught both as a null value and as a value whose text form is
	  // empty.
	  if (birthDateField.getValue() == null || birthDateField.getValue().toString().isEmpty()) {
	      return "не введена дата рождения";
	  }
      // Index -1 means nothing is selected; the model holds two entries, so 0 and 1 are the only
      // valid selections.
      if (sexComboBox.getSelectedIndex() == -1) {
          return "не введен пол";
      }
      if (ReportFormatter.isBlankString(nameField.getText())) {
          return "не введено имя";
      }
      if (ReportFormatter.isBlankString(surnameField.getText())) {
          return "не введена фамилия";
      }
      return "";
  }

  /**
   * Order matters: the entity must hold the input values before the duplicate lookup reads its
   * names and birth date, and the lookup may swap person for a stored record before saveEntity
   * runs.
   */
  private void savePerson() {
      componentsManager.fillEntityFromFields(person);
      checkDuplicatePerson();
      ReportHelper.saveEntity(person);
      // Once set, birthChanged is never cleared in this class. It stays true across later
      // newPerson and setPerson calls.
      // Compared by value: the form's java.util.Date first, since its equals compares the time
      // also with a stored java.sql.Date or Timestamp.
      if (!Objects.equals(person.getSex(), originalSex) || !Objects.equals(person.getDateBirth(), originalBirthDate)) {
          birthChanged = true;
      }
      // isNew is cleared after the first save, so a repeated save of the same form gets 106 and
      // skips the lookup.
      if (isNew) {
          result = 105;
          isNew = false;
      } else {
          result = 106;
      }
  }

  // Variables declaration
  private javax.swing.JComboBox sexComboBox;
  private javax.swing.JLabel titleLabel;
  private javax.swing.JLabel surnameLabel;
  private javax.swing.JLabel nameLabel;
  private javax.swing.JLabel passportLabel;
  private javax.swing.JLabel seriesLabel;
  private javax.swing.JLabel birthDateLabel;
  private javax.swing.JLabel districtLabel;
  private javax.swing.JLabel villageLabel;
  private javax.swing.JLabel streetLabel;
  private javax.swing.JLabel regionLabel;
  private javax.swing.JLabel patronymicLabel;
  private javax.swing.JLabel sexLabel;
  private javax.swing.JLabel numberLabel;
  private javax.swing.JLabel dateGiveLabel;
  private javax.swing.JLabel issuedByLabel;
  private javax.swing.JLabel houseLabel;
  private javax.swing.JLabel flatLabel;
  private javax.swing.JLabel polisLabel;
  private javax.swing.JLabel phoneLabel;
  private javax.swing.JPanel personalDataPanel;
  private javax.swing.JPanel documentsPanel;
  private javax.swing.JPanel addressPanel;
  private javax.swing.JPanel otherDataPanel;
  private javax.swing.JSeparator separator;
  /**
   * One menu instance shared by every JTextField input; the two SDataTextField date inputs and the
   * combo box get none.
   */
  private final PopupCopy popupCopy;
  /**
   * SDataTextField input whose value getValidationError reads through getValue.
   */
  private SDataTextField birthDateField;
  private javax.swing.JTextField districtField;
  private javax.swing.JTextField flatField;
  private javax.swing.JTextField houseField;
  private javax.swing.JTextField nameField;
  private SDataTextField passportDateGiveField;
  private javax.swing.JTextField passportIssuedField;
  private javax.swing.JTextField passportSerField;
  private javax.swing.JTextField patronymicField;
  private javax.swing.JTextField phoneField;
  private javax.swing.JTextField polisField;
  private javax.swing.JTextField regionField;
  private javax.swing.JTextField streetField;
  private javax.swing.JTextField surnameField;
  private javax.swing.JTextField villageField;
  private javax.swing.JTextField passportNumField;
  // End of variables declaration

  private void initComponents() {

      titleLabel = new javax.swing.JLabel();
      separator = new javax.swing.JSeparator();
      personalDataPanel = new javax.swing.JPanel();
      birthDateField = new ru.medsoftpro.util.SDataTextField();
      birthDateLabel = new javax.swing.JLabel();
      sexLabel = new javax.swing.JLabel();
      sexComboBox = new javax.swing.JComboBox();
      patronymicField = new javax.swing.JTextField();
      patronymicLabel = new javax.swing.JLabel();
      nameLabel = new javax.swing.JLabel();
      nameField = new javax.swing.JTextField();
      surnameField = new javax.swing.JTextField();
      surnameLabel = new javax.swing.JLabel();
      documentsPanel = new javax.swing.JPanel();
      polisField = new javax.swing.JTextField();
      polisLabel = new javax.swing.JLabel();
      issuedByLabel = new javax.swing.JLabel();
      passportIssuedField = new javax.swing.JTextField();
      passportDateGiveField = new ru.medsoftpro.util.SDataTextField();
      dateGiveLabel = new javax.swing.JLabel();
      seriesLabel = new javax.swing.JLabel();
      passportSerField = new javax.swing.JTextField();
      passportNumField = new javax.swing.JTextField();
      numberLabel = new javax.swing.JLabel();
      passportLabel = new javax.swing.JLabel();
      addressPanel = new javax.swing.JPanel();
      houseLabel = new javax.swing.JLabel();
      houseField = new javax.swing.JTextField();
      flatLabel = new javax.swing.JLabel();
      flatField = new javax.swing.JTextField();
      streetField = new javax.swing.JTextField();
      streetLabel = new javax.swing.JLabel();
      villageLabel = new javax.swing.JLabel();
      villageField = new javax.swing.JTextField();
      districtField = new javax.swing.JTextField();
      districtLabel = new javax.swing.JLabel();
      regionLabel = new javax.swing.JLabel();
      regionField = new javax.swing.JTextField();
      otherDataPanel = new javax.swing.JPanel();
      phoneField = new javax.swing.JTextField();
      phoneLabel = new javax.swing.JLabel();

      // Fixed 700 by 480 area with absolute placement. Personal data spans x 0 to 320 and
      // documents x 330 to 690. The lower row holds address at 0 to 380 and other data at 390 to
      // 690, both ending at y 460.
      setMinimumSize(new java.awt.Dimension(700, 480));
      setPreferredSize(new java.awt.Dimension(700, 480));
      setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      // Font style 0 is Font.PLAIN; the titled borders below use 1, which is Font.BOLD.
      titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16));
      titleLabel.setText("Редактирование паспортных данных");
      add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 10, 560, 26));
      add(separator, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 40, 690, 10));

      personalDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Паспортные данные", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12)));
      personalDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      birthDateField.setFont(new java.awt.Font("Tahoma", 0, 12));
      birthDateField.setMinimumSize(new java.awt.Dimension(120, 21));
      // Every data input gets a name string through setName; no label gets one.
      birthDateField.setName("DATE_BIRTH");
      birthDateField.setPreferredSize(new java.awt.Dimension(120, 21));
      // Width 80 overrides the preferred 120, while height -1 in AbsoluteConstraints falls back to
      // the preferred 21.
      personalDataPanel.add(birthDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 150, 80, -1));

      birthDateLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      birthDateLabel.setText("Дата рождения");
      personalDataPanel.add(birthDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 150, -1, 20));

      sexLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      sexLabel.setText("Пол");
      personalDataPanel.add(sexLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, -1, 20));

      sexComboBox.setFont(new java.awt.Font("Tahoma", 0, 12));
      // Two fixed entries; the selected index is what the sex check in getValidationError tests.
      sexComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "мужской", "женский" }));
      sexComboBox.setMinimumSize(new java.awt.Dimension(120, 24));
      sexComboBox.setName("SEX");
      sexComboBox.setPreferredSize(new java.awt.Dimension(120, 21));
      // Both sizes are -1, so the combo box takes its preferred 120 by 21 rather than its minimum
      // height of 24.
      personalDataPanel.add(sexComboBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 120, -1, -1));

      patronymicField.setFont(new java.awt.Font("Tahoma", 0, 12));
      // Right-clicking shows the shared popupCopy menu, the same instance used by every other text
      // input.
      patronymicField.setComponentPopupMenu(popupCopy);
      patronymicField.setMinimumSize(new java.awt.Dimension(170, 21));
      patronymicField.setName("PATRONYMIC");
      patronymicField.setPreferredSize(new java.awt.Dimension(170, 21));
      personalDataPanel.add(patronymicField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 90, 210, -1));

      patronymicLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      patronymicLabel.setText("Отчество");
      personalDataPanel.add(patronymicLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, -1, 20));

      nameLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      nameLabel.setText("Имя");
      personalDataPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, -1, 20));

      nameField.setFont(new java.awt.Font("Tahoma", 0, 12));
      nameField.setComponentPopupMenu(popupCopy);
      nameField.setMinimumSize(new java.awt.Dimension(170, 21));
      nameField.setName("NAME");
      nameField.setPreferredSize(new java.awt.Dimension(170, 21));
      personalDataPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 60, 210, -1));

      surnameField.setFont(new java.awt.Font("Tahoma", 0, 12));
      surnameField.setComponentPopupMenu(popupCopy);
      surnameField.setMinimumSize(new java.awt.Dimension(170, 21));
      surnameField.setName("SURNAME");
      surnameField.setPreferredSize(new java.awt.Dimension(170, 21));
      personalDataPanel.add(surnameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 30, 210, -1));

      surnameLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      surnameLabel.setText("Фамилия");
      personalDataPanel.add(surnameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, -1, 20));

      // Placed from y 60, below the title at y 10 and the 10-high separator at y 40.
      add(personalDataPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 60, 320, 190));

      documentsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Документы", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12)));
      documentsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      polisField.setFont(new java.awt.Font("Tahoma", 0, 12));
      polisField.setComponentPopupMenu(popupCopy);
      polisField.setMinimumSize(new java.awt.Dimension(170, 21));
      polisField.setName("POLIS");
      polisField.setPreferredSize(new java.awt.Dimension(170, 21));
      documentsPanel.add(polisField, new org.netbeans.lib.awtextra.AbsoluteConstraints(60, 160, 280, -1));

      polisLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      polisLabel.setText("Полис");
      documentsPanel.add(polisLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 160, 50, 20));

      issuedByLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      issuedByLabel.setText("Кем выдан");
      documentsPanel.add(issuedByLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, 90, 20));

      passportIssuedField.setFont(new java.awt.Font("Tahoma", 0, 12));
      passportIssuedField.setComponentPopupMenu(popupCopy);
      passportIssuedField.setMinimumSize(new java.awt.Dimension(170, 21));
      passportIssuedField.setName("PASSPORT_ISSUED");
      passportIssuedField.setPreferredSize(new java.awt.Dimension(170, 21));
      documentsPanel.add(passportIssuedField, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 120, 260, -1));

      passportDateGiveField.setFont(new java.awt.Font("Tahoma", 0, 12));
      passportDateGiveField.setMinimumSize(new java.awt.Dimension(120, 21));
      passportDateGiveField.setName("PASSPORT_DATE_GIVE");
      passportDateGiveField.setPreferredSize(new java.awt.Dimension(120, 21));
      passportDateGiveField.addFocusListener(new java.awt.event.FocusAdapter() {
          @Override
          public void focusLost(java.awt.event.FocusEvent evt) {
              onDateGiveFocusLost(evt);
          }
      });
      documentsPanel.add(passportDateGiveField, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 90, 80, -1));

      dateGiveLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      dateGiveLabel.setText("Дата выдачи");
      documentsPanel.add(dateGiveLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 90, 20));

      seriesLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      seriesLabel.setText("Серия");
      documentsPanel.add(seriesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 50, 20));

      passportSerField.setFont(new java.awt.Font("Tahoma", 0, 12));
      passportSerField.setComponentPopupMenu(popupCopy);
      passportSerField.setMinimumSize(new java.awt.Dimension(170, 21));
      passportSerField.setName("PASSPORT_SER");
      passportSerField.setPreferredSize(new java.awt.Dimension(170, 21));
      // Series and number share one row, series at x 60 and number at x 200, each 70 wide in place
      // of the preferred 170.
      documentsPanel.add(passportSerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(60, 60, 70, -1));

      passportNumField.setFont(new java.awt.Font("Tahoma", 0, 12));
      passportNumField.setComponentPopupMenu(popupCopy);
      passportNumField.setMinimumSize(new java.awt.Dimension(170, 21));
      passportNumField.setName("PASSPORT_NUM");
      passportNumField.setPreferredSize(new java.awt.Dimension(170, 21));
      documentsPanel.add(passportNumField, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 60, 70, -1));

      numberLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      numberLabel.setText("Номер");
      documentsPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 60, 50, 20));

      passportLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      passportLabel.setText("Паспорт");
      documentsPanel.add(passportLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 60, 20));

      // At 200 high, it runs 10 lower than the 190-high personal panel beside it.
      add(documentsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(330, 60, 360, 200));

      addressPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Адрес", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12)));
      addressPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      houseLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      houseLabel.setText("Дом");
      addressPanel.add(houseLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 150, -1, 20));

      houseField.setFont(new java.awt.Font("Tahoma", 0, 12));
      houseField.setComponentPopupMenu(popupCopy);
      houseField.setMinimumSize(new java.awt.Dimension(200, 21));
      houseField.setName("HOUSE");
      houseField.setPreferredSize(new java.awt.Dimension(200, 21));
      // House and flat share the bottom row at y 150, each 80 wide in place of the preferred 200.
      addressPanel.add(houseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(50, 150, 80, -1));

      flatLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      flatLabel.setText("Квартира");
      addressPanel.add(flatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 150, -1, 20));

      flatField.setFont(new java.awt.Font("Tahoma", 0, 12));
      flatField.setComponentPopupMenu(popupCopy);
      flatField.setMinimumSize(new java.awt.Dimension(200, 21));
      flatField.setName("FLAT");
      flatField.setPreferredSize(new java.awt.Dimension(200, 21));
      addressPanel.add(flatField, new org.netbeans.lib.awtextra.AbsoluteConstraints(240, 150, 80, -1));

      streetField.setFont(new java.awt.Font("Tahoma", 0, 12));
      streetField.setComponentPopupMenu(popupCopy);
      streetField.setMinimumSize(new java.awt.Dimension(200, 21));
      streetField.setName("STREET");
      streetField.setPreferredSize(new java.awt.Dimension(200, 21));
      addressPanel.add(streetField, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 120, 230, -1));

      streetLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      streetLabel.setText("Улица, дом");
      addressPanel.add(streetLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, -1, 20));

      villageLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      villageLabel.setText("Населенный пункт");
      addressPanel.add(villageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, -1, 20));

      villageField.setFont(new java.awt.Font("Tahoma", 0, 12));
      villageField.setComponentPopupMenu(popupCopy);
      villageField.setMinimumSize(new java.awt.Dimension(200, 21));
      villageField.setName("VILLAGE");
      villageField.setPreferredSize(new java.awt.Dimension(200, 21));
      addressPanel.add(villageField, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 90, 230, -1));

      districtField.setFont(new java.awt.Font("Tahoma", 0, 12));
      districtField.setComponentPopupMenu(popupCopy);
      districtField.setMinimumSize(new java.awt.Dimension(200, 21));
      districtField.setName("DISTRICT");
      districtField.setPreferredSize(new java.awt.Dimension(200, 21));
      addressPanel.add(districtField, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 60, 230, -1));

      districtLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      districtLabel.setText("Район");
      addressPanel.add(districtLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, -1, 20));

      regionLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      regionLabel.setText("Регион, область");
      addressPanel.add(regionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, -1, 20));

      regionField.setFont(new java.awt.Font("Tahoma", 0, 12));
      regionField.setComponentPopupMenu(popupCopy);
      regionField.setMinimumSize(new java.awt.Dimension(200, 21));
      regionField.setName("REGION");
      regionField.setPreferredSize(new java.awt.Dimension(200, 21));
      addressPanel.add(regionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 30, 230, -1));

      // Starts at y 270, 10 below the 260 where documentsPanel ends.
      add(addressPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 270, 380, 190));

      otherDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Прочие данные", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12)));
      otherDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      phoneField.setFont(new java.awt.Font("Tahoma", 0, 12));
      phoneField.setComponentPopupMenu(popupCopy);
      phoneField.setMinimumSize(new java.awt.Dimension(170, 21));
      phoneField.setName("PHONE");
      phoneField.setPreferredSize(new java.awt.Dimension(170, 21));
      otherDataPanel.add(phoneField, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 30, 210, -1));

      phoneLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      phoneLabel.setText("Телефон");
      otherDataPanel.add(phoneLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 70, 20));

      // Ends at x 690, the same right edge as documentsPanel and the separator, inside the 700
      // width.
      add(otherDataPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(390, 270, 300, 190));
  }

  private void onDateGiveFocusLost(java.awt.event.FocusEvent evt)
  {
  }
}
