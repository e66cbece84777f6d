/*
 * Drives the settings dialog ("Настройки программы") and the templates dialog ("Шаблоны") through
 * the Swing UI, then checks the results in the database through ReportHelper and Hibernate. One
 * program is started for the whole class and shared by every test. Before each test, remember
 * saves a Study with a unique name and takes a snapshot of the institution AnyData values. After
 * each test, restore disposes any open ManagementDialog, puts the snapshot back and deletes the
 * Study. Modal windows are opened with later or clickLater so the test thread stays free to wait
 * for them. HibernateUtil.closeSession comes before database reads so each read starts from a new
 * session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.SwingDriver.all;
import static unnamed.SwingDriver.answer;
import static unnamed.SwingDriver.chooseFile;
import static unnamed.SwingDriver.click;
import static unnamed.SwingDriver.clickLater;
import static unnamed.SwingDriver.fieldBeside;
import static unnamed.SwingDriver.find;
import static unnamed.SwingDriver.later;
import static unnamed.SwingDriver.menuItem;
import static unnamed.SwingDriver.onEdt;
import static unnamed.SwingDriver.selectRow;
import static unnamed.SwingDriver.selectTab;
import static unnamed.SwingDriver.type;
import static unnamed.SwingDriver.waitFor;
import static unnamed.SwingDriver.window;

import java.awt.Container;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.hibernate.Session;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import dorsato.entities.AnyData;
import dorsato.entities.Client;
import dorsato.entities.Location;
import dorsato.entities.Study;
import dorsato.utilities.HibernateUtil;

import jxl.Cell;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableWorkbook;

import ru.medsoftpro.util.table.PanelWithTable;

/**
 * Menu "Сервис" → "Настройки программы" (ManagementDialog, jobs 4.7-4.10 of the notes) and
 * "Шаблоны" (job 4.11).
 */
public class ManagementJobsTest {

    /**
     * The AnyData keys that the institution form writes. Only these are saved before and restored
     * after each test, so a key the form writes but this list lacks would keep a test's value for
     * later tests.
     */
    private static final String[] KEYS = {"CORPORATE_NAME", "CORPORATE_SHORT_NAME", "OGRN", "REGION", "DISTRICT",
        "VILLAGE", "STREET"};

    /**
     * Started once in start and shared by every test, since its main frame owns the menu items
     * that open the dialogs.
     */
    private static MainController controller;
    /**
     * Key to value text as it was before the test, with null where no row existed. JUnit 4 makes a
     * new instance per test, so the map starts empty each time.
     */
    private final Map<String, String> anyData = new HashMap<>();
    /**
     * Saved by remember with a nanoTime-based name, so the price and cabinet tests can find its
     * row by that name in a table. Its id is used to reload it and delete it.
     */
    private Study study;

    @BeforeClass
    public static void start() throws Exception {
        controller = SwingDriver.startProgram();
    }

    @AfterClass
    public static void close() throws Exception {
        onEdt(controller.mainFrame::dispose);
    }

    @Before
    public void remember() {
        for (String key : KEYS) {
            // A missing row is recorded as null so restore knows to delete the row the test may
            // create, not write a value back.
            AnyData value = ReportHelper.findAnyData(key);
            anyData.put(key, value == null ? null : value.getValueText());
        }
        // The session is closed before saving so the new Study goes through a fresh session.
        HibernateUtil.closeSession();
        study = new Study();
        study.setStudy("Исследование " + System.nanoTime());
        // Set to false before saving; the price test sets the same flag to false in the edit
        // dialog.
        study.setDefaultInclude(false);
        ReportHelper.saveEntity(study);
    }

    @After
    public void restore() throws Exception {
        // Disposes on the event thread any ManagementDialog a failing test left open, so it does
        // not stay up for the tests that follow.
        onEdt(() -> {
            for (java.awt.Window window : java.awt.Window.getWindows()) {
                if (window instanceof ManagementDialog) {
                    window.dispose();
                }
            }
        });
        HibernateUtil.closeSession();
        // Values that existed are written back. A key that had no row but has one now gets that
        // row deleted: for example, OGRN absent before and "1027700000000" after
        // savesTheInstitutionForTheFormHeaders is removed again.
        anyData.forEach((key, value) -> {
            if (value != null) {
                ReportHelper.setAnyDataValue(key, value);
            } else if (ReportHelper.findAnyData(key) != null) {
                ReportHelper.deleteEntity(ReportHelper.findAnyData(key));
            }
        });
        // The Study is reloaded by id before deletion rather than passing the instance saved in
        // remember.
        ReportHelper.deleteEntity(ReportHelper.getEntityById(new Study(), study.getId()));
    }

