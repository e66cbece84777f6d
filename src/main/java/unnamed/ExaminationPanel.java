/*
 * Swing form for editing one examination: header summaries, protocol number and dates, chairman
 * and secretary, a studies table, a commission table, six protocol text areas, and print buttons.
 * setExamination must come first, because the examination field stays null until then. It may fill
 * in default commission settings, then starts LoadTask, which fills every field from the entity on
 * a worker thread. Edits call markModified, which sets the shared modified flag and enables the
 * caller's save button. save, canClose and canPrint read that flag, run validationError and copy
 * the fields back into the entity. Some handlers (studies, commission members, study results)
 * write to storage at once instead of waiting for save.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import dorsato.entities.Client;
import dorsato.entities.Examination;
import dorsato.entities.PersonStudy;
import dorsato.entities.Psychiatr;
import dorsato.entities.forTable.ClientForTableChoise;
import dorsato.entities.forTable.PersonStudyForTable;
import dorsato.utilities.CurrentClient;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.ObjectTableModel;

/**
 * Implements Refreshable with an empty refresh. Callers interact through setExamination, save,
 * canClose, canPrint and the three print methods; everything else is wired internally to buttons,
 * tables and dialogs.
 */
public final class ExaminationPanel extends JPanel implements Refreshable 
{
    /**
     * The entity being edited. It is null until setExamination runs, so every handler assumes it
     * is set. The referral and passport handlers replace it with a freshly loaded instance, so
     * outside code should read this field again rather than keep an old reference.
     */
    public Examination examination;
    /**
     * True while the form holds changes not yet written. markModified sets it. save, LoadTask and
     * setVisible clear it. canClose and canPrint read it to decide whether to ask the user or to
     * save before printing.
     */
    private boolean modified;
    /**
     * Built after initComponents so the fields it manages already exist. In this file it is used
     * through fillListeners in the constructor, fillFieldsFromEntity in LoadTask and
     * fillEntityFromFields in save.
     */
    private final ComponentsManager componentsManager;
    /**
     * Owned by the caller; this panel only toggles it. markModified enables it together with the
     * flag, and a successful save or a load disables it.
     */
    private final JButton saveButton;
    /**
     * Parent window for every dialog, calendar and message box this panel opens.
     */
    public final JFrame ownerFrame;
    /**
     * The order of steps matters. initComponents creates the tables, fields and combo that the
     * later lines configure, and the ComponentsManager is built only after them.
     */
    public ExaminationPanel(JFrame ownerFrame, InterformListener observer, JButton saveButton)
    {
	this.saveButton = saveButton;
	this.ownerFrame = ownerFrame;
	initComponents();
	componentsManager = new ComponentsManager(this);
	// Five study columns. The widths are given in the same order as the titles, so adding a column
	// means extending both arrays together.
	studiesTable.createTableModel(new String[]{"Название", "Результат", "Дата", "Файл", "Бланк"}, new Integer[]{200, 150, 100, 140, 60});
	studiesTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	studiesTable.getTable().addMouseListener(new PersonStudyClickListener(studiesTable));
	// Each selection change recomputes button states, because the edit, clear and delete buttons
	// depend on a row being selected.
	studiesTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
	// Study rows are drawn with the study-specific renderer, while commission rows use
	// CommissionCellRenderer, which also draws the secretary checkbox.
	studiesTable.getTable().setDefaultRenderer(Object.class, new PersonStudyCellRenderer());
	// Three commission columns. Index 2 is the secretary column that both the renderer and the
	// click listener test by number, so reordering these titles would break both.
	commissionTable.createTableModel(new String[]{"ФИО", "Должность", "Секретарь ВК"}, new Integer[]{300, 300, 200});
	commissionTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	commissionTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
	// Column 2 of this table is the secretary flag. CommissionCellRenderer draws it as a checkbox, and
	// SecretaryClickListener toggles it on click.
	commissionTable.getTable().setDefaultRenderer(Object.class, new CommissionCellRenderer());
	commissionTable.getTable().addMouseListener(new SecretaryClickListener());
	// From here on, an edit in any managed field reaches markModified through ModifiedListener and
	// enables the save button.
	componentsManager.fillListeners(new ModifiedListener());
	// The command string given here must match the one LinkChangeListener compares, or clicks on
	// the link do nothing.
	changeNumberLink.prepareLabel(new LinkChangeListener(), "LINK_CHANGE_NUMBER");
	// The three result names replace the four items the designer model put into the combo. The
	// selected index is therefore a position in this list: 0 for FIT_RESULT, 1 for UNFIT_RESULT, 2
	// for CONCLUSION_MISSING_RESULT. updateContraindications compares that index with
	// UNFIT_RESULT.code, so the order of these addItem calls must stay in step with the codes.
	examResultCombo.removeAllItems();
	examResultCombo.addItem(ReportFormatter.FIT_RESULT.name);
	examResultCombo.addItem(ReportFormatter.UNFIT_RESULT.name);
	examResultCombo.addItem(ReportFormatter.CONCLUSION_MISSING_RESULT.name);
    }
    /**
     * Required by Refreshable; it does nothing here. The form is refilled only through
     * setExamination and LoadTask.
     */
    @Override
    public void refresh()
    {
    }
    /**
     * Called by every edit path. The flag and the save button change together, so the button shows
     * whether canClose will ask the user.
     */
    private void markModified()
    {
	modified = true;
	saveButton.setEnabled(true);
    }
    /**
     * Rebuilds both tables from the current examination. It is used after the examination field is
     * swapped for a freshly loaded instance, whose study and member rows would otherwise not match
     * what the tables show.
     */
    private void reloadTables()
    {
	studiesTable.updateTable(ExaminationRowsProvider.getStudyRows(examination));
	commissionTable.updateTable(ExaminationRowsProvider.getPsychiatristRows(examination));
    }
    /**
     * Both showing and hiding clear the modified flag, so unsaved changes are forgotten once this
     * runs. A caller that wants the save question must call canClose before hiding the panel.
     * Hiding empties only the studies table; the commission table keeps its rows until the next
     * load.
     */
    @Override 
    public void setVisible(boolean aFlag)
    {
	modified = false;
	super.setVisible(aFlag);
	if (!aFlag)
	{
	    studiesTable.clearTable();
	}
    }
    /**
     * Entry point for editing. It stores the entity, optionally applies default commission
     * settings, shows the first tab and starts LoadTask, which fills every field. Loading runs on
     * a worker thread, so code running right after this call may still see the previous values in
     * the fields.
     */
    public void setExamination(Examination examination)
    {
	this.examination = examination;
	// With AUTO_INCLUDE_VK off (the default is "FALSE") nothing in this block runs. With it on,
	// each default is applied only where the examination has no value yet. Example: a stored
	// chairman id is kept, while an empty secretary id is filled from getDefaultSecretary when
	// that returns a client.
	if (Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("AUTO_INCLUDE_VK", "FALSE")))
	{
	    Client bossVk, secretaryVk;
	    if (examination.getBossVkId() == null && (bossVk = MedicalCommissionPanel.getDefaultBoss())!= null)
	    {
		examination.setBossVkId(bossVk.getId());
		// LoadTask sets this label again from the stored id, so the text written here shows only
		// until loading reaches that step.
		chairmanNameLabel.setText(bossVk.toString());
	    }
	    if (examination.getSecretaryVkId() == null && (secretaryVk = MedicalCommissionPanel.getDefaultSecretary())!= null)
	    {
		examination.setSecretaryVkId(secretaryVk.getId());
		secretaryNameLabel.setText(secretaryVk.toString());
	    }
	    List<Psychiatr> list;
	    // Default members are added only to an empty list, so a commission that has already been
	    // chosen is never merged with the defaults.
	    if(examination.getListPsychiatr().isEmpty())
	    {
		if(!(list=MedicalCommissionPanel.createDefaultMembers(examination)).isEmpty())
		{
		    examination.getListPsychiatr().addAll(list);
		}
	    }
	}
	// Each newly opened examination starts on the first tab, whichever tab was showing for the
	// previous one.
	tabbedPane.setSelectedIndex(0);
	// A new worker is created on every call, because a SwingWorker instance can execute only once.
	LoadTask loadTask = new LoadTask();
	loadTask.execute();
    }
    /**
     * Sets the listed editable controls to one state. updateButtonStates calls it first with false
     * and then with true for non-readers, and LoadTask's done calls it with false after a failed
     * load. addStudyButton, the print buttons, the boss and secretary clear buttons,
     * editSecretaryButton and the phrase-list buttons are not in this list, so this method does
     * not change them.
     */
    private void setControlsEnabled(boolean state)
    {
	changeNumberLink.setEnabled(state);
	addCommissionButton.setEnabled(state);
	clearResultButton.setEnabled(state);
	deletePsychiatristButton.setEnabled(state);
	conclusionDateCalendarButton.setEnabled(state);
	issueDateCalendarButton.setEnabled(state);
	editReferralButton.setEnabled(state);
	editBossButton.setEnabled(state);
	editContraindicationsButton.setEnabled(state);
	editStudyResultButton.setEnabled(state);
	editPassportButton.setEnabled(state);
        anamnesisArea.setEnabled(state);
	complaintsArea.setEnabled(state);
	conclusionArea.setEnabled(state);
	conclusionDateField.setEnabled(state);
	issueDateField.setEnabled(state);
	protocolNumberField.setEnabled(state);
	psychStatusArea.setEnabled(state);
	recommendationsArea.setEnabled(state);
	statusArea.setEnabled(state);

	deleteStudyButton.setEnabled(state);
    }
    /**
     * Recomputes control states from the user level, the AUTO_NUMBER setting and the two table
     * selections. It calls equals on getLevel's result, so the current client's level must not be
     * null. Example: an admin with AUTO_NUMBER "TRUE" and no study selected sees the change-number
     * link and gets the fields enabled, while the edit, clear and delete study buttons stay off.
     */
    private void updateButtonStates()
    {
	setControlsEnabled(false);
	Integer level = CurrentClient.getInstance().getClient().getLevel();
	// The change-number link is shown only when numbers are assigned automatically and the user is
	// an admin. Otherwise it is hidden, not just disabled.
	if(Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("AUTO_NUMBER", "FALSE")) && 
	   level.equals(UserLevel.ADMIN_LEVEL))
	{
	    changeNumberLink.setVisible(true);
	}
	else
	{
	    changeNumberLink.setVisible(false);
	}
	// Readers keep everything that the first call disabled. Every other level gets the controls
	// back before the selection checks below narrow them.
	if (!level.equals(UserLevel.READER_LEVEL))
	{
	    setControlsEnabled(true);
	}
	// These selection checks run after the level check, so they decide these buttons' state; a
	// reader keeps them off whatever the selection.
	if (commissionTable.getSelectedRow()==-1 || level.equals(UserLevel.READER_LEVEL))
	{
	    deletePsychiatristButton.setEnabled(false);
	}
	else
	{
	    deletePsychiatristButton.setEnabled(true);
	}
	if (studiesTable.getSelectedRow() == -1 || level.equals(UserLevel.READER_LEVEL))
	{
	    editStudyResultButton.setEnabled(false);
	    clearResultButton.setEnabled(false);
	    deleteStudyButton.setEnabled(false);
	}
	else
	{
	    editStudyResultButton.setEnabled(true);
	    clearResultButton.setEnabled(true);
	    deleteStudyButton.setEnabled(true);
	}
    }
    /**
     * Decides whether the panel may close, and asks the user only when there are unsaved changes.
     * Reply 1 ("Да") saves if the data is valid, reply 2 ("Нет") closes and drops the changes, and
     * any other reply keeps the panel open. With no changes it returns true at once.
     */
    public boolean canClose()
    {
	if (modified)
	{
	    int answer = SUtil.MsgboxQuestion(ownerFrame, "Сохранить изменения?", new String[] {"Да", "Нет", "Отмена"});
	    if (answer  == 1)
	    {
		if (validationError() == null)
		{
		    save();
		    return true;
		}
		else
		{
		    // Validation failed, so a second question offers to close without saving. "Да" (1)
		    // closes and drops the changes; "Отмена" keeps the form open so the data can be
		    // corrected.
		    answer = SUtil.MsgboxQuestion(ownerFrame, "Сохранить невозможно: "+validationError()+". Выйти без сохранения?", new String[] {"Да", "Отмена"});
		    if (answer == 1)
		    {
			return true;
		    }
		    else
		    {
			return false;
		    }
		}
	    }
	    else if (answer == 2) //no
	    {
		return true;
	    }
	    else // cancel
	    {
		return false;
	    }
	}
	else
	{
	    return true;
	}
    }
    /**
     * Returns the first problem found as a Russian message fragment, or null when the form may be
     * saved. Callers put the fragment after "Сохранить невозможно: " or "Печать невозможна: ". The
     * checks run in a fixed order and stop at the first one that fails.
     */
    private String validationError()
    {
	// Unless NOT_CHECK_PROTOCOL_NUMBER is "TRUE", both a protocol number and a start date are
	// required, and the number is checked first. Example: number "12" with a blank issue date
	// returns the missing-date message; an empty number returns the missing-number message
	// whatever the date.
	if (!Boolean.parseBoolean( ReportHelper.getAnyDataValueOrDefault("NOT_CHECK_PROTOCOL_NUMBER", "FALSE")))
	{
	    if (protocolNumberField.getText().isEmpty())
	    {
		return "не введен номер протокола ВК";
	    }
	    else if (ReportFormatter.isBlankObject(issueDateField.getValue()))
	    {
		return "не введена дата начала освидетельствования";
	    }
	}
	// The uniqueness check runs whatever the setting above, but only for a non-empty number, so an
	// empty number is never reported as a duplicate here.
	if (!protocolNumberField.getText().isEmpty() && ReportHelper.hasOtherExaminationWithNumber(examination, protocolNumberField.getText()))
	{
	    return "протокол ВК с таким номером уже существует";
	}
	else if (!ReportFormatter.isBlankObject(conclusionDateField.getValue()) && examResultCombo.getSelectedIndex()==-1)
	{
	    return "не выбран пункт 'Результат освидетельствования'";
	}
	else
	{
	    return null;
	}
    }
    /**
     * Replaces a clashing number before validation. When the trimmed text is non-empty and another
     * examination already has that number, the field receives getNextExaminationNumber. An empty
     * or unused number is left alone. save and canPrint call this first, so a number taken by
     * another record is swapped instead of blocking the save with the duplicate message.
     */
    private void assignNewNumber()
    {
	    if (!protocolNumberField.getText().trim().isEmpty() && ReportHelper.hasOtherExaminationWithNumber(examination, protocolNumberField.getText()))
	    {
		protocolNumberField.setText(ReportHelper.getNextExaminationNumber());
	    }
    }
    /**
     * Writes the form into the examination and stores it. When validation fails it shows a message
     * and returns false; nothing is written and the modified flag stays set.
     */
    public boolean save()
    {
	assignNewNumber();
	if (validationError() != null)
	{
	    SUtil.Msgbox(ownerFrame, "Сохранить невозможно: "+validationError());
	    return false;
	}
	else
	{
	    // The field values are copied first, and the number fields are then set explicitly from
	    // protocolNumberField. These lines therefore decide numberSt and number whatever the copy
	    // wrote.
	    componentsManager.fillEntityFromFields(examination);
	    examination.setNumberSt(protocolNumberField.getText());
	    // number is the numeric form of numberSt and is kept only for positive integers. Example:
	    // "15" gives 15, while "15/2" gives null and only the text form is stored.
	    if (SUtil.isPositiveInteger(examination.getNumberSt()))
	    {
		examination.setNumber(Integer.parseInt(examination.getNumberSt()));
	    }
	    else
	    {
		examination.setNumber(null);
	    }
	    // Age is recomputed by getExamAgeInYears on every save, after the field values have been
	    // copied into the entity.
	    examination.setAge(ReportFormatter.getExamAgeInYears(examination));
	    ReportHelper.saveEntity(examination);
	    // number already taken: assign the next one and save again
	    if (ReportHelper.hasDuplicateNumber(examination))
	    {
		examination.setNumberSt(ReportHelper.getNextExaminationNumber());
		if (SUtil.isPositiveInteger(examination.getNumberSt()))
		{
		    examination.setNumber(Integer.parseInt(examination.getNumberSt()));
		}
		else
		{
		    examination.setNumber(null);
		}
		ReportHelper.saveEntity(examination);
	    }
	    // Reached only after the entity was stored, so a successful save always leaves the flag
	    // clear and the save button off.
	    modified = false;
	    saveButton.setEnabled(false);
	    return true;
	}
    }
    /**
     * Gate for the three print methods. With unsaved changes, the form is saved first if it is
     * valid; invalid data blocks printing with a message. Without changes it returns true without
     * validating, so printing uses the entity as it was loaded or last saved.
     */
    public boolean canPrint()
    {
	assignNewNumber();
	if (modified)
	{
	    if (validationError() == null)
	    {
		save();
		return true;
	    }
	    else
	    {
		SUtil.Msgbox(ownerFrame, "Печать невозможна: "+validationError());
		return false;
	    }
	}
	else
	{
	    return true;
	}
    }
    /**
     * Adapter handed to the components manager so that field edits reach markModified. The event
     * object is ignored.
     */
    final class ModifiedListener implements InterformListener
    {
	@Override
	public void action(Object obj)
	{
	    markModified();
	}
    }
    /**
     * Fills the whole form from the examination away from the event thread and reports failures in
     * done. The steps end with the modified flag reset and button states recomputed; the automatic
     * number and date that follow may then mark the form modified again on purpose.
     */
    final class LoadTask extends SwingWorker<Object, Object>
    {

	@Override
	protected Object doInBackground() throws Exception
	{
	    // A fresh session of the pooled worker thread, so settings changed since its last task
	    // are read as they are now.
	    HibernateUtil.closeSession();
	    // Fields are filled before the flag is reset below, so any markModified raised while
	    // filling is undone by that reset.
	    componentsManager.fillFieldsFromEntity(examination);
	    personPanel.setText(ReportFormatter.formatPersonInfo(examination.getPerson()));
	    examInfoPanel.setText(ReportFormatter.formatExaminationHeader(examination));
	    resultPanel.setText(ReportFormatter.getJobsHtml(examination));
	    // A missing chairman id clears the label, so a name left from the previous examination is
	    // not shown.
	    if (examination.getBossVkId() != null)
	    {
		Client client = ReportHelper.findClientById(examination.getBossVkId());
		chairmanNameLabel.setText(ReportFormatter.getClientFullName(client));
	    }
	    else
	    {
		chairmanNameLabel.setText("");
	    }
	    if (examination.getSecretaryVkId() != null)
	    {
		Client client = ReportHelper.findClientById(examination.getSecretaryVkId());
		secretaryNameLabel.setText(ReportFormatter.getClientFullName(client));
	    }
	    else
	    {
		secretaryNameLabel.setText("");
	    }
	    // Both tables are rebuilt from the examination's own study and member lists, including any
	    // defaults that setExamination just added.
	    studiesTable.updateTable(ExaminationRowsProvider.getStudyRows(examination));
	    commissionTable.updateTable(ExaminationRowsProvider.getPsychiatristRows(examination));
	    // Loading is not an edit. The flag and the save button are reset here, before the
	    // automatic values below, which call markModified on purpose.
	    modified = false;
	    saveButton.setEnabled(false);
	    updateButtonStates();
	    // With AUTO_NUMBER on, the field is read-only and the number can change only through the
	    // link. An empty number receives getNextExaminationNumber and the form is marked modified,
	    // so the user is asked to keep it.
	    if (Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("AUTO_NUMBER", "FALSE")))
	    {
		protocolNumberField.setEditable(false);
		if (protocolNumberField.getText().isEmpty())
		{
		    protocolNumberField.setText(ReportHelper.getNextExaminationNumber());
		    markModified();
		}
	    }
	    else
	    {
		protocolNumberField.setEditable(true);
	    }
	    // AUTO_DATE_ISSUED fills only a blank start date. It writes today's date as text in the
	    // default locale's MEDIUM style, and an existing date is never overwritten.
	    if (Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("AUTO_DATE_ISSUED", "FALSE")) && ReportFormatter.isBlankObject(issueDateField.getValue()))
	    {
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		issueDateField.setValue(df.format(new Date()));
		markModified();
	    }
	    // Button states are computed again after the number and date steps.
	    // updateContraindications then shows or hides the contraindication row for the loaded
	    // result.
	    updateButtonStates();
	    updateContraindications();
	    return null;
	}

	@Override
	protected void done()
	{
	    // get() rethrows any exception from doInBackground, wrapped in ExecutionException. It is
	    // printed, the half-filled form is locked and the user is told.
	    try
	    {
		get();
	    }
	    catch (ExecutionException | InterruptedException ex)
	    {
		ex.printStackTrace();
		setControlsEnabled(false);
		SUtil.Msgbox(ownerFrame, "Ошибка при загрузке освидетельствования");
	    }
	}
	
    }
    /**
     * One instance serves each table's selection model. Each one only recomputes button states.
     */
    final class SelectionListener implements ListSelectionListener 
    {
	@Override
	public void valueChanged(ListSelectionEvent e) 
	{
	    updateButtonStates();
	}        
    }
    /**
     * Handles the change-number link. The command is compared with the one registered in the
     * constructor.
     */
    final class LinkChangeListener implements InterformListener
    {
	@Override
	public void action(Object obj)
	{
	    String cmd = obj.toString();
	    if (cmd.equals("LINK_CHANGE_NUMBER"))
	    {
		// No dialog opens for a blank number, because there is nothing to change yet.
		if (protocolNumberField.getText().trim().isEmpty())
		{
		    return;
		}
		ChangeNumberDialog changeNumberDialog = new ChangeNumberDialog(ownerFrame);
		changeNumberDialog.show(examination, protocolNumberField.getText());
		// Only the field changes here. The new number reaches the entity on the next save, after
		// assignNewNumber and validation have run on it.
		if (changeNumberDialog.confirmed)
		{
		    protocolNumberField.setText(changeNumberDialog.newNumber);
		    markModified();
		}
	    }
	}
    }
    /**
     * Renders commission rows. Column 2 is drawn as a checkbox for the doctor's secretary flag,
     * and the other columns as borderless text. The date format is created once per renderer and
     * reused for every Date cell.
     */
    final class CommissionCellRenderer implements TableCellRenderer 
    {

	private final DateFormat dateFormat;

	public CommissionCellRenderer()
	{
	    dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	}
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
	    // Rows are read from the model's list, which is in model order, so a sorted view row must
	    // be converted first. Example: with a sorter, view row 0 may be model row 3; without one,
	    // both indices match.
	    int modelIndex;
	    RowSorter sorter = table.getRowSorter();
	    if (sorter!=null)
	    {
		modelIndex = sorter.convertRowIndexToModel(row);
	    }
	    else
	    {
		modelIndex = row;
	    }
	    if (column == 2)
	    {
		// The cast expects ClientForTableChoise rows, which is what insertToTable and
		// changeRowInTable put into this table in this file.
		ClientForTableChoise choise = ((ObjectTableModel<ClientForTableChoise>)table.getModel()).getList().get(modelIndex);
		Psychiatr psychiatr = choise.getPsychiatr();
		// A new checkbox is created on every call, always with a white background; it does not
		// take the selection colours used for text cells.
		JCheckBox checkBox = new JCheckBox();
		checkBox.setBackground(Color.WHITE);
		// A null flag counts as not secretary; only a true value checks the box.
		if (psychiatr.getDoctor().getSecretary()!=null && psychiatr.getDoctor().getSecretary())
		{
		    checkBox.setSelected(true);
		}
		else
		{
		    checkBox.setSelected(false);
		}
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		return checkBox;
	    }
	    else
	    {
		// A JTextField serves as the cell component, with an empty border that keeps the text 2
		// pixels from the left and right edges.
		JTextField label = new JTextField();
		label.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
		// A null value shows as an empty cell. A Date uses the MEDIUM format, and any other value
		// shows its toString.
		if (value == null)
		{
		    label.setText("");
		}
		else if (value instanceof Date) 
		{
		    label.setText(dateFormat.format(value)); 
		}
		else
		{
		    label.setText(value.toString());
		}
		// Unselected cells keep the default text field colours.
		if (isSelected)
		{
		    ReportColors.applyTextFieldColors(label, 115);
		}
		return label;
	    }
	}

    }
    /**
     * Toggles the secretary flag of the selected commission member when column 2 is clicked; the
     * renderer then draws the new state.
     */
    final class SecretaryClickListener extends MouseAdapter
    {

	@Override
	public void mouseClicked(MouseEvent e)
	{
	    // Only single clicks act, so a double click does not toggle the flag twice.
	    // A click that leaves no row selected (Ctrl+click on the selected one) does nothing.
	    if (e.getClickCount() == 1 && commissionTable.getSelectedTableRow() != null)
	    {
		Psychiatr psychiatr = ((ClientForTableChoise)commissionTable.getSelectedTableRow()).getPsychiatr();
		// The selected column decides, not the click point. JTable moves the selection on mouse
		// press, before mouseClicked arrives.
		int selectedColumn = commissionTable.getTable().getSelectedColumn();
		if (selectedColumn == 2)
		{
		    // A null flag becomes true, and otherwise the flag is negated. Example: false becomes
		    // true, and true becomes false.
		    if (psychiatr.getDoctor().getSecretary()==null)
		    {
			psychiatr.getDoctor().setSecretary(true);
		    }
		    else
		    {
			psychiatr.getDoctor().setSecretary(!psychiatr.getDoctor().getSecretary());
		    }
		    // The row is replaced with a fresh wrapper so the table shows the new flag. The change
		    // is not stored here but with the examination's save, so the form is marked modified.
		    commissionTable.changeRowInTable(new ClientForTableChoise(psychiatr));
		    commissionTable.getTable().repaint();
		    markModified();
		}
	    }
	}
    }
    // Variables declaration - do not modify                     
    private javax.swing.JButton addCommissionButton;
    private javax.swing.JButton addStudyButton;
    private javax.swing.JLabel anamnesisLabel;
    private javax.swing.JScrollPane anamnesisScroll;
    private javax.swing.JTextArea anamnesisArea;
    private javax.swing.JLabel secretaryLabel;
    private ru.medsoftpro.util.LblScrollPanel examInfoPanel;
    private javax.swing.JLabel contraindicationsLabel;
    private javax.swing.JLabel contraindicationsValueLabel;
    private javax.swing.JButton editContraindicationsButton;
    private javax.swing.JLabel chairmanLabel;
    private javax.swing.JLabel activityLabel;
    private javax.swing.JLabel commissionLabel;
    private javax.swing.JLabel conclusionDateLabel;
    private javax.swing.JLabel conclusionLabel;
    private javax.swing.JScrollPane conclusionScroll;
    private javax.swing.JTextArea conclusionArea;
    private javax.swing.JButton conclusionDateCalendarButton;
    private javax.swing.JLabel complaintsLabel;
    private javax.swing.JScrollPane complaintsScroll;
    private javax.swing.JTextArea complaintsArea;
    private javax.swing.JButton deletePsychiatristButton;
    private javax.swing.JButton deleteStudyButton;
    private javax.swing.JLabel examDateLabel;
    private javax.swing.JLabel examResultLabel;
    /**
     * Holds the three result names set in the constructor. validationError,
     * updateContraindications and the components manager read its selected index.
     */
    private javax.swing.JComboBox examResultCombo;
    private javax.swing.JLabel examinationsLabel;
    private javax.swing.JButton clearResultButton;
    private javax.swing.JButton clearBossButton;
    private javax.swing.JButton clearSecretaryButton;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JScrollPane statusScroll;
    private javax.swing.JTextArea statusArea;
    private javax.swing.JButton editAnamnesisButton;
    private javax.swing.JButton editBossButton;
    private javax.swing.JButton editComplaintsButton;
    private javax.swing.JButton editConclusionTextButton;
    private javax.swing.JButton editPassportButton;
    private javax.swing.JButton editPsychStatusButton;
    private javax.swing.JButton editReferralButton;
    private javax.swing.JButton editSecretaryButton;
    private javax.swing.JButton editStatusButton;
    private javax.swing.JButton editStudyResultButton;
    private javax.swing.JButton issueDateCalendarButton;
    private ru.medsoftpro.util.SDataTextField conclusionDateField;
    private ru.medsoftpro.util.SDataTextField issueDateField;
    private ru.medsoftpro.util.LblScrollPanel personPanel;
    private ru.medsoftpro.util.LblScrollPanel resultPanel;
    /**
     * Its text is copied into numberSt on save. assignNewNumber, LoadTask and the change-number
     * dialog may replace it.
     */
    private javax.swing.JTextField protocolNumberField;
    private javax.swing.JPanel protocolPanel;
    private javax.swing.JLabel protocolNumberLabel;
    private javax.swing.JLabel psychStatusLabel;
    private javax.swing.JScrollPane psychStatusScroll;
    private javax.swing.JTextArea psychStatusArea;
    private javax.swing.JButton printConclusionButton;
    private javax.swing.JButton printNoticeButton;
    private javax.swing.JButton printProtocolButton;
    private javax.swing.JLabel recommendationsLabel;
    private javax.swing.JScrollPane recommendationsScroll;
    private javax.swing.JTextArea recommendationsArea;
    private ru.medsoftpro.util.table.PanelWithTable commissionTable;
    private ru.medsoftpro.util.table.PanelWithTable studiesTable;
    private javax.swing.JLabel secretaryNameLabel;
    private javax.swing.JPanel studiesPanel;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JLabel chairmanNameLabel;
    private javax.swing.JButton editRecommendationsButton;
    /**
     * Visible only for admins with AUTO_NUMBER on, as decided in updateButtonStates.
     */
    private ru.medsoftpro.util.JHyperlinkButton changeNumberLink;
    private javax.swing.JLabel workerLabel;
    // End of variables declaration                   

    private void initComponents()
    {
	// All components are created first, then configured and placed with AbsoluteLayout
	// coordinates. Moving a control therefore means editing its AbsoluteConstraints, and nothing
	// resizes with the window.
	workerLabel = new javax.swing.JLabel();
	activityLabel = new javax.swing.JLabel();
	tabbedPane = new javax.swing.JTabbedPane();
	studiesPanel = new javax.swing.JPanel();
	examinationsLabel = new javax.swing.JLabel();
	studiesTable = new ru.medsoftpro.util.table.PanelWithTable();
	editStudyResultButton = new javax.swing.JButton();
	clearResultButton = new javax.swing.JButton();
	commissionLabel = new javax.swing.JLabel();
	commissionTable = new ru.medsoftpro.util.table.PanelWithTable();
	addCommissionButton = new javax.swing.JButton();
	deletePsychiatristButton = new javax.swing.JButton();
	examDateLabel = new javax.swing.JLabel();
	changeNumberLink = new ru.medsoftpro.util.JHyperlinkButton();
	protocolNumberField = new javax.swing.JTextField();
	protocolNumberLabel = new javax.swing.JLabel();
	issueDateCalendarButton = new javax.swing.JButton();
	issueDateField = new ru.medsoftpro.util.SDataTextField();
	chairmanNameLabel = new javax.swing.JLabel();
	chairmanLabel = new javax.swing.JLabel();
	editBossButton = new javax.swing.JButton();
	examResultLabel = new javax.swing.JLabel();
	examResultCombo = new javax.swing.JComboBox();
	contraindicationsLabel = new javax.swing.JLabel();
	contraindicationsValueLabel = new javax.swing.JLabel();
	editContraindicationsButton = new javax.swing.JButton();
	conclusionDateCalendarButton = new javax.swing.JButton();
	conclusionDateField = new ru.medsoftpro.util.SDataTextField();
	conclusionDateLabel = new javax.swing.JLabel();
	clearBossButton = new javax.swing.JButton();
	clearSecretaryButton = new javax.swing.JButton();
	editSecretaryButton = new javax.swing.JButton();
	secretaryNameLabel = new javax.swing.JLabel();
	secretaryLabel = new javax.swing.JLabel();
	addStudyButton = new javax.swing.JButton();
	deleteStudyButton = new javax.swing.JButton();
	protocolPanel = new javax.swing.JPanel();
	recommendationsLabel = new javax.swing.JLabel();
	recommendationsScroll = new javax.swing.JScrollPane();
	recommendationsArea = new javax.swing.JTextArea();
	complaintsScroll = new javax.swing.JScrollPane();
	complaintsArea = new javax.swing.JTextArea();
	complaintsLabel = new javax.swing.JLabel();
	anamnesisScroll = new javax.swing.JScrollPane();
	anamnesisArea = new javax.swing.JTextArea();
	anamnesisLabel = new javax.swing.JLabel();
	statusScroll = new javax.swing.JScrollPane();
	statusArea = new javax.swing.JTextArea();
	statusLabel = new javax.swing.JLabel();
	psychStatusScroll = new javax.swing.JScrollPane();
	psychStatusArea = new javax.swing.JTextArea();
	psychStatusLabel = new javax.swing.JLabel();
	conclusionScroll = new javax.swing.JScrollPane();
	conclusionArea = new javax.swing.JTextArea();
	conclusionLabel = new javax.swing.JLabel();
	editRecommendationsButton = new javax.swing.JButton();
	editComplaintsButton = new javax.swing.JButton();
	editStatusButton = new javax.swing.JButton();
	editAnamnesisButton = new javax.swing.JButton();
	editPsychStatusButton = new javax.swing.JButton();
	editConclusionTextButton = new javax.swing.JButton();
	editReferralButton = new javax.swing.JButton();
	editPassportButton = new javax.swing.JButton();
	personPanel = new ru.medsoftpro.util.LblScrollPanel();
	resultPanel = new ru.medsoftpro.util.LblScrollPanel();
	examInfoPanel = new ru.medsoftpro.util.LblScrollPanel();
	printConclusionButton = new javax.swing.JButton();
	printNoticeButton = new javax.swing.JButton();
	printProtocolButton = new javax.swing.JButton();

	// Minimum and preferred size are equal, so the surrounding layout sees one fixed size of 1000
	// by 670.
	setMinimumSize(new java.awt.Dimension(1000, 670));
	setPreferredSize(new java.awt.Dimension(1000, 670));
	setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

	workerLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
	workerLabel.setText("Работник");
	add(workerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 0, 70, -1));

	activityLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
	activityLabel.setText("Виды деятельности");
	add(activityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(319, 0, 190, -1));

	tabbedPane.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	tabbedPane.setMinimumSize(new java.awt.Dimension(948, 500));
	tabbedPane.setPreferredSize(new java.awt.Dimension(1702, 500));

	studiesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

	examinationsLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
	examinationsLabel.setText("Обследования");
	studiesPanel.add(examinationsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 70, 210, 20));
	studiesPanel.add(studiesTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 90, 450, 190));

	editStudyResultButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_22.png"))); // NOI18N
	editStudyResultButton.setToolTipText("Редактировать результат обследования");
	editStudyResultButton.setMinimumSize(new java.awt.Dimension(40, 31));
	editStudyResultButton.setPreferredSize(new java.awt.Dimension(40, 31));
	editStudyResultButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		editStudyResultButtonActionPerformed(evt);
	    }
	});
	studiesPanel.add(editStudyResultButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(941, 120, -1, -1));

	clearResultButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit-clear_22.png"))); // NOI18N
	clearResultButton.setToolTipText("Очистить результат обследования");
	clearResultButton.setMinimumSize(new java.awt.Dimension(40, 31));
	clearResultButton.setPreferredSize(new java.awt.Dimension(40, 31));
	clearResultButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		clearResultButtonActionPerformed(evt);
	    }
	});
	studiesPanel.add(clearResultButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(941, 151, -1, -1));

	commissionLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
	commissionLabel.setText("Члены врачебной комиссии");
	studiesPanel.add(commissionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 180, 280, 20));
	studiesPanel.add(commissionTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 200, 410, 100));

	addCommissionButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/add_22.png"))); // NOI18N
	addCommissionButton.setToolTipText("Редактировать результат осмотра");
	addCommissionButton.setMinimumSize(new java.awt.Dimension(40, 31));
	addCommissionButton.setPreferredSize(new java.awt.Dimension(40, 31));
	addCommissionButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		addCommissionButtonActionPerformed(evt);
	    }
	});
	studiesPanel.add(addCommissionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(421, 199, -1, -1));

	deletePsychiatristButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/delete22.png"))); // NOI18N
	deletePsychiatristButton.setToolTipText("Очистить результат осмотра");
	deletePsychiatristButton.setMinimumSize(new java.awt.Dimension(40, 31));
	deletePsychiatristButton.setPreferredSize(new java.awt.Dimension(40, 31));
	deletePsychiatristButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		deletePsychiatristButtonActionPerformed(evt);
	    }
	});
	studiesPanel.add(deletePsychiatristButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(421, 230, -1, -1));

	examDateLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	examDateLabel.setText("Дата освидетельствования");
	studiesPanel.add(examDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(420, 10, -1, 20));

	changeNumberLink.setText("Изменить");
	changeNumberLink.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	studiesPanel.add(changeNumberLink, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 10, -1, 20));

	protocolNumberField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	// Besides its component name, this field is read directly by save and validationError, and
	// LoadTask switches its editability according to AUTO_NUMBER.
	protocolNumberField.setName("NUMBER_ST"); // NOI18N
	studiesPanel.add(protocolNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 10, 90, -1));

	protocolNumberLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	protocolNumberLabel.setText("Номер протокола ВК");
	studiesPanel.add(protocolNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 150, 20));

	issueDateCalendarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/calendar.png"))); // NOI18N
	issueDateCalendarButton.setMinimumSize(new java.awt.Dimension(23, 23));
	issueDateCalendarButton.setName("BTN_DATE_ISSUED"); // NOI18N
	issueDateCalendarButton.setPreferredSize(new java.awt.Dimension(23, 23));
	issueDateCalendarButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		issueDateCalendarButtonActionPerformed(evt);
	    }
	});
	studiesPanel.add(issueDateCalendarButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(670, 9, -1, -1));

	issueDateField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	issueDateField.setMinimumSize(new java.awt.Dimension(85, 21));
	issueDateField.setName("DATE_ISSUED"); // NOI18N
	issueDateField.setPreferredSize(new java.awt.Dimension(85, 21));
	issueDateField.addFocusListener(new java.awt.event.FocusAdapter() {
	    public void focusGained(java.awt.event.FocusEvent evt) {
		issueDateFieldFocusGained(evt);
	    }
	    public void focusLost(java.awt.event.FocusEvent evt) {
		issueDateFieldFocusLost(evt);
	    }
	});
	studiesPanel.add(issueDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(590, 10, 80, -1));

	chairmanNameLabel.setBackground(new java.awt.Color(255, 255, 255));
	chairmanNameLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	chairmanNameLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)), javax.swing.BorderFactory.createEmptyBorder(1, 2, 1, 2)));
	chairmanNameLabel.setMaximumSize(new java.awt.Dimension(120, 22));
	chairmanNameLabel.setMinimumSize(new java.awt.Dimension(120, 22));
	chairmanNameLabel.setOpaque(true);
	chairmanNameLabel.setPreferredSize(new java.awt.Dimension(120, 22));
	studiesPanel.add(chairmanNameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 380, -1));

	chairmanLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
	chairmanLabel.setText("Председатель врачебной комиссии");
	studiesPanel.add(chairmanLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 260, 20));

	editBossButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_16.png"))); // NOI18N
	editBossButton.setMaximumSize(new java.awt.Dimension(23, 23));
	editBossButton.setPreferredSize(new java.awt.Dimension(30, 24));
	editBossButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		editBossButtonActionPerformed(evt);
	    }
	});
	studiesPanel.add(editBossButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(390, 79, -1, -1));

	examResultLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
	examResultLabel.setText("Результат освидетельствования");
	studiesPanel.add(examResultLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 330, 230, 20));

	examResultCombo.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
	// The constructor replaces this designer list with the three result names right after
	// initComponents, so these four strings are never offered to the user.
	examResultCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "не выявлены", "выявлены (временно профнепригоден)", "выявлены (постоянно профнепригоден)", "заключение не дано" }));
	examResultCombo.setName("EXAM_RESULT"); // NOI18N
	// Each selection change runs updateContraindications, which shows or hides the
	// contraindication row.
	examResultCombo.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		examResultComboActionPerformed(evt);
	    }
	});
	studiesPanel.add(examResultCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(240, 330, 400, -1));

	contraindicationsLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	contraindicationsLabel.setText("Виды деятельности, к которым имеются противопоказания");
	studiesPanel.add(contraindicationsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 360, 390, 20));

	contraindicationsValueLabel.setBackground(new java.awt.Color(255, 255, 255));
	contraindicationsValueLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	contraindicationsValueLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)), javax.swing.BorderFactory.createEmptyBorder(1, 2, 1, 2)));
	contraindicationsValueLabel.setMaximumSize(new java.awt.Dimension(120, 22));
	contraindicationsValueLabel.setMinimumSize(new java.awt.Dimension(120, 22));
	contraindicationsValueLabel.setOpaque(true);
	contraindicationsValueLabel.setPreferredSize(new java.awt.Dimension(120, 22));
	studiesPanel.add(contraindicationsValueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(380, 360, 450, -1));

	editContraindicationsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_16.png"))); // NOI18N
	editContraindicationsButton.setMaximumSize(new java.awt.Dimension(23, 23));
	editContraindicationsButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		editContraindicationsButtonActionPerformed(evt);
	    }
	});
	studiesPanel.add(editContraindicationsButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(830, 359, -1, -1));

	conclusionDateCalendarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/calendar.png"))); // NOI18N
	conclusionDateCalendarButton.setMinimumSize(new java.awt.Dimension(23, 23));
	conclusionDateCalendarButton.setName("BTN_DATE_CREATE"); // NOI18N
	conclusionDateCalendarButton.setPreferredSize(new java.awt.Dimension(23, 23));
	conclusionDateCalendarButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		conclusionDateCalendarButtonActionPerformed(evt);
	    }
	});
	studiesPanel.add(conclusionDateCalendarButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(240, 389, -1, -1));

	conclusionDateField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	conclusionDateField.setMinimumSize(new java.awt.Dimension(85, 21));
	conclusionDateField.setName("DATE_GIVE"); // NOI18N
	conclusionDateField.setPreferredSize(new java.awt.Dimension(85, 21));
	conclusionDateField.addFocusListener(new java.awt.event.FocusAdapter() {
	    public void focusGained(java.awt.event.FocusEvent evt) {
		conclusionDateFieldFocusGained(evt);
	    }
	    public void focusLost(java.awt.event.FocusEvent evt) {
		conclusionDateFieldFocusLost(evt);
	    }
	});
	studiesPanel.add(conclusionDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(160, 390, 80, -1));

	conclusionDateLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	conclusionDateLabel.setText("Дата выдачи заключения");
	conclusionDateLabel.setMinimumSize(new java.awt.Dimension(150, 21));
	conclusionDateLabel.setPreferredSize(new java.awt.Dimension(150, 21));
	studiesPanel.add(conclusionDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 390, -1, -1));

	clearBossButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit-clear_16.png"))); // NOI18N
	clearBossButton.setPreferredSize(new java.awt.Dimension(30, 24));
	clearBossButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		clearBossButtonActionPerformed(evt);
	    }
	});
	studiesPanel.add(clearBossButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(420, 79, -1, -1));

	clearSecretaryButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit-clear_16.png"))); // NOI18N
	clearSecretaryButton.setPreferredSize(new java.awt.Dimension(30, 24));
	clearSecretaryButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		clearSecretaryButtonActionPerformed(evt);
	    }
	});
	studiesPanel.add(clearSecretaryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(420, 139, -1, -1));

	editSecretaryButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_16.png"))); // NOI18N
	editSecretaryButton.setMaximumSize(new java.awt.Dimension(23, 23));
	editSecretaryButton.setPreferredSize(new java.awt.Dimension(30, 24));
	editSecretaryButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		editSecretaryButtonActionPerformed(evt);
	    }
	});
	studiesPanel.add(editSecretaryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(390, 139, -1, -1));

	secretaryNameLabel.setBackground(new java.awt.Color(255, 255, 255));
	secretaryNameLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	secretaryNameLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)), javax.swing.BorderFactory.createEmptyBorder(1, 2, 1, 2)));
	secretaryNameLabel.setMaximumSize(new java.awt.Dimension(120, 22));
	secretaryNameLabel.setMinimumSize(new java.awt.Dimension(120, 22));
	secretaryNameLabel.setOpaque(true);
	secretaryNameLabel.setPreferredSize(new java.awt.Dimension(120, 22));
	studiesPanel.add(secretaryNameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 140, 380, -1));

	secretaryLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
	secretaryLabel.setText("Секретарь врачебной комиссии");
	studiesPanel.add(secretaryLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, 260, 20));

	addStudyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/add_22.png"))); // NOI18N
	addStudyButton.setToolTipText("Добавить исследование");
	addStudyButton.setMinimumSize(new java.awt.Dimension(40, 31));
	addStudyButton.setPreferredSize(new java.awt.Dimension(40, 31));
	addStudyButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		addStudyButtonActionPerformed(evt);
	    }
	});
	studiesPanel.add(addStudyButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(941, 89, -1, -1));

	deleteStudyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/delete22.png"))); // NOI18N
	deleteStudyButton.setToolTipText("Удалить исследование");
	deleteStudyButton.setMinimumSize(new java.awt.Dimension(40, 31));
	deleteStudyButton.setPreferredSize(new java.awt.Dimension(40, 31));
	deleteStudyButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		deleteStudyButtonActionPerformed(evt);
	    }
	});
	studiesPanel.add(deleteStudyButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(941, 182, -1, -1));

	// Added first, so this is tab index 0, which setExamination selects.
	tabbedPane.addTab("Освидетельствование", studiesPanel);

	protocolPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

	recommendationsLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	recommendationsLabel.setText("Рекомендации врачебной комиссии");
	protocolPanel.add(recommendationsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(500, 260, 300, 20));

	recommendationsScroll.setMinimumSize(new java.awt.Dimension(223, 100));
	recommendationsScroll.setPreferredSize(new java.awt.Dimension(223, 100));

	recommendationsArea.setColumns(20);
	recommendationsArea.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	recommendationsArea.setLineWrap(true);
	recommendationsArea.setRows(5);
	recommendationsArea.setMinimumSize(new java.awt.Dimension(204, 140));
	recommendationsArea.setName("RECOMENDATIONS"); // NOI18N
	recommendationsArea.setPreferredSize(new java.awt.Dimension(204, 60));
	recommendationsScroll.setViewportView(recommendationsArea);

	protocolPanel.add(recommendationsScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(500, 280, 450, 90));

	complaintsScroll.setMinimumSize(new java.awt.Dimension(223, 100));
	complaintsScroll.setPreferredSize(new java.awt.Dimension(223, 100));

	complaintsArea.setColumns(20);
	complaintsArea.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	complaintsArea.setLineWrap(true);
	complaintsArea.setRows(5);
	complaintsArea.setMinimumSize(new java.awt.Dimension(204, 60));
	complaintsArea.setName("COMPLAINTS"); // NOI18N
	complaintsArea.setPreferredSize(new java.awt.Dimension(204, 60));
	complaintsScroll.setViewportView(complaintsArea);

	protocolPanel.add(complaintsScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 440, 90));

	complaintsLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	complaintsLabel.setText("Жалобы");
	protocolPanel.add(complaintsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 150, 20));

	anamnesisScroll.setMinimumSize(new java.awt.Dimension(223, 100));
	anamnesisScroll.setPreferredSize(new java.awt.Dimension(223, 100));

	anamnesisArea.setColumns(20);
	anamnesisArea.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	anamnesisArea.setLineWrap(true);
	anamnesisArea.setRows(5);
	anamnesisArea.setMinimumSize(new java.awt.Dimension(204, 140));
	anamnesisArea.setName("ANAMNESIS"); // NOI18N
	anamnesisArea.setPreferredSize(new java.awt.Dimension(204, 60));
	anamnesisScroll.setViewportView(anamnesisArea);

	protocolPanel.add(anamnesisScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(500, 30, 450, 90));

	anamnesisLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	anamnesisLabel.setText("Анамнез");
	protocolPanel.add(anamnesisLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(500, 10, 90, 20));

	statusScroll.setMinimumSize(new java.awt.Dimension(223, 100));
	statusScroll.setPreferredSize(new java.awt.Dimension(223, 100));

	statusArea.setColumns(20);
	statusArea.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	statusArea.setLineWrap(true);
	statusArea.setRows(5);
	statusArea.setMinimumSize(new java.awt.Dimension(204, 140));
	statusArea.setName("STATUS"); // NOI18N
	statusArea.setPreferredSize(new java.awt.Dimension(204, 60));
	statusScroll.setViewportView(statusArea);

	protocolPanel.add(statusScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 150, 440, 90));

	statusLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	statusLabel.setText("Соматический статус");
	protocolPanel.add(statusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 130, 150, 20));

	psychStatusScroll.setMinimumSize(new java.awt.Dimension(223, 100));
	psychStatusScroll.setPreferredSize(new java.awt.Dimension(223, 100));

	psychStatusArea.setColumns(20);
	psychStatusArea.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	psychStatusArea.setLineWrap(true);
	psychStatusArea.setRows(5);
	psychStatusArea.setMinimumSize(new java.awt.Dimension(204, 140));
	psychStatusArea.setName("PSYCH_STATUS"); // NOI18N
	psychStatusArea.setPreferredSize(new java.awt.Dimension(204, 60));
	psychStatusScroll.setViewportView(psychStatusArea);

	protocolPanel.add(psychStatusScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(500, 150, 450, 90));

	psychStatusLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	psychStatusLabel.setText("Психический статус");
	protocolPanel.add(psychStatusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(500, 130, 150, 20));

	conclusionScroll.setMinimumSize(new java.awt.Dimension(223, 100));
	conclusionScroll.setPreferredSize(new java.awt.Dimension(223, 100));

	conclusionArea.setColumns(20);
	conclusionArea.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	conclusionArea.setLineWrap(true);
	conclusionArea.setRows(5);
	conclusionArea.setMinimumSize(new java.awt.Dimension(204, 140));
	conclusionArea.setName("CONCLUSION"); // NOI18N
	conclusionArea.setPreferredSize(new java.awt.Dimension(204, 60));
	conclusionScroll.setViewportView(conclusionArea);

	protocolPanel.add(conclusionScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 280, 440, 90));

	conclusionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	conclusionLabel.setText("Заключение врачебной комиссии");
	protocolPanel.add(conclusionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 260, 300, 20));

	editRecommendationsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_22.png"))); // NOI18N
	editRecommendationsButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		editRecommendationsButtonActionPerformed(evt);
	    }
	});
	protocolPanel.add(editRecommendationsButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(951, 279, 35, 35));

	editComplaintsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_22.png"))); // NOI18N
	editComplaintsButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		editComplaintsButtonActionPerformed(evt);
	    }
	});
	protocolPanel.add(editComplaintsButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(451, 29, 35, 35));

	editStatusButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_22.png"))); // NOI18N
	editStatusButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		editStatusButtonActionPerformed(evt);
	    }
	});
	protocolPanel.add(editStatusButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(451, 149, 35, 35));

	editAnamnesisButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_22.png"))); // NOI18N
	editAnamnesisButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		editAnamnesisButtonActionPerformed(evt);
	    }
	});
	protocolPanel.add(editAnamnesisButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(951, 29, 35, 35));

	editPsychStatusButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_22.png"))); // NOI18N
	editPsychStatusButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		editPsychStatusButtonActionPerformed(evt);
	    }
	});
	protocolPanel.add(editPsychStatusButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(951, 149, 35, 35));

	editConclusionTextButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_22.png"))); // NOI18N
	editConclusionTextButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		editConclusionTextButtonActionPerformed(evt);
	    }
	});
	protocolPanel.add(editConclusionTextButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(451, 279, 35, 35));

	// The second tab holds the six free-text protocol areas. Each can be typed into or filled from
	// a phrase list.
	tabbedPane.addTab("Протокол", protocolPanel);

	// The tabs sit under the header summaries and the print buttons, filling the lower part of the
	// fixed-size panel.
	add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 210, 996, 450));

	editReferralButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_22.png"))); // NOI18N
	editReferralButton.setToolTipText("Редактировать направление");
	editReferralButton.setMinimumSize(new java.awt.Dimension(31, 31));
	editReferralButton.setPreferredSize(new java.awt.Dimension(31, 31));
	editReferralButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		editReferralButtonActionPerformed(evt);
	    }
	});
	add(editReferralButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(970, 15, -1, -1));

	editPassportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_22.png"))); // NOI18N
	editPassportButton.setToolTipText("Редактировать паспортные данные");
	editPassportButton.setMinimumSize(new java.awt.Dimension(31, 31));
	editPassportButton.setPreferredSize(new java.awt.Dimension(31, 31));
	editPassportButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		editPassportButtonActionPerformed(evt);
	    }
	});
	add(editPassportButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(281, 15, -1, -1));

	personPanel.setPreferredSize(new java.awt.Dimension(23, 24));
	add(personPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 16, 276, 54));
	add(resultPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(319, 16, 651, 150));

	examInfoPanel.setPreferredSize(new java.awt.Dimension(23, 24));
	add(examInfoPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 72, 276, 90));

	printConclusionButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	printConclusionButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/print_16.png"))); // NOI18N
	printConclusionButton.setText("Заключение");
	printConclusionButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		printConclusionButtonActionPerformed(evt);
	    }
	});
	add(printConclusionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(770, 180, -1, -1));

	printNoticeButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	printNoticeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/print_16.png"))); // NOI18N
	printNoticeButton.setText("Уведомление");
	printNoticeButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		printNoticeButtonActionPerformed(evt);
	    }
	});
	add(printNoticeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(640, 180, -1, -1));

	printProtocolButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
	printProtocolButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/print_16.png"))); // NOI18N
	printProtocolButton.setText("Протокол");
	printProtocolButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		printProtocolButtonActionPerformed(evt);
	    }
	});
	add(printProtocolButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(890, 180, 110, -1));
    }
    /**
     * The button only delegates; printNotice holds the gate and the report call.
     */
    private void printNoticeButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_printNoticeButtonActionPerformed
    {//GEN-HEADEREND:event_printNoticeButtonActionPerformed
	printNotice();
    }//GEN-LAST:event_printNoticeButtonActionPerformed
    private void printConclusionButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_printConclusionButtonActionPerformed
    {//GEN-HEADEREND:event_printConclusionButtonActionPerformed
	printConclusion();
    }//GEN-LAST:event_printConclusionButtonActionPerformed

    /**
     * canPrint may save the form first. The completion check runs only after that, on the entity's
     * DateGive, which such a save has just updated. With NOT_PRINT_IF_NOT_COMPLETE set to "TRUE"
     * and no conclusion date, the user gets a message and nothing is printed.
     */
    public void printConclusion()
    {
	if (!canPrint()) return;
	if (Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("NOT_PRINT_IF_NOT_COMPLETE", "FALSE")))
	{
	    if (examination.getDateGive()==null)
	    {
		SUtil.Msgbox(ownerFrame, "Печать невозможна - освидетельствование незавершено");
		return;
	    }
	}
	ConclusionReportBuilder conclusionReport = new ConclusionReportBuilder(ownerFrame, examination);
	conclusionReport.show();
    }
    /**
     * Uses the same gate and completion check as printConclusion, then shows a NotificationReport
     * built for the current examination.
     */
    public void printNotice()
    {
	if (!canPrint()) return;
	if (Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("NOT_PRINT_IF_NOT_COMPLETE", "FALSE")))
	{
	    if (examination.getDateGive()==null)
	    {
		SUtil.Msgbox(ownerFrame, "Печать невозможна - освидетельствование незавершено");
		return;
	    }
	}
	NotificationReport notificationReport = new NotificationReport(ownerFrame, examination);
	notificationReport.show();
    }
    /**
     * Uses the same gate and completion check as printConclusion, then shows a ProtocolReport
     * built for the current examination.
     */
    public void printProtocol()
    {
	if (!canPrint()) return;
	if (Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("NOT_PRINT_IF_NOT_COMPLETE", "FALSE")))
	{
	    if (examination.getDateGive()==null)
	    {
		SUtil.Msgbox(ownerFrame, "Печать невозможна - освидетельствование незавершено");
		return;
	    }
	}
	ProtocolReport protocolReport = new ProtocolReport(ownerFrame, examination);
	protocolReport.show();
    }
    private void issueDateCalendarButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_issueDateCalendarButtonActionPerformed
    {//GEN-HEADEREND:event_issueDateCalendarButtonActionPerformed
	// The form is marked only when the calendar reports that it put a date into the field, so a
	// cancelled calendar leaves the flag and the buttons as they were.
	if (SOptionPane.setDateFromCalendarInField(ownerFrame, issueDateField))
	{
	    markModified();
	    updateButtonStates();
	}
    }//GEN-LAST:event_issueDateCalendarButtonActionPerformed

    private void conclusionDateFieldFocusGained(java.awt.event.FocusEvent evt)//GEN-FIRST:event_conclusionDateFieldFocusGained
    {//GEN-HEADEREND:event_conclusionDateFieldFocusGained
    }//GEN-LAST:event_conclusionDateFieldFocusGained

    private void conclusionDateFieldFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_conclusionDateFieldFocusLost
    {//GEN-HEADEREND:event_conclusionDateFieldFocusLost
	// Leaving the conclusion date field recomputes the button states.
	updateButtonStates();
    }//GEN-LAST:event_conclusionDateFieldFocusLost

    private void conclusionDateCalendarButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_conclusionDateCalendarButtonActionPerformed
    {//GEN-HEADEREND:event_conclusionDateCalendarButtonActionPerformed
	// Same pattern as the issue-date calendar: marking and button updates happen only when a date
	// was actually placed in the field.
	if (SOptionPane.setDateFromCalendarInField(ownerFrame, conclusionDateField))
	{
	    markModified();
	    updateButtonStates();
	}
    }//GEN-LAST:event_conclusionDateCalendarButtonActionPerformed

    private void issueDateFieldFocusGained(java.awt.event.FocusEvent evt)//GEN-FIRST:event_issueDateFieldFocusGained
    {//GEN-HEADEREND:event_issueDateFieldFocusGained
    }//GEN-LAST:event_issueDateFieldFocusGained

    private void issueDateFieldFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_issueDateFieldFocusLost
    {//GEN-HEADEREND:event_issueDateFieldFocusLost
    }//GEN-LAST:event_issueDateFieldFocusLost

    private void deleteStudyButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deleteStudyButtonActionPerformed
    {//GEN-HEADEREND:event_deleteStudyButtonActionPerformed
	// The study is deleted from storage at once, not at save. Marking modified afterwards only
	// asks the user to store the rest of the form.
	if (studiesTable.getSelectedRow() == -1) return;
	int answer = SUtil.MsgboxQuestion(ownerFrame, "Исследование будет удалено. Продолжать?", new String[] {"Да", "Отмена"});
	if (answer == 1)
	{
	    // Loaded by the row's id. The second getSelectedTableRow call below still sees the same
	    // row, because nothing in between changes the selection.
	    PersonStudy ps = ReportHelper.getEntityById(new PersonStudy(), studiesTable.getSelectedTableRow().getId());
	    ReportHelper.deleteEntity(ps);
	    // ps is the instance in the examination's list (same session), so it leaves the list too.
	    examination.getListPersonStudy().remove(ps);
	    studiesTable.deleteFromTable(studiesTable.getSelectedTableRow());
	    markModified();
	}
    }//GEN-LAST:event_deleteStudyButtonActionPerformed

    private void addStudyButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_addStudyButtonActionPerformed
    {//GEN-HEADEREND:event_addStudyButtonActionPerformed
	// The chosen study joins the examination's list and is stored at once. A new table row
	// wrapping it is then inserted.
	StudyChooserDialog dialog = new StudyChooserDialog(ownerFrame);
	dialog.show(examination);
	if (dialog.confirmed)
	{
	    PersonStudy ps = dialog.selectedPersonStudy;
	    examination.getListPersonStudy().add(ps);
	    ReportHelper.saveEntity(ps);
	    studiesTable.insertToTableAndSelectNewRec(new PersonStudyForTable(ps));
	}
    }//GEN-LAST:event_addStudyButtonActionPerformed

    private void editSecretaryButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editSecretaryButtonActionPerformed
    {//GEN-HEADEREND:event_editSecretaryButtonActionPerformed
	// Only the first chosen client is used. An empty choice or a cancelled dialog changes nothing.
	// The id is set on the entity now and stored with the next save.
	EmployeePickerDialog dialog = new EmployeePickerDialog(ownerFrame);
	dialog.show(2400);
	if (dialog.confirmed)
	{
	    List<Client> clients = dialog.selectedClients;
	    if (clients.size() > 0)
	    {
		examination.setSecretaryVkId(clients.get(0).getId());
		secretaryNameLabel.setText(clients.get(0).toString());
		markModified();
	    }
	}
    }//GEN-LAST:event_editSecretaryButtonActionPerformed
 
    private void editBossButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editBossButtonActionPerformed
    {//GEN-HEADEREND:event_editBossButtonActionPerformed
	// Works like the secretary picker but for the chairman. The label gets the client's toString
	// here, while LoadTask writes getClientFullName, so the two texts need not match.
	EmployeePickerDialog dialog = new EmployeePickerDialog(ownerFrame);
	dialog.show(200);
	if (dialog.confirmed)
	{
	    List<Client> clients = dialog.selectedClients;
	    if (clients.size() > 0)
	    {
		examination.setBossVkId(clients.get(0).getId());
		chairmanNameLabel.setText(clients.get(0).toString());
		markModified();
	    }
	}
    }//GEN-LAST:event_editBossButtonActionPerformed

    /**
     * Edits a fresh copy of the study loaded by id. It is stored only when the editor reports a
     * save.
     */
    private void editStudyResultButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editStudyResultButtonActionPerformed
    {//GEN-HEADEREND:event_editStudyResultButtonActionPerformed
	if (studiesTable.getSelectedRow()==-1) return;
	PersonStudy personStudy = ReportHelper.getEntityById(new PersonStudy(), studiesTable.getSelectedTableRow().getId());
	PersonStudyHolder editor = new PersonStudyHolder(ownerFrame, personStudy);
        editor.edit();
	// When the editor closes without saving, nothing is written or marked. Otherwise the study is
	// stored at once and its row replaced with a new wrapper, so the table shows the result.
	if (editor.saved)
	{
	    ReportHelper.saveEntity(personStudy);
	    studiesTable.changeRowInTable(new PersonStudyForTable(personStudy));
	    markModified();
	}
    }//GEN-LAST:event_editStudyResultButtonActionPerformed

    private void clearResultButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_clearResultButtonActionPerformed
    {//GEN-HEADEREND:event_clearResultButtonActionPerformed
	// The study is loaded before the question is asked. On "Да", its result type, value, panel
	// value and result date are cleared and stored immediately.
	if (studiesTable.getSelectedRow()==-1) return;
	PersonStudy personStudy = ReportHelper.getEntityById(new PersonStudy(), studiesTable.getSelectedTableRow().getId());
	int answer = SUtil.MsgboxQuestion(ownerFrame, "Результат будет удален. Продолжать?", new String[] {"Да", "Отмена"});
	if (answer == 1)
	{
	    personStudy.setResultType(null);
	    personStudy.setResultValue(null);
	    personStudy.setResultValuePanel(null);
	    personStudy.setDateResult(null);
	    ReportHelper.saveEntity(personStudy);
	    studiesTable.changeRowInTable(new PersonStudyForTable(personStudy));
	    markModified();
	}
    }//GEN-LAST:event_clearResultButtonActionPerformed

    private void deletePsychiatristButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deletePsychiatristButtonActionPerformed
    {//GEN-HEADEREND:event_deletePsychiatristButtonActionPerformed
	// The selected member is removed from the examination's list first, then deleted from storage
	// and from the table. List removal finds it through equals against the freshly loaded
	// instance.
	if (commissionTable.getSelectedTableRow()==null) return;
	int answer = SUtil.MsgboxQuestion(ownerFrame, "Специалист будет удален. Продолжать?", new String[] {"Да", "Отмена"});
	if (answer == 1)
	{
	    Psychiatr psychiatr = ReportHelper.getEntityById(new Psychiatr(), commissionTable.getSelectedTableRow().getId());
	    examination.getListPsychiatr().remove(psychiatr);
	    ReportHelper.deleteEntity(psychiatr);
	    commissionTable.deleteFromTable(commissionTable.getSelectedTableRow());
	}
    }//GEN-LAST:event_deletePsychiatristButtonActionPerformed

    private void addCommissionButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_addCommissionButtonActionPerformed
    {//GEN-HEADEREND:event_addCommissionButtonActionPerformed
	// Each picked client becomes a new member unless a member with the same doctor id is already
	// in the list. Example: with A present, picking A and B adds only B. A client picked twice is
	// added once, because the list being checked already holds the first copy. Every new member is
	// stored at once.
	EmployeePickerDialog dialog = new EmployeePickerDialog(ownerFrame);
	dialog.show(300);
	if (dialog.confirmed)
	{
	    List<Client> clients = dialog.selectedClients;
	    for(Client client : clients)
	    {
		boolean exists = false;
		for (Psychiatr psychiatr : examination.getListPsychiatr())
		{
		    if (psychiatr.getDoctor().getId().equals(client.getId()))
		    {
			exists = true;
			break;
		    }
		}
		if (!exists)
		{
		    Psychiatr psychiatr = new Psychiatr();
		    psychiatr.setDoctor(client);
		    psychiatr.setExamination(examination);
		    examination.getListPsychiatr().add(psychiatr);
		    ReportHelper.saveEntity(psychiatr);
		    commissionTable.insertToTable(new ClientForTableChoise(psychiatr));
		    markModified();
		}
	    }
	}
    }//GEN-LAST:event_addCommissionButtonActionPerformed

    private void editReferralButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editReferralButtonActionPerformed
    {//GEN-HEADEREND:event_editReferralButtonActionPerformed
	// Editing the referral can change data shown on this form, so a warning comes first. Only when
	// the dialog reports a save is the examination reloaded.
	int answer = SUtil.MsgboxQuestion(ownerFrame, "Редактирование направления может изменить данные. Продолжать?", new String[] {"Да", "Отмена"});
	if (answer  == 1)
	{
	    DirectCreateDialog referralDialog = new DirectCreateDialog(ownerFrame);
	    // The dialog takes a list, so an anonymous ArrayList subclass holding this one examination
	    // is passed.
	    referralDialog.showExaminations(new ArrayList<Examination>(){{add(examination);}});
	    if (referralDialog.saved)
	    {
		// After the dialog saves, the in-memory entity is replaced by the stored copy. The form
		// fields are not refilled, so their current text is written into the new copy on the next
		// save. The studies were rebuilt by another thread, so this thread's session is written
		// and closed first, or it would give back its own copy with the old studies.
		ReportHelper.saveEntity(examination);
		HibernateUtil.closeSession();
		examination = ReportHelper.getEntityById(new Examination(), examination.getId());
		reloadTables();
		examInfoPanel.setText(ReportFormatter.formatExaminationHeader(examination));
		resultPanel.setText(ReportFormatter.getJobsHtml(examination));
	    }
	}
    }//GEN-LAST:event_editReferralButtonActionPerformed

    private void printProtocolButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_printProtocolButtonActionPerformed
    {//GEN-HEADEREND:event_printProtocolButtonActionPerformed
	printProtocol();
    }//GEN-LAST:event_printProtocolButtonActionPerformed

    private void editPassportButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editPassportButtonActionPerformed
    {//GEN-HEADEREND:event_editPassportButtonActionPerformed
	// `accepted` means the dialog was closed with confirmation. `birthChanged` additionally means the
	// examination's stored data must be reloaded.
	PersonConfirmDialog dialog = new PersonConfirmDialog(ownerFrame);
	dialog.showPerson(examination.getPerson());
	if (dialog.accepted)
	{
	    // With a changed birth date, the examination is reloaded, its age recomputed, its studies
	    // stored through ExaminationStudies, and it is then saved and both tables rebuilt. The
	    // form fields are not refilled here either.
	    if (dialog.birthChanged)
	    {
		examination = ReportHelper.getEntityById(new Examination(), examination.getId());
		examination.setAge(ReportFormatter.getExamAgeInYears(examination));
		ExaminationStudies studies = new ExaminationStudies(examination);
		studies.save();
		ReportHelper.saveEntity(examination);
		reloadTables();
	    }
	    // The person summary is refreshed on any confirmed close, birthChanged or not.
	    personPanel.setText(ReportFormatter.formatPersonInfo(examination.getPerson()));
	}
    }//GEN-LAST:event_editPassportButtonActionPerformed

    private void editPsychStatusButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editPsychStatusButtonActionPerformed
    {//GEN-HEADEREND:event_editPsychStatusButtonActionPerformed
        // Each phrase button opens PhraseListDialog with its own list number: 0 complaints, 1
        // anamnesis, 2 somatic status, 3 psychiatric status, 4 conclusion, 5 recommendations. A
        // chosen phrase replaces the whole text of the area; a null or empty choice leaves it
        // unchanged.
        PhraseListDialog dialog = new PhraseListDialog(ownerFrame);
	dialog.showForTable(3, "Психический статус");
	if (dialog.confirmed && dialog.selectedPhrase != null && !dialog.selectedPhrase.isEmpty())
	{
	    psychStatusArea.setText(dialog.selectedPhrase);
	    markModified();
	}
    }//GEN-LAST:event_editPsychStatusButtonActionPerformed

    private void editStatusButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editStatusButtonActionPerformed
    {//GEN-HEADEREND:event_editStatusButtonActionPerformed
        // List 2 fills the somatic status area. As with the other phrase buttons, the previous
        // text is overwritten, not appended to.
        PhraseListDialog dialog = new PhraseListDialog(ownerFrame);
	dialog.showForTable(2, "Соматический статус");
	if (dialog.confirmed && dialog.selectedPhrase != null && !dialog.selectedPhrase.isEmpty())
	{
	    statusArea.setText(dialog.selectedPhrase);
	    markModified();
	}
    }//GEN-LAST:event_editStatusButtonActionPerformed

    private void editConclusionTextButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editConclusionTextButtonActionPerformed
    {//GEN-HEADEREND:event_editConclusionTextButtonActionPerformed
        // List 4 fills the conclusion text. The conclusion date and the result combo are separate
        // and are not changed here.
        PhraseListDialog dialog = new PhraseListDialog(ownerFrame);
	dialog.showForTable(4, "Заключение врачебной комиссии");
	if (dialog.confirmed && dialog.selectedPhrase != null && !dialog.selectedPhrase.isEmpty())
	{
	    conclusionArea.setText(dialog.selectedPhrase);
	    markModified();
	}
    }//GEN-LAST:event_editConclusionTextButtonActionPerformed

    private void editComplaintsButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editComplaintsButtonActionPerformed
    {//GEN-HEADEREND:event_editComplaintsButtonActionPerformed
        PhraseListDialog dialog = new PhraseListDialog(ownerFrame);
	dialog.showForTable(0, "Жалобы");
	if (dialog.confirmed && dialog.selectedPhrase != null && !dialog.selectedPhrase.isEmpty())
	{
	    complaintsArea.setText(dialog.selectedPhrase);
	    markModified();
	}
    }//GEN-LAST:event_editComplaintsButtonActionPerformed

    private void editAnamnesisButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editAnamnesisButtonActionPerformed
    {//GEN-HEADEREND:event_editAnamnesisButtonActionPerformed
        PhraseListDialog dialog = new PhraseListDialog(ownerFrame);
	dialog.showForTable(1, "Анамнез");
	if (dialog.confirmed && dialog.selectedPhrase != null && !dialog.selectedPhrase.isEmpty())
	{
	    anamnesisArea.setText(dialog.selectedPhrase);
	    markModified();
	}
    }//GEN-LAST:event_editAnamnesisButtonActionPerformed

    private void editRecommendationsButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editRecommendationsButtonActionPerformed
    {//GEN-HEADEREND:event_editRecommendationsButtonActionPerformed
	PhraseListDialog dialog = new PhraseListDialog(ownerFrame);
	dialog.showForTable(5, "Рекомендации врачебной комиссии");
	if (dialog.confirmed && dialog.selectedPhrase != null && !dialog.selectedPhrase.isEmpty())
	{
	    recommendationsArea.setText(dialog.selectedPhrase);
	    markModified();
	}
    }//GEN-LAST:event_editRecommendationsButtonActionPerformed

    private void clearSecretaryButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_clearSecretaryButtonActionPerformed
    {//GEN-HEADEREND:event_clearSecretaryButtonActionPerformed
	// Only the secretary id on the entity and the label are cleared; the change is stored with the
	// next save.
	int answer = SUtil.MsgboxQuestion(ownerFrame, "Специалист будет удален. Продолжать?", new String[] {"Да", "Отмена"});
	if (answer  == 1)
	{
	    examination.setSecretaryVkId(null);
	    secretaryNameLabel.setText("");
	    markModified();
	}
    }//GEN-LAST:event_clearSecretaryButtonActionPerformed
 
    private void clearBossButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_clearBossButtonActionPerformed
    {//GEN-HEADEREND:event_clearBossButtonActionPerformed
	// Only the chairman id on the entity and the label are cleared; the change is stored with the
	// next save.
	int answer = SUtil.MsgboxQuestion(ownerFrame, "Специалист будет удален. Продолжать?", new String[] {"Да", "Отмена"});
	if (answer  == 1)
	{
	    examination.setBossVkId(null);
	    chairmanNameLabel.setText("");
	    markModified();
	}
    }//GEN-LAST:event_clearBossButtonActionPerformed

    private void examResultComboActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_examResultComboActionPerformed
    {//GEN-HEADEREND:event_examResultComboActionPerformed
	// Choosing a result updates the contraindication row at once; whether the result is valid is
	// checked only by validationError.
	updateContraindications();
    }//GEN-LAST:event_examResultComboActionPerformed

    private void editContraindicationsButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editContraindicationsButtonActionPerformed
    {//GEN-HEADEREND:event_editContraindicationsButtonActionPerformed
	// The dialog works on the examination directly. After it is confirmed, only the displayed
	// contraindication text is refreshed.
	JobDisabilityDialog dialog = new JobDisabilityDialog(ownerFrame);
	dialog.show(examination);
	if (dialog.confirmed)
	{
	    updateContraindications();
	}
    }//GEN-LAST:event_editContraindicationsButtonActionPerformed

    /**
     * Shows the contraindication label, value and edit button only while the UNFIT result is
     * selected; any other index, including -1, hides all three. The value text comes from
     * getPermanentDisabledJobIds for the current examination.
     */
    private void updateContraindications()
    {
	if (examResultCombo.getSelectedIndex() == ReportFormatter.UNFIT_RESULT.code)
	{
	    contraindicationsLabel.setVisible(true);
	    contraindicationsValueLabel.setVisible(true);
	    editContraindicationsButton.setVisible(true);
	    if (examResultCombo.getSelectedIndex() == ReportFormatter.UNFIT_RESULT.code)
	    {
		contraindicationsValueLabel.setText(ReportFormatter.getPermanentDisabledJobIds(examination));
	    }
	}
	else
	{
	    contraindicationsLabel.setVisible(false);
	    contraindicationsValueLabel.setVisible(false);
	    editContraindicationsButton.setVisible(false);
	}
    }
}
