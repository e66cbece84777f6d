/*
 * Drives the organisation editing view of the running program through its icon buttons, dialogs
 * and messages, and checks each outcome both in the panel's tables and in entities read back from
 * the database. The class setup starts the program once, switches to the company panel through its
 * menu item and finds the worker-list table by its first column header. Every test shares that
 * controller, panel and table, so each one saves its own organisations under names made distinct
 * by a nanosecond suffix and finds them through the search field. Buttons that open a dialog or
 * message are pressed through later, so the test thread stays free to operate the window, and
 * settle then waits for the tables to reload. After each test, any dialog still showing is
 * disposed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.JobsData.fresh;
import static unnamed.SwingDriver.answer;
import static unnamed.SwingDriver.button;
import static unnamed.SwingDriver.click;
import static unnamed.SwingDriver.find;
import static unnamed.SwingDriver.later;
import static unnamed.SwingDriver.onEdt;
import static unnamed.SwingDriver.type;
import static unnamed.SwingDriver.waitFor;
import static unnamed.SwingDriver.window;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dorsato.Status;
import dorsato.entities.Company;
import dorsato.entities.Examination;
import dorsato.entities.Person;
import dorsato.entities.PersonStudy;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.Study;
import dorsato.entities.forTable.CompanyForTable;
import dorsato.entities.forTable.RegisterExaminationsForTable;
import dorsato.utilities.HibernateUtil;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * The jobs of the company view (Файл → Редактирование организаций): organisations and their
 * worker lists, done with the panel's buttons and dialogs, checked in the database.
 */
public class CompanyJobsTest {

    /**
     * Shared by every test: started once in openCompanyView and disposed with its frame in
     * closeProgram.
     */
    static MainController controller;
    static CompanyRegisterPanel panel;
    /**
     * The worker lists of the chosen organisation; the header "Название списка" picks it out among
     * the panel's gradual tables.
     */
    static PanelGradualTable listTable;

    @BeforeClass
    public static void openCompanyView() throws Exception {
        controller = SwingDriver.startProgram();
        // The status check just after assumes the switch has happened by the time this EDT call
        // returns.
        onEdt(() -> SwingDriver.menuItem(controller.mainFrame.getJMenuBar(), "Редактирование организаций").doClick(0));
        assertEquals(Status.COMPANY_PANEL, controller.currentStatus);
        panel = controller.companyPanel;
        listTable = find(panel, PanelGradualTable.class,
                t -> "Название списка".equals(t.getTable().getColumnName(0)));
    }

    @AfterClass
    public static void closeProgram() throws Exception {
        onEdt(controller.mainFrame::dispose);
    }

    @After
    public void closeDialogs() throws Exception {
        // Without this, a dialog left open by a failed test could be found by window(...) in the
        // next test instead of the one that test opens.
        disposeDialogs();
    }

    @Test
    public void findsOrganisationsShowsDeletedOnesAndListsTheChosenOnesLists() throws Exception {
        // The shared token makes the search return only these two organisations, whatever else the
        // database holds.
        String token = unique("Поиск");
        // The kept organisation gets one list so that choosing it later gives the list table a
        // first row to check.
        Company kept = company(token + " Альфа", false, "Список Альфы");
        Company deleted = company(token + " Бета", true);
        // The check box keeps its state between tests, so it is set explicitly before the first
        // comparison.
        showDeleted(false);
        // The search text is lowercase while the names start with a capital, so the search is
        // expected to ignore case.
        search(token.toLowerCase());
        assertEquals(List.of(kept.getId()), ids(panel.companyTable));
        showDeleted(true);
        // The expected order puts the organisation created first ahead of the one created second.
        assertEquals(List.of(kept.getId(), deleted.getId()), ids(panel.companyTable));
        select(kept);
        assertEquals("Список Альфы", listTable.getTable().getObjectTableModel().getList().get(0).getColumnValue(0));
        // "Обновить" is expected to clear the search field and list organisations beyond the
        // search result again.
        pressLater(panel, "Обновить");
        settle();
        assertEquals("", find(panel, JTextField.class, f -> true).getText());
        // containsAll rather than equality, because the refreshed table also lists organisations
        // saved by other tests.
        assertTrue(ids(panel.companyTable).containsAll(List.of(kept.getId(), deleted.getId())));
    }