    @Test
    public void savesTheInstitutionForTheFormHeaders() throws Exception {
        JDialog dialog = openManagement();
        onEdt(() -> {
            // The fields are found by the label text beside them and filled in one event-thread
            // task before OK is pressed.
            fieldBeside(dialog, "Наименование").setText("ГБУЗ Тестовая больница");
            fieldBeside(dialog, "Сокращенное наименование").setText("ГБУЗ ТБ");
            fieldBeside(dialog, "ОГРН").setText("1027700000000");
            fieldBeside(dialog, "Регион, область").setText("Тестовая область");
            // District is left empty to check how the address is joined.
            fieldBeside(dialog, "Район").setText("");
            fieldBeside(dialog, "Населенный пункт").setText("г. Тестов");
            fieldBeside(dialog, "Улица, дом").setText("ул. Лесная, 1");
        });
        click(dialog, "OK");
        assertFalse(dialog.isShowing());
        // The address is built from name, region, settlement and street joined by ", "; the empty
        // district adds no part and no extra separator.
        assertEquals("ГБУЗ Тестовая больница, Тестовая область, г. Тестов, ул. Лесная, 1", ReportHelper.getHospitalAddress());
        assertEquals("1027700000000", ReportHelper.getAnyDataValue("OGRN"));
        assertEquals("ГБУЗ ТБ", ReportHelper.getAnyDataValue("CORPORATE_SHORT_NAME"));
    }

    @Test
    public void fillsTheInstitutionOnTheEventThread() throws Exception {
        // The name is stored before the dialog opens, so it can only reach the field through the
        // dialog's own loading.
        String name = "ГБУЗ Больница " + System.nanoTime();
        ReportHelper.setAnyDataValue("CORPORATE_NAME", name);
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        // Background workers are held until countDown, so the listener below is attached before
        // the dialog's loading can set the field text.
        CountDownLatch workers = SwingDriver.holdWorkers();
        JDialog dialog = null;
        try {
            // The settings dialog is modal, so the menu item is clicked in a later event-thread
            // task; a direct doClick would block this thread until the dialog closed.
            later(controller.mainFrame.settingsItem::doClick);
            dialog = SwingDriver.dialog("Настройки программы");
            fieldBeside(dialog, "Наименование").getDocument().addDocumentListener(new DocumentListener() {
                // Records whether each insert happens on the event thread; the same check is made
                // for removals below.
                public void insertUpdate(DocumentEvent e) {
                    onEventThread.add(SwingUtilities.isEventDispatchThread());
                }
                public void removeUpdate(DocumentEvent e) {
                    onEventThread.add(SwingUtilities.isEventDispatchThread());
                }
                public void changedUpdate(DocumentEvent e) {
                }
            });
        } finally {
            // Released in finally so the held workers go on even when finding the dialog or its
            // field fails.
            workers.countDown();
        }
        // Waits for the pending work to end before the field text and the recorded threads are
        // checked.
        SwingDriver.settle();
        assertEquals(name, fieldBeside(dialog, "Наименование").getText());
        // Passes only if no insert or removal happened off the event thread.
        assertFalse(onEventThread.contains(false));
    }

