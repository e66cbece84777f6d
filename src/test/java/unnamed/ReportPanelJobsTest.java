/*
 * Drives the "Отчеты" view of the running program and checks the HTML that each report's preview
 * form receives. Setup saves two companies with one register each and five examinations dated
 * 2012, one of them deleted and one in April. It also saves study results and then opens the view
 * through the menu. A short random tag in the names separates this run's rows from others in the
 * same database. Each test sets its own period, either through the interval dialog or through the
 * two calendar buttons. It then creates a report by the row index of the report list and reads the
 * filled text of the preview dialog through report().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dorsato.entities.Company;
import dorsato.entities.Examination;
import dorsato.entities.Person;
import dorsato.entities.PersonStudy;
import dorsato.entities.RegisterExaminations;
import dorsato.utilities.HibernateUtil;
import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.SDataTextField;

/**
 * The reports of the view "Отчеты" for a period of 2012, which only these examinations fall in:
 * each test reads the counts the form received.
 */
public class ReportPanelJobsTest {

    /**
     * Month names in the order the calendar title uses; pick takes a name's index as the month
     * number counted from 0.
     */
    private static final List<String> MONTHS = Arrays.asList("Январь", "Февраль", "Март", "Апрель", "Май",
            "Июнь", "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь");

    private static MainController controller;
    private static ReportPanel panel;
    private static String first;
    private static String second;
    private static String tag;

    @BeforeClass
    public static void startOnTheReportView() throws Exception {
        controller = SwingDriver.startProgram();
        // Up to five digits of nanoTime, so names from this run differ from those of earlier runs
        // in the same database.
        tag = Long.toString(System.nanoTime() % 100000);
        first = "ООО Отчет А " + tag;
        second = "ООО Отчет Б " + tag;
        RegisterExaminations a = register(first);
        RegisterExaminations b = register(second);
        // Counted in the first quarter: a man and a woman of the first company, a woman of the
        // second. Not counted: a deleted examination and one of April.
        Examination man = examination(a, 0, "10.02.2012", false);
        Examination woman = examination(a, 1, "20.03.2012", false);
        Examination other = examination(b, 1, "31.03.2012", false);
        Examination deleted = examination(a, 0, "15.02.2012", true);
        examination(a, 0, "05.04.2012", false);
        // Between 01.02.2012 and 31.03.2012 the study "Осмотр" has two results that count; the one
        // without a value, the deleted examination's and the January study don't.
        result(man, "Осмотр " + tag, "10.02.2012", "норма");
        result(woman, "Осмотр " + tag, "20.03.2012", "норма");
        // A result with a null value, which the study report must not count.
        result(other, "Осмотр " + tag, "31.03.2012", null);
        result(deleted, "Осмотр " + tag, "15.02.2012", "норма");
        result(man, "Тест " + tag, "15.01.2012", "норма");
        HibernateUtil.closeSession();
        // Opening the view through its menu item makes the program build and show the ReportPanel
        // that the tests drive.
        JMenuItem reports = SwingDriver.menuItem(controller.mainFrame.menuBar, "Отчеты");
        SwingDriver.onEdt(() -> reports.doClick(0));
        // After the click the current panel is the report view, which the tests share.
        panel = (ReportPanel) controller.currentPanel();
    }

    @AfterClass
    public static void close() throws Exception {
        SwingDriver.onEdt(controller.mainFrame::dispose);
    }

