/*
 * Checks the main window's navigation: menu items set program.currentStatus and show the matching
 * panel, Back steps through earlier views, Save is enabled by edits, and preferences like those
 * Exit stores are applied on the next start. One program is started for the class. openExamination
 * builds a register and an examination through JobsData, opens the register view, selects the row
 * and presses "Открыть освидетельствование", then waits for the examination to load. Tests change
 * the shared CurrentClient and preferences, and restore them in finally blocks so later tests see
 * the administrator and the register view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dorsato.Status;
import dorsato.entities.Client;
import dorsato.entities.Examination;
import dorsato.entities.RegisterExaminations;
import dorsato.utilities.CurrentClient;

import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * The main window's jobs: its views, Back, Save and what Exit stores for the next start.
 */
public class NavigationJobsTest {

    /**
     * Shared by every test; the child-start test starts a second program and disposes it itself.
     */
    private static MainController program;

    @BeforeClass
    public static void start() throws Exception {
        program = SwingDriver.startProgram();
    }

    @AfterClass
    public static void stop() throws Exception {
        SwingDriver.onEdt(program.mainFrame::dispose);
    }

    private static void choose(String menuItem) throws Exception {
        // doClick(0) presses the menu item with no press delay, inside an event-thread task.
        SwingDriver.onEdt(() -> SwingDriver.menuItem(program.mainFrame.menuBar, menuItem).doClick(0));
    }

    /** Opens the examination from the register view, as "Открыть освидетельствование" does. */
    private static Examination openExamination() throws Exception {
        RegisterExaminations register = JobsData.register("Навигация");
        Examination exam = JobsData.exam(register, "Навигатор");
        // A fresh number made from JobsData.next() lets examinationLoaded recognise this
        // examination once it is shown.
        exam.setNumberSt("6" + JobsData.next());
        exam.setDateIssued(new Date());
        ReportHelper.saveEntity(exam);
        RegisterViewJobsTest.open(program, register);
        JobsData.select(program.registerPanel.tablePanel, exam.getId());
        SwingDriver.onEdt(() -> SwingDriver.button(program.registerPanel, "Открыть освидетельствование").doClick(0));
        JobsData.examinationLoaded(program, exam.getNumberSt());
        return exam;
    }

    private static JTextComponent field(String name) {
        // Finds a text component of the examination panel by its component name, such as
        // "COMPLAINTS".
        return SwingDriver.find(program.examinationPanel, JTextComponent.class, f -> name.equals(f.getName()));
    }

    @Test
    public void switchesTheViewsAndRefusesReportsToOperators() throws Exception {
        choose("Журнал осмотров");
        assertEquals(Status.TABLE_JOURNAL_EXAMINATION, program.currentStatus);
        assertTrue(program.journalPanel.isShowing());
        choose("Редактирование организаций");
        assertEquals(Status.COMPANY_PANEL, program.currentStatus);
        assertTrue(program.companyPanel.isShowing());
        choose("Отчеты");
        assertEquals(Status.PANEL_TOTAL_FORM, program.currentStatus);
        // The report view shows none of the register, journal or company panels.
        assertFalse(program.registerPanel.isShowing() || program.journalPanel.isShowing() || program.companyPanel.isShowing());
        choose("Список контингента");
        assertEquals(Status.TABLE_REGISTER_EXAMINATION, program.currentStatus);
        assertTrue(program.registerPanel.isShowing());
        assertTrue(SwingDriver.menuItem(program.mainFrame.menuBar, "Отчеты").isEnabled());

        // Swaps the current user for an operator and refreshes the menus; finally puts the
        // administrator back so later tests keep full menus.
        Client admin = CurrentClient.getInstance().getClient();
        Client operator = JobsData.user("Операторов", UserLevel.OPERATOR_LEVEL, null);
        try {
            SwingDriver.onEdt(() -> {
                CurrentClient.getInstance().setClient(operator);
                program.updateMenuState();
            });
            assertFalse(SwingDriver.menuItem(program.mainFrame.menuBar, "Отчеты").isEnabled());
        } finally {
            SwingDriver.onEdt(() -> {
                CurrentClient.getInstance().setClient(admin);
                program.updateMenuState();
            });
        }
    }