    @Test
    public void addsAnOrganisationWithItsFirstListAfterRefusingEmptyFields() throws Exception {
        String name = unique("Новая");
        pressLater(panel, "Добавить организацию");
        JDialog dialog = window(CompanyEditDialog.class);
        // clickLater, because the refusal message holds the click until answer presses its button.
        SwingDriver.clickLater(dialog, "ОК");
        assertTrue(answer("ОК").contains("не введено наименование организации"));
        // After the refusal the dialog must stay open so the user can correct the name.
        assertTrue(dialog.isShowing());
        type(dialog, "COMPANY_NAME", name);
        fillAddress(dialog);
        close(dialog, "ОК");
        // Saving makes the new organisation the selected row, so its id is taken from there and
        // the entity is read back with fresh.
        Company saved = fresh(new Company(), panel.companyTable.getSelectedTableRow().getId());
        assertEquals(name, saved.getCompanyName());
        // The program creates a first list along with the organisation; its name carries
        // ReportFormatter.getCurrentDate, so the expectation matches on whatever day the test
        // runs.
        assertEquals("Список на освидетельствование от " + ReportFormatter.getCurrentDate() + " г.",
                saved.getRegistersExaminations().get(0).getRegisterName());
        assertEquals(1, listTable.getTable().getRowCount());
    }

    @Test
    public void editsAnOrganisation() throws Exception {
        Company company = company(unique("Правка"), false);
        select(company);
        pressLater(panel, "Редактировать организацию");
        JDialog dialog = window(CompanyEditDialog.class);
        type(dialog, "COMPANY_NAME", company.getCompanyName() + " изменена");
        fillAddress(dialog);
        close(dialog, "ОК");
        assertEquals(company.getCompanyName() + " изменена", fresh(company, company.getId()).getCompanyName());
        // Column 0 of the selected row is the shown name, checked so the table reflects the edit
        // without a manual refresh.
        assertEquals(company.getCompanyName() + " изменена", panel.companyTable.getSelectedTableRow().getColumnValue(0));
    }

    @Test
    public void deletesAnOrganisationWithItsLists() throws Exception {
        // Deleted organisations are hidden here so that the deleted one drops out of the table,
        // which the last check relies on.
        showDeleted(false);
        Company company = company(unique("Удаление"), false, "Первый", "Второй");
        select(company);
        pressLater(panel, "Удалить организацию");
        // The confirmation is answered "Да"; settle then waits for the reload that follows the
        // deletion.
        answer("Да");
        settle();
        Company saved = fresh(company, company.getId());
        assertTrue(saved.getDeleted());
        // Deletion only flags rows: the organisation and each of its two lists remain in the
        // database with deleted set.
        for (RegisterExaminations list : saved.getRegistersExaminations()) {
            assertTrue(list.getDeleted());
        }
        assertFalse(ids(panel.companyTable).contains(company.getId()));
    }

    @Test
    public void restoresAnOrganisation() throws Exception {
        Company company = company(unique("Восстановление"), true);
        // A deleted organisation is listed only while deleted ones are shown, and it must be
        // listed to be selected.
        showDeleted(true);
        select(company);
        // The company and list columns each have a "Восстановить" button, so the search is
        // narrowed to the column holding "Добавить организацию".
        pressLater(buttonsBeside("Добавить организацию"), "Восстановить");
        settle();
        assertFalse(fresh(company, company.getId()).getDeleted());
    }

    @Test
    public void mergesTwoOrganisations() throws Exception {
        String token = unique("Слияние");
        // Both organisations have a list named "Общий", giving the merge a name clash to resolve.
        Company target = company(token + " Главная", false, "Общий");
        Company absorbed = company(token + " Вторая", false, "Общий", "Свой");
        search(token.toLowerCase());
        // choose rather than select: the search for the token has already listed both
        // organisations.
        choose(target);
        pressLater(panel, "Объединить организацию с другой");
        JDialog dialog = window(MergeCompanyDialog.class);
        PanelGradualTable others = find(dialog, PanelGradualTable.class, t -> true);
        // The candidate table fills in the background; the selection below needs its filler
        // finished and its one row present.
        waitFor("other companies", () -> others.getFiller().isDone() && others.getTable().getRowCount() == 1);
        // The row is chosen with a freshly built CompanyForTable of the absorbed organisation, not
        // with the table's own row object.
        onEdt(() -> others.setSelectedRow(new CompanyForTable(absorbed)));
        // "Далее >>" leads to the address fields of the merged organisation, filled before
        // "Готово".
        click(dialog, "Далее >>");
        fillAddress(dialog);
        close(dialog, "Готово");
        List<String> names = new ArrayList<>();
        for (RegisterExaminations list : fresh(target, target.getId()).getRegistersExaminations()) {
            names.add(list.getRegisterName());
        }
        // The target keeps its lists first; the absorbed organisation's "Общий" clashes and
        // becomes "Общий (1)", and "Свой" keeps its name.
        assertEquals(List.of("Общий", "Общий (1)", "Свой"), names);
        // The absorbed organisation is not removed but flagged deleted.
        assertTrue(fresh(absorbed, absorbed.getId()).getDeleted());
    }