    @Test
    public void addsEditsAndDeletesAnEmployee() throws Exception {
        // Uses the last five digits of nanoTime so the surname differs between runs and
        // findClient's unique query matches one row.
        String surname = "Сотрудников" + System.nanoTime() % 100000;
        JDialog dialog = openManagement();
        selectTab(dialog, "Сотрудники");
        ClientsPanel staff = find(dialog, ClientsPanel.class, p -> true);
        // The panel's buttons are told apart by component name, not by text.
        later(find(staff, JButton.class, b -> "BTN_NEW".equals(b.getName()))::doClick);
        EmployeeDialog employee = window(EmployeeDialog.class);
        type(employee, "NAME", "Иван");
        type(employee, "PATRONYMIC", "Петрович");
        onEdt(() -> employee.postBox.setSelectedIndex(0));
        // OK is pressed with no surname entered: the program shows a message containing "не
        // введена фамилия", it is answered with "Отмена", and the employee dialog stays open.
        clickLater(employee, "ОК");
        assertTrue(answer("Отмена").contains("не введена фамилия"));
        assertTrue(employee.isShowing());
        type(employee, "SURNAME", surname);
        // Turning on program access makes the level and password fields apply. Level index 2 is
        // saved as UserLevel.OPERATOR_LEVEL, as the assertion below shows.
        click(employee, "Включен для работы в программе");
        onEdt(() -> {
            employee.levelBox.setSelectedIndex(2);
            employee.passwordField.setText("pw8");
        });
        click(employee, "ОК");
        Client saved = findClient(surname);
        assertEquals("Иван", saved.getName());
        assertEquals(UserLevel.OPERATOR_LEVEL, saved.getLevel());
        assertEquals("pw8", saved.getPassword());
        // Program access puts the employee among ReportHelper.getProgrammClients.
        assertTrue(ReportHelper.getProgrammClients().contains(saved));
        // the new row is selected: edit it, then delete it
        later(find(staff, JButton.class, b -> "BTN_EDIT".equals(b.getName()))::doClick);
        window(EmployeeDialog.class);
        type(employee, "NAME", "Пётр");
        click(employee, "ОК");
        assertEquals("Пётр", findClient(surname).getName());
        // The row count is taken before the delete so the wait below can tell that exactly one row
        // went.
        int rowsBefore = find(staff, PanelWithTable.class, p -> true).getTable().getRowCount();
        later(find(staff, JButton.class, b -> "BTN_DELETE".equals(b.getName()))::doClick);
        assertEquals("Строка будет удалена. Продолжать?", answer("ОК"));
        // Also requires the panel to have components, since the table is looked up again on each
        // check.
        waitFor("the employee deleted", () -> staff.getComponentCount() > 0
                && find(staff, PanelWithTable.class, p -> true).getTable().getRowCount() == rowsBefore - 1);
        HibernateUtil.closeSession();
        // After the delete the employee is no longer offered by getClientsForChoice, yet
        // findClient still returns the same Client. The delete therefore leaves the database row
        // in place.
        assertTrue(ReportHelper.getClientsForChoice(surname, null).isEmpty());
        assertEquals(saved, findClient(surname));
    }

    @Test
    public void givesEveryNewEmployeeAClientIdOfHisOwn() throws Exception {
        String surname = "Новиков" + System.nanoTime() % 100000;
        JDialog dialog = openManagement();
        selectTab(dialog, "Сотрудники");
        ClientsPanel staff = find(dialog, ClientsPanel.class, p -> true);
        // Adds a doctor without program access and then a user with access, level index 1 and a
        // password. Both have the same surname stem and different suffixes.
        for (String suffix : new String[] {"Врач", "Пользователь"}) {
            later(find(staff, JButton.class, b -> "BTN_NEW".equals(b.getName()))::doClick);
            EmployeeDialog employee = window(EmployeeDialog.class);
            type(employee, "SURNAME", surname + suffix);
            type(employee, "NAME", "Иван");
            type(employee, "PATRONYMIC", "Петрович");
            onEdt(() -> employee.postBox.setSelectedIndex(0));
            if (suffix.equals("Пользователь")) {
                click(employee, "Включен для работы в программе");
                onEdt(() -> {
                    employee.levelBox.setSelectedIndex(1);
                    employee.passwordField.setText("pw4");
                });
            }
            click(employee, "ОК");
        }
        // The two employees must get different client ids.
        assertNotEquals(findClient(surname + "Врач").getClientId(), findClient(surname + "Пользователь").getClientId());
    }

