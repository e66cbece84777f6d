/*
 * Uses the program's register view ("Список контингента") through its buttons, search field and
 * dialogs, in one program window that all tests share. Each test first makes its own list with
 * JobsData and opens it through the company view with open, so the rows of one test never show up
 * in another. Rows are read with JobsData.rows and picked by examination id. Actions that open a
 * modal window are started with SwingDriver.later, and the test then waits for that window. The
 * test that changes the user puts the previous user back in a finally block, because later tests
 * need the button rights that user has.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dorsato.Status;
import dorsato.entities.Client;
import dorsato.entities.Examination;
import dorsato.entities.Person;
import dorsato.entities.RegisterExaminations;
import dorsato.utilities.CurrentClient;

import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * The jobs of the register view ("Список контингента"), done with its buttons and dialogs as the
 * program joins them.
 */
public class RegisterViewJobsTest {

    private static MainController program;
    private static ExaminationListPanel view;
    /**
     * The view's table panel; the rows, the selected row and the cell renderers are all read
     * through it.
     */
    private static PanelGradualTable table;

    @BeforeClass
    public static void start() throws Exception {
        program = SwingDriver.startProgram();
        view = program.registerPanel;
        table = view.tablePanel;
    }

    @AfterClass
    public static void stop() throws Exception {
        SwingDriver.onEdt(program.mainFrame::dispose);
    }

    /** Opens the list from the company view with "Перейти к журналу", as a user does. */
    static void open(MainController program, RegisterExaminations register) throws Exception {
        SwingDriver.onEdt(() -> {
            SwingDriver.menuItem(program.mainFrame.menuBar, "Редактирование организаций").doClick(0);
            // The list is shown in the company view on the event thread, right after that view is
            // chosen from the menu.
            program.companyPanel.showRegister(register);
        });
        // Compares by id, because the register shown there is loaded by the program and is not the
        // test's object.
        SwingDriver.waitFor("the list in the company view", () -> {
            RegisterExaminations shown = program.companyPanel.getSelectedRegister();
            return shown != null && shown.getId().equals(register.getId());
        });
        SwingDriver.onEdt(() -> SwingDriver.button(program.companyPanel, "Перейти к журналу").doClick(0));
        // Waits until the register table has loaded its rows before the test reads them.
        JobsData.loaded(program.registerPanel.tablePanel);
    }

    private static boolean shown(Examination exam) {
        return JobsData.rows(table).stream().anyMatch(r -> r.getId().equals(exam.getId()));
    }

    private static void search(String text) {
        // Runs later, because a search that finds nothing shows a message box that the caller must
        // answer.
        SwingDriver.later(() -> {
            view.searchField.setText(text);
            view.searchField.postActionEvent();
        });
    }

    @Test
    public void browsesTheExaminationsOfAListColouredByTheirState() throws Exception {
        RegisterExaminations register = JobsData.register("Обзор");
        Examination waiting = JobsData.exam(register, "Ожидающий");
        Examination started = JobsData.exam(register, "Начавший");
        started.setNumberSt("3" + JobsData.next());
        // A card number and an issue date mark this examination as started.
        started.setDateIssued(new Date());
        ReportHelper.saveEntity(started);
        Examination concluded = JobsData.exam(register, "Завершивший");
        concluded.setNumberSt("3" + JobsData.next());
        concluded.setDateGive(new Date());
        // A date given and a result mark this examination as concluded.
        concluded.setExamResult(0);
        ReportHelper.saveEntity(concluded);
        // This examination belongs to another list, so it must not be among the three rows.
        JobsData.exam(JobsData.register("Чужой"), "Чужой");

        open(program, register);
        assertEquals(Status.TABLE_REGISTER_EXAMINATION, program.currentStatus);
        assertEquals(3, JobsData.rows(table).size());
        assertTrue(shown(waiting) && shown(started) && shown(concluded));
        // Exactly one button must show the list's title in the form "company: list".
        assertTrue(SwingDriver.all(view, AbstractButton.class, b -> b.getText() != null
                && b.getText().equals(register.getCompanyName() + ": " + register.getRegisterName())).size() == 1);
        Set<Color> colours = new HashSet<>();
        JTable grid = table.getTable();
        SwingDriver.onEdt(() -> {
            for (int row = 0; row < 3; row++) {
                // Each row's first cell is drawn through the table's own renderer, so the colour
                // is the one the user sees.
                Component cell = grid.prepareRenderer(grid.getCellRenderer(row, 0), row, 0);
                colours.add(cell.getForeground());
            }
        });
        // Three different foreground colours mean that waiting, started and concluded rows are
        // each coloured differently.
        assertEquals(3, colours.size());
    }

