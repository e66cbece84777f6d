/*
 * Drives the Конфигурация dialog of a running program and checks what its pages store. AnyData
 * values go through ReportHelper, journal row colours through PreferencesStore, and the user and
 * program properties through ProgramOptions. It also checks the backups made from the saved
 * settings and by the program's start. Before each test, remember() copies the stored values.
 * After each test, restore() closes any open SettingsDialog, writes the copies back, deletes
 * AnyData rows that did not exist before, and resets the backup scheduling state. Tests open the
 * dialog through openSettings, which waits until the dialog's contents have loaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.SwingDriver.all;
import static unnamed.SwingDriver.answer;
import static unnamed.SwingDriver.click;
import static unnamed.SwingDriver.clickLater;
import static unnamed.SwingDriver.fieldBeside;
import static unnamed.SwingDriver.find;
import static unnamed.SwingDriver.iconButton;
import static unnamed.SwingDriver.later;
import static unnamed.SwingDriver.onEdt;
import static unnamed.SwingDriver.selectRow;
import static unnamed.SwingDriver.selectTab;
import static unnamed.SwingDriver.type;
import static unnamed.SwingDriver.waitFor;
import static unnamed.SwingDriver.window;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import dorsato.entities.AnyData;
import dorsato.entities.Client;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.color.TableRowColor;
import ru.medsoftpro.util.table.PanelWithTable;

/**
 * Menu "Сервис" → "Конфигурация" (SettingsDialog, jobs 4.1-4.6 of the notes), and the backups
 * the start makes.
 */
public class SettingsJobsTest {

    /** The keys the dialog writes. */
    private static final String[] KEYS = {"AUTO_INCLUDE_VK", "AUTO_INCLUDE_BOSS_VK", "AUTO_INCLUDE_SECRETARY_VK",
        "AUTO_INCLUDE_MEMBERS_VK", "INITIAL_NUMBER", "AUTO_NUMBER", "AUTO_DATE_ISSUED", "CHECK_DATA_DIRECT",
        "PRINT_ORGANIZATION", "NOT_CHECK_PASSPORT", "NOT_CHECK_PROTOCOL_NUMBER", "NOT_PRINT_IF_NOT_COMPLETE",
        "CHANGE_ORDER", "CHANGE_ORDER_TEXT"};
    /**
     * Colour codes whose "frgrnd" and "bkgrnd" entries are saved and restored around each test;
     * savesTheJournalRowColours reads code 100 back.
     */
    private static final int[] COLOR_CODES = {100, 102, 105, 110, 115};
    /**
     * The PreferencesStore node under which the colour entries are kept.
     */
    private static final String COLORS = "examinations302.utilities.ColorManager";

