/*
 * Runs each job of the "Данные" menu from the main window: Excel and XML export of the shown list,
 * Excel import of a worker list and of persons, XML import, and transfer from an older Derby
 * database. Each test clicks a menu item through later, then chooses files and answers messages
 * from the test thread, and finally reads the written file with jxl or DOM, or the saved rows with
 * Hibernate queries in a new session. One program instance serves every test, and the files live
 * in one temporary folder kept for the whole class, so file names differ between tests. Helpers
 * save organisations, lists, persons and examinations directly, and showNewRegister puts a new
 * list into the register view, which the export and import items act on.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.SwingDriver.answer;
import static unnamed.SwingDriver.chooseFile;
import static unnamed.SwingDriver.later;
import static unnamed.SwingDriver.onEdt;
import static unnamed.SwingDriver.waitFor;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.xml.parsers.DocumentBuilderFactory;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dorsato.entities.AnyData;
import dorsato.entities.Client;
import dorsato.entities.Company;
import dorsato.entities.Examination;
import dorsato.entities.Job;
import dorsato.entities.Person;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.forTable.CompanyForTable;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * The jobs of the menu "Данные", each done from the main window as a user does it, on files the
 * test makes for the purpose.
 */
public class DataMenuJobsTest {

    /**
     * One folder for the whole class; newFile fails on a name already taken, so each test uses its
     * own file names.
     */
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    private static MainController controller;

    @BeforeClass
    public static void start() throws Exception {
        controller = SwingDriver.startProgram();
    }

    @AfterClass
    public static void stop() throws Exception {
        onEdt(controller.mainFrame::dispose);
    }

    /** A named (periodic) list of a new organisation, shown in the register view. */
    private static RegisterExaminations showNewRegister(String name) throws Exception {
        // The organisation is saved without lists; its one list is saved separately by newList.
        Company company = new Company();
        company.setCompanyName("Организация " + name);
        ReportHelper.saveEntity(company);
        RegisterExaminations register = newList(company, name);
        // Setting the register on the EDT makes it the list the menu's export and import items act
        // on.
        onEdt(() -> controller.registerPanel.setRegister(register));
        return register;
    }

    private static RegisterExaminations newList(Company company, String name) {
        // The list is saved on its own, linked through setCompany, and its company name is copied
        // from the organisation.
        RegisterExaminations register = new RegisterExaminations();
        register.setCompany(company);
        register.setCompanyName(company.getCompanyName());
        register.setRegisterName(name);
        register.setDateCreate(new Date());
        ReportHelper.saveEntity(register);
        return register;
    }

    private static Person person(String surname, String birth) {
        Person person = new Person();
        person.setSurname(surname);
        person.setName("Иван");
        person.setPatronymic("Петрович");
        // Every helper person has sex 0; the import test expects 1 for a row marked "ж".
        person.setSex(0);
        // Birth dates are given as day.month.year strings.
        person.setDateBirth(SUtil.getStringDate(birth));
        ReportHelper.saveEntity(person);
        return person;
    }

    /** A person with an examination in the register, as an import makes them. */
    private static Person addWorker(RegisterExaminations register, String surname, String birth, String profession, Integer... jobIds) {
        Person person = person(surname, birth);
        Examination exam = new Examination();
        exam.setProfession(profession);
        exam.setSubdivision("Цех");
        List<Job> jobs = new ArrayList<>();
        // Jobs are looked up by id, so the ids passed must exist in the database.
        for (Integer id : jobIds) {
            jobs.add(ReportHelper.getEntityById(new Job(), id));
        }
        // Goes through the importer's own method with no custom jobs, so the rows look like
        // imported ones.
        PatientImporter.addExamination(register, person, exam, jobs, Collections.<String>emptyList());
        return person;
    }

    private static void shownRows(int count) throws Exception {
        // Counts the model's rows, not the sorted view's.
        waitFor(count + " rows", () -> controller.registerPanel.tablePanel.getTable().getObjectTableModel().getList().size() == count);
    }