    @Test
    public void reportByOrganisationsForAQuarterOfTheIntervalDialog() throws Exception {
        // The button opens a dialog, so it is clicked without waiting and the dialog is looked up
        // afterwards.
        SwingDriver.clickLater(panel, "Выбрать интервал...");
        JDialog range = SwingDriver.dialog("");
        // The year combo is told from the month combo by having more than twelve items.
        SwingDriver.onEdt(() -> SwingDriver.find(range, JComboBox.class, c -> c.getItemCount() > 12).setSelectedItem("2012"));
        SwingDriver.click(range, "I квартал");
        SwingDriver.click(range, "ОК");
        // Row 0 of the report list is the report by organisations.
        String form = report(0);
        assertTrue(form, form.contains("за период: 1-й квартал 2012 г."));
        assertTrue(form, form.contains("<td>" + first + "</td><td>2</td><td>1</td><td>1</td>"));
        // The second company has only a woman (sex 1), so the middle cell is empty and the last
        // holds 1: the columns are total, sex 0 and sex 1, and a zero prints as an empty cell.
        assertTrue(form, form.contains("<td>" + second + "</td><td>1</td><td></td><td>1</td>"));
        // The total is 3 = 2 + 1 with one man and two women; the deleted and April examinations
        // are left out.
        assertTrue(form, form.contains("<td><b>Итого</b></td><td>3</td><td>1</td><td>2</td>"));
    }

    @Test
    public void reportByStudiesForAPeriodOfTheCalendars() throws Exception {
        // Both calendar buttons have the name BTN_DATE_CREATE; the first sets the start of the
        // period and the second its end.
        List<JButton> calendars = SwingDriver.all(panel, JButton.class, b -> "BTN_DATE_CREATE".equals(b.getName()));
        // From 1 February 2012 (month 1) to 31 March 2012 (month 2).
        pick(calendars.get(0), "1", 1);
        pick(calendars.get(1), "31", 2);
        String form = report(1);
        assertTrue(form, form.contains("за период: c 01.02.2012 по 31.03.2012"));
        // Two results count, the man's on 10.02 and the woman's on 20.03; the null-valued and
        // deleted ones do not.
        assertTrue(form, form.contains("<td>Осмотр " + tag + "</td><td>2</td>"));
        // The only Тест result is dated January, outside the period.
        assertTrue(form, !form.contains("Тест "));
        assertTrue(form, form.contains("<td><b>Итого</b></td><td>2</td>"));
    }

    @Test
    public void aYearChosenAfterTheMonthKeepsTheMonthAndItsLastDay() throws Exception {
        // The year 2011 is chosen first so that changing it to 2012 after the month is picked
        // tests recalculating the month's last day.
        JDialog range = intervalDialog("2011");
        SwingDriver.click(range, "месяц");
        // Index 1 is February.
        SwingDriver.onEdt(() -> SwingDriver.find(range, JComboBox.class, c -> c.getItemCount() == 12).setSelectedIndex(1));
        SwingDriver.onEdt(() -> SwingDriver.find(range, JComboBox.class, c -> c.getItemCount() > 12).setSelectedItem("2012"));
        SwingDriver.click(range, "ОК");
        // 2012 is a leap year, so the end date becomes 29.02 after the year change; with 2011 it
        // would have been 28.02.
        assertEquals("29.02.2012", SwingDriver.onEdt(() -> SwingDriver.all(panel, SDataTextField.class, f -> true).get(1).getStringValue()));
        String form = report(1);
        assertTrue(form, form.contains("за период: февраль 2012 г."));
        // Only the man's result of 10.02 falls in February; the deleted one of 15.02 is not
        // counted.
        assertTrue(form, form.contains("<td>Осмотр " + tag + "</td><td>1</td>"));
    }

    @Test
    public void reportHeaderNamesTheOrganisationAsItIsNow() throws Exception {
        // The stored name is kept so that the finally block can put it back.
        String saved = ReportHelper.getAnyDataValue("CORPORATE_NAME");
        try {
            JDialog range = intervalDialog("2012");
            SwingDriver.click(range, "I квартал");
            SwingDriver.click(range, "ОК");
            SwingDriver.onEdt(() -> ReportHelper.setAnyDataValue("CORPORATE_NAME", "Больница А " + tag));
            // Background work runs on ten threads at most: each makes a report, then one of them
            // makes the next.
            for (int i = 0; i < 10; i++) {
                report(0);
            }
            SwingDriver.onEdt(() -> ReportHelper.setAnyDataValue("CORPORATE_NAME", "Больница Б " + tag));
            String form = report(0);
            assertTrue(form, form.contains("<p align=\"center\">Больница Б " + tag + "</p>"));
        } finally {
            // Restores the name even when an assertion fails.
            SwingDriver.onEdt(() -> ReportHelper.setAnyDataValue("CORPORATE_NAME", saved));
        }
    }

