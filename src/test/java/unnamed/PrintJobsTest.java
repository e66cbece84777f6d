/*
 * Drives the running program's Swing windows to print forms for examinations that the test saves
 * itself, then checks the filled text that the preview dialog received. Setup saves one company
 * list with two cabinets, a study, two doctors and three examinations: one concluded fit, one
 * concluded unfit, and one with no result or date given. Most tests go through print, which
 * selects the examination's row in the register view with select, clicks an item of the "Печать"
 * menu found by printItems, and reads and closes the preview. The program window and the database
 * are shared by every test, so tests that switch on a setting through ReportHelper.setAnyDataValue
 * switch it back off in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dorsato.Status;
import dorsato.entities.Client;
import dorsato.entities.Company;
import dorsato.entities.Examination;
import dorsato.entities.ExaminationJob;
import dorsato.entities.Job;
import dorsato.entities.Location;
import dorsato.entities.Person;
import dorsato.entities.PersonStudy;
import dorsato.entities.Psychiatr;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.Study;
import dorsato.utilities.HibernateUtil;
import jxl.Workbook;
import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.table.TableRow;

/**
 * The forms of the menu "Печать" and of the examination panel's buttons, filled from examinations
 * in the program's database: each test reads what the form received in the preview.
 */
public class PrintJobsTest {

    private static MainController controller;
    private static RegisterExaminations register;
    private static Examination fit;
    private static Examination unfit;
    private static Examination incomplete;
    /**
     * Digits taken from the nano clock and appended to names and numbers, so that rows left by
     * earlier runs do not satisfy the assertions.
     */
    private static String tag;

    @BeforeClass
    public static void startWithExaminations() throws Exception {
        controller = SwingDriver.startProgram();
        // Keeps only the last five decimal digits of the clock value, so the number built from it
        // in examination stays small.
        tag = Long.toString(System.nanoTime() % 100000);
        Company company = new Company();
        company.setCompanyName("ООО Печать " + tag);
        company.setPhone("8-800-100");
        register = new RegisterExaminations();
        register.setCompany(company);
        register.setCompanyName(company.getCompanyName());
        register.setRegisterName("Список " + tag);
        register.setDateCreate(new Date());
        Location eeg = location("Кабинет ЭЭГ", "каб. 7");
        Location psychiatry = location("Кабинет психиатра", "каб. 12");
        Study study = new Study();
        study.setStudy("Электроэнцефалография " + tag);
        study.setLocation(eeg);
        Client chairman = doctor("Петров", "Андрей", "Ильич", psychiatry);
        Client member = doctor("Сидорова", "Мария", "Олеговна", psychiatry);
        // Saved in argument order, with each entity listed after the entities it refers to.
        save(company, register, eeg, psychiatry, study, chairman, member);
        fit = examination("Иванов", 0, date("12.02.2025"), chairman, member);
        fit.setComplaints("нет");
        fit.setConclusion("Годен");
        unfit = examination("Кузнецов", 1, date("13.02.2025"), chairman, member);
        unfit.setComplaints("головные боли");
        unfit.setConclusion("Не годен к работам на высоте");
        // A null result and a null date given leave this examination incomplete, which the last
        // test relies on.
        incomplete = examination("Смирнов", null, null, chairman, member);
        save(fit, unfit, incomplete);
        PersonStudy result = new PersonStudy();
        result.setExamination(fit);
        result.setStudy(study);
        result.setStudyName(study.getStudy());
        result.setResultValue("норма");
        result.setDateResult(date("11.02.2025"));
        ExaminationJob job = new ExaminationJob();
        job.setExamination(fit);
        // Job 1 is read from the program's database, and several assertions expect it to be
        // "Работы на высоте".
        job.setJob(ReportHelper.getEntityById(new Job(), 1));
        // Both psychiatrist links point to the member doctor, which is why open waits for a
        // commission table with one row starting "Сидорова".
        save(result, job, psychiatrist(fit, member), psychiatrist(unfit, member));
        HibernateUtil.closeSession();
    }

    @AfterClass
    public static void close() throws Exception {
        // The frame is disposed on the event thread, like every other Swing call in these tests.
        SwingDriver.onEdt(controller.mainFrame::dispose);
    }