    @Test
    public void exportsTheShownListToExcelInItsOrder() throws Exception {
        RegisterExaminations register = showNewRegister("Экспорт в Excel");
        addWorker(register, "Яковлев", "01.02.1980", "Слесарь", 1);
        // Two job ids, so the export's joined form "3, 5" can be checked.
        addWorker(register, "Абрамов", "03.04.1990", "Водитель", 3, 5);
        // The workers were saved outside the view, so the table is reloaded to show them.
        onEdt(() -> controller.registerPanel.reloadTable());
        shownRows(2);
        // the user sorts the table by the name column: Абрамов comes first
        onEdt(() -> controller.registerPanel.tablePanel.getTable().getRowSorter().toggleSortOrder(0));
        File file = new File(folder.getRoot(), "journal.xls");

        later(controller.mainFrame.exportJournalExcelItem::doClick);
        chooseFile(file);
        // The success message is dismissed with its "Отмена" button.
        assertTrue(answer("Отмена").startsWith("Данные экспортированы в файл успешно"));

        Sheet sheet = Workbook.getWorkbook(file).getSheet("Лист1");
        // Row 1 holds the headers and data starts at row 2; column 1 is the name, 2 the birth
        // date, 3 the profession and 5 the job ids.
        assertEquals("ФИО", sheet.getCell(1, 1).getContents());
        // Абрамов in the first data row shows that the export follows the sorted view rather than
        // the order of saving.
        assertEquals("Абрамов Иван Петрович", sheet.getCell(1, 2).getContents());
        assertEquals("03.04.1990", sheet.getCell(2, 2).getContents());
        assertEquals("Водитель", sheet.getCell(3, 2).getContents());
        assertEquals("3, 5", sheet.getCell(5, 2).getContents());
        assertEquals("Яковлев Иван Петрович", sheet.getCell(1, 3).getContents());
        // Four rows: one above the header, the header and two workers.
        assertEquals(4, sheet.getRows());
    }

    /** The 19 columns of the import template, one row each, below the template's header. */
    private static void writeList(File template, File file, String[]... rows) throws Exception {
        // The new workbook starts as a copy of the template, keeping its header row 0.
        WritableWorkbook book = Workbook.createWorkbook(file, Workbook.getWorkbook(template));
        WritableSheet sheet = book.getSheet(0);
        // The template's second row is dropped so that the given rows take its place from row 1
        // on.
        sheet.removeRow(1);
        for (int r = 0; r < rows.length; r++) {
            // Each row is written to its own length, so the 15-column rows of the persons template
            // fit as well.
            for (int c = 0; c < rows[r].length; c++) {
                sheet.addCell(new Label(c, r + 1, rows[r][c]));
            }
        }
        // The workbook is only complete on disk after write and close.
        book.write();
        book.close();
    }

    private static String text(JDialog dialog, String part) {
        // The pane is found by a piece of its text, so the part must be something only the wanted
        // pane shows.
        JTextPane pane = SwingDriver.find(dialog, JTextPane.class, p -> plain(p).contains(part));
        return plain(pane);
    }