    /**
     * Opens the interval dialog and chooses the year in it.
     */
    private static JDialog intervalDialog(String year) throws Exception {
        SwingDriver.clickLater(panel, "Выбрать интервал...");
        JDialog range = SwingDriver.dialog("");
        SwingDriver.onEdt(() -> SwingDriver.find(range, JComboBox.class, c -> c.getItemCount() > 12).setSelectedItem(year));
        return range;
    }

    /**
     * Creates the report of the list's row and returns what its form received.
     */
    private static String report(int type) throws Exception {
        // Selects the report's row in the list; the index is the report type.
        SwingDriver.onEdt(() -> SwingDriver.find(panel, JList.class, l -> true).setSelectedIndex(type));
        SwingDriver.clickLater(panel, "Создать отчет");
        JDialog preview = SwingDriver.dialog("Печатная форма");
        // The text is read before the dialog is closed with its Закрыть button.
        String form = ((PreviewManagerDialog) preview).getFilledText();
        SwingDriver.click(preview, "Закрыть");
        return form;
    }

    /**
     * Picks the day of the month of 2012 in the calendar of the button.
     */
    private static void pick(JButton calendar, String day, int month) throws Exception {
        SwingDriver.later(() -> calendar.doClick(0));
        JDialog dialog = SwingDriver.dialog("Календарь");
        // The calendar title is a month name, a space and a four-digit year.
        JLabel title = SwingDriver.find(dialog, JLabel.class, l -> l.getText().matches("\\S+ \\d{4}"));
        String[] shown = title.getText().split(" ");
        // Months to move, as the difference of year × 12 + month index; for a title of Март 2013
        // and month 1: 2012×12+1 − 2013×12 − 2 = −13, so thirteen clicks on "<".
        int steps = 2012 * 12 + month - Integer.parseInt(shown[1]) * 12 - MONTHS.indexOf(shown[0]);
        for (int i = 0; i < Math.abs(steps); i++) {
            SwingDriver.click(dialog, steps < 0 ? "<" : ">");
        }
        // The day is clicked by its button text in the shown month.
        SwingDriver.click(dialog, day);
        SwingDriver.click(dialog, "ОК");
    }

    private static RegisterExaminations register(String name) {
        Company company = new Company();
        company.setCompanyName(name);
        RegisterExaminations register = new RegisterExaminations();
        register.setCompany(company);
        register.setCompanyName(name);
        register.setRegisterName("Список");
        register.setDateCreate(new Date());
        // The company is saved before the register that refers to it.
        ReportHelper.saveEntity(company);
        ReportHelper.saveEntity(register);
        return register;
    }

    private static Examination examination(RegisterExaminations register, int sex, String dateGive, boolean deleted) {
        Person person = new Person();
        person.setSurname("Отчетов");
        person.setName("Иван");
        person.setSex(sex);
        Examination examination = new Examination();
        examination.setPerson(person);
        examination.setRegisterExaminations(register);
        examination.setDateGive(date(dateGive));
        examination.setDeleted(deleted);
        // The person is saved before the examination that refers to it.
        ReportHelper.saveEntity(person);
        ReportHelper.saveEntity(examination);
        return examination;
    }

    private static void result(Examination examination, String study, String date, String value) {
        PersonStudy result = new PersonStudy();
        result.setExamination(examination);
        result.setStudyName(study);
        result.setDateResult(date(date));
        result.setResultValue(value);
        ReportHelper.saveEntity(result);
    }

    /**
     * Turns the checked ParseException into an unchecked one, so the setup helpers that call it
     * need no throws clause.
     */
    private static Date date(String text) {
        try {
            return new SimpleDateFormat("dd.MM.yyyy").parse(text);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