    @Test
    public void conclusionFromTheMenuOfTheRegisterView() throws Exception {
        String form = print(fit, "Заключение");
        assertTrue(form, form.contains("МЕДИЦИНСКОЕ ЗАКЛЮЧЕНИЕ № " + fit.getNumber()));
        // Sex 0 and the birth date set in examination come out as "мужской" and 15.04.1980.
        assertTrue(form, form.contains("Иванов Пётр Сергеевич, 15.04.1980, пол: мужской"));
        assertTrue(form, form.contains("ООО Печать " + tag + ", телефон: 8-800-100"));
        assertTrue(form, form.contains("1. Работы на высоте"));
        assertTrue(form, form.contains("<b>не имеет медицинских психиатрических противопоказаний</b>"));
        // Doctors appear as surname plus initials, so "Петров", "Андрей", "Ильич" prints as
        // "Петров А.И.".
        assertTrue(form, form.contains("<td>Петров А.И.</td>"));
        assertTrue(form, form.contains("<td>Сидорова М.О.</td>"));
        assertTrue(form, form.contains("проведено в соответствии с Порядком прохождения"));
    }

    @Test
    public void notificationFromTheExaminationPanelWithTheOrderText() throws Exception {
        SwingDriver.onEdt(() -> {
            ReportHelper.setAnyDataValue("CHANGE_ORDER", "true");
            // The stored text ends with a space, yet the assertion below expects none before
            // "</p>".
            ReportHelper.setAnyDataValue("CHANGE_ORDER_TEXT", "по приказу № 7 ");
        });
        try {
            open(fit);
            // Clicked from a later event-thread task so that the test thread stays free to wait
            // for the preview dialog in preview.
            SwingDriver.clickLater(controller.examinationPanel, "Уведомление");
            String form = preview();
            assertTrue(form, form.contains("Руководителю организации: <u>ООО Печать " + tag + "</u>"));
            assertTrue(form, form.contains("а) <u>не имеет противопоказаний</u>"));
            assertTrue(form, form.contains("<u>1. Работы на высоте</u>"));
            assertTrue(form, form.contains("<td>Сидорова М.О.</td>"));
            assertTrue(form, form.contains("освидетельствование по приказу № 7</p>"));
        } finally {
            // Only the flag is reset; the order text stays stored but is unused while the flag is
            // false.
            SwingDriver.onEdt(() -> ReportHelper.setAnyDataValue("CHANGE_ORDER", "false"));
        }
    }

    @Test
    public void protocolFromTheMenu() throws Exception {
        String form = print(unfit, "Протокол");
        assertTrue(form, form.contains("ПРОТОКОЛ № " + unfit.getNumber()));
        // The date given, 13.02.2025, is printed with the day in guillemets and the month as a
        // word.
        assertTrue(form, form.contains("«13» февраля 2025 г."));
        assertTrue(form, form.contains("<b>Жалобы:</b> головные боли"));
        assertTrue(form, form.contains("Петров А.И. - психиатр, председатель ВК, Сидорова М.О. - врач-психиатр"));
        // Result 1 prints as "имеет противопоказания", followed by the examination's conclusion
        // after a line break.
        assertTrue(form, form.contains("комиссии:</b> имеет противопоказания<br>Не годен к работам на высоте"));
    }

    @Test
    public void consentFromTheMenu() throws Exception {
        String form = print(fit, "C\u043e\u0433\u043b\u0430\u0441\u0438\u0435");
        assertTrue(form, form.contains("Я, <u>Иванов Пётр Сергеевич</u>, дата рождения <u>15.04.1980</u>"));
        // The date cell holds today's date in the default locale's format, not a date taken from
        // the examination.
        assertTrue(form, form.contains("<td>" + DateFormat.getDateInstance().format(new Date()) + "</td>"));
    }

    @Test
    public void medicalCardFromTheMenu() throws Exception {
        String form = print(fit, "Медицинская карта форма №025/у");
        // The card number is the text of the examination number, because examination sets numberSt
        // from number.
        assertTrue(form, form.contains("АМБУЛАТОРНЫХ УСЛОВИЯХ № " + fit.getNumberSt()));
        assertTrue(form, form.contains("3. Пол: <u>мужской</u>"));
        assertTrue(form, form.contains("(серия, номер): <u>2801 123456</u>"));
        assertTrue(form, form.contains("должность (профессия): <u>электромонтер</u>"));
    }