    @Test
    public void addsAWorkerFoundInTheSearch() throws Exception {
        RegisterExaminations register = JobsData.register("Добавление");
        Person person = JobsData.person("Найденный");
        open(program, register);
        SwingDriver.later(() -> SwingDriver.button(view, "Добавить работника").doClick(0));
        SearchDialog add = SwingDriver.window(SearchDialog.class);
        // Takes the first text field in the search panel, since the predicate accepts any field.
        JTextField filter = SwingDriver.find(add.searchPanel, JTextField.class, f -> true);
        SwingDriver.onEdt(() -> {
            filter.setText(person.getSurname());
            filter.postActionEvent();
        });
        JobsData.loaded(add.searchPanel.table);
        JobsData.select(add.searchPanel.table, person.getId());
        SwingDriver.click(add, "Далее");

        // 210 is the dialog's result code after a worker is added with "Далее".
        assertEquals(210, add.resultCode);
        SwingDriver.waitFor("the new row chosen", () -> table.getSelectedTableRow() != null
                && table.getSelectedTableRow().getId().equals(add.examination.getId()));
        // Loaded again from the database, so the checks see the saved links rather than the
        // dialog's object.
        Examination created = JobsData.fresh(new Examination(), add.examination.getId());
        assertEquals(person.getId(), created.getPerson().getId());
        assertEquals(register.getId(), created.getRegisterExaminations().getId());
    }

    @Test
    public void goesToTheUnclosedExaminationTheDuplicateCheckFinds() throws Exception {
        RegisterExaminations first = JobsData.register("Первый");
        Examination unclosed = JobsData.exam(first, "Повторный");
        RegisterExaminations second = JobsData.register("Второй");
        open(program, second);
        SwingDriver.later(() -> SwingDriver.button(view, "Добавить работника").doClick(0));
        SearchDialog add = SwingDriver.window(SearchDialog.class);
        JobsData.loaded(add.searchPanel.table);
        JobsData.select(add.searchPanel.table, unclosed.getPerson().getId());
        // Clicked in a later task because "Далее" now opens the duplicate dialog instead of adding
        // the worker.
        SwingDriver.later(() -> SwingDriver.find(add, AbstractButton.class, b -> "Далее".equals(b.getText())).doClick(0));
        DuplicateExaminationDialog duplicates = SwingDriver.window(DuplicateExaminationDialog.class);
        ru.medsoftpro.util.table.PanelWithTable found = SwingDriver.find(duplicates, ru.medsoftpro.util.table.PanelWithTable.class, t -> true);
        // Only the one unclosed examination of this person is listed.
        assertEquals(1, JobsData.rows(found).size());
        JobsData.select(found, unclosed.getId());
        SwingDriver.click(duplicates, "Перейти к выбранному сотруднику");

        // Choosing the duplicate switches the view to the first list, where that examination
        // lives.
        SwingDriver.waitFor("the other list", () -> view.register.getId().equals(first.getId()));
        JobsData.loaded(table);
        SwingDriver.waitFor("the unclosed row chosen", () -> table.getSelectedTableRow() != null
                && table.getSelectedTableRow().getId().equals(unclosed.getId()));
    }

