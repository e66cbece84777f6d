/*
 * Merges one examination register into another through a two-page Swing wizard. The caller
 * constructs the dialog, calls setSource with the register that will receive the merge, shows it,
 * and afterwards reads isSaved. setSource fills the editable fields and starts loading the
 * registers of the source's company into listTable; step 1 lets the user pick one row, and Next
 * switches to step 3, which describes both registers and offers name, representative and creation
 * date for editing. On Finish the fields are checked by WorkerListVerifier and written into
 * sourceRegister; every examination of the picked register is moved to sourceRegister, both
 * registers are saved, and the picked one is flagged as deleted. The step field is shared by the
 * button, table and fill listeners and decides what each of them does.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.text.DateFormat;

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

import dorsato.entities.Examination;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.forTable.RegisterExaminationsForTable;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * Диалог объединения двух списков заключений
 */
public final class MergeListsDialog extends JDialog
{
  /** Текущий шаг виспарда */
  private int step;

  /** Исходный список, в которы будет произведено объединение */
  RegisterExaminations sourceRegister;

  /** Менеджер компонентов окна */
  final ComponentsManager componentsManager;

  /** Признак того, что объединённый список сохранён */
  boolean saved;

  public MergeListsDialog(Window parent)
  {
    // DOCUMENT_MODAL blocks input to the other windows under the same top-level ancestor as
    // parent, and setVisible(true) does not return until the dialog is disposed, so a caller can
    // read isSaved right after showing it.
    super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
    copyPopup = new PopupCopy();
    this.firstStepPanel = new javax.swing.JPanel();

    this.topSeparator = new javax.swing.JSeparator();
    this.titleLabel = new JLabel();
    this.instructionLabel = new JLabel();
    this.listTable = new PanelGradualTable();

    this.secondStepPanel = new JPanel();

    headerLabel = new JLabel();
    headerSeparator = new JSeparator();
    bottomSeparator = new JSeparator();
    editHintLabel = new JLabel();
    listNameField = new JTextField();
    listNameLabel = new JLabel();
    representativeLabel = new JLabel();
    representativeField = new JTextField();
    list2Label = new JLabel();
    list1Label = new JLabel();
    fillerPanel = new JPanel();
    dateCreatePanel = new JPanel();
    createDateLabel = new JLabel();
    dateCreateField = new SDataTextField();
    dateButton = new JButton();
    datePadding = new JPanel();

    backButton = new JButton();
    nextButton = new JButton();

    // Closing the window disposes the dialog without setting saved, so for the caller closing
    // means the same as not merging.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setPreferredSize(new java.awt.Dimension(645, 610));
    // AbsoluteLayout places every child at fixed coordinates: both step panels get the same 0,0
    // origin and overlap, setStep keeps only one of them visible, and the two buttons sit below
    // them at y 540 inside the 645 by 610 preferred size.
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    firstStepPanel.setLayout(new GridBagLayout());

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipady = 5;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(5, 10, 5, 10);
    // The separator lands in row 3, below the table in row 2, although it is added first;
    // GridBagLayout orders cells by gridy, not by the order of add calls.
    firstStepPanel.add(topSeparator, gridBagConstraints);

    titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
    titleLabel.setText("Объединение списков");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    // ipadx adds 360 pixels to the title's preferred width, so the title cell stays wide whatever
    // the length of its text.
    gridBagConstraints.ipadx = 360;
    gridBagConstraints.ipady = 5;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    firstStepPanel.add(titleLabel, gridBagConstraints);

    instructionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    // setSource replaces this text with the name of the register it receives, so this value only
    // shows before setSource runs.
    instructionLabel.setText("<html>Выберите список, который требуется объединить со списком <b>Список от 28.12.2018</b></html>");
    instructionLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    instructionLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(15, 10, 0, 5);
    firstStepPanel.add(instructionLabel, gridBagConstraints);

    listTable.setMinimumSize(new java.awt.Dimension(400, 470));
    listTable.setPreferredSize(new java.awt.Dimension(400, 470));
    listTable.addComponentListener(new java.awt.event.ComponentAdapter()
    {
      public void componentResized(java.awt.event.ComponentEvent evt)
      {
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    // ipadx 210 is added to the 400 pixel preferred width, so the table asks for 610 pixels of the
    // 629 pixel panel; weightx and weighty of 1 give it all spare space in both directions.
    gridBagConstraints.ipadx = 210;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(10, 10, 0, 10);
    firstStepPanel.add(listTable, gridBagConstraints);

    getContentPane().add(firstStepPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 629, 540));

    secondStepPanel.setLayout(new GridBagLayout());

    headerLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
    headerLabel.setText("Объединение списков ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.ipadx = 356;
    gridBagConstraints.ipady = 5;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 10, 0, 10);
    secondStepPanel.add(headerLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipady = 5;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10, 10, 0, 10);
    secondStepPanel.add(headerSeparator, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 12;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipady = 5;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10, 10, 5, 10);
    secondStepPanel.add(bottomSeparator, gridBagConstraints);

    editHintLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    editHintLabel.setText("<html>Отредактируйте данные объединенных списков</html>");
    editHintLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    editHintLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(15, 10, 0, 10);
    secondStepPanel.add(editHintLabel, gridBagConstraints);

    listNameField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    // The same PopupCopy instance serves as context menu for both text fields.
    listNameField.setComponentPopupMenu(copyPopup);
    // Neither text field is read directly anywhere in this class; their values reach
    // sourceRegister only through componentsManager.fillEntityFromFields on Finish.
    listNameField.setName("LIST_NAME"); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 404;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(9, 5, 0, 10);
    secondStepPanel.add(listNameField, gridBagConstraints);

    listNameLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    listNameLabel.setText("Название списка");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.ipadx = 16;
    gridBagConstraints.ipady = 5;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    secondStepPanel.add(listNameLabel, gridBagConstraints);

    representativeLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    representativeLabel.setText("Представитель организации");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.ipadx = 19;
    gridBagConstraints.ipady = 5;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(9, 10, 0, 0);
    secondStepPanel.add(representativeLabel, gridBagConstraints);

    representativeField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    representativeField.setComponentPopupMenu(copyPopup);
    representativeField.setName("REPRESENTATIVE"); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.gridwidth = 3;
    // gridheight 2 lets the field span rows 9 and 10 beside its label in row 9; rows 5 and 8 hold
    // no component and so take no height.
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 334;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(9, 5, 0, 10);
    secondStepPanel.add(representativeField, gridBagConstraints);

    list2Label.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    list2Label.setText("Список №2:");
    list2Label.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(15, 10, 0, 10);
    secondStepPanel.add(list2Label, gridBagConstraints);

    list1Label.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    list1Label.setText("Список №1:");
    list1Label.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10, 10, 0, 10);
    secondStepPanel.add(list1Label, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 11;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    // fillerPanel in row 11 is the only cell of this panel with weighty, so it takes all spare
    // height, pushing rows 0 to 10 up and the bottom separator down.
    gridBagConstraints.weighty = 1.0;
    secondStepPanel.add(fillerPanel, gridBagConstraints);

    dateCreatePanel.setLayout(new GridBagLayout());

    createDateLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    createDateLabel.setText("Дата создания");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.ipady = 5;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(1, 0, 0, 5);
    dateCreatePanel.add(createDateLabel, gridBagConstraints);

    dateCreateField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    dateCreateField.setMinimumSize(new java.awt.Dimension(60, 21));
    dateCreateField.setName("DATE_CREATE"); // NOI18N
    dateCreateField.setPreferredSize(new java.awt.Dimension(60, 21));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    // The field is not stretched horizontally, so its width is the preferred 60 pixels plus ipadx
    // -20, that is 40 pixels.
    gridBagConstraints.ipadx = -20;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(1, 0, 0, 0);
    dateCreatePanel.add(dateCreateField, gridBagConstraints);

    // If the image is absent from the classpath, getResource returns null and the ImageIcon
    // constructor fails, so the dialog cannot be built.
    dateButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/calendar.png"))); // NOI18N
    dateButton.setMinimumSize(new java.awt.Dimension(23, 23));
    dateButton.setName("BTN_DATE_CREATE"); // NOI18N
    dateButton.setPreferredSize(new java.awt.Dimension(23, 23));
    dateButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        // The date-picking logic lives in SOptionPane; this handler only passes the dialog as
        // owner and dateCreateField as the field to receive the date.
        SOptionPane.setDateFromCalendarInField(MergeListsDialog.this, dateCreateField);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    dateCreatePanel.add(dateButton, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    // datePadding takes all spare width in column 3, which keeps the label, the date field and the
    // calendar button packed to the left.
    dateCreatePanel.add(datePadding, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(20, 10, 0, 10);
    secondStepPanel.add(dateCreatePanel, gridBagConstraints);

    getContentPane().add(secondStepPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 630, 540));

    backButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    backButton.setText("<< Назад");
    backButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        // Back acts only on step 3; on step 1 setStep hides it, and since returning does not touch
        // the table selection, Next comes back enabled.
        if (step == 3) setStep(1);
      }
    });
    // A height of -1 in AbsoluteConstraints means the button's preferred height; Back sits at x
    // 290 and Next at x 460, each 160 pixels wide.
    getContentPane().add(backButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 540, 160, -1));

    nextButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    nextButton.setText("Далее >>");
    nextButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        if (step == 1)
        {
          // setStep(3) reads the selected register and sourceRegister, so both must be present
          // here. On step 1, setStep(1) and the selection handler keep Next enabled only when a
          // row is selected.
          setStep(3); return;
        }
        else if (step == 3)
        {
          // проверяем данные формы подачи списка
          WorkerListVerifier checker = new WorkerListVerifier(componentsManager, sourceRegister);
          // isWrongBasicFields returns true when a check fails, so the merge runs only on the
          // false branch; a new verifier is built on each click from componentsManager and
          // sourceRegister.
          if (!checker.isWrongBasicFields())
          {
            // если всё ок, вносим значение из полей в сущность исходного списка
            componentsManager.fillEntityFromFields(sourceRegister);

            // перемещаем заключения из вторичного списка в первичный
            RegisterExaminations secondaryRE = getSelectedRegister();
            // Both sides of the link are set: each examination's register becomes sourceRegister
            // and the examination joins sourceRegister's collection, so the saved source holds the
            // moved examinations.
            for (Examination exam : secondaryRE.getExaminations()) {
              exam.setRegisterExaminations(sourceRegister);

              // Обновляем коллекцию исходного списка
              sourceRegister.getExaminations().add(exam);
            }

            // сохраняем тот список, который остался
            ReportHelper.saveEntity(sourceRegister);

            // удаляем второй список
            secondaryRE.setDeleted(true);
            // The picked register is not removed but flagged deleted, and it is saved only after
            // sourceRegister, which by then holds the moved examinations.
            ReportHelper.saveEntity(secondaryRE);

            // saved becomes true only after both saves return; the caller sees it through isSaved
            // once dispose ends the modal wait.
            saved = true;
            dispose();
          }
          else
          {
            // On a failed check the dialog stays on step 3 with the verifier's text shown and the
            // offending fields coloured; no entity has been written at this point.
            SUtil.Msgbox(MergeListsDialog.this, checker.getWrongBasicString());
            checker.setWarningColorToBasicFields(MergeListsDialog.this);
          }
        }
      }
    });
    getContentPane().add(nextButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(460, 540, 160, -1));

    // pack sizes the dialog from the 645 by 610 preferred size, and setLocationRelativeTo centres
    // it over parent, or on the screen when parent is null.
    pack();
    setLocationRelativeTo(parent);

    // Headers for list name, creation date and number of persons, each paired with the number at
    // the same position in the second array.
    listTable.createTableModel(new String[] { "Название списка", "Дата созд.", "Лиц" }, new Integer[] { 500, 80, 50 } );
    // Single selection keeps at most one row selected, so getSelectedTableRow names exactly the
    // register to merge.
    listTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listTable.useDefaultSorter();
    // The listener reads step, which is 0 until setSource calls setStep(1), so selections made
    // before then change nothing.
    listTable.getTable().getSelectionModel().addListSelectionListener(new TableSelectionHandler());

    // создаём менеджер компонентов окна
    componentsManager = new ComponentsManager(this);
  }

  /**
   * Fills the fields from the source list and the table with the lists of its company, then shows
   * step 1.
   */
  public void setSource(RegisterExaminations register)
  {
    // sourceRegister is assigned first because the fill observer and setStep(3) both read it.
    sourceRegister = register;
    // Fields are filled from the source register only here, not on each entry into step 3, so
    // edits survive a Back and Next round trip.
    componentsManager.fillFieldsFromEntity(register);
    instructionLabel.setText("<html>Выберите список, который требуется объединить со списком <b>" + register.getRegisterName() + "</b></html>");
    // The observer is installed before the fill starts so that code 1000 from the filler can
    // remove the source register's own row.
    listTable.setFillerObserver(new InterformCodeHandler());
    // The table fills gradually with registers of the source's company, using the query and row
    // count from ReportHelper and sessions opened and closed through SessionProvider.
    listTable.updateFillerGradual(new SessionProvider(), ReportHelper.getRegisterQuery(register.getCompany(), false),
        ReportHelper.countRegisters(register.getCompany(), false));
    // setStep(1) switches the wizard on: before it, step is 0 and the button and selection
    // handlers ignore every event.
    setStep(1);
  }

  public boolean isSaved()
  {
    return saved;
  }

  public RegisterExaminations getSelectedRegister()
  {
    // Returns null when no row is selected; otherwise the row's id is looked up with
    // ReportHelper.getEntityById and an empty RegisterExaminations, so setStep(3) and the Finish
    // handler each do their own lookup.
    if (listTable.getSelectedTableRow() == null) return null;
    else return ReportHelper.getEntityById(
        new RegisterExaminations(), listTable.getSelectedTableRow().getId());
  }

  /**
   * Supplies the table's gradual filler with Hibernate sessions by delegating to HibernateUtil's
   * static open and close methods.
   */
  final class SessionProvider implements HibernateSession
  {
    public Session openSession()
    {
      return HibernateUtil.openSession();
    }

    public void closeSession()
    {
      HibernateUtil.closeSession();
    }
  }

  final class InterformCodeHandler implements InterformListener
  {
    public void action(Object data)
    {
      // data is cast to Integer and unboxed, so a value of another type or null throws; only the
      // value 1000 triggers the removal.
      if ((Integer) data == 1000)
      {
        // The source list is not offered for merging with itself.
        listTable.deleteFromTable(new RegisterExaminationsForTable(sourceRegister, ""));
        // обновляем состояние кнопки Далее
        if (step == 1)
        {
          // Deleting a row can change which row is selected, so Next is recomputed, but only on
          // step 1, where its enabled state follows the selection.
          nextButton.setEnabled(listTable.getSelectedTableRow() != null);
        }
      }
    }
  }

  /** Наблюдатель, следящий за выбором строки в таблице списков */
  final class TableSelectionHandler implements ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent e)
    {
      if (step == 1)
      {
        // On step 3 Next is the Finish button and is left as it is, so a selection change cannot
        // disable it there.
        nextButton.setEnabled(listTable.getSelectedTableRow() != null);
      }
    }
  }

  void setStep(int status)
  {
    // Only 1 and 3 have branches below; any other value is stored and leaves panels and buttons
    // unchanged.
    step = status;

    if (status == 1)
    {
      backButton.setVisible(false);
      nextButton.setText("Далее >>");
      // Next's enabled state follows the current selection, so returning from step 3 with the row
      // still selected keeps it enabled.
      nextButton.setEnabled(listTable.getSelectedTableRow() != null);
      this.secondStepPanel.setVisible(false);
      this.firstStepPanel.setVisible(true);
    }
    else if (status == 3)
    {
      // формируем надпись, описывающую действие
      StringBuilder infoText = new StringBuilder();
      infoText.append("<html>");
      infoText.append("К списку <b>").append(sourceRegister.getRegisterName()).append("</b>");
      // Two separate lookups of the selected register are made, here and for list2Label.
      infoText.append(" присоединяется список <b>").append(getSelectedRegister().getRegisterName()).append("</b>");
      infoText.append(". Проверьте данные объединенного списка.");
      infoText.append("</html>");
      editHintLabel.setText(infoText.toString());

      // формируем надпись с информацией по списку
      list1Label.setText(describeRegister("Список №1", sourceRegister));
      list2Label.setText(describeRegister("Список №2", getSelectedRegister()));

      backButton.setVisible(true);
      backButton.setText("<< Назад");
      // The same nextButton acts as Finish here; its handler branches on step, not on this text.
      nextButton.setText("Готово");
      this.firstStepPanel.setVisible(false);
      this.secondStepPanel.setVisible(true);
    }
  }

  private static String describeRegister(String title, RegisterExaminations regExam)
  {
    StringBuilder sb = new StringBuilder();
    // MEDIUM style of the default locale, so the date's shape depends on the locale the program
    // runs under.
    DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
    sb.append("<html>");
    sb.append("<b>").append(title).append(": </b>");
    sb.append(regExam.getRegisterName()).append(", ");
    sb.append("создан: ").append(df.format(regExam.getDateCreate()));
    // For a register named A with 3 examinations the result is <html><b>Список №1: </b>A, создан:
    // formatted date, количество лиц: 3</html>; the count is the collection size at call time,
    // before any merge.
    sb.append(", количество лиц: ").append(Integer.toString(regExam.getExaminations().size()));
    sb.append("</html>");
    return sb.toString();
  }

  private PopupCopy copyPopup;
  private JButton backButton;
  private JButton dateButton;
  private JButton nextButton;
  private JLabel createDateLabel;
  private JLabel listNameLabel;
  private JLabel titleLabel;
  private JLabel headerLabel;
  private JLabel representativeLabel;
  private JPanel dateCreatePanel;
  private JPanel fillerPanel;
  private JPanel datePadding;
  private JSeparator topSeparator;
  private JSeparator headerSeparator;
  private JSeparator bottomSeparator;
  private JLabel list1Label;
  private JLabel list2Label;
  JLabel instructionLabel;
  private JLabel editHintLabel;
  private JPanel firstStepPanel;
  private JPanel secondStepPanel;
  /**
   * listTable is read by getSelectedRegister, the selection handler, the fill observer and
   * setStep, through getSelectedTableRow or deleteFromTable.
   */
  PanelGradualTable listTable;
  private SDataTextField dateCreateField;
  private JTextField listNameField;
  private JTextField representativeField;
}