    @Test
    public void addsAWorkerListAfterRefusingAnEmptyName() throws Exception {
        Company company = company(unique("Новый список"), false);
        select(company);
        pressLater(panel, "Добавить список");
        JDialog dialog = window(WorkerListDialog.class);
        // The name is cleared explicitly, so the refusal is tested whatever text the field starts
        // with.
        type(dialog, "LIST_NAME", "");
        SwingDriver.clickLater(dialog, "ОК");
        assertTrue(answer("ОК").contains("Не введено название списка"));
        type(dialog, "LIST_NAME", "Сотрудники цеха");
        type(dialog, "REPRESENTATIVE", "Иванов И.И.");
        close(dialog, "ОК");
        // The saved list becomes the selected row of the list table, which gives its id.
        RegisterExaminations saved = fresh(new RegisterExaminations(), listTable.getSelectedTableRow().getId());
        assertEquals("Сотрудники цеха", saved.getRegisterName());
        assertEquals("Иванов И.И.", saved.getRepresentative());
        // The new list belongs to the organisation that was selected when the button was pressed.
        assertEquals(company.getId(), saved.getCompany().getId());
    }

    @Test
    public void createsAListFromAnExistingOne() throws Exception {
        Company company = company(unique("Копия"), false, "Исходный");
        RegisterExaminations source = company.getRegistersExaminations().get(0);
        // The source list gets one examination of a new person with one study, so the copy has
        // something to carry over.
        Examination original = examination(source);
        select(company);
        pressLater(panel, "Создать список на основе существующего");
        JDialog dialog = window(RegisterCopyDialog.class);
        PanelGradualTable lists = find(dialog, PanelGradualTable.class, t -> true);
        waitFor("lists to copy", () -> lists.getFiller().isDone() && lists.getTable().getRowCount() == 1);
        // The second argument of RegisterExaminationsForTable is passed as null here and in the
        // other dialogs that pick a list.
        onEdt(() -> lists.setSelectedRow(new RegisterExaminationsForTable(source, null)));
        close(dialog, "Готово");
        // Two rows: the source list and its copy.
        waitFor("the copy in the table", () -> listTable.getTable().getRowCount() == 2);
        // The copy is taken to be the second row of the list table, after the source.
        RegisterExaminations copy = fresh(source, (Integer) ids(listTable).get(1));
        // The copy's name is "Копия - " followed by the source name: "Исходный" gives "Копия -
        // Исходный", apart from the organisation's own name.
        assertEquals("Копия - Исходный", copy.getRegisterName());
        Examination exam = copy.getExaminations().get(0);
        // The copied examination points to the same person rather than a new one, and its study
        // keeps Study id 1.
        assertEquals(original.getPerson().getId(), exam.getPerson().getId());
        assertEquals(Integer.valueOf(1), exam.getListPersonStudy().get(0).getStudy().getId());
    }