    @Test
    public void backReturnsToTheViewsLeft() throws Exception {
        // The Back sequence checked below (examination, register view, company view, then Back
        // disabled) follows from how openExamination reaches the examination.
        openExamination();
        assertEquals(Status.PANEL_EXAMINATION, program.currentStatus);
        assertTrue(program.mainFrame.backButton.isEnabled());
        SwingDriver.onEdt(() -> program.mainFrame.backButton.doClick(0));
        assertEquals(Status.TABLE_REGISTER_EXAMINATION, program.currentStatus);
        assertTrue(program.registerPanel.isShowing());
        SwingDriver.onEdt(() -> program.mainFrame.backButton.doClick(0));
        assertEquals(Status.COMPANY_PANEL, program.currentStatus);
        assertFalse(program.mainFrame.backButton.isEnabled());
    }

    @Test
    public void savesTheOpenExamination() throws Exception {
        Examination exam = openExamination();
        // Save stays disabled until a field changes, and is disabled again once the change is
        // stored.
        assertFalse(program.mainFrame.saveButton.isEnabled());
        SwingDriver.onEdt(() -> field("COMPLAINTS").setText("Жалоб не предъявляет"));
        assertTrue(program.mainFrame.saveButton.isEnabled());
        SwingDriver.onEdt(() -> program.mainFrame.saveButton.doClick(0));
        assertFalse(program.mainFrame.saveButton.isEnabled());
        assertEquals("Жалоб не предъявляет", JobsData.fresh(new Examination(), exam.getId()).getComplaints());
    }

    /**
     * Exit (Файл → Выход) ends the process, so its two parts are taken apart: leaving an edited
     * examination asks to save it, and what Exit stores is restored by the next start.
     */
    @Test
    public void exitAsksToSaveAndTheNextStartRestoresTheViewAndList() throws Exception {
        openExamination();
        SwingDriver.onEdt(() -> field("COMPLAINTS").setText("Не сохранено"));
        // Starts as true so the assertion below also fails if canLeavePanel never ran.
        AtomicBoolean left = new AtomicBoolean(true);
        // canLeavePanel asks "Сохранить изменения?" in a modal box, so it runs in a later task
        // while this thread answers "Отмена".
        SwingDriver.later(() -> left.set(program.canLeavePanel()));
        assertEquals("Сохранить изменения?", SwingDriver.answer("Отмена"));
        // An empty event-thread task returns only after the queued canLeavePanel call has finished
        // and set the flag.
        SwingDriver.onEdt(() -> { });
        assertFalse(left.get());
        SwingDriver.later(() -> SwingDriver.menuItem(program.mainFrame.menuBar, "Список контингента").doClick(0));
        // Answering "Нет" leaves without saving, so the menu switch to the register view goes
        // ahead.
        SwingDriver.answer("Нет");
        SwingDriver.waitFor("the register view", () -> program.currentStatus == Status.TABLE_REGISTER_EXAMINATION);

        RegisterExaminations register = JobsData.register("Выход");
        Examination concluded = JobsData.exam(register, "Сегодняшний");
        concluded.setDateGive(new Date());
        ReportHelper.saveEntity(concluded);
        // Writes the view and register id that Exit would store, so the new start must open the
        // journal with this register.
        PreferencesStore.setString(MainController.class.getName(), "tableExaminations", Status.TABLE_JOURNAL_EXAMINATION.name());
        PreferencesStore.setInt(ExaminationRegisterHolder.class.getName(), "register_id", register.getId());
        MainController next = null;
        try {
            next = SwingDriver.startProgram();
            assertEquals(Status.TABLE_JOURNAL_EXAMINATION, next.currentStatus);
            assertTrue(next.journalPanel.isShowing());
            PanelGradualTable journal = SwingDriver.find(next.journalPanel, PanelGradualTable.class, t -> true);
            JobsData.loaded(journal);
            assertTrue(JobsData.rows(journal).stream().anyMatch(r -> r.getId().equals(concluded.getId())));
            assertEquals(register.getId(), next.registerPanel.register.getId());
            assertTrue(JobsData.rows(next.registerPanel.tablePanel).stream().anyMatch(r -> r.getId().equals(concluded.getId())));
        } finally {
            // Resets the stored view to the register view and the register id to -1, so later
            // starts are not affected.
            PreferencesStore.setString(MainController.class.getName(), "tableExaminations", Status.TABLE_REGISTER_EXAMINATION.name());
            PreferencesStore.setInt(ExaminationRegisterHolder.class.getName(), "register_id", -1);
            if (next != null) {
                SwingDriver.onEdt(next.mainFrame::dispose);
            }
        }
    }
}