    @Test
    public void combinedCardFromTheMenu() throws Exception {
        String form = print(fit, "Форма №025/у объединенная");
        assertTrue(form, form.contains("(идентификаторы): <u>1</u>"));
        // Each study result is printed with its value and its result date in parentheses.
        assertTrue(form, form.contains("Электроэнцефалография " + tag + ": норма (11.02.2025)"));
        // Result 0 prints as "не имеет противопоказаний", while the date given prints as the
        // conclusion date.
        assertTrue(form, form.contains("<b>Заключение:</b> не имеет противопоказаний<br>Годен"));
        assertTrue(form, form.contains("Дата заключения: <u>12.02.2025</u>"));
    }

    @Test
    public void cardsCarryTheOrganisationsNameOnlyWhenTheSettingSaysSo() throws Exception {
        String hospital = "ГБУЗ Больница " + tag;
        // The current values are read first so that the finally block can put them back as they
        // were.
        String saved = ReportHelper.getAnyDataValue("CORPORATE_NAME");
        String savedRegion = ReportHelper.getAnyDataValue("REGION");
        SwingDriver.onEdt(() -> {
            ReportHelper.setAnyDataValue("CORPORATE_NAME", hospital);
            ReportHelper.setAnyDataValue("REGION", "Область " + tag);
            ReportHelper.setAnyDataValue("PRINT_ORGANIZATION", "true");
        });
        try {
            String form = print(fit, "Медицинская карта форма №025/у");
            assertTrue(form, form.contains("Наименование медицинской организации:<br>" + hospital));
            // With the setting off, the next card shows the region in place of the organisation's
            // name.
            SwingDriver.onEdt(() -> ReportHelper.setAnyDataValue("PRINT_ORGANIZATION", "false"));
            form = print(fit, "Форма №025/у объединенная");
            assertFalse(form, form.contains(hospital));
            assertTrue(form, form.contains("Наименование медицинской организации:<br>Область " + tag));
        } finally {
            SwingDriver.onEdt(() -> {
                ReportHelper.setAnyDataValue("CORPORATE_NAME", saved);
                ReportHelper.setAnyDataValue("REGION", savedRegion);
                ReportHelper.setAnyDataValue("PRINT_ORGANIZATION", "false");
            });
        }
    }

    @Test
    public void routeSheetWithTheCabinetsFromTheMenu() throws Exception {
        String form = print(fit, "Маршрутный лист");
        // Rows are numbered in visit order: first the study with its cabinet, then the chairman,
        // then the member with their post.
        assertTrue(form, form.contains("<td>1</td><td>Электроэнцефалография " + tag + "</td><td>Кабинет ЭЭГ, каб. 7</td>"));
        assertTrue(form, form.contains("<td>2</td><td>Председатель ВК Петров А.И.</td><td>Кабинет психиатра, каб. 12</td>"));
        assertTrue(form, form.contains("<td>3</td><td>врач-психиатр Сидорова М.О.</td><td>Кабинет психиатра, каб. 12</td>"));
    }

    @Test
    public void identifiersListFromTheMenu() throws Exception {
        // A job without the code by order 29n, then one with it: each code stays on its own row.
        Job without = job("Работы без кода " + tag, null);
        Job with = job("Работы с кодом " + tag, "8");
        try {
            String form = print(fit, "Идентификаторы");
            // Job 1's row carries its two codes, 1 and 6.
            assertTrue(form, form.contains("<tr><td>1</td><td>Работы на высоте</td><td>1</td><td>6</td></tr>"));
            // A job whose code by order 29n is null leaves that cell empty, and both new jobs
            // share the code "91" set in job.
            assertTrue(form, form.contains("<td>Работы без кода " + tag + "</td><td>91</td><td></td></tr>"));
            assertTrue(form, form.contains("<td>Работы с кодом " + tag + "</td><td>91</td><td>8</td></tr>"));
        } finally {
            // Both jobs are deleted even if an assertion fails, so they do not appear in the
            // identifiers list of other tests.
            ReportHelper.deleteEntity(with);
            ReportHelper.deleteEntity(without);
            HibernateUtil.closeSession();
        }
    }