    private static String plain(JTextPane pane) {
        try {
            // Read from the document rather than getText, so the result is the shown text without
            // any markup the editor kit adds.
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        } catch (BadLocationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Test
    public void importsAWorkerListFromExcelIntoTheChosenList() throws Exception {
        RegisterExaminations shown = showNewRegister("Текущий список");
        // A second list of the same organisation, which the import must target instead of the
        // shown one.
        RegisterExaminations target = newList(shown.getCompany(), "Список для импорта");
        // An existing person with the same surname, name and birth date as the first row, which
        // the import must reuse.
        Person known = person("Старожилов", "05.06.1970");
        String[] knownRow = {"Старожилов", "Иван", "Петрович", "м", "05.06.1970", "", "", "", "", "", "", "", "", "", "", "Цех", "Токарь", "1, 5", ""};
        String[] newRow = {"Новосёлова", "Анна", "Ильинична", "ж", "07.08.1985", "Область", "Район", "Село", "Лесная", "2", "3", "", "", "", "", "Склад", "Кладовщик", "", "Работа с компьютером"};
        // Three faults in one row: a sex of "x", the date 31.02.1990 and job "99", which is
        // reported as unknown.
        String[] badRow = {"Плохов", "Олег", "", "x", "31.02.1990", "", "", "", "", "", "", "", "", "", "", "", "Грузчик", "99", ""};
        File template = new File(folder.getRoot(), "template.xls");
        File file = new File(folder.getRoot(), "list.xls");

        later(controller.mainFrame.importExcelItem::doClick);
        JDialog dialog = SwingDriver.dialog("");
        SwingDriver.clickLater(dialog, "Шаблон файла для импорта");
        // The template is saved through the dialog's own button and then used as the base for the
        // test file.
        chooseFile(template);
        answer("Отмена");
        // With the header in row 1, the three rows land on rows 2, 3 and 4 of the sheet counted
        // from 1.
        writeList(template, file, knownRow, newRow, badRow);
        SwingDriver.clickLater(dialog, "Выбрать файл...");
        chooseFile(file);
        SwingDriver.clickLater(dialog, "Произвести проверку файла");
        assertEquals("Проверка данных завершена. Количество правильных строк: 2 из 3", answer("ОК"));
        String log = text(dialog, "Строка");
        // Only row 4, the faulty one, is reported; column 18 is the job column and column 5 the
        // birth date.
        assertTrue(log, log.trim().startsWith("Строка 4: ") && log.contains("столбец 18: ошибка в пунктах: 99")
                && log.contains("столбец 5.Дата рождения") && !log.contains("Строка 2") && !log.contains("Строка 3"));

        // The file is rewritten without the faulty row and checked again, so that "Далее >>"
        // follows a clean check.
        writeList(template, file, knownRow, newRow);
        SwingDriver.clickLater(dialog, "Произвести проверку файла");
        answer("ОК");
        SwingDriver.click(dialog, "Далее >>");
        // the target list is chosen among the lists of the organisation (the button by its name)
        AbstractButton edit = SwingDriver.find(dialog, AbstractButton.class, b -> b.isShowing() && b.getIcon() != null && b.getText().isEmpty());
        later(edit::doClick);
        ContingentPickDialog pick = shown(ContingentPickDialog.class);
        // The pick dialog's list table is told apart by its three columns.
        PanelGradualTable lists = SwingDriver.find(pick, PanelGradualTable.class, t -> t.getTable().getColumnCount() == 3);
        waitFor("the lists", () -> lists.getFiller().isDone() && lists.getTable().getObjectTableModel().getList().size() == 2);
        // Row 1 is the second list of the organisation, the target created after the shown list.
        onEdt(() -> lists.getTable().setRowSelectionInterval(1, 1));
        SwingDriver.click(pick, "Готово");
        SwingDriver.clickLater(dialog, "Начать импорт данных");
        assertEquals("Импорт данных завершен. Количество импортированных записей: 2 из 2", answer("ОК"));
        SwingDriver.click(dialog, "Готово");

        // After "Готово" the register view switches to the list the import filled.
        waitFor("the list shown", () -> controller.registerPanel.register.getId().equals(target.getId()));
        shownRows(2);
        // A new session, so the query reads what the import saved rather than cached objects.
        HibernateUtil.closeSession();
        List<Examination> exams = HibernateUtil.openSession()
                .createQuery("from Examination e where e.registerExaminations.id = :id order by e.id")
                .setParameter("id", target.getId()).list();
        assertEquals(2, exams.size());
        // Rows are ordered by id, so the first is the known row, matched to the existing person
        // instead of a new one.
        assertEquals(known.getId(), exams.get(0).getPerson().getId());
        // The job ids "1, 5" of the row are stored on the examination and read back in the same
        // form.
        assertEquals("1, 5", ReportFormatter.getJobIdsText(exams.get(0)));
        assertEquals("Новосёлова", exams.get(1).getPerson().getSurname());
        // "ж" in the sex column is stored as 1.
        assertEquals(Integer.valueOf(1), exams.get(1).getPerson().getSex());
        // The text of the last column becomes a custom job.
        assertEquals("Работа с компьютером", exams.get(1).getCustomJobs().get(0).getJobName());
        HibernateUtil.closeSession();
    }

    /**
     * The list import opened from the organisation view with an organisation but no list chosen:
     * the template saved into a missing folder is not reported as made, the import can't start
     * without a list, and "Далее >>" follows only the last check of the file.
     */
    @Test
    public void listImportFollowsTheChosenListAndTheLastCheck() throws Exception {
        // The organisation gets its one list from showNewRegister; no list row is selected in the
        // organisation view.
        Company company = showNewRegister("Без выбранного списка").getCompany();
        onEdt(() -> SwingDriver.menuItem(controller.mainFrame.getJMenuBar(), "Редактирование организаций").doClick(0));
        PanelGradualTable companies = controller.companyPanel.companyTable;
        PanelGradualTable lists = SwingDriver.find(controller.companyPanel, PanelGradualTable.class,
                t -> "Название списка".equals(t.getTable().getColumnName(0)));
        waitFor("the organisations", () -> companies.getFiller().isDone());
        onEdt(() -> companies.setSelectedRow(new CompanyForTable(company)));
        waitFor("its list", () -> lists.getFiller().isDone() && lists.getTable().getRowCount() == 1);
        String[] good = {"Проверкин", "Иван", "Петрович", "м", "05.06.1970", "", "", "", "", "", "", "", "", "", "", "Цех", "Токарь", "1", ""};
        String[] unknownJob = {"Непроверкин", "Олег", "Ильич", "м", "06.07.1971", "", "", "", "", "", "", "", "", "", "", "Цех", "Грузчик", "99", ""};
        File file = new File(folder.getRoot(), "no-header.xls");
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("Лист1", 0);
        // No header row: row 0 holds the worker with the unknown job and row 1 the good one.
        for (int c = 0; c < good.length; c++) {
            sheet.addCell(new Label(c, 0, unknownJob[c]));
            sheet.addCell(new Label(c, 1, good[c]));
        }
        book.write();
        book.close();

        later(controller.mainFrame.importExcelItem::doClick);
        ImportDialog dialog = shown(ImportDialog.class);
        // With no list chosen the import cannot start, so its button starts disabled.
        assertFalse(SwingDriver.find(dialog, AbstractButton.class, b -> "Начать импорт данных".equals(b.getText())).isEnabled());
        SwingDriver.clickLater(dialog, "Шаблон файла для импорта");
        // The folder does not exist, so writing the template fails.
        chooseFile(new File(folder.getRoot(), "нет такой папки/Список.xls"));
        assertEquals("Ошибка создание Excel файла", answer("ОК"));
        // The error is the only message: no other window shows an option pane, such as one
        // reporting the template as made.
        assertTrue("no other message", onEdt(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing()
                && !SwingDriver.all(w, JOptionPane.class, p -> true).isEmpty())));

        SwingDriver.clickLater(dialog, "Выбрать файл...");
        chooseFile(file);
        AbstractButton next = SwingDriver.find(dialog, AbstractButton.class, b -> "Далее >>".equals(b.getText()));
        SwingDriver.clickLater(dialog, "Произвести проверку файла");
        // The check box starts selected and the first row is taken as a header, so only the good
        // row is counted: 1 of 1, and "Далее >>" is enabled.
        assertEquals("Проверка данных завершена. Количество правильных строк: 1 из 1", answer("ОК"));
        assertTrue(onEdt(next::isEnabled));
        // the first row is a worker too: the box is cleared and the file checked again
        onEdt(() -> SwingDriver.find(dialog, JCheckBox.class, b -> true).doClick(0));
        SwingDriver.clickLater(dialog, "Произвести проверку файла");
        // Now both rows are counted and job 99 is refused: 1 of 2, and "Далее >>" is disabled
        // again after being enabled.
        assertEquals("Проверка данных завершена. Количество правильных строк: 1 из 2", answer("ОК"));
        assertFalse(onEdt(next::isEnabled));
        onEdt(dialog::dispose);
        // The menu item leaves the main window in that view before the next test.
        onEdt(() -> SwingDriver.menuItem(controller.mainFrame.getJMenuBar(), "Список контингента").doClick(0));
    }

    @Test
    public void importsPersonsFromExcelOnce() throws Exception {
        // 15 columns of the persons template; "муж" is the sex, "Город" the village and "123" the
        // phone.
        String[] row = {"Однократов", "Семён", "Ильич", "муж", "09.10.1975", "", "", "Город", "", "", "", "", "", "", "123"};
        File template = new File(folder.getRoot(), "persons-template.xls");
        File file = new File(folder.getRoot(), "persons.xls");
        // The persons template comes from the program's resources rather than from its dialog.
        Files.copy(PatientImportDialog.class.getResourceAsStream("/dorsato/res/import_list.xls"), template.toPath());
        // The same row twice, so the second import must find the first one in the database.
        writeList(template, file, row, row);

        later(controller.mainFrame.importPatientsExcelItem::doClick);
        PatientImportDialog dialog = shown(PatientImportDialog.class);
        SwingDriver.clickLater(dialog, "Выбрать файл и начать импорт");
        chooseFile(file);
        assertEquals("Перенос данных завершен. Количество перенесенных записей: 1 из 2", answer("ОК"));
        // The refused row is reported by surname, name and birth date.
        assertTrue(text(dialog, "уже есть").contains("Однократов Семён, 09.10.1975г.р. уже есть в базе данных"));
        SwingDriver.click(dialog, "Выход");

        HibernateUtil.closeSession();
        List<Person> persons = HibernateUtil.openSession().createQuery("from Person p where p.surname = :surname")
                .setParameter("surname", "Однократов").list();
        // Only one person with that surname exists afterwards, carrying the village and phone of
        // the row.
        assertEquals(1, persons.size());
        assertEquals("Город", persons.get(0).getVillage());
        assertEquals("123", persons.get(0).getPhone());
        HibernateUtil.closeSession();
    }

    @Test
    public void exportsTheShownListToXml() throws Exception {
        RegisterExaminations register = showNewRegister("Экспорт в xml");
        addWorker(register, "Выгрузкин", "11.12.1981", "Маляр", 2, 4);
        // newFile creates the file empty, so the export first asks whether to overwrite it.
        File file = folder.newFile("list.xml");

        later(controller.mainFrame.exportXmlItem::doClick);
        chooseFile(file);
        assertEquals("Файл уже существует. Перезаписать?", answer("ОК"));
        assertEquals("Список экспортирован в файл list.xml", answer("ОК"));

        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        // The list name is an attribute of the root element.
        assertEquals("Экспорт в xml", document.getDocumentElement().getAttribute("LIST_NAME"));
        NodeList items = document.getElementsByTagName("RegisterExamination");
        assertEquals(1, items.getLength());
        // Each RegisterExamination element holds a Person element and an Examination element.
        Element person = (Element) ((Element) items.item(0)).getElementsByTagName("Person").item(0);
        assertEquals("Выгрузкин", person.getAttribute("SURNAME"));
        assertEquals("11.12.1981", person.getAttribute("DATE_BIRTH"));
        Element exam = (Element) ((Element) items.item(0)).getElementsByTagName("Examination").item(0);
        assertEquals("Маляр", exam.getAttribute("PROFESSION"));
        // Job ids 2 and 4 are written joined as "2, 4", as in the Excel export.
        assertEquals("2, 4", exam.getAttribute("JOBS"));

        // the user chooses the file again but does not overwrite it
        byte[] exported = Files.readAllBytes(file.toPath());
        later(controller.mainFrame.exportXmlItem::doClick);
        chooseFile(file);
        assertEquals("Файл уже существует. Перезаписать?", answer("Отмена"));
        assertArrayEquals(exported, Files.readAllBytes(file.toPath()));
    }

    /**
     * The first list of an organisation added in its dialog, filled in another thread's session
     * (as the import's workers fill it) and exported at once from the register view.
     */
    @Test
    public void exportsToXmlTheWorkersAddedToANewOrganisationsList() throws Exception {
        onEdt(() -> SwingDriver.menuItem(controller.mainFrame.getJMenuBar(), "Редактирование организаций").doClick(0));
        later(() -> SwingDriver.button(controller.companyPanel, "Добавить организацию").doClick(0));
        JDialog dialog = SwingDriver.window(CompanyEditDialog.class);
        // The helpers of CompanyJobsTest supply a distinct name and the fields the dialog takes.
        SwingDriver.type(dialog, "COMPANY_NAME", CompanyJobsTest.unique("Новая для экспорта"));
        CompanyJobsTest.fillAddress(dialog);
        SwingDriver.click(dialog, "ОК");
        PanelGradualTable lists = SwingDriver.find(controller.companyPanel, PanelGradualTable.class,
                t -> "Название списка".equals(t.getTable().getColumnName(0)));
        // Adding the organisation creates its first list, which becomes the table's one row.
        waitFor("the first list", () -> lists.getFiller().isDone() && lists.getTable().getRowCount() == 1);
        onEdt(() -> lists.getTable().setRowSelectionInterval(0, 0));
        onEdt(() -> SwingDriver.button(controller.companyPanel, "Перейти к журналу").doClick(0));
        // The list is read by the id shown in the register view, and the worker is added outside
        // the view after it opened.
        addWorker(ReportHelper.getEntityById(new RegisterExaminations(), controller.registerPanel.register.getId()),
                "Импортированный", "12.01.1982", "Токарь", 1);
        File file = new File(folder.getRoot(), "new-list.xml");

        // The file does not exist yet, so only the success message comes.
        later(controller.mainFrame.exportXmlItem::doClick);
        chooseFile(file);
        answer("ОК");
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        // The export contains the worker added after the list was opened.
        assertEquals(1, document.getElementsByTagName("RegisterExamination").getLength());
    }

    @Test
    public void importsAListFromXml() throws Exception {
        RegisterExaminations register = showNewRegister("Импорт из xml");
        Person known = person("Загрузкин", "13.01.1979");
        File junk = folder.newFile("junk.xml");
        // Semicolon text that is not XML, so parsing fails.
        Files.write(junk.toPath(), "Фамилия;Имя".getBytes(StandardCharsets.UTF_8));
        File file = folder.newFile("register.xml");
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Register LIST_NAME=\"Список\">"
                + "<RegisterExamination><Person SURNAME=\"Загрузкин\" NAME=\"Иван\" DATE_BIRTH=\"13.01.1979\"/>"
                + "<Examination PROFESSION=\"Сварщик\" JOBS=\"1, 3\"/></RegisterExamination>"
                + "<RegisterExamination><Person SURNAME=\"Приезжева\" NAME=\"Ольга\" SEX=\"1\" DATE_BIRTH=\"14.02.1988\"/>"
                + "<Examination PROFESSION=\"Повар\"/><CustomJob JOB_NAME=\"Работа с пищей\"/></RegisterExamination>"
                + "</Register>").getBytes(StandardCharsets.UTF_8));