    private static MainController controller;
    /**
     * Filled for each test; a null value marks a key that had no AnyData row.
     */
    private final Map<String, String> anyData = new HashMap<>();
    /**
     * Keys are the code followed by the part, for example "100bkgrnd".
     */
    private final Map<String, String> colors = new HashMap<>();
    private final Properties user = new Properties();
    private final Properties program = new Properties();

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
            AnyData value = ReportHelper.findAnyData(key);
            // A missing row is recorded as null, so restore deletes any row that a test creates
            // for that key.
            anyData.put(key, value == null ? null : value.getValueText());
        }
        // Closes the session used for these reads.
        HibernateUtil.closeSession();
        for (int code : COLOR_CODES) {
            for (String part : new String[] {"frgrnd", "bkgrnd"}) {
                colors.put(code + part, PreferencesStore.getStringOrEmpty(COLORS, code + part));
            }
        }
        // putAll copies the entries, because restore clears the very objects these getters return
        // before refilling them.
        user.putAll(ProgramOptions.getInstance().getUserProperties());
        program.putAll(ProgramOptions.getInstance().getProgrammProperties());
    }

    @After
    public void restore() throws Exception {
        // Disposes, on the event thread, any settings dialog that a failed test left open.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof SettingsDialog) {
                    window.dispose();
                }
            }
        });
        HibernateUtil.closeSession();
        // Keys that had a value get it back; keys that had no row lose any row the test created.
        anyData.forEach((key, value) -> {
            if (value != null) {
                ReportHelper.setAnyDataValue(key, value);
            } else if (ReportHelper.findAnyData(key) != null) {
                ReportHelper.deleteEntity(ReportHelper.findAnyData(key));
            }
        });
        colors.forEach((key, value) -> PreferencesStore.setString(COLORS, key, value));
        ProgramOptions options = ProgramOptions.getInstance();
        options.getUserProperties().clear();
        options.getUserProperties().putAll(user);
        // Each property set is written with its update call after being refilled, as the tests do
        // after changing a property.
        options.updateUserProperties();
        options.getProgrammProperties().clear();
        options.getProgrammProperties().putAll(program);
        options.updateProgrammProperties();
        // Undoes the timeUnit that theStartMakesADueBackupAndKeepsTheCount sets.
        BackupScheduler.timeUnit = 0;
        // Clears the running flag of the backup task of the manager for ".".
        BackupManager.getInstance(".").task.running = false;
    }

    @Test
    public void savesTheExaminationAndPrintingPreferences() throws Exception {
        JDialog dialog = openSettings();
        // setSelected clicks only an unselected box, so the outcome doesn't depend on the stored
        // state.
        setSelected(dialog, "Автоматически присваивать номер протокола");
        JTextComponent startNumber = fieldBeside(dialog, "Начальный номер при присваивании");
        // The start number field is enabled only once automatic numbering is on.
        assertTrue(startNumber.isEnabled());
        onEdt(() -> startNumber.setText("500"));
        setSelected(dialog, "Не проверять наличие серии и номера паспорта при внесении данных пациента");
        setSelected(dialog, "Заменить нижеприведенный текст в бланках Заключения и Уведомления на свой");
        JTextArea orderText = find(dialog, JTextArea.class, a -> true);
        assertTrue(orderText.isEnabled());
        onEdt(() -> orderText.setText("Свой порядок освидетельствования"));
        // OK saves and closes the dialog; the flags are then stored as the text "true".
        click(dialog, "OK");
        assertFalse(dialog.isShowing());
        assertEquals("true", ReportHelper.getAnyDataValue("AUTO_NUMBER"));
        assertEquals("500", ReportHelper.getAnyDataValue("INITIAL_NUMBER"));
        assertEquals("true", ReportHelper.getAnyDataValue("NOT_CHECK_PASSPORT"));
        assertEquals("true", ReportHelper.getAnyDataValue("CHANGE_ORDER"));
        assertEquals("Свой порядок освидетельствования", ReportHelper.getAnyDataValue("CHANGE_ORDER_TEXT"));
    }

    @Test
    public void savesTheDefaultCommission() throws Exception {
        // Two new clients, one given the chairman role and one the member role before saving.
        Client boss = newClient("Председателев", c -> c.setBossVk(true));
        Client member = newClient("Членов", c -> c.setMemberVk(true));
        JDialog dialog = openSettings();
        selectTab(dialog, "Предпочтения стр.2");
        MedicalCommissionPanel commission = find(dialog, MedicalCommissionPanel.class, p -> true);
        setSelected(commission, "Автоматически включать при создании освидетельствования");
        // The edit button opens a picker dialog, so it is clicked without waiting; pick then
        // chooses the client in it.
        later(iconButton(commission, "edit_16.png", 0)::doClick);
        pick(boss);
        later(iconButton(commission, "add_22.png", 0)::doClick);
        pick(member);
        // The member is added to the panel's list only after the picker closes, hence the wait.
        waitFor("the member", () -> commission.members.contains(member));
        assertEquals(boss.toString(), commission.bossLabel.getText());
        click(dialog, "OK");
        assertEquals("true", ReportHelper.getAnyDataValue("AUTO_INCLUDE_VK"));
        // Clients are stored by id as text.
        assertEquals(boss.getId().toString(), ReportHelper.getAnyDataValue("AUTO_INCLUDE_BOSS_VK"));
        assertEquals(member.getId().toString(), ReportHelper.getAnyDataValue("AUTO_INCLUDE_MEMBERS_VK"));
    }

    @Test
    public void anOkPressedBeforeTheSettingsAreLoadedKeepsTheStoredOnes() throws Exception {
        ReportHelper.setAnyDataValue("AUTO_DATE_ISSUED", "true");
        // Holds the background workers, so the dialog is still unloaded when OK is pressed.
        CountDownLatch workers = SwingDriver.holdWorkers();
        JDialog dialog = null;
        try {
            later(controller.mainFrame.configurationItem::doClick);
            dialog = SwingDriver.dialog("Конфигурация");
            click(dialog, "OK");
        } finally {
            // Releases the workers even if opening or clicking fails, so they are not left
            // blocked.
            workers.countDown();
        }
        // Waits for the released work to finish before checking the stored value.
        SwingDriver.settle();
        HibernateUtil.closeSession();
        assertEquals("true", ReportHelper.getAnyDataValue("AUTO_DATE_ISSUED"));
        // After loading, the dialog's checkbox shows the stored value that the early OK left
        // unchanged.
        assertTrue(find(dialog, JCheckBox.class, c -> c.getText().startsWith("Автоматически вносить дату")).isSelected());
    }

    @Test
    public void aCtrlClickThatLeavesNoMemberSelectedChangesNothing() throws Exception {
        Client member = newClient("Членов", c -> c.setMemberVk(true));
        // The stored settings make the member appear in the commission table when the dialog
        // opens.
        ReportHelper.setAnyDataValue("AUTO_INCLUDE_VK", "true");
        ReportHelper.setAnyDataValue("AUTO_INCLUDE_MEMBERS_VK", member.getId().toString());
        JDialog dialog = openSettings();
        selectTab(dialog, "Предпочтения стр.2");
        JTable table = find(dialog, MedicalCommissionPanel.class, p -> true).memberTable.getTable();
        selectRow(table, member.getSurname());
        onEdt(() -> {
            // Aims at the cell in row 0, column 2.
            Rectangle cell = table.getCellRect(0, 2, false);
            // A full Ctrl-click on the already selected row deselects it.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK,
                        cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
            }
        });
        assertEquals(-1, table.getSelectedRow());
        HibernateUtil.closeSession();
        // With no row selected, the member's secretary role stays null.
        assertNull(ReportHelper.getEntityById(new Client(), member.getId()).getSecretary());
    }

    @Test
    public void keepsTheStudyCatalogueAndTheMandatoryStudies() throws Exception {
        // The nanoTime suffix keeps the study name unique across runs.
        String name = "Исследование " + System.nanoTime();
        JDialog dialog = openSettings();
        selectTab(dialog, "Предпочтения стр.2");
        ExamStudiesPanel studies = find(dialog, ExamStudiesPanel.class, p -> true);
        later(iconButton(studies, "add_22.png", 0)::doClick);
        StudyEditDialog edit = window(StudyEditDialog.class);
        type(edit, "SURNAME", name);
        click(edit, "ОК");
        // The new study must appear as the selected row of the catalogue table.
        waitFor("the new study", () -> studies.allStudiesTable.getSelectedTableRow() != null
                && name.equals(studies.allStudiesTable.getSelectedTableRow().getColumnValue(0)));
        // The double_left button moves the selected study into the mandatory list.
        onEdt(() -> iconButton(studies, "double_left22.png", 0).doClick());
        HibernateUtil.closeSession();
        // Being mandatory is stored as the study's defaultInclude flag.
        assertTrue(ReportHelper.findStudyByName(name).getDefaultInclude());
        assertTrue(shows(studies.mandatoryTable, name));
        later(iconButton(studies, "delete22.png", 0)::doClick);
        // Deleting asks for confirmation; answer returns the message and presses Да.
        assertEquals("Исследование будет удалено. Продолжать?", answer("Да"));
        waitFor("the study deleted", () -> !shows(studies.allStudiesTable, name) && !shows(studies.mandatoryTable, name));
        HibernateUtil.closeSession();
        assertNull(ReportHelper.findStudyByName(name));
        click(dialog, "Отмена");
    }

    @Test
    public void testsTheServerAndOffersToRestartForAChange() throws Exception {
        ProgramOptions options = ProgramOptions.getInstance();
        // With USE_SERVER set to TRUE, the server fields open enabled.
        options.getProgrammProperties().setProperty("USE_SERVER", "TRUE");
        options.updateProgrammProperties();
        JDialog dialog = openSettings();
        selectTab(dialog, "Параметры базы данных");
        ServerSettingsPanel server = find(dialog, ServerSettingsPanel.class, p -> true);
        assertTrue(server.serverIpField.isEnabled());
        String savedPath = server.savedDbPath;
        // A nonexistent database path makes the connection check fail.
        onEdt(() -> server.dbPathField.setText("NoSuchDatabase" + System.nanoTime()));
        click(dialog, "Проверить соединение с сервером");
        find(server, JLabel.class, l -> "Ошибка при установке соединения".equals(l.getText()));
        // The restart question is a modal message, so OK is clicked without waiting.
        clickLater(dialog, "OK");
        assertEquals("После внесенных изменений программу необходимо перезапустить", answer("Отмена"));
        // Answering Отмена keeps the dialog open and leaves the stored SERVER_DB_PATH unchanged.
        assertTrue(dialog.isShowing());
        assertEquals(savedPath, options.getProgrammProperties().getProperty("SERVER_DB_PATH"));
        click(dialog, "Отмена");
    }

    @Test
    public void savesTheBackupSettingsInTheirRanges() throws Exception {
        File folder = new File("backups-settings").getAbsoluteFile();
        // Starts from an empty folder, so the first backup is due at once.
        TestDatabase.deleteFolder(folder);
        JDialog dialog = openSettings();
        selectTab(dialog, "Параметры базы данных");
        BackupSettingsPanel backup = find(dialog, BackupSettingsPanel.class, p -> true);
        setSelected(backup, "Создавать резервные копии встроенной базы данных автоматически");
        onEdt(() -> {
            backup.folderField.setText(folder.getPath());
            // Both values lie outside their ranges.
            backup.intervalField.setText("1000");
            backup.filesCountField.setText("0");
        });
        click(dialog, "OK");
        Properties saved = ProgramOptions.getInstance().getUserProperties();
        assertEquals("true", saved.getProperty("BACKUP_SAVE"));
        assertEquals(folder.getPath(), saved.getProperty("BACKUP_DBS_FOLDER"));
        // The interval of 1000 is stored as 600 and the file count of 0 as 1, the limits of their
        // ranges.
        assertEquals("600", saved.getProperty("BACKUP_DBS_INTERVAL"));
        assertEquals("1", saved.getProperty("BACKUP_FILES_COUNT"));
        // with no backup yet in the folder the first one is due at once
        waitFor("the first backup", () -> BackupFiles.latestBackup(folder) != null);
    }

    @Test
    public void theStartMakesADueBackupAndKeepsTheCount() throws Exception {
        File folder = new File("backups-start").getAbsoluteFile();
        TestDatabase.deleteFolder(folder);
        // Three old backups named by seconds 01 to 03 of the same minute.
        for (int second = 1; second <= 3; second++) {
            assertTrue(new File(folder, "backup_2020-01-01_00-00-0" + second).mkdirs());
        }
        Properties settings = ProgramOptions.getInstance().getUserProperties();
        settings.setProperty("BACKUP_SAVE", "true");
        settings.setProperty("BACKUP_DBS_FOLDER", folder.getPath());
        // A keep count of 2 and an interval of 2, which timeUnit 111 makes seconds.
        settings.setProperty("BACKUP_DBS_INTERVAL", "2");
        settings.setProperty("BACKUP_FILES_COUNT", "2");
        // the interval in seconds
        BackupScheduler.timeUnit = 111;
        // A second program instance starts with these settings and makes the due backup during
        // startup.
        MainController second = SwingDriver.startProgram();
        try {
            List<File> backups = BackupFiles.list(folder);
            // Two remain: the newest old backup first and the one just made second, with the two
            // older ones deleted.
            assertEquals(2, backups.size());
            assertEquals("backup_2020-01-01_00-00-03", backups.get(0).getName());
            File made = backups.get(1);
            assertTrue(new File(made, "PsychExam342_DB").isDirectory());
            // Within the interval, another backup must appear and the last old one must go, so the
            // count stays at 2.
            waitFor("a backup at the interval, and the oldest deleted", () -> !made.equals(BackupFiles.latestBackup(folder))
                    && !new File(folder, "backup_2020-01-01_00-00-03").exists());
        } finally {
            // Stops this instance's backup task before disposing its window.
            BackupManager.getInstance(folder.getPath()).task.running = false;
            onEdt(second.mainFrame::dispose);
        }
    }

    @Test
    public void savesTheJournalRowColours() throws Exception {
        Color chosen = new Color(10, 200, 30);
        JDialog dialog = openSettings();
        selectTab(dialog, "Оформление журнала");
        // The row whose label is "Законченное освидетельствование".
        TableRowColor completed = find(dialog, TableRowColor.class,
            r -> !all(r, JLabel.class, l -> "Законченное освидетельствование".equals(l.getText())).isEmpty());
        clickLater(completed, "Цвет фона...");
        JDialog chooser = SwingDriver.dialog("Цвет фона...");
        JColorChooser colorChooser = find(chooser, JColorChooser.class, c -> true);
        onEdt(() -> colorChooser.setColor(chosen));
        // The OK text comes from UIManager, so the button is found under the current look and
        // feel's label.
        click(chooser, UIManager.getString("ColorChooser.okText"));
        click(dialog, "OK");
        // The colour read back for code 100 must carry the chosen RGB.
        assertEquals(chosen.getRGB(), ReportColors.getColors(100).first.intValue());
    }

    private JDialog openSettings() throws Exception {
        later(controller.mainFrame.configurationItem::doClick);
        JDialog dialog = SwingDriver.dialog("Конфигурация");
        // A RowColorLegendPanel appears only after the settings have loaded, so its presence is
        // the signal to go on.
        waitFor("the settings", () -> !all(dialog, RowColorLegendPanel.class, p -> true).isEmpty());
        return dialog;
    }

    /**
     * Clicking toggles the box, so it is clicked only when it is unselected.
     */
    private static void setSelected(Container root, String text) throws Exception {
        JCheckBox check = find(root, JCheckBox.class, c -> text.equals(c.getText()));
        if (!check.isSelected()) {
            click(root, text);
        }
    }

    private static boolean shows(PanelWithTable table, String text) {
        // Looks in column 0 of every row in the table's model, not only the visible ones.
        return table.getTable().getObjectTableModel().getList().stream().anyMatch(r -> text.equals(r.getColumnValue(0)));
    }

    /**
     * Chooses the client by surname in the open picker and closes it with Готово.
     */
    private static void pick(Client client) throws Exception {
        EmployeePickerDialog picker = window(EmployeePickerDialog.class);
        selectRow(find(picker, PanelWithTable.class, p -> true).getTable(), client.getSurname());
        click(picker, "Готово");
    }

    private static Client newClient(String surname, Consumer<Client> role) {
        Client client = new Client();
        // A five-digit suffix keeps the surnames of clients created in one run apart.
        client.setSurname(surname + System.nanoTime() % 100000);
        client.setName("Тест");
        client.setPatronymic("Тестович");
        // The role is set before the save, so the client is stored with it.
        role.accept(client);
        ReportHelper.saveEntity(client);
        return client;
    }
}