    @Test
    public void identifiersSavedAsExcelFromTheMenu() throws Exception {
        // The file name carries the tag, and the file is removed when the JVM exits.
        File file = new File(System.getProperty("java.io.tmpdir"), "codes-" + tag + ".xls");
        file.deleteOnExit();
        // Two menu items carry this text; the first is used by print, and this test uses the
        // second, which saves the list to an .xls file.
        JMenuItem item = printItems("Идентификаторы").get(1);
        SwingDriver.later(() -> item.doClick(0));
        SwingDriver.chooseFile(file);
        // "Отмена" turns down opening the file; answer returns the text of the question that was
        // shown.
        assertEquals("Файл создан успешно. Открыть файл?", SwingDriver.answer("Отмена"));
        Workbook saved = Workbook.getWorkbook(file);
        Workbook bundled = Workbook.getWorkbook(getClass().getResourceAsStream("/dorsato/res/codes.xls"));
        // The saved sheet must have as many rows as the template bundled with the program.
        assertEquals(bundled.getSheet(0).getRows(), saved.getSheet(0).getRows());
        // Cell (1, 1) is column 1 of row 1, where the first job's name is expected.
        assertEquals("Работы на высоте", saved.getSheet(0).getCell(1, 1).getContents());
    }

    @Test
    public void anIncompleteExaminationIsNotPrintedWhenTheSettingSaysSo() throws Exception {
        SwingDriver.onEdt(() -> ReportHelper.setAnyDataValue("NOT_PRINT_IF_NOT_COMPLETE", "true"));
        try {
            select(incomplete);
            // click first asserts that the item is enabled, so the item stays enabled and the
            // check happens only when it is clicked.
            click("Уведомление");
            // The message replaces the preview, because the selected examination has neither a
            // result nor a date given.
            assertEquals("Печать невозможна - освидетельствование незавершено", SwingDriver.answer("ОК"));
        } finally {
            SwingDriver.onEdt(() -> ReportHelper.setAnyDataValue("NOT_PRINT_IF_NOT_COMPLETE", "false"));
        }
    }

    /**
     * Prints the form of the "Печать" item for the examination selected in the register view and
     * returns what the preview received.
     */
    private static String print(Examination examination, String item) throws Exception {
        select(examination);
        click(item);
        return preview();
    }

    private static void click(String item) throws Exception {
        // The first item with this text is the one that prints; its text is used as the assertion
        // message if the item is disabled.
        JMenuItem menuItem = printItems(item).get(0);
        assertTrue(item, menuItem.isEnabled());
        // doClick goes into a later event-thread task because it opens a modal preview that would
        // otherwise block the caller.
        SwingDriver.later(() -> menuItem.doClick(0));
    }

