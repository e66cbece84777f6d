/*
 * Shows a journal of examination records in a gradually filled table, for either one day or one
 * calendar month, and lets the user search, edit, transfer, soft-delete and open those records.
 * The interval controls feed reloadTable: dateField in day mode, monthCombo and yearCombo in month
 * mode. reloadTable builds a query and a row count through ReportHelper and hands them to
 * journalTable, together with SessionProvider and a fresh FillerCountListener. Button handlers
 * load Examination entities by the ids of the selected rows, change them through dialogs, save
 * them through ReportHelper and replace their rows in place; most handlers end by closing the
 * Hibernate session through HibernateUtil. Three fields coordinate the listeners: initializing
 * blocks reloads during construction, suppressReload blocks combo-driven reloads while a search
 * result fills the month fields, and pendingRow holds a row to select until the loader reports
 * 1000.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.hibernate.Session;

import dorsato.entities.Client;
import dorsato.entities.Examination;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.forTable.ExaminationJournalForTable;
import dorsato.utilities.CurrentClient;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.ToupleTwo;
import ru.medsoftpro.util.table.TableRow;

/**
 * Implements Refreshable through refreshSelectedRow. The parent form receives messages from this
 * panel through the InterformListener passed to the constructor, which is sent the codes 27 and
 * 30.
 */