    @Test
    public void reportsACopyThatFailsAndMakesNoList() throws Exception {
        Company company = company(unique("Копия без даты"), false, "Исходный");
        RegisterExaminations source = company.getRegistersExaminations().get(0);
        Person person = examination(source).getPerson();
        // Clearing the birth date is what makes the copy fail; the session is closed afterwards so
        // the dialog reads the changed person.
        person.setDateBirth(null);
        ReportHelper.saveEntity(person);
        HibernateUtil.closeSession();
        showDeleted(false);
        select(company);
        pressLater(panel, "Создать список на основе существующего");
        JDialog dialog = window(RegisterCopyDialog.class);
        PanelGradualTable lists = find(dialog, PanelGradualTable.class, t -> true);
        waitFor("lists to copy", () -> lists.getFiller().isDone() && lists.getTable().getRowCount() == 1);
        onEdt(() -> lists.setSelectedRow(new RegisterExaminationsForTable(source, null)));
        // clickLater, because the error message blocks until it is answered.
        SwingDriver.clickLater(dialog, "Готово");
        assertEquals("Ошибка при копировании списка, список не создан", answer("ОК"));
        // Selecting again reloads the lists, so the check sees the database state rather than a
        // stale table.
        select(company);
        // Only the source list remains: the failed copy left no partial list behind.
        assertEquals(List.of(source.getId()), ids(listTable));
    }

    @Test
    public void editsAListKeepingItsName() throws Exception {
        Company company = company(unique("Правка списка"), false, "Бухгалтерия");
        select(company);
        selectList(0);
        pressLater(panel, "Редактировать список");
        JDialog dialog = window(WorkerListDialog.class);
        // Only the representative is changed, so the assertions show that saving keeps the name as
        // it was.
        type(dialog, "REPRESENTATIVE", "Сидоров С.С.");
        close(dialog, "ОК");
        RegisterExaminations saved = fresh(new RegisterExaminations(), company.getRegistersExaminations().get(0).getId());
        assertEquals("Бухгалтерия", saved.getRegisterName());
        assertEquals("Сидоров С.С.", saved.getRepresentative());
    }

    @Test
    public void refusesAWronglyTypedListDate() throws Exception {
        Company company = company(unique("Дата списка"), false, "Плановый");
        RegisterExaminations list = company.getRegistersExaminations().get(0);
        // The stored date is set to a known value so that the refused edit can be shown to leave
        // it unchanged.
        list.setDateCreate(SUtil.getStringDate("15.12.2026"));
        ReportHelper.saveEntity(list);
        select(company);
        selectList(0);
        pressLater(panel, "Редактировать список");
        JDialog dialog = window(WorkerListDialog.class);
        SDataTextField date = find(dialog, SDataTextField.class, f -> "DATE_CREATE".equals(f.getName()));
        // 31.02.2026 typed over the date digit by digit (on the way it shows 31.12.2026)
        onEdt(() -> {
            // Typing starts at the first digit of the day, so the eight digits make up the whole
            // date.
            date.setCaretPosition(0);
            for (char digit : "31022026".toCharArray()) {
                date.replaceSelection(String.valueOf(digit));
            }
        });
        // the mouse takes the focus from the field on its way to "ОК"
        onEdt(() -> date.dispatchEvent(new FocusEvent(date, FocusEvent.FOCUS_LOST)));
        // The refusal blocks the click until it is answered, hence clickLater.
        SwingDriver.clickLater(dialog, "ОК");
        assertEquals("Не введена дата создания списка", answer("ОК"));
        // The dialog is closed without saving after the refusal.
        onEdt(dialog::dispose);
        // Compared as milliseconds, since Date equality could depend on the types the session
        // returns.
        assertEquals(SUtil.getStringDate("15.12.2026").getTime(), fresh(list, list.getId()).getDateCreate().getTime());
    }

    @Test
    public void deletesAList() throws Exception {
        Company company = company(unique("Удаление списка"), false, "Временный");
        // Deleted lists are shown so the deleted list stays in the table and its flag can be
        // checked there.
        showDeleted(true);
        select(company);
        selectList(0);
        pressLater(panel, "Удалить список");
        answer("Да");
        settle();
        assertTrue(fresh(new RegisterExaminations(), company.getRegistersExaminations().get(0).getId()).getDeleted());
        // The table row itself reports the deletion, not only the database row.
        assertTrue(((RegisterExaminationsForTable) listTable.getTable().getObjectTableModel().getList().get(0)).isDeleted());
    }

    @Test
    public void restoresAList() throws Exception {
        Company company = company(unique("Восстановление списка"), false, "Удаленный");
        RegisterExaminations list = company.getRegistersExaminations().get(0);
        // Only the list is deleted, not its organisation, so the organisation is still found by
        // the search.
        list.setDeleted(true);
        ReportHelper.saveEntity(list);
        showDeleted(true);
        select(company);
        selectList(0);
        // The list column's "Восстановить" is picked out through the column holding "Добавить
        // список".
        pressLater(buttonsBeside("Добавить список"), "Восстановить");
        settle();
        assertFalse(fresh(list, list.getId()).getDeleted());
    }