        later(controller.mainFrame.importXmlItem::doClick);
        chooseFile(junk);
        // The menu item is clicked again after the error, so the import can follow it.
        assertEquals("Ошибка в xml-файле, импорт невозможен", answer("ОК"));
        later(controller.mainFrame.importXmlItem::doClick);
        chooseFile(file);
        // Both entries are imported into the list shown in the register view.
        assertEquals("Импорт завершен. Количество импортированных записей: 2 из 2", answer("ОК"));

        shownRows(2);
        HibernateUtil.closeSession();
        List<Examination> exams = HibernateUtil.openSession()
                .createQuery("from Examination e where e.registerExaminations.id = :id order by e.id")
                .setParameter("id", register.getId()).list();
        // The first entry matches the existing person by surname, name and birth date.
        assertEquals(known.getId(), exams.get(0).getPerson().getId());
        assertEquals("1, 3", ReportFormatter.getJobIdsText(exams.get(0)));
        assertEquals("Приезжева", exams.get(1).getPerson().getSurname());
        // A CustomJob element beside the Examination becomes the examination's custom job.
        assertEquals("Работа с пищей", exams.get(1).getCustomJobs().get(0).getJobName());
        HibernateUtil.closeSession();
    }

    @Test
    public void importsFromTheOlderDatabase() throws Exception {
        File old = new File(folder.getRoot(), "PsychExam_DB");
        // The connection is closed before the transfer, so the program can open the same database.
        try (Connection connection = oldDatabase(old)) {
            insert(connection, "LOCATIONS", "Кабинет старой базы", "12");
            // Values follow the column order of the CREATE TABLE statements in oldDatabase.
            insert(connection, "CLIENT", 1, "admin", "", "", "", "a", 1);
            insert(connection, "CLIENT", 7, "Врачевский", "Олег", "Петрович", "Психиатр", "p", 3);
            insert(connection, "ANY_DATA", "OLD_DATABASE_KEY", "значение");
            insert(connection, "COMPANY", "Завод старой базы", "", "", "5", "1027700000000", "", "ООО", "Область", "Заводская", "Город");
            insert(connection, "PERSON", "Прежнев", "Илья", "Ильич", 0, java.sql.Date.valueOf("1966-03-04"), "", "", "Город", "", "", "",
                    "4500", "123456", java.sql.Date.valueOf("2011-05-06"), "ОВД", "", "");
        }

        later(controller.mainFrame.importOldDatabaseItem::doClick);
        DatabasePathDialog dialog = shown(DatabasePathDialog.class);
        // The folder itself holds no database, which the transfer reports as not found.
        onEdt(() -> dialog.pathField.setText(folder.getRoot().getPath()));
        SwingDriver.clickLater(dialog, "Перенести данные");
        assertEquals("По указанному пути база данных не найдена", answer("ОК"));
        onEdt(() -> dialog.pathField.setText(old.getPath()));
        SwingDriver.clickLater(dialog, "Перенести данные");
        assertEquals("Произведен перенос данных", answer("ОК"));
        // The dialog closes after a successful transfer.
        waitFor("the dialog closed", () -> !dialog.isShowing());

        HibernateUtil.closeSession();
        Session session = HibernateUtil.openSession();
        assertEquals(1, session.createQuery("from Location l where l.locationName = :name")
                .setParameter("name", "Кабинет старой базы").list().size());
        Client doctor = (Client) session.createQuery("from Client c where c.surname = :surname")
                .setParameter("surname", "Врачевский").uniqueResult();
        // The client keeps its id from the older database.
        assertEquals(Integer.valueOf(7), doctor.getClientId());
        // After the transfer exactly one client has the surname admin.
        assertEquals(1L, session.createQuery("select count(c) from Client c where c.surname = :surname")
                .setParameter("surname", "admin").uniqueResult());
        assertEquals("значение", ReportHelper.findAnyData("OLD_DATABASE_KEY").getValueText());
        Company company = (Company) session.createQuery("from Company c where c.companyName = :name")
                .setParameter("name", "Завод старой базы").uniqueResult();
        // The transferred organisation comes out with one list.
        assertEquals(1, company.getRegistersExaminations().size());
        // The person is found by surname, name and birth date, and its passport number is carried
        // over.
        Person person = ReportHelper.findPerson("Прежнев", "Илья", SUtil.getStringDate("04.03.1966"));
        assertEquals("123456", person.getPassportNum());
        HibernateUtil.closeSession();
    }

    /**
     * Rows of the older database that leave columns empty: a person with no patronymic, one with
     * no name, and the value of a key that this database keeps with no text.
     */
    @Test
    public void importsFromTheOlderDatabaseTheRowsWithEmptyColumns() throws Exception {
        // The key already exists here with no text, so the transfer must fill in the existing
        // entry.
        AnyData kept = new AnyData();
        kept.setKeyValue("OLD_DATABASE_EMPTY_KEY");
        ReportHelper.saveEntity(kept);
        File old = new File(folder.getRoot(), "PsychExam_DB_empty");
        try (Connection connection = oldDatabase(old)) {
            insert(connection, "ANY_DATA", "OLD_DATABASE_EMPTY_KEY", "перенесено");
            // Null patronymic and null address and passport columns.
            insert(connection, "PERSON", "Безотчестов", "Ким", null, 0, java.sql.Date.valueOf("1971-02-03"),
                    null, null, null, null, null, null, null, null, null, null, null, null);
            // Null name with a patronymic.
            insert(connection, "PERSON", "Безымянная", null, "Ивановна", 1, java.sql.Date.valueOf("1972-03-04"),
                    null, null, null, null, null, null, null, null, null, null, null, null);
        }

        later(controller.mainFrame.importOldDatabaseItem::doClick);
        DatabasePathDialog dialog = shown(DatabasePathDialog.class);
        onEdt(() -> dialog.pathField.setText(old.getPath()));
        SwingDriver.clickLater(dialog, "Перенести данные");
        assertEquals("Произведен перенос данных", answer("ОК"));

        HibernateUtil.closeSession();
        // The existing key now holds the text from the older database.
        assertEquals("перенесено", ReportHelper.findAnyData("OLD_DATABASE_EMPTY_KEY").getValueText());
        // The missing patronymic stays null after the transfer.
        assertEquals(null, ReportHelper.findPerson("Безотчестов", "Ким", SUtil.getStringDate("03.02.1971")).getPatronymic());
        // The person with no name is found when searched with an empty name.
        assertEquals("Ивановна", ReportHelper.findPerson("Безымянная", "", SUtil.getStringDate("04.03.1972")).getPatronymic());
        HibernateUtil.closeSession();
    }

    /** The tables of the older database, as ProcedureDb reads them. */
    private static Connection oldDatabase(File old) throws Exception {
        // create=true makes Derby create the database; each test passes its own folder, so the
        // tables below are created fresh.
        Connection connection = DriverManager.getConnection("jdbc:derby:" + old.getPath() + ";create=true", "DB_USER", "DB_PASSWORD");
        // The columns are given in the order that insert fills them.
        try (Statement sql = connection.createStatement()) {
            sql.execute("CREATE TABLE LOCATIONS (LOCATION_NAME VARCHAR(255), LOCATION_PLACE VARCHAR(255))");
            sql.execute("CREATE TABLE CLIENT (CLIENT_ID INTEGER, SURNAME VARCHAR(50), NAME VARCHAR(50), PATRONYMIC VARCHAR(50), "
                    + "POST VARCHAR(200), PASSWORD VARCHAR(50), LEVEL INTEGER)");
            sql.execute("CREATE TABLE ANY_DATA (KEY_VALUE VARCHAR(100), VALUE_TEXT VARCHAR(1000))");
            sql.execute("CREATE TABLE COMPANY (COMPANY_NAME VARCHAR(400), DISTRICT VARCHAR(100), FLAT VARCHAR(10), HOUSE VARCHAR(10), "
                    + "OGRN VARCHAR(20), OKVED VARCHAR(200), OWNERSHIP VARCHAR(100), REGION VARCHAR(100), STREET VARCHAR(100), VILLAGE VARCHAR(100))");
            sql.execute("CREATE TABLE PERSON (SURNAME VARCHAR(30), NAME VARCHAR(30), PATRONYMIC VARCHAR(30), SEX INTEGER, DATE_BIRTH DATE, "
                    + "REGION VARCHAR(50), DISTRICT VARCHAR(50), VILLAGE VARCHAR(50), STREET VARCHAR(50), HOUSE VARCHAR(5), FLAT VARCHAR(5), "
                    + "PASSPORT_SER VARCHAR(5), PASSPORT_NUM VARCHAR(15), PASSPORT_DATE_GIVE DATE, PASSPORT_ISSUED VARCHAR(200), "
                    + "POLIS VARCHAR(30), PHONE VARCHAR(30))");
        }
        return connection;
    }

    /** A row of a table of the older database. */
    private static void insert(Connection connection, String table, Object... values) throws Exception {
        // One placeholder per value; values are set by position, so they must follow the column
        // order of the table.
        String marks = String.join(", ", Collections.nCopies(values.length, "?"));
        try (PreparedStatement insert = connection.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
            for (int i = 0; i < values.length; i++) {
                insert.setObject(i + 1, values[i]);
            }
            insert.executeUpdate();
        }
    }

    private static <T extends Window> T shown(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        // Polls every open window for a showing instance of the type; the reference carries the
        // match out of the lambda.
        waitFor(type.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.set(type.cast(w));
                    return true;
                }
            }
            return false;
        });
        // The first showing window of the type found when the wait ended.
        return found.get();
    }
}