public class ExaminationJournalPanel extends javax.swing.JPanel 
        implements Refreshable {
    /**
     * True only while the constructor runs. reloadTable returns at once while it is set, so the
     * combo selections made during setup, which fire their action listeners, do not query the
     * database before the interval is ready.
     */
    private boolean initializing = false;
    /**
     * Set and cleared around the combo calls in fillDateFromExamination. JComboBox fires an action
     * event even on programmatic setSelectedItem and setSelectedIndex. Without this flag, the
     * search result just placed in the table would be replaced by a full reload of the month.
     */
    private boolean suppressReload = false;   // guard against reloads during programmatic combo selection
    
    /**
     * Parent callback. This panel sends it 27 after the current user changes and 30 to ask for the
     * selected examination to be opened.
     */
    private final InterformListener observer;
    /**
     * setIntervalMode turns every other value into 10, so once the constructor has run, only 10
     * and 13 occur. reloadTable, the arrow buttons and fillDateFromExamination each branch on just
     * these two values.
     */
    private int intervalMode = -1;  // 10 = by day, 13 = by month
    
    // row to select once the gradual load has finished
    private TableRow pendingRow = null;
    
    // parent frame for modal dialogs
    private final JFrame parentFrame;
    
    /**
     * Creates the journal panel.
     */
    
    public ExaminationJournalPanel(JFrame parent, InterformListener parentInterform) {
        initializing = true;  // block listeners from triggering DB queries during setup
        // Builds the components and attaches their listeners. It must run before setIntervalMode
        // and the combo setup below, which use the fields it creates.
        initComponents();
        
        // observer and parentFrame are assigned after initComponents. The listeners created there
        // read them only when events arrive, which is after construction.
        observer = parentInterform;
        parentFrame = parent;
        
        // Registers UserLinkListener on the link button with the message LINK_USER. The listener
        // ignores any message whose text differs, so the two strings must match.
        userLinkButton.prepareLabel(new UserLinkListener(), "LINK_USER");
        
        // The saved mode defaults to -1 when absent, and setIntervalMode turns that into day mode.
        // The interval combo is set to show that mode.
        setIntervalMode(PreferencesStore.getInt("psychiatric.register.JournalTable", "status", -1));
        // Setting the index fires the interval combo listener, which acts only when index and mode
        // disagree. Here they agree (index 1 for 13, index 0 for 10), so no mode switch and no
        // reload happens.
        intervalCombo.setSelectedIndex(intervalMode == 13 ? 1 : 0);
        
        // the saved date-column setting is read but not used
        PreferencesStore.getInt("psychiatric.register.JournalTable", "statusTypeDate", -1);
        
        // Shows the client held by the shared CurrentClient instance. setVisible refreshes this
        // text again each time the panel is shown.
        CurrentClient client = CurrentClient.getInstance();
        userField.setText(client.getClient().toString());
        Calendar calendar = Calendar.getInstance();	
        calendar.setTime(new Date());
        
        // the years after the list's last one, up to the current year
        for (int year = Integer.parseInt(yearCombo.getItemAt(yearCombo.getItemCount() - 1)) + 1; year <= calendar.get(Calendar.YEAR); year++) {
            yearCombo.addItem(Integer.toString(year));
        }
        // The year is selected by its text.
        yearCombo.setSelectedItem(Integer.toString(calendar.get(Calendar.YEAR)));
        // Calendar.MONTH is zero-based, with January as 0, which matches the order of the twelve
        // items in monthCombo. The action event this fires is absorbed by the initializing guard.
        monthCombo.setSelectedIndex(calendar.get(Calendar.MONTH));

        // default dateField to today
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Day mode reads this text back in reloadTable and shiftDate. Every value this class puts
        // into dateField is written with the same MEDIUM DateFormat of the default locale.
        dateField.setValue(df.format(new Date()));
        
        // costCalcButton stays hidden, although updateButtonStates still switches its enabled
        // state along with the other row buttons.
        costCalcButton.setVisible(false);
        
        // The search field and button share one HTML tooltip describing the accepted input: a
        // protocol number, or letters of the name plus a birth date. searchExamination tells the
        // two apart with ReportFormatter.isNumeric.
        searchField.setToolTipText("<html>Введите номер медосмотра или первые<br/> буквы фамилии, имени, отчества и дату рождения без<br/> разделителей. Например если вы ищете Иванова<br/> Андрея Михайловича, 21.03.1989 г.р. с номером<br/> медосмотра 1000, то вы можете ввести<br/> такие варианты: '1000', 'иам21031989', 'и',<br/> 'иа', 'иам', 'и а', 'иванов андрей', 'ива андр'</html>");
        // This replaces the short tooltip given to searchButton in initComponents, because the
        // constructor sets it after initComponents has run.
        searchButton.setToolTipText("<html>Введите номер медосмотра или первые<br/> буквы фамилии, имени, отчества и дату рождения без<br/> разделителей. Например если вы ищете Иванова<br/> Андрея Михайловича, 21.03.1989 г.р. с номером<br/> медосмотра 1000, то вы можете ввести<br/> такие варианты: '1000', 'иам21031989', 'и',<br/> 'иа', 'иам', 'и а', 'иванов андрей', 'ива андр'</html>");
        
        initializing = false;  // allow listeners to trigger reloadTable
    }
    
    @Override
    public void setVisible(boolean value) {
        // Only when the panel is being shown is the user field refreshed from CurrentClient.
        // UserLinkListener can replace the client held there, so the field follows the instance's
        // current value.
        if (value) {
            CurrentClient client = CurrentClient.getInstance();
            userField.setText(client.getClient().toString());
        }
        super.setVisible(value);
    }
    
    /**
     * Refresh the currently selected row from DB without full table reload.
     */
    @Override
    public final void refreshSelectedRow() {
        // With no selection there is no row id to reload, so the table is left untouched.
        if (journalTable.getSelectedRow() == -1) return;
        // The entity is loaded again by the row's id, so the row reflects the stored data. The new
        // row object is then passed to changeRowInTable in place of the old one.
        Examination exm = ReportHelper.getEntityById(new Examination(), journalTable.getSelectedTableRow().getId());
        journalTable.changeRowInTable(new ExaminationJournalForTable(exm));
    }
    
    /**
     * Get the Examination corresponding to the currently selected row.
     * Returns null if no row is selected.
     *
     * @return the selected Examination entity, or null
     */
    public final Examination getSelectedExamination() {
        // Each call loads the entity anew through ReportHelper by the selected row's id; the panel
        // keeps no cached copy.
        if (journalTable.getSelectedRow() == -1) return null;
        return ReportHelper.getEntityById(new Examination(), journalTable.getSelectedTableRow().getId());
    }
    
    
    /**
     * Stores the mode and shows the matching date controls: dateField and calendarButton for day
     * mode, monthCombo and yearCombo for month mode. These controls share cells of monthNavPanel,
     * so only one set is visible at a time. Example: a stored value of 5 goes to the default
     * branch, which shows the day controls and stores 10.
     */
    private void setIntervalMode(int intervalMode)  {  
        this.intervalMode = intervalMode;
        
        switch (intervalMode) {
            case 10:
                
                dateField.setVisible(true);
                calendarButton.setVisible(true);
                monthCombo.setVisible(false);
                yearCombo.setVisible(false);
                
                break;
            case 13:
                dateField.setVisible(false);
                calendarButton.setVisible(false);
                monthCombo.setVisible(true);
                yearCombo.setVisible(true);
                
                break;
            default:
                dateField.setVisible(true);
                calendarButton.setVisible(true);
                monthCombo.setVisible(false);
                yearCombo.setVisible(false);
                this.intervalMode = 10;  // unknown value falls back to day mode
                break;
        }
    }
    
    // enables every button; the argument is ignored
    private void setEditButtonsEnabled(boolean isEnabled)  {
        addPersonButton.setEnabled(true);
        editPassportButton.setEnabled(true);
        transferPersonButton.setEnabled(true);
        deletePersonButton.setEnabled(true);
        editDirectionButton.setEnabled(true);
        createDirectionButton.setEnabled(true);
        openExaminationButton.setEnabled(true);
        deletePassportButton.setEnabled(true);
        costCalcButton.setEnabled(true);
    }
    
    /**
     * Starts from every button enabled, then switches buttons off by user level and selection.
     * Traced: a reader with no row selected ends with all nine buttons disabled. A reader with a
     * row selected keeps only openExaminationButton and the hidden costCalcButton. Any other level
     * keeps only addPersonButton with no selection, and all nine with one.
     */
    public void updateButtonStates() {
        setEditButtonsEnabled(true);
        
        Integer userLevel = CurrentClient.getInstance().getClient().getLevel();
        
        if (userLevel.equals(UserLevel.READER_LEVEL)) {
            addPersonButton.setEnabled(false);
        }
        
        // Without a selection, every button that acts on a row is off; addPersonButton is the only
        // one that does not need a row.
        if (journalTable.getSelectedRow() == -1) {
            editDirectionButton.setEnabled(false);
            editPassportButton.setEnabled(false);
            openExaminationButton.setEnabled(false);
            deletePersonButton.setEnabled(false);
            createDirectionButton.setEnabled(false);
            transferPersonButton.setEnabled(false);
            deletePassportButton.setEnabled(false);
            costCalcButton.setEnabled(false);
        } else {
            if (userLevel.equals(UserLevel.READER_LEVEL)) {
                editDirectionButton.setEnabled(false);
                editPassportButton.setEnabled(false);
                deletePersonButton.setEnabled(false);
                createDirectionButton.setEnabled(false);
                transferPersonButton.setEnabled(false);
                deletePassportButton.setEnabled(false);
            }
        }
    }
    
    /**
     * Reloads the journal table gradually.
     * Queries the count first for progress tracking, then gradually fetches records.
     */
    public final void reloadTable() {
        // Because of this guard, the constructor itself never starts a load, even though its combo
        // calls reach this method.
        if (initializing) return;
        
        // Clears the search box because the table will show the whole interval rather than a
        // search result. searchExamination does not clear it, so the search text stays visible
        // while its matches are shown.
        searchField.setText("");
        
        String sql = "";
        // If the mode were neither 10 nor 13, the loader would get an empty query and a count of
        // 0. Past the guard above, the mode is always one of the two, so one branch below always
        // runs.
        int count = 0;
        
        if (intervalMode == 10) {
            // dateField holds MEDIUM-format text written by this class, for example by shiftDate,
            // the calendar button or fillDateFromExamination.
            Date date = SUtil.getStringDate(dateField.getValue().toString());  // parse date from dateField string
            sql = ReportHelper.getJournalQueryOn(date);  // query for one day
            // The count is fetched separately so the gradual loader knows the total before any
            // rows arrive.
            count = ReportHelper.countExaminationsOn(date);  // count for one day
        } else if (intervalMode == 13) {
            // Month mode queries from the first to the last day of the month chosen in the two
            // combos.
            ToupleTwo<Date, Date> dates = getMonthRange();  // calculate month range
            sql = ReportHelper.getJournalQuery(dates.first, dates.second);  // query for month range
            count = ReportHelper.countExaminationsBetween(dates.first, dates.second);  // count for month range
        }
        
        // A new FillerCountListener is attached on each reload. It updates countLabel as chunks
        // arrive and applies pendingRow when the loader reports 1000.
        journalTable.setFillerObserver(new FillerCountListener());
        // The loader opens and closes its sessions through SessionProvider, which passes both
        // calls on to HibernateUtil.
        journalTable.updateFillerGradual(new SessionProvider(), sql, count);
    }
    
    /**
     * Get the selected month range (first day and last day of month).
     */
    private ToupleTwo<Date,Date> getMonthRange() {
        String firstDayText, lastDayText;
        Date dateBeg;
        String sMonth, sYear;
        // Example: monthCombo index 1 with year text Y gives sMonth "02" and dateBeg 01.02.Y. The
        // maximum day is then 28, or 29 when Y is a leap year, and the returned pair is 01.02.Y
        // and 28.02.Y (or 29.02.Y).
        sMonth = Integer.toString(monthCombo.getSelectedIndex() + 1);
        // Padding keeps the two-digit month of the dd.MM.yyyy shape used by all three strings; for
        // example, index 8 gives "9", then "09".
        if (sMonth.length() == 1) sMonth = "0" + sMonth;  // pad single-digit month
        sYear = yearCombo.getSelectedItem().toString();
        dateBeg = SUtil.getStringDate("01." + sMonth + "." + sYear);  // first day of selected month
        Calendar cal = new GregorianCalendar();  // calendar for last day calculation
        cal.setTime(dateBeg);
        // getActualMaximum looks at the month and year already set on the calendar, so February
        // gives 28 or 29 and the other months give 30 or 31.
        lastDayText = Integer.toString(cal.getActualMaximum(Calendar.DAY_OF_MONTH));  // last day of month
        firstDayText = "01." + sMonth + "." + sYear;  // first day of month
        // monthStart parses the same text as dateBeg. dateBeg serves only to set up the calendar
        // above.
        Date monthStart = SUtil.getStringDate(firstDayText);  // parse first day
        Date monthEnd = SUtil.getStringDate(lastDayText + "." + sMonth + "." + sYear);  // parse last day
        return new ToupleTwo<Date,Date>(monthStart, monthEnd);
    }

    /**
     * Wraps one examination in the single-row list that updateTable takes. It is used for search
     * results that resolve to one record.
     */
    private static List<TableRow> toRowList(Examination exam) {
        List<TableRow> rows = new ArrayList<TableRow>();
        rows.add(new ExaminationJournalForTable(exam));
        return rows;
    }

    /**
     * Fill interval fields from the examination's enter date.
     * Day mode: sets dateField. Month mode: sets year/month comboboxes.
     */
    private void fillDateFromExamination(Examination examination) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        
        // A missing enter date is filled on the entity in memory, from the register's creation
        // date or else the current date. Nothing is saved here, so the value only affects the
        // interval fields and any row built from this same object.
        if (examination.getDateEnter() == null) {
            // fall back to the register's creation date, then to today
            if (examination.getRegisterExaminations().getDateCreate() != null) {
                examination.setDateEnter(examination.getRegisterExaminations().getDateCreate());
            } else {
                examination.setDateEnter(new Date());
            }
        }
        
        // Day mode moves only dateField, which has no listener, so no reload starts from here.
        if (intervalMode == 10) {
            dateField.setValue(df.format(examination.getDateEnter()));
        } else if (intervalMode == 13) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(examination.getDateEnter());
            suppressReload = true;  // block reloadTable during programmatic fill
            yearCombo.setSelectedItem(Integer.toString(cal.get(Calendar.YEAR)));
            monthCombo.setSelectedIndex(cal.get(Calendar.MONTH));
            suppressReload = false;
            // dateField is also set in month mode, so that switching to day mode shows the
            // record's day, since that switch reloads from dateField.
            dateField.setValue(df.format(examination.getDateEnter()));
        }
    }

    /**
     * Searches by protocol number or by name letters and shows the matches in the table.
     */
    private void searchExamination() {
        // Surrounding spaces are dropped. Empty input returns before any query, so there is no
        // session to close on that path.
        String stSearch = searchField.getText().trim();
        if (stSearch.isEmpty()) return;
        
        // A numeric text is treated as a protocol number and looked up directly; any other text
        // goes to the filter on name letters and birth date.
        if (ReportFormatter.isNumeric(stSearch)) {
            Examination exam = ReportHelper.findExaminationByNumber(stSearch);
            if (exam == null) {
                SUtil.Msgbox(parentFrame, "Пациент с таким номером протокола не найден.");
                // The session is closed on this early return as well; every path that reaches a
                // query ends by closing it.
                HibernateUtil.closeSession();
                return;
            }
            // The interval fields are moved to the record's date before the table receives the
            // single result. In month mode, suppressReload stops the combos from replacing that
            // result with a full reload.
            fillDateFromExamination(exam);
            journalTable.updateTable(toRowList(exam));
        } else {
            // The number of matches decides between a message, showing the record directly, or the
            // choice dialog.
            int count = ReportHelper.countExaminationsByFilter(stSearch);
            if (count == 0) {
                SUtil.Msgbox(parentFrame, "Пациент не найден.");
                HibernateUtil.closeSession();
                return;
            }
            if (count == 1) {
                // For a single match the filter query runs twice: once to take the record for the
                // interval fields, and once to build the rows that are shown.
                fillDateFromExamination(ReportHelper.findExaminationsByFilter(stSearch).get(0));
                List<Examination> found = ReportHelper.findExaminationsByFilter(stSearch);
                List<TableRow> rows = new ArrayList<>();
                for (Examination examination : found) {
                    rows.add(new ExaminationJournalForTable(examination));
                }
                journalTable.updateTable(rows);
            } else {
                // several matches: let the user pick one
                SearchResultDialog dialog = new SearchResultDialog(parentFrame);
                // The dialog receives the text and the count. Only when it reports selected is its
                // selectedExamination shown; otherwise the table keeps its current rows.
                dialog.search(stSearch, count);
                if (dialog.selected) {
                    fillDateFromExamination(dialog.selectedExamination);
                    journalTable.updateTable(toRowList(dialog.selectedExamination));
                }
            }
        }
        HibernateUtil.closeSession();
    }
    
    /**
     * Shifts the month/year selection by one step in the direction of delta.
     */
    private void shiftMonth(int delta) {
        // Works on combo indices, not values. Example: December (index 11) with delta 1 gives
        // January (index 0) of the next year if the year list has one. At the last year it stays
        // on December, and with both combos at index 0 a delta of -1 changes nothing.
        int month = monthCombo.getSelectedIndex();
        int year = yearCombo.getSelectedIndex();
        if (delta < 0) {
            if (month > 0) { month--; } else if (year > 0) { year--; month = 11; }
        } else if (delta > 0) {
            if (month < 11) { month++; } else if (year < yearCombo.getModel().getSize() - 1) { year++; month = 0; }
        }
        // Each setSelectedIndex fires that combo's action listener, which calls reloadTable
        // because suppressReload is false here. The year is set before the month.
        yearCombo.setSelectedIndex(year);
        monthCombo.setSelectedIndex(month);
    }
    
    /**
     * Shift date by delta days.
     */
    private void shiftDate(int amount) {
        // Parses dateField with SUtil.stringToDate, moves it by amount days and writes the result
        // back in MEDIUM format. Calendar.add carries into the month and year, so the last day of
        // a month plus 1 gives the first of the next. The caller reloads afterwards, since
        // dateField has no listener of its own.
        String stDesc = dateField.getValue().toString();
        Calendar cal = Calendar.getInstance();
        Date result = SUtil.stringToDate(stDesc);
        cal.setTime(result);
        cal.add(Calendar.DAY_OF_YEAR, amount);
        result = cal.getTime();
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        dateField.setValue(df.format(result));
    }

    /**
     * Updates countLabel after each gradual chunk is loaded and selects the pending row
     * when the loader reports 1000.
     */
    final class FillerCountListener implements InterformListener {
        @Override
        public final void action(Object argument) {
            // countLabel shows the size of the table model's list, that is, the rows loaded so
            // far, not the total count handed to the loader.
            countLabel.setText(Integer.toString(journalTable.getTable().getObjectTableModel().getList().size()));
            // The cast requires the loader to pass an Integer. pendingRow is cleared after use so
            // that a later reload does not select it again.
            if ((Integer) argument == 1000 && pendingRow != null) {
                journalTable.setSelectedRow(pendingRow);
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
            // Each call opens a session through HibernateUtil, and closeSession goes through the
            // same class, which is also what the panel's handlers call.
            return HibernateUtil.openSession();
        }

        @Override
        public final void closeSession() {
            HibernateUtil.closeSession();
        }
    }

    // listener for table selection changes — updates button states
    final class TableSelectionListener implements ListSelectionListener {
        @Override
        public final void valueChanged(ListSelectionEvent e) {
            // Runs on every selection change, including changes caused by clearing or refilling
            // the table. It recomputes the buttons and then closes the session.
            updateButtonStates();
            HibernateUtil.closeSession();
        }
    }

    // handles the user link: lets the user switch the current client
    final class UserLinkListener implements InterformListener {
        @Override
        public final void action(Object argument) {
            // The argument's toString must equal LINK_USER, the message given to prepareLabel in
            // the constructor. Any other message returns without opening a dialog or touching the
            // session.
            String linkMsg = argument.toString();          // process only LINK_USER messages
            if (!linkMsg.equals("LINK_USER")) return;
                CurrentClient client = CurrentClient.getInstance();
                LoginDialog userEditDialog = new LoginDialog(parentFrame, client.getClient());
                userEditDialog.setVisible(true);
                // On confirmation, the chosen client becomes the current one and is stored through
                // CurrentClient.saveCurrent. The parent is then told with 27, the table reloads,
                // and the buttons are recomputed for the new client's level.
                if (userEditDialog.confirmed) {
                    client = CurrentClient.getInstance();
                    client.setClient(userEditDialog.selectedClient);
                    CurrentClient.saveCurrent();
                    userField.setText(client.getClient().toString());
                    observer.action(27);                  // notify the parent that the user changed
                    reloadTable();
                    updateButtonStates();
                }
                // Closed whether or not the dialog was confirmed.
                HibernateUtil.closeSession();
        }
    }

    // opens the worker data dialog on double click
    final class JournalDoubleClickListener extends java.awt.event.MouseAdapter {
        @Override
        public final void mouseClicked(java.awt.event.MouseEvent e) {
            // Only a click count of exactly 2 acts, so a third click with count 3 is ignored. The
            // first click of the pair has already selected the row, which is what the selection
            // check below reads.
            if (e.getClickCount() != 2) return;
            if (journalTable.getSelectedRow() == -1) return;
            Examination examination = ReportHelper.getEntityById(new Examination(), journalTable.getSelectedTableRow().getId());
            WorkerDataDialog dlg = new WorkerDataDialog(parentFrame);
            dlg.showExamination(examination);
            HibernateUtil.closeSession();
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Creates the components, lays them out with GridBagLayout and attaches their listeners.
        // The table model, sorter, selection and mouse listeners and the renderer are set on
        // journalTable at the end.
        javax.swing.ButtonGroup buttonGroup1 = new javax.swing.ButtonGroup();
        titleLabel = new javax.swing.JLabel();
        userPanel = new javax.swing.JPanel();
        userField = new javax.swing.JTextField();
        userLinkButton = new ru.medsoftpro.util.JHyperlinkButton();
        searchPanel = new javax.swing.JPanel();
        searchField = new javax.swing.JTextField();
        searchButton = new javax.swing.JButton();
        clearSearchButton = new javax.swing.JButton();
        monthNavPanel = new javax.swing.JPanel();
        prevMonthButton = new javax.swing.JButton();
        monthCombo = new javax.swing.JComboBox<>();
        yearCombo = new javax.swing.JComboBox<>();
        nextMonthButton = new javax.swing.JButton();
        datePanel = new javax.swing.JPanel();
        dateField = new ru.medsoftpro.util.SDataTextField();
        calendarButton = new javax.swing.JButton();
        intervalPanel = new javax.swing.JPanel();
        intervalLabel = new javax.swing.JLabel();
        intervalCombo = new javax.swing.JComboBox<>();
        toolbarPanel = new javax.swing.JPanel();
        editDirectionButton = new javax.swing.JButton();
        createDirectionButton = new javax.swing.JButton();
        openExaminationButton = new javax.swing.JButton();
        deletePassportButton = new javax.swing.JButton();
        costCalcButton = new javax.swing.JButton();
        countLabel = new javax.swing.JLabel();
        personButtonsPanel = new javax.swing.JPanel();
        deletePersonButton = new javax.swing.JButton();
        transferPersonButton = new javax.swing.JButton();
        editPassportButton = new javax.swing.JButton();
        addPersonButton = new javax.swing.JButton();
        fillerPanelA = new javax.swing.JPanel();
        fillerPanelB = new javax.swing.JPanel();
        fillerPanelC = new javax.swing.JPanel();
        fillerPanelD = new javax.swing.JPanel();
        journalTable = new ru.medsoftpro.util.table.PanelGradualTable();
        spacerPanel = new javax.swing.JPanel();

        setMinimumSize(new java.awt.Dimension(1005, 673));
        setPreferredSize(new java.awt.Dimension(1005, 673));
        setLayout(new java.awt.GridBagLayout());

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        titleLabel.setText("Журнал психиатрических освидетельствований");
        // Main grid: the title sits at row 0 on the left and the user panel at row 0 on the right.
        // The interval panel is at row 2, the month navigation and search panels at row 3, the
        // toolbar at row 5, and the table at row 7, which takes the spare height.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = 40;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 10, 0);
        add(titleLabel, gridBagConstraints);

        userPanel.setLayout(new java.awt.GridBagLayout());

        // The user field is read-only; the user changes only through the link button and
        // UserLinkListener.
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
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(userPanel, gridBagConstraints);

        searchPanel.setPreferredSize(new java.awt.Dimension(375, 23));
        searchPanel.setLayout(new java.awt.GridBagLayout());

        searchField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Pressing Enter in the search field fires this action, so it searches the same way as
        // clicking searchButton.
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
        searchButton.setToolTipText("Найти");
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
        // Shows the whole current interval again and discards any search result shown in the
        // table.
        clearSearchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchField.setText("");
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
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(searchPanel, gridBagConstraints);

        monthNavPanel.setLayout(new java.awt.GridBagLayout());

        prevMonthButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/left-arrow.png"))); // NOI18N
        prevMonthButton.setToolTipText("Предыдущий месяц");
        prevMonthButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // In either mode the step is taken first and the table is then reloaded here. In
                // month mode, the combo listeners have already reloaded during shiftMonth.
                if (intervalMode == 13) {
                    shiftMonth(-1);  // shift month backward then reload
                } else if (intervalMode == 10) {
                    shiftDate(-1);  // shift day backward then reload
                }
                reloadTable();
                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = -7;
        gridBagConstraints.ipady = -9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        monthNavPanel.add(prevMonthButton, gridBagConstraints);

        monthCombo.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        monthCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "январь", "февраль", "март", "апрель", "май", "июнь", "июль", "август", "сентябрь", "октябрь", "ноябрь", "декабрь" }));
        monthCombo.setName("CMB_MONTH"); // NOI18N
        // Also reached when code selects a month, because JComboBox fires an action event on
        // programmatic selection too.
        monthCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (suppressReload) return; // skip reloads caused by programmatic selection
                reloadTable();
                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(1, 0, 0, 1);
        monthNavPanel.add(monthCombo, gridBagConstraints);

        yearCombo.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        // The constructor adds the years up to the current one. This combo is not editable, so
        // setSelectedItem with a year outside the list keeps the current selection, and the month
        // range then uses that year.
        yearCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "2019", "2020", "2021", "2022", "2023", "2024", "2025" }));
        yearCombo.setName("CMB_YEAR"); // NOI18N
        yearCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (suppressReload) return; // skip reloads caused by programmatic selection
                reloadTable();
                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        monthNavPanel.add(yearCombo, gridBagConstraints);

        nextMonthButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/right-arrow.png"))); // NOI18N
        nextMonthButton.setToolTipText("Следующий месяц");
        // Mirror of prevMonthButton with a step of +1 month or +1 day.
        nextMonthButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (intervalMode == 13) {
                    shiftMonth(1);  // shift month forward then reload
                } else if (intervalMode == 10) {
                    shiftDate(1);  // shift day forward then reload
                }
                reloadTable();
                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = -7;
        gridBagConstraints.ipady = -9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        monthNavPanel.add(nextMonthButton, gridBagConstraints);

        datePanel.setMinimumSize(new java.awt.Dimension(124, 24));
        datePanel.setPreferredSize(new java.awt.Dimension(124, 24));
        datePanel.setLayout(new java.awt.GridBagLayout());

        // dateField is not editable. Its text changes only through the calendar button, the arrow
        // buttons and code in this class that sets its value.
        dateField.setEditable(false);
        dateField.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        dateField.setMinimumSize(new java.awt.Dimension(100, 22));
        dateField.setName("DATE_ISSUED"); // NOI18N
        dateField.setPreferredSize(new java.awt.Dimension(100, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        datePanel.add(dateField, gridBagConstraints);

        calendarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/calendar.png"))); // NOI18N
        calendarButton.setMinimumSize(new java.awt.Dimension(24, 24));
        calendarButton.setName("BTN_DATE_CREATE"); // NOI18N
        calendarButton.setPreferredSize(new java.awt.Dimension(24, 24));
        calendarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Reloads only when the call returns true. Otherwise the table is left as it was,
                // and no session is closed here.
                if (SOptionPane.setDateFromCalendarInField(parentFrame, dateField)) {
                    reloadTable();
                    HibernateUtil.closeSession();
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        datePanel.add(calendarButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(-1, 0, 0, -1);
        // datePanel occupies the same cells as monthCombo and yearCombo, columns 1 and 2 of
        // monthNavPanel. setIntervalMode shows either datePanel's contents or the two combos.
        monthNavPanel.add(datePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 20, 0);
        add(monthNavPanel, gridBagConstraints);

        intervalPanel.setLayout(new java.awt.GridBagLayout());

        intervalLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        intervalLabel.setText("Интервал");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(1, 0, 0, 12);
        intervalPanel.add(intervalLabel, gridBagConstraints);

        intervalCombo.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Index 0 is day mode and index 1 is month mode, the same mapping the constructor uses
        // when it syncs the combo.
        intervalCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "День", "Месяц" }));
        intervalCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // follows the chosen item ("День" or "Месяц"); choosing the mode already in use
                // changes nothing
                if (intervalCombo.getSelectedIndex() == 1 && intervalMode == 10) {
                    setIntervalMode(13);
                    reloadTable();
                    HibernateUtil.closeSession();
                } else if (intervalCombo.getSelectedIndex() == 0 && intervalMode == 13) {
                    setIntervalMode(10);
                    reloadTable();
                    HibernateUtil.closeSession();
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 30;
        intervalPanel.add(intervalCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        add(intervalPanel, gridBagConstraints);

        toolbarPanel.setLayout(new java.awt.GridBagLayout());

        editDirectionButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/direct_edit.png"))); // NOI18N
        editDirectionButton.setToolTipText("Добавить/редактировать направление");
        editDirectionButton.setMaximumSize(new java.awt.Dimension(65, 41));
        editDirectionButton.setMinimumSize(new java.awt.Dimension(40, 41));
        editDirectionButton.setPreferredSize(new java.awt.Dimension(50, 41));
        editDirectionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Returns without closing the session when nothing is selected, since no query has
                // run.
                if (journalTable.getSelectedRow() == -1) return;

                // Every selected row is loaded, so the direction dialog can edit several records
                // at once.
                List<TableRow> rows = journalTable.getSelectedTableRows();
                List<Examination> exes = new ArrayList<>();

                for (TableRow row : rows) {
                    exes.add(ReportHelper.getEntityById(new Examination(), row.getId()));
                }

                // A single record with a registration number is enough to require confirmation.
                boolean hasSt = false;
                for (Examination ex : exes) {
                    if (ReportFormatter.hasRegistrationNumber(ex)) {
                        hasSt = true;
                        break;
                    }
                }

                if (hasSt) {
                    String msg;
                    // The message wording depends on whether one row or several rows are selected.
                    if (rows.size() == 1) {
                        msg = "У пользователя ";
                    } else {
                        msg = "У одного или нескольких пользователей ";
                    }

                    int question = SUtil.MsgboxQuestion(parentFrame, msg+"уже начато освидетельствование. Редактирование направления может изменить данные. Продолжать?", new String[]{"Да", "Отмена"});

                    // Any answer other than 1 cancels; the session is closed before returning.
                    if (question != 1) {
                        HibernateUtil.closeSession();
                        return;
                    }
                }

                DirectCreateDialog dlg = new DirectCreateDialog(parentFrame);
                dlg.showExaminations(exes);

                // Saving happens only when the dialog reports saved. Each entity is then saved and
                // its row rebuilt, and all rows are replaced in one changeRowsInTable call.
                if (dlg.saved) {
                    List<TableRow> selectedRows = new ArrayList<>();
                    for (Examination exam : exes) {
                        ReportHelper.saveEntity(exam);
                        selectedRows.add(new ExaminationJournalForTable(exam));
                    }

                    journalTable.changeRowsInTable(selectedRows);
                }

                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        toolbarPanel.add(editDirectionButton, gridBagConstraints);

        createDirectionButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/direct_add_copy.png"))); // NOI18N
        createDirectionButton.setToolTipText("Создать направление на основе существующего");
        createDirectionButton.setMinimumSize(new java.awt.Dimension(40, 41));
        createDirectionButton.setPreferredSize(new java.awt.Dimension(50, 41));
        createDirectionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (journalTable.getSelectedRow() == -1) return;

                // Same flow as editDirectionButton, without the confirmation step. The selected
                // rows are loaded and shown in the dialog, then saved and refreshed only when the
                // dialog reports completed.
                DirectionFromExistingDialog dlg = new DirectionFromExistingDialog(parentFrame);

                List<TableRow> selectedRows = journalTable.getSelectedTableRows();
                List<Examination> exes = new ArrayList<>();
                for (TableRow row : selectedRows) {
                    exes.add(ReportHelper.getEntityById(new Examination(), row.getId()));
                }
                dlg.showExaminations(exes);

                if (dlg.completed) {
                    List<TableRow> tableRows = new ArrayList<>();
                    for (Examination exam : exes) {
                        ReportHelper.saveEntity(exam);
                        tableRows.add(new ExaminationJournalForTable(exam));
                    }

                    journalTable.changeRowsInTable(tableRows);
                }

                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        toolbarPanel.add(createDirectionButton, gridBagConstraints);

        openExaminationButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_passport.png"))); // NOI18N
        openExaminationButton.setToolTipText("Открыть освидетельствование");
        openExaminationButton.setMinimumSize(new java.awt.Dimension(40, 41));
        openExaminationButton.setPreferredSize(new java.awt.Dimension(50, 41));
        openExaminationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (journalTable.getSelectedRow() == -1) return;
                
                // The cast requires the selected row to be an ExaminationJournalForTable, whose
                // hasDirect is used below.
                ExaminationJournalForTable item = (ExaminationJournalForTable) journalTable.getSelectedTableRow();
                Examination examination = ReportHelper.getEntityById(new Examination(), item.getId());

                // operators cannot open a record that has no examination number
                Client currentClient = CurrentClient.getInstance().getClient();
                if (currentClient.getLevel().equals(UserLevel.OPERATOR_LEVEL)) {
                    if (examination.getNumberSt() == null) {
                        SUtil.Msgbox(parentFrame, "У пациента отсутствует освидетельствование!");
                        return;
                    }
                }

                // Whether a direction exists is read from the row object, not from the entity just
                // loaded. With a direction, the parent is asked through code 30 to open it. No
                // path in this handler closes the session.
                if (item.hasDirect()) {
                    observer.action(30); // asks the parent to open the selected examination
                } else {
                    SUtil.Msgbox(parentFrame, "Нет направления на освидетельствование");
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 13;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        toolbarPanel.add(openExaminationButton, gridBagConstraints);

        deletePassportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/delete_passport.png"))); // NOI18N
        deletePassportButton.setToolTipText("Удалить освидетельствование");
        deletePassportButton.setMinimumSize(new java.awt.Dimension(40, 41));
        deletePassportButton.setPreferredSize(new java.awt.Dimension(50, 41));
        deletePassportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (journalTable.getSelectedRow() == -1) return;
                
                ExaminationJournalForTable item = (ExaminationJournalForTable) journalTable.getSelectedTableRow();
                Examination examination = ReportHelper.getEntityById(new Examination(), item.getId());
                
                // A record with study results only gets a message. Otherwise, after confirmation,
                // the issue date and both numbers are cleared on the entity while the record and
                // its row stay.
                if (ReportFormatter.hasStudyResults(examination)) {
                    SUtil.Msgbox(parentFrame, "Значительная часть граф освидетельствования уже заполнена. Удаление невозможно.");
                    
                } else {
                                        
                    int question = SUtil.MsgboxQuestion(parentFrame, "Данные освидетельствования будут удалены. Продолжать?", new String[]{"Да","Отмена"});
                    if (question == 1) {
                        // The three fields are cleared before the single save; the row is then
                        // rebuilt from the saved entity so the table shows the empty values.
                        examination.setDateIssued(null);
                        examination.setNumberSt(null);
                        examination.setNumber(null);
                        
                        ReportHelper.saveEntity(examination);

                        journalTable.changeRowInTable(new ExaminationJournalForTable(examination));
                    }
                }
                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 14;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        toolbarPanel.add(deletePassportButton, gridBagConstraints);

        costCalcButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/calc_32.png"))); // NOI18N
        costCalcButton.setToolTipText("Расчет стоимости медосмотра");
        costCalcButton.setMinimumSize(new java.awt.Dimension(40, 41));
        costCalcButton.setPreferredSize(new java.awt.Dimension(50, 41));
        costCalcButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // cost calculation does nothing; the button is hidden
                if (journalTable.getSelectedRow() == -1) return;
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 16;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        toolbarPanel.add(costCalcButton, gridBagConstraints);

        countLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        countLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        countLabel.setMinimumSize(new java.awt.Dimension(40, 20));
        countLabel.setPreferredSize(new java.awt.Dimension(40, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 18;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(0, 25, 1, 5);
        toolbarPanel.add(countLabel, gridBagConstraints);

        personButtonsPanel.setLayout(new java.awt.GridBagLayout());

        deletePersonButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/delete.png"))); // NOI18N
        deletePersonButton.setToolTipText("Удалить работника из списка");
        deletePersonButton.setMinimumSize(new java.awt.Dimension(50, 41));
        deletePersonButton.setPreferredSize(new java.awt.Dimension(50, 41));
        deletePersonButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (journalTable.getSelectedRow() == -1) return;
                
                List<TableRow> rows = journalTable.getSelectedTableRows();
                
                // question starts at 0, so if neither dialog is shown nothing is deleted. The
                // second message embeds the row count, for example 3 when three rows are selected.
                int question = 0;
                
                if (journalTable.getSelectedTableRows().size() == 1) {
                    question = SUtil.MsgboxQuestion(parentFrame,"Запись будет удалена без возможности восстановления. Продолжать?", new String[]{"Да", "Отмена"});
                } else if (journalTable.getSelectedTableRows().size() > 1) {
                    question = SUtil.MsgboxQuestion(parentFrame,"Без возможности восстановления будет удалено следующее количество записей: " + Integer.toString(journalTable.getSelectedTableRows().size())+". Продолжать?", new String[]{"Да", "Отмена"});
                }
                
                if (question == 1) {
                    for (TableRow row : rows) {
                        Examination examination = ReportHelper.getEntityById(new Examination(), row.getId());
                        // Deletion is a flag on the entity: each record is saved with deleted set
                        // and its row removed from the table, one row at a time.
                        examination.setDeleted(true);
                        ReportHelper.saveEntity(examination);                        
                        
                        journalTable.deleteFromTable(row);
                    }
                }
                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        personButtonsPanel.add(deletePersonButton, gridBagConstraints);

        transferPersonButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/personTransfer.png"))); // NOI18N
        transferPersonButton.setToolTipText("Перенести работника в другой список");
        transferPersonButton.setMinimumSize(new java.awt.Dimension(50, 41));
        transferPersonButton.setPreferredSize(new java.awt.Dimension(50, 41));
        transferPersonButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (journalTable.getSelectedRow() == -1) return;
                
                // The dialog is prepared before it is shown. The record's current register is
                // preset, the register list is loaded gradually with the dialog's own listener and
                // session provider, and updated is reset so that only a choice made in this
                // showing counts.
                RegisterEditDialog rrd = new RegisterEditDialog(parentFrame);

                Examination selectedExamination = ReportHelper.getEntityById(new Examination(), journalTable.getSelectedTableRow().getId());
                // preselect the current register and load the register list
                rrd.registerExaminations = selectedExamination.getRegisterExaminations();
                rrd.registerTable.setFillerObserver(rrd.new RegisterCountListener());
                rrd.registerTable.updateFillerGradual(rrd.new RegisterSessionProvider(), ReportHelper.getRegistersQuery(false), ReportHelper.countRegisters(false));
                rrd.updated = false;

                rrd.setVisible(true);

                if (rrd.updated) {
                    RegisterExaminations register = rrd.registerExaminations;
                    
                    // The record is loaded again by the still-selected row id before the chosen
                    // register is set on it and saved.
                    Examination exam = ReportHelper.getEntityById(new Examination(), journalTable.getSelectedTableRow().getId());
                    exam.setRegisterExaminations(register);
                    ReportHelper.saveEntity(exam);

                    journalTable.changeRowInTable(new ExaminationJournalForTable(exam));
                }

                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        personButtonsPanel.add(transferPersonButton, gridBagConstraints);

        editPassportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/personEdit_32.png"))); // NOI18N
        editPassportButton.setToolTipText("Редактировать паспортные данные");
        editPassportButton.setMinimumSize(new java.awt.Dimension(50, 41));
        editPassportButton.setPreferredSize(new java.awt.Dimension(50, 41));
        editPassportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (journalTable.getSelectedRow() == -1) return;
                
                PersonConfirmDialog pd = new PersonConfirmDialog(parentFrame);

                Examination examination = ReportHelper.getEntityById(new Examination(), journalTable.getSelectedTableRow().getId());
                pd.showPerson(examination.getPerson());
                // Accepting refreshes the row. Only when birthChanged is also set are the studies and
                // the examination saved.
                if (pd.accepted) {
                    if (pd.birthChanged) {
                        // ExaminationStudies is built from the examination and saved before the
                        // examination itself is saved.
                        ExaminationStudies es = new ExaminationStudies(examination);
                        es.save();
                        ReportHelper.saveEntity(examination);
                    }
                    journalTable.changeRowInTable(new ExaminationJournalForTable(examination));
                }
                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        personButtonsPanel.add(editPassportButton, gridBagConstraints);

        addPersonButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/personAdd_32.png"))); // NOI18N
        addPersonButton.setToolTipText("Добавить работника");
        addPersonButton.setMinimumSize(new java.awt.Dimension(50, 41));
        addPersonButton.setPreferredSize(new java.awt.Dimension(50, 41));
        addPersonButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The dialog opens on its search panel with the first button label empty.
                // resultCode is preset to 200, so closing the dialog without a choice reads as
                // nothing chosen.
                ExamDialog ed = new ExamDialog(parentFrame);
                ed.searchPanel.reload();
                ed.showPanel(ed.searchPanel);
                ed.setButtonLabels("", "Далее");
                ed.resultCode = 200;
                ed.setVisible(true);

                // 200: nothing chosen, 210: new record, 220: existing record
                if (ed.resultCode != 200) {
                    Examination selectedExam = ed.examination;

                    if (ed.resultCode == 210) {
                        // A new record is inserted and selected at once, without a reload and
                        // without moving the interval.
                        journalTable.insertToTableAndSelectNewRec(new ExaminationJournalForTable(selectedExam));
                    } else if (ed.resultCode == 220) {
                        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);

                        if (selectedExam.getDateEnter() == null) {
                            // fall back to the register's creation date, then to today
                            if (selectedExam.getRegisterExaminations().getDateCreate() != null) {
                                selectedExam.setDateEnter(selectedExam.getRegisterExaminations().getDateCreate());
                            } else {
                                selectedExam.setDateEnter(new Date());
                            }
                        }

                        // Unlike fillDateFromExamination, month mode here sets dateField to the
                        // current date. The combos are also selected without suppressReload, so
                        // their listeners reload before the reload below.
                        if (intervalMode == 10) {
                            dateField.setValue(format.format(selectedExam.getDateEnter()));
                        } else if (intervalMode == 13) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(selectedExam.getDateEnter());
                            yearCombo.setSelectedItem(Integer.toString(calendar.get(Calendar.YEAR)));
                            monthCombo.setSelectedIndex(calendar.get(Calendar.MONTH));

                            dateField.setValue(format.format(new Date()));
                        }

                        // reloadTable also clears searchField. The interval has just been set from
                        // the record's date, and the record is selected once the reloaded table
                        // has its rows (pendingRow). Its row is made first: clearing the table
                        // fires the selection listener, which closes the session that loaded
                        // selectedExam.
                        ExaminationJournalForTable selectedRow = new ExaminationJournalForTable(selectedExam);
                        reloadTable();
                        updateButtonStates();
                        pendingRow = selectedRow;
                    }
                }

                // Closed on every path, including when the dialog returns 200.
                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        personButtonsPanel.add(addPersonButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        toolbarPanel.add(personButtonsPanel, gridBagConstraints);

        // Toolbar columns: person buttons at 0 to 4, direction buttons at 8 and 9, open and delete
        // examination at 13 and 14, cost at 16, and countLabel at 18. The fillers at 5, 10, 15 and
        // 17 have weightx 1.0 and share the spare width between the groups.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        toolbarPanel.add(fillerPanelA, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        toolbarPanel.add(fillerPanelB, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 15;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        toolbarPanel.add(fillerPanelC, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 17;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        toolbarPanel.add(fillerPanelD, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(toolbarPanel, gridBagConstraints);

        journalTable.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The table's internal padding and its weights of 1.0 make it fill most of the panel,
        // whose minimum and preferred sizes are fixed above.
        gridBagConstraints.ipadx = 967;
        gridBagConstraints.ipady = 431;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(1, 0, 0, 1);
        add(journalTable, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(spacerPanel, gridBagConstraints);

        // Eight column titles and eight widths, matched by position, so a column added to one
        // array needs an entry in the other.
        journalTable.createTableModel(new String[] {"Работник", "Дата рожд.", "Организация", "Список", "Работы", "Протокол №", "Выдан", "Закл. от"}, new Integer[] {130, 70, 190, 50, 96, 70, 70, 77});
        journalTable.useDefaultSorter();
        // The selection and double-click listeners are attached to the inner JTable returned by
        // getTable, not to the PanelGradualTable itself.
        journalTable.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener());
        journalTable.getTable().addMouseListener(new JournalDoubleClickListener());
        // Cells of every type are drawn by StatusCellRenderer, which is given this panel's class.
        journalTable.getTable().setDefaultRenderer(Object.class, new StatusCellRenderer(ExaminationJournalPanel.class));
    }

    private javax.swing.JButton addPersonButton;
    private javax.swing.JButton calendarButton;
    private javax.swing.JButton clearSearchButton;
    private javax.swing.JComboBox intervalCombo;
    private javax.swing.JLabel intervalLabel;
    private javax.swing.JPanel intervalPanel;
    private ru.medsoftpro.util.SDataTextField dateField;
    private javax.swing.JButton costCalcButton;
    private javax.swing.JButton createDirectionButton;
    private javax.swing.JLabel countLabel;
    private javax.swing.JButton deletePassportButton;
    private javax.swing.JButton deletePersonButton;
    private javax.swing.JButton editDirectionButton;
    private javax.swing.JButton editPassportButton;
    private javax.swing.JPanel fillerPanelA;
    private javax.swing.JPanel fillerPanelB;
    private javax.swing.JPanel fillerPanelC;
    private javax.swing.JPanel fillerPanelD;
    private javax.swing.JPanel datePanel;
    private javax.swing.JPanel toolbarPanel;
    private ru.medsoftpro.util.table.PanelGradualTable journalTable;
    private javax.swing.JButton openExaminationButton;
    private javax.swing.JPanel spacerPanel;
    private javax.swing.JButton prevMonthButton;
    private javax.swing.JComboBox<String> monthCombo;
    private javax.swing.JPanel monthNavPanel;
    private javax.swing.JButton nextMonthButton;
    private javax.swing.JPanel userPanel;
    private javax.swing.JButton searchButton;
    /**
     * searchField and userField are public, unlike the other components, which are private.
     */
    public javax.swing.JTextField searchField;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JButton transferPersonButton;
    public javax.swing.JTextField userField;
    private ru.medsoftpro.util.JHyperlinkButton userLinkButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JComboBox<String> yearCombo;
    private javax.swing.JPanel personButtonsPanel;
}