    @Test
    public void putsAStudyInANewCabinet() throws Exception {
        String name = "Кабинет " + System.nanoTime();
        JDialog dialog = openManagement();
        selectTab(dialog, "Расположение кабинетов");
        LocationPanel cabinets = find(dialog, LocationPanel.class, p -> true);
        // Index 0 of the panel's tables is the study list and index 1 the cabinet list, as the
        // selections below use them.
        List<PanelWithTable> tables = all(cabinets, PanelWithTable.class, p -> true);
        later(tooltipButton(cabinets, "Добавить кабинет")::doClick);
        LocationEditDialog edit = window(LocationEditDialog.class);
        type(edit, "LOCATION_NAME", name);
        type(edit, "LOCATION_PLACE", "2 этаж");
        click(edit, "ОК");
        // Waits until the new cabinet is the selected row of the cabinet table; "Перенести" moves
        // a study into the selected cabinet.
        waitFor("the new cabinet", () -> tables.get(1).getSelectedRow() != -1
                && name.equals(tables.get(1).getSelectedTableRow().getColumnValue(0)));
        selectRow(tables.get(0).getTable(), study.getStudy());
        // "Перенести" is pressed directly on the event thread because no modal window follows it.
        onEdt(() -> tooltipButton(cabinets, "Перенести").doClick());
        HibernateUtil.closeSession();
        // The cabinet is read back through the study's location.
        Location location = ReportHelper.getEntityById(new Study(), study.getId()).getLocation();
        assertEquals(name, location.getLocationName());
        assertEquals("2 этаж", location.getLocationPlace());
        later(tooltipButton(cabinets, "Удалить кабинет")::doClick);
        // Confirming with "Да" removes the cabinet row from the database, and the study's location
        // reference becomes null.
        assertEquals("Кабинет будет удален. Продолжать?", answer("Да"));
        waitFor("the cabinet deleted", () -> tables.get(1).getTable().getObjectTableModel().getList().stream()
                .noneMatch(r -> name.equals(r.getColumnValue(0))));
        HibernateUtil.closeSession();
        assertNull(ReportHelper.getEntityById(new Location(), location.getId()));
        assertNull(ReportHelper.getEntityById(new Study(), study.getId()).getLocation());
    }

    @Test
    public void editsClearsImportsAndExportsTheStudyPrices() throws Exception {
        JDialog dialog = openManagement();
        selectTab(dialog, "Прайс-лист");
        StudyPricePanel prices = find(dialog, StudyPricePanel.class, p -> true);
        PanelWithTable table = find(prices, PanelWithTable.class, p -> true);
        selectRow(table.getTable(), study.getStudy());
        later(tooltipButton(prices, "Редактировать цену")::doClick);
        CostEditDialog cost = window(CostEditDialog.class);
        onEdt(() -> {
            // The price 150 and the default-inclusion flag are set in one event-thread task before
            // OK is pressed.
            cost.costField.setText("150");
            cost.includeByDefault.setSelected(false);
        });
        click(cost, "ОК");
        // The stored cost is read back as 150.
        assertEquals(150f, cost(), 0);
        onEdt(() -> tooltipButton(prices, "Очистить цену").doClick());
        // Clearing stores null, not 0, as the cost.
        assertNull(cost());

        File file = File.createTempFile("prices", ".xls");
        // Starts from the bundled cost template and writes the study name in column 5 and "275,50
        // руб." in column 6 of row 1. The import has to read the comma decimal with the currency
        // text after it as 275.5.
        WritableWorkbook workbook = Workbook.createWorkbook(file,
                Workbook.getWorkbook(getClass().getResourceAsStream("/examinations302/res/cost_template.xls")));
        workbook.getSheet(0).addCell(new Label(5, 1, study.getStudy()));
        workbook.getSheet(0).addCell(new Label(6, 1, "275,50 руб."));
        workbook.write();
        workbook.close();
        clickLater(prices, "Импортировать из файла...");
        PriceImportDialog importDialog = window(PriceImportDialog.class);
        clickLater(importDialog, "Выбрать файл и начать импорт");
        chooseFile(file);
        // The import dialog first lists what it read; "Сохранить" then stores it, and the wait
        // covers the write.
        waitFor("the imported prices", () -> importDialog.pricePanel.getTable().getRowCount() == 1);
        click(importDialog, "Сохранить");
        waitFor("the imported price", () -> cost() != null);
        assertEquals(275.5f, cost(), 0);

        File exported = new File(file.getParentFile(), "exported" + System.nanoTime() + ".xls");
        clickLater(prices, "Выгрузить в файл");
        chooseFile(exported);
        assertTrue(answer("Отмена").startsWith("Данные экспортированы в файл успешно"));
        // The exported sheet is searched for the study name, and the price is read from the cell
        // to its right, which must start with "275,5".
        Cell name = Workbook.getWorkbook(exported).getSheet(0).findCell(study.getStudy());
        String price = Workbook.getWorkbook(exported).getSheet(0).getCell(name.getColumn() + 1, name.getRow()).getContents();
        assertTrue(price, price.startsWith("275,5"));
        file.delete();
        exported.delete();
    }