    @Test
    public void mergesTwoLists() throws Exception {
        Company company = company(unique("Слияние списков"), false, "Первый", "Второй");
        RegisterExaminations first = company.getRegistersExaminations().get(0);
        RegisterExaminations second = company.getRegistersExaminations().get(1);
        // The examination is placed in the second list, the one to be absorbed, so moving it can
        // be traced.
        Examination moved = examination(second);
        select(company);
        // The first list is the source of the merge; the dialog then offers the other list as its
        // single candidate.
        selectList(0);
        pressLater(panel, "Объединить список с другим");
        JDialog dialog = window(MergeListsDialog.class);
        PanelGradualTable lists = find(dialog, PanelGradualTable.class, t -> true);
        waitFor("the other list", () -> lists.getFiller().isDone() && lists.getTable().getRowCount() == 1);
        onEdt(() -> lists.setSelectedRow(new RegisterExaminationsForTable(second, null)));
        click(dialog, "Далее >>");
        close(dialog, "Готово");
        // The examination keeps its id: it is moved into the first list, not copied.
        assertEquals(moved.getId(), fresh(first, first.getId()).getExaminations().get(0).getId());
        // The absorbed list is kept but flagged deleted.
        assertTrue(fresh(second, second.getId()).getDeleted());
    }

    @Test
    public void goesToTheMergeOnlyWithAChosenList() throws Exception {
        Company company = company(unique("Слияние без выбора"), false, "Первый", "Второй");
        Integer first = company.getRegistersExaminations().get(0).getId();
        // the dialog as the merge button sets it up, its Next pressed before the table is filled
        AbstractButton next = onEdt(() -> {
            // The dialog is built and given its source as the merge button sets it up, all in one
            // EDT task, so the click comes before any loading finishes.
            MergeListsDialog dialog = new MergeListsDialog(controller.mainFrame);
            dialog.setSource(ReportHelper.getEntityById(new RegisterExaminations(), first));
            AbstractButton button = find(dialog, AbstractButton.class, b -> "Далее >>".equals(b.getText()));
            button.doClick(0);
            dialog.dispose();
            return button;
        });
        // Once pressed with nothing chosen, "Далее >>" ends up disabled.
        assertFalse(next.isEnabled());
    }

    @Test
    public void opensTheListInTheRegisterViewAndComesBack() throws Exception {
        Company company = company(unique("Журнал"), false, "Смена");
        select(company);
        selectList(0);
        pressLater(panel, "Перейти к журналу");
        // The register view opens through the status change; waitFor covers the time it takes to
        // load.
        waitFor("register view", () -> controller.currentStatus == Status.TABLE_REGISTER_EXAMINATION);
        assertEquals(company.getRegistersExaminations().get(0).getId(), controller.registerPanel.register.getId());
        // The main frame's back button leads from the register view back to the company panel.
        onEdt(() -> controller.mainFrame.backButton.doClick(0));
        assertEquals(Status.COMPANY_PANEL, controller.currentStatus);
        assertTrue(panel.isShowing());
    }