    /**
     * Opens the menu "Печать" as a click on it does (it sets its items' states), closes it again
     * and returns its items with the text, in menu order.
     */
    private static List<JMenuItem> printItems(String text) throws Exception {
        return SwingDriver.onEdt(() -> {
            // menuItem finds an item by text anywhere in the menu bar; the invoker of that item's
            // popup is the JMenu that holds it.
            JMenu menu = (JMenu) ((JPopupMenu) SwingDriver.menuItem(controller.mainFrame.menuBar, text).getParent()).getInvoker();
            menu.doClick(0);
            // Clears the menu path opened by the click, so no open menu is left for the next
            // interaction.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            List<JMenuItem> items = new ArrayList<>();
            for (Component item : menu.getMenuComponents()) {
                // The text is compared exactly; separators and other components of the menu are
                // skipped.
                if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
                    items.add((JMenuItem) item);
                }
            }
            return items;
        });
    }

    private static String preview() throws Exception {
        JDialog preview = SwingDriver.dialog("Печатная форма");
        // The filled text is read before the dialog is closed, while the dialog still holds it.
        String form = ((PreviewManagerDialog) preview).getFilledText();
        SwingDriver.click(preview, "Закрыть");
        return form;
    }

    /**
     * Shows the register view with the examination's list and selects the examination's row.
     */
    private static void select(Examination examination) throws Exception {
        // The view is only switched when the program is not already in it; otherwise the menu
        // click would be repeated each time.
        if (controller.currentStatus != Status.TABLE_REGISTER_EXAMINATION) {
            JMenuItem view = SwingDriver.menuItem(controller.mainFrame.menuBar, "Список контингента");
            SwingDriver.later(() -> view.doClick(0));
            SwingDriver.waitFor("the register view", () -> controller.currentStatus == Status.TABLE_REGISTER_EXAMINATION);
        }
        SwingDriver.onEdt(() -> controller.registerPanel.setRegister(register));
        // The register holds exactly the three examinations saved in setup, so three rows means
        // the list has finished loading.
        SwingDriver.waitFor("the list", () -> controller.registerPanel.tablePanel.getTable().getRowCount() == 3);
        // setSelectedRow is given a row that answers only getId, so the table matches the row by
        // the examination's id.
        SwingDriver.onEdt(() -> controller.registerPanel.tablePanel.setSelectedRow(new TableRow() {
            @Override
            public Integer getId() {
                return examination.getId();
            }
        }));
    }

    /**
     * Opens the examination from the register view in the examination panel and waits until the
     * panel has loaded it: its number and commission shown, nothing to save.
     */
    private static void open(Examination examination) throws Exception {
        select(examination);
        SwingDriver.onEdt(() -> SwingDriver.find(controller.registerPanel, AbstractButton.class,
                b -> "Открыть освидетельствование".equals(b.getToolTipText())).doClick(0));
        // Loading is over when the save button is disabled, a field shows the card number, and the
        // commission table holds the one psychiatrist row.
        SwingDriver.waitFor("the examination", () -> !controller.mainFrame.saveButton.isEnabled()
                && !SwingDriver.all(controller.examinationPanel, JTextComponent.class, f -> examination.getNumberSt().equals(f.getText())).isEmpty()
                && !SwingDriver.all(controller.examinationPanel, JTable.class, t -> t.getRowCount() == 1
                        && String.valueOf(t.getValueAt(0, 0)).startsWith("Сидорова")).isEmpty());
        // Gives pending Swing events time to finish before the caller clicks in the panel.
        SwingDriver.settle();
    }

    private static Examination examination(String surname, Integer result, Date dateGive, Client chairman, Client secretary) {
        Person person = new Person();
        person.setSurname(surname);
        person.setName("Пётр");
        person.setPatronymic("Сергеевич");
        person.setDateBirth(date("15.04.1980"));
        person.setSex(0);
        person.setPassportSer("2801");
        person.setPassportNum("123456");
        save(person);
        Examination examination = new Examination();
        examination.setPerson(person);
        examination.setRegisterExaminations(register);
        // Number = tag × 10 + result (3 when null) + 1 000 000; with tag "4271", fit gets 1042710,
        // unfit 1042711 and incomplete 1042713, so the three are distinct within a run.
        examination.setNumber(Integer.parseInt(tag) * 10 + (result == null ? 3 : result) + 1000000);
        examination.setNumberSt(Integer.toString(examination.getNumber()));
        examination.setProfession("электромонтер");
        examination.setDateIssued(date("10.02.2025"));
        examination.setDateGive(dateGive);
        examination.setExamResult(result);
        examination.setBossVkId(chairman.getId());
        examination.setSecretaryVkId(secretary.getId());
        return examination;
    }

    private static Client doctor(String surname, String name, String patronymic, Location location) {
        Client client = new Client();
        client.setSurname(surname);
        client.setName(name);
        client.setPatronymic(patronymic);
        // Every doctor has this post, which the protocol and the route sheet print after the name.
        client.setPost("врач-психиатр");
        client.setLocation(location);
        return client;
    }

    private static Psychiatr psychiatrist(Examination examination, Client doctor) {
        Psychiatr psychiatr = new Psychiatr();
        psychiatr.setExamination(examination);
        psychiatr.setDoctor(doctor);
        return psychiatr;
    }

    private static Job job(String name, String code29) {
        Job job = new Job();
        job.setJobName(name);
        // Every job made here shares the code "91", which the identifiers list shows.
        job.setJobId("91");
        job.setJobId29(code29);
        save(job);
        return job;
    }

    private static Location location(String name, String place) {
        Location location = new Location();
        location.setLocationName(name);
        location.setLocationPlace(place);
        return location;
    }

    /**
     * Saves one entity at a time in the given order, so a referenced entity must come before any
     * entity that refers to it.
     */
    private static void save(Object... entities) {
        for (Object entity : entities) {
            ReportHelper.saveEntity(entity);
        }
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat("dd.MM.yyyy").parse(text);
        } catch (java.text.ParseException e) {
            // The checked parse error is turned into an unchecked one, so the helpers that build
            // data need not declare it.
            throw new IllegalArgumentException(e);
        }
    }
}