    @Test
    public void keepsThePhraseTemplatesOfAProtocolSection() throws Exception {
        String phrase = "Жалоб не предъявляет " + System.nanoTime();
        later(menuItem(controller.mainFrame.menuBar, "Шаблоны")::doClick);
        JDialog dialog = SwingDriver.dialog("Шаблоны записей протокола");
        try {
            selectTab(dialog, "Психический статус");
            // Takes the fourth ExamSectionPanel in the dialog, and checks the phrases under
            // section index 3 to match that choice.
            ExamSectionPanel psychic = all(dialog, ExamSectionPanel.class, p -> true).get(3);
            later(find(psychic, JButton.class, b -> "BTN_NEW".equals(b.getName()))::doClick);
            PhraseNameDialog name = window(PhraseNameDialog.class);
            type(name, "PHRASE_NAME", phrase);
            click(name, "ОК");
            // Each step is checked through ReportHelper.getPhraseNames; an edit must add the new
            // name and remove the old one.
            waitFor("the new phrase", () -> ReportHelper.getPhraseNames(3).contains(phrase));
            later(find(psychic, JButton.class, b -> "BTN_EDIT".equals(b.getName()))::doClick);
            name = window(PhraseNameDialog.class);
            type(name, "PHRASE_NAME", phrase + " (изменено)");
            click(name, "ОК");
            waitFor("the edited phrase", () -> ReportHelper.getPhraseNames(3).contains(phrase + " (изменено)")
                    && !ReportHelper.getPhraseNames(3).contains(phrase));
            later(find(psychic, JButton.class, b -> "BTN_DELETE".equals(b.getName()))::doClick);
            assertEquals("Строка будет удалена. Продолжать?", answer("ОК"));
            waitFor("the phrase deleted", () -> !ReportHelper.getPhraseNames(3).contains(phrase + " (изменено)"));
        } finally {
            // The templates dialog is not a ManagementDialog, so restore would not close it; it is
            // disposed here instead.
            onEdt(dialog::dispose);
        }
    }

    /**
     * Clicks the settings item in a later task and returns once the dialog's tabbed pane has the
     * "Прайс-лист" tab, so callers can select tabs straight away.
     */
    private JDialog openManagement() throws Exception {
        later(controller.mainFrame.settingsItem::doClick);
        JDialog dialog = SwingDriver.dialog("Настройки программы");
        waitFor("the program settings", () -> find(dialog, JTabbedPane.class, t -> true).indexOfTab("Прайс-лист") >= 0);
        return dialog;
    }

    /**
     * Returns the first button in root whose tooltip text is exactly the given text; the cabinet
     * and price panels mark their buttons this way.
     */
    private static AbstractButton tooltipButton(Container root, String tooltip) {
        return find(root, AbstractButton.class, b -> tooltip.equals(b.getToolTipText()));
    }

    /**
     * Reloads the test Study in a new session and returns its cost, which is null when no price is
     * set.
     */
    private Float cost() {
        HibernateUtil.closeSession();
        return ReportHelper.getEntityById(new Study(), study.getId()).getCost();
    }

    /**
     * Runs the query in its own session and transaction. uniqueResult returns null when nothing
     * matches and fails when more than one row has the surname, which the unique surnames avoid.
     */
    private static Client findClient(String surname) {
        HibernateUtil.closeSession();
        Session session = HibernateUtil.openSession();
        session.beginTransaction();
        Client client = (Client) session.createQuery("from Client where surname = ?").setString(0, surname).uniqueResult();
        session.getTransaction().commit();
        return client;
    }
}