    /**
     * Closes the dialogs a failed test left open, so that the next test finds its own.
     */
    static void disposeDialogs() throws Exception {
        // Each showing dialog is disposed on the EDT.
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                onEdt(window::dispose);
            }
        }
    }

    static String unique(String word) {
        // System.nanoTime makes each name distinct within a run and across runs on the same
        // database, so a search by the name finds only this test's organisation.
        return word + " " + System.nanoTime();
    }

    /**
     * A company saved as the program saves one, with its lists through the cascade.
     */
    static Company company(String name, boolean deleted, String... lists) {
        // Lists are added in argument order; tests rely on getRegistersExaminations().get(0) and
        // get(1) keeping that order.
        Company company = new Company();
        company.setCompanyName(name);
        company.setDeleted(deleted);
        for (String listName : lists) {
            RegisterExaminations list = new RegisterExaminations();
            list.setCompany(company);
            list.setCompanyName(name);
            list.setRegisterName(listName);
            list.setDateCreate(new Date());
            company.getRegistersExaminations().add(list);
        }
        // One save stores the organisation and its lists through the cascade, which also fills in
        // their ids.
        ReportHelper.saveEntity(company);
        // Closing the session means later reads, the program's included, load fresh objects
        // instead of ones cached here.
        HibernateUtil.closeSession();
        return company;
    }

    /**
     * An examination of a new person in the list, with one study.
     */
    static Examination examination(RegisterExaminations list) {
        Examination exam = JobsData.exam(list, "Работник");
        PersonStudy study = new PersonStudy();
        study.setExamination(exam);
        // Assumes the database already holds a Study with id 1.
        study.setStudy(ReportHelper.getEntityById(new Study(), 1));
        ReportHelper.saveEntity(study);
        // The session is closed so that the program reads the new examination and study from the
        // database.
        HibernateUtil.closeSession();
        return exam;
    }

    static List<Integer> ids(PanelGradualTable table) throws Exception {
        // The model is read on the EDT; the list follows the model's order, not any sorted view.
        return onEdt(() -> {
            List<Integer> ids = new ArrayList<>();
            for (Object row : table.getTable().getObjectTableModel().getList()) {
                ids.add(((TableRow) row).getId());
            }
            return ids;
        });
    }

    /**
     * Waits until the clicks so far are handled and both tables are filled.
     */
    static void settle() throws Exception {
        // An empty task queued behind the clicks pressed with later, so those clicks are handled
        // before the fillers are polled; otherwise the fillers could read as done before the click
        // starts a reload.
        onEdt(() -> { });
        waitFor("tables filled", () -> panel.companyTable.getFiller().isDone() && listTable.getFiller().isDone());
    }

    static void search(String text) throws Exception {
        // The first text field found in the panel is the search field; the "Обновить" test reads
        // it the same way.
        onEdt(() -> find(panel, JTextField.class, f -> true).setText(text));
        pressLater(panel, "Найти");
        settle();
    }

    static void showDeleted(boolean show) throws Exception {
        // The panel's first check box is the one that shows deleted rows; doClick toggles it, so
        // it is clicked only when its state differs, and a toggle reloads the tables.
        JCheckBox box = find(panel, JCheckBox.class, b -> true);
        if (box.isSelected() != show) {
            onEdt(() -> box.doClick(0));
            settle();
        }
    }

    /**
     * Finds the company by its name and chooses its row, which lists its lists.
     */
    static void select(Company company) throws Exception {
        search(company.getCompanyName().toLowerCase());
        choose(company);
    }

    static void choose(Company company) throws Exception {
        // Choosing an organisation loads its lists, which settle waits for.
        onEdt(() -> panel.companyTable.setSelectedRow(new CompanyForTable(company)));
        settle();
    }

    /**
     * Presses without waiting the icon button with the tool tip, for one that opens a dialog.
     */
    static void pressLater(Container root, String toolTip) {
        // The button is looked up on the calling thread and only its click is queued.
        AbstractButton button = button(root, toolTip);
        later(() -> button.doClick(0));
    }

    /**
     * The button column of the panel that holds the button with the tool tip.
     */
    static Container buttonsBeside(String toolTip) {
        return button(panel, toolTip).getParent();
    }

    static void selectList(int row) throws Exception {
        // Row indices are those of the table's view; row 0 is the first list shown.
        onEdt(() -> listTable.getTable().setRowSelectionInterval(row, row));
    }

    /**
     * Presses the button that ends the dialog and waits until it has closed and the tables are
     * filled again.
     */
    static void close(JDialog dialog, String button) throws Exception {
        // The click is queued because a refusal message could otherwise block the test thread; the
        // wait ends only once the dialog has gone.
        SwingDriver.clickLater(dialog, button);
        waitFor("the dialog to close", () -> !dialog.isShowing());
        // Saving reloads the tables, so checks after close see the new state.
        settle();
    }

    /**
     * Fields are found by component name; the same values serve the add, edit and merge dialogs.
     */
    static void fillAddress(JDialog dialog) throws Exception {
        type(dialog, "OWNERSHIP", "ООО");
        type(dialog, "OKVED", "85.1");
        type(dialog, "REGION", "Область");
        type(dialog, "VILLAGE", "Город");
        type(dialog, "STREET", "Ленина");
        type(dialog, "HOUSE", "1");
    }
}