    @Test
    public void searchesInTheList() throws Exception {
        RegisterExaminations register = JobsData.register("Поиск");
        Examination numbered = JobsData.exam(register, "Номерной");
        numbered.setNumberSt("4" + JobsData.next());
        ReportHelper.saveEntity(numbered);
        Examination named = JobsData.exam(register, "Именной");
        open(program, register);

        // A search by card number must leave only that one row.
        search(numbered.getNumberSt());
        SwingDriver.waitFor("the numbered row", () -> JobsData.rows(table).size() == 1 && shown(numbered));
        // A short prefix followed by the birth date as ddMMyyyy; a birth date of 15.04.1980 gives
        // "15041980".
        search("иип" + new SimpleDateFormat("ddMMyyyy").format(named.getPerson().getDateBirth()));
        SwingDriver.waitFor("the named row", () -> JobsData.rows(table).size() == 1 && shown(named));
        // A text that matches no worker shows a message instead of changing the rows.
        search("Ъъъъъ");
        assertEquals("Работник в списке не найден.", SwingDriver.answer("ОК"));
    }

    @Test
    public void opensTheSelectedExamination() throws Exception {
        RegisterExaminations register = JobsData.register("Открытие");
        Examination exam = JobsData.exam(register, "Открываемый");
        exam.setNumberSt("5" + JobsData.next());
        ReportHelper.saveEntity(exam);
        open(program, register);
        JobsData.select(table, exam.getId());
        // Clicked on the event thread and waited for, so the status and the examination can be
        // checked right after.
        SwingDriver.onEdt(() -> SwingDriver.button(view, "Открыть освидетельствование").doClick(0));
        assertEquals(Status.PANEL_EXAMINATION, program.currentStatus);
        assertEquals(exam.getId(), program.examinationPanel.examination.getId());
        // Waits for the examination to finish loading before going back to the list.
        JobsData.examinationLoaded(program, exam.getNumberSt());
        SwingDriver.onEdt(() -> SwingDriver.menuItem(program.mainFrame.menuBar, "Список контингента").doClick(0));
        assertEquals(Status.TABLE_REGISTER_EXAMINATION, program.currentStatus);
    }

    @Test
    public void showsTheOrganisationOfTheList() throws Exception {
        RegisterExaminations register = JobsData.register("Показ");
        open(program, register);
        // This button has no text, so it is found by its tooltip.
        SwingDriver.onEdt(() -> SwingDriver.find(view, AbstractButton.class, b -> "Показать организацию и список".equals(b.getToolTipText())).doClick(0));
        assertEquals(Status.COMPANY_PANEL, program.currentStatus);
        assertTrue(SwingDriver.menuItem(program.mainFrame.menuBar, "Редактирование организаций").isSelected());
        SwingDriver.waitFor("the list in the company view", () -> {
            RegisterExaminations shown = program.companyPanel.getSelectedRegister();
            return shown != null && shown.getId().equals(register.getId());
        });
    }

    @Test
    public void changesTheUserFromTheUserLink() throws Exception {
        Client reader = JobsData.user("Читателева", UserLevel.READER_LEVEL, "чтение");
        Client admin = CurrentClient.getInstance().getClient();
        open(program, JobsData.register("Пользователи"));
        try {
            // Logs in as the reader through the view's user link.
            JobsData.logIn(view, reader);
            SwingDriver.waitFor("the new user", () -> reader.getSurname().equals(view.userField.getText()));
            assertEquals(reader.getSurname(), CurrentClient.getInstance().getClient().getSurname());
            // A reader-level user may neither add workers nor reach the reports.
            assertFalse(SwingDriver.button(view, "Добавить работника").isEnabled());
            assertFalse(program.mainFrame.reportsRadio.isEnabled());
        } finally {
            SwingDriver.onEdt(() -> {
                // Puts the admin back, saves the choice, and refreshes the menu and the buttons,
                // so later tests get the admin's rights again.
                CurrentClient.getInstance().setClient(admin);
                CurrentClient.saveCurrent();
                program.updateMenuState();
                view.updateButtonStates();
            });
        }
    }
}
