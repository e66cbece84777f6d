/*
 * Exercises the examination journal of one running program through its buttons and dialogs. The
 * program, its journal panel, the journal's table and one company list are set up before all
 * tests, and every test shares them. Each test stores its own records through JobsData. It shows
 * them with show(), presses toolbar buttons found by tool tip, and drives the dialogs those
 * buttons open. Results are checked by rereading records in a new session through JobsData.fresh,
 * so the stored state is compared rather than the test's own objects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dorsato.Status;
import dorsato.entities.Client;
import dorsato.entities.Examination;
import dorsato.entities.ExaminationCustom;
import dorsato.entities.ExaminationJob;
import dorsato.entities.Job;
import dorsato.entities.Person;
import dorsato.entities.PersonStudy;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.Study;
import dorsato.utilities.CurrentClient;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.PanelWithTable;

/**
 * The jobs of the journal ("Журнал осмотров"), done with its buttons and dialogs as the program
 * joins them.
 */
public class JournalJobsTest {

    private static MainController program;
    private static ExaminationJournalPanel journal;
    /**
     * This is the journal's own table, found once. Rows, selections and fills are all read from
     * it.
     */
    private static PanelGradualTable table;
    /**
     * Every examination the tests create goes into this list, and the wizard tests pick it by its
     * id.
     */
    private static RegisterExaminations register;

    @BeforeClass
    public static void start() throws Exception {
        program = SwingDriver.startProgram();
        journal = program.journalPanel;
        table = SwingDriver.find(journal, PanelGradualTable.class, t -> true);
        register = JobsData.register("Журнал");
    }

    @AfterClass
    public static void stop() throws Exception {
        SwingDriver.onEdt(program.mainFrame::dispose);
    }

    /** Concludes the examinations today, opens the journal of today and selects their rows. */
    private static void show(Examination... exams) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (Examination exam : exams) {
            // The journal lists examinations by this date, so setting it to now puts them in
            // today's journal. show() with no arguments only reopens today's journal.
            exam.setDateGive(new Date());
            ReportHelper.saveEntity(exam);
            ids.add(exam.getId());
        }
        SDataTextField date = SwingDriver.find(journal, SDataTextField.class, f -> true);
        // The date field takes text in dd.MM.yyyy form.
        SwingDriver.onEdt(() -> date.setValue(new SimpleDateFormat("dd.MM.yyyy").format(new Date())));
        SwingDriver.onEdt(() -> program.mainFrame.journalRadio.doClick());
        // loaded() waits for the fill started by the radio click, and only then are rows selected.
        // Selecting earlier would act on the old rows.
        JobsData.loaded(table);
        // Rows are matched by id, so only those of the listed examinations are selected.
        JobsData.select(table, ids.toArray(new Integer[0]));
    }

    private static void press(String toolTip) throws Exception {
        // The click runs on the event thread and is waited for. This suits buttons whose work ends
        // without a dialog; pressLater is for those that open one.
        SwingDriver.onEdt(() -> SwingDriver.button(journal, toolTip).doClick(0));
    }

    private static void pressLater(String toolTip) {
        SwingDriver.later(() -> SwingDriver.button(journal, toolTip).doClick(0));
    }

    private static boolean shown(Examination exam) {
        // Only rows of the last finished fill are seen, so callers wait with loaded() or waitFor
        // first.
        return JobsData.rows(table).stream().anyMatch(r -> r.getId().equals(exam.getId()));
    }

    @Test
    public void browsesByDayAndByMonth() throws Exception {
        Examination today = JobsData.exam(register, "Сегодняшний");
        Examination yesterday = JobsData.exam(register, "Вчерашний");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.setDateGive(day.getTime());
        show(today);
        assertTrue(shown(today));
        assertFalse(shown(yesterday));

        press("Предыдущий месяц");
        JobsData.loaded(table);
        assertTrue(shown(yesterday));
        assertFalse(shown(today));

        // The date button is found by its component name and clicked without waiting, because it
        // opens the calendar dialog.
        SwingDriver.later(() -> SwingDriver.find(journal, javax.swing.JButton.class, b -> "BTN_DATE_CREATE".equals(b.getName())).doClick(0));
        javax.swing.JDialog calendar = SwingDriver.dialog("Календарь");
        // Clicking today's day number picks today again, so today's row comes back.
        SwingDriver.click(calendar, Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        SwingDriver.click(calendar, "ОК");
        JobsData.loaded(table);
        assertTrue(shown(today));

        @SuppressWarnings("unchecked")
        JComboBox<String> interval = SwingDriver.find(journal, JComboBox.class, c -> "День".equals(c.getItemAt(0)));
        SwingDriver.onEdt(() -> interval.setSelectedIndex(1));
        JobsData.loaded(table);
        JComboBox<?> year = SwingDriver.find(journal, JComboBox.class, c -> "CMB_YEAR".equals(c.getName()));
        assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)), year.getSelectedItem());
        assertTrue(shown(today));
        // the month chosen again, as shown: the journal stays by month
        SwingDriver.onEdt(() -> interval.setSelectedIndex(1));
        JobsData.loaded(table);
        assertTrue(year.isVisible());
        press("Предыдущий месяц");
        JobsData.loaded(table);
        assertFalse(shown(today));
        press("Следующий месяц");
        JobsData.loaded(table);
        assertTrue(shown(today));
        // The interval is set back to its first entry so the other tests, which share this panel,
        // find the journal by day again.
        SwingDriver.onEdt(() -> interval.setSelectedIndex(0));
    }

    @Test
    public void findsByProtocolNumberAndByNameAndBirthDateCode() throws Exception {
        Examination numbered = JobsData.exam(register, "Номерной");
        // A protocol number of "7" plus a counter is unique among the test's records.
        numbered.setNumberSt("7" + JobsData.next());
        ReportHelper.saveEntity(numbered);
        Person twice = JobsData.person("Дважды");
        List<Examination> exams = new ArrayList<>();
        // Two examinations of one person make the name search match twice.
        for (int i = 0; i < 2; i++) {
            Examination exam = new Examination();
            exam.setPerson(twice);
            exam.setRegisterExaminations(register);
            ReportHelper.saveEntity(exam);
            exams.add(exam);
        }
        show();

        SwingDriver.onEdt(() -> {
            journal.searchField.setText(numbered.getNumberSt());
            // postActionEvent fires the field's action listeners as Enter would. This runs on the
            // event thread and is waited for, because a single match fills the journal without a
            // dialog.
            journal.searchField.postActionEvent();
        });
        assertEquals(1, JobsData.rows(table).size());
        assertTrue(shown(numbered));

        // The code is "дип" followed by the birth date as ddMMyyyy; a person born on 3 April 1985
        // gives "дип03041985". The letters are the first letters of the stored surname, name and
        // patronymic given by JobsData.person.
        String code = "дип" + new SimpleDateFormat("ddMMyyyy").format(twice.getDateBirth());
        // Queued, not waited for, because two matches open the search result dialog.
        SwingDriver.later(() -> {
            journal.searchField.setText(code);
            journal.searchField.postActionEvent();
        });
        SearchResultDialog results = SwingDriver.window(SearchResultDialog.class);
        PanelGradualTable found = SwingDriver.find(results, PanelGradualTable.class, t -> true);
        JobsData.loaded(found);
        assertEquals(2, JobsData.rows(found).size());
        JobsData.select(found, exams.get(1).getId());
        SwingDriver.click(results, "ОК");
        // Choosing the second examination in the dialog must leave exactly that one row in the
        // journal.
        SwingDriver.waitFor("the chosen examination", () -> JobsData.rows(table).size() == 1 && shown(exams.get(1)));

        SwingDriver.later(() -> {
            journal.searchField.setText("Ъъъъъ");
            journal.searchField.postActionEvent();
        });
        // A text matching nobody ends in the message "Пациент не найден."; answer() presses "ОК"
        // and returns that text.
        assertEquals("Пациент не найден.", SwingDriver.answer("ОК"));
    }

    @Test
    public void addsAWorkerAsANewPersonAndCreatesTheExamination() throws Exception {
        show();
        pressLater("Добавить работника");
        ExamDialog wizard = SwingDriver.window(ExamDialog.class);
        // The wizard opens on its search panel. Its table fill is waited for before "Добавить"
        // opens the person entry.
        JobsData.loaded(wizard.searchPanel.table);
        SwingDriver.onEdt(() -> SwingDriver.button(wizard.searchPanel, "Добавить").doClick(0));
        String surname = "Новиков" + JobsData.next();
        // Fields are found by component name and typed into.
        SwingDriver.type(wizard, "SURNAME", surname);
        SwingDriver.type(wizard, "NAME", "Олег");
        SwingDriver.onEdt(() -> SwingDriver.find(wizard, JComboBox.class, c -> "SEX".equals(c.getName())).setSelectedIndex(0));
        SwingDriver.type(wizard, "DATE_BIRTH", "03.04.1985");
        SwingDriver.type(wizard, "REGION", "Область");
        SwingDriver.type(wizard, "VILLAGE", "Город");
        SwingDriver.type(wizard, "STREET", "Лесная");
        SwingDriver.type(wizard, "HOUSE", "2");
        SwingDriver.type(wizard, "PASSPORT_SER", "1111");
        SwingDriver.type(wizard, "PASSPORT_NUM", "222222");
        // "Готово" stores the entered person, and "Далее" moves on to the organisation step.
        SwingDriver.click(wizard, "Готово");
        SwingDriver.click(wizard, "Далее");

        pickTheList(wizard);
        SwingDriver.click(wizard, "Готово");

        assertFalse(wizard.isShowing());
        assertEquals(210, wizard.resultCode);
        // The record is reread in a new session and checked against the entered surname, the
        // test's list and the user the program started with.
        Examination created = JobsData.fresh(new Examination(), wizard.examination.getId());
        assertEquals(surname, created.getPerson().getSurname());
        assertEquals(register.getId(), created.getRegisterExaminations().getId());
        assertEquals("admin", created.getClient().getSurname());
        // This is waited for because the journal reselects the new row only after the wizard has
        // closed.
        SwingDriver.waitFor("the new row chosen", () -> table.getSelectedTableRow() != null
                && created.getId().equals(table.getSelectedTableRow().getId()));
    }

    /**
     * A new person entered with the name and birth date of a person stored twice: "Обновить данные"
     * writes the entered address over a stored record.
     */
    @Test
    public void updatesAStoredPersonEnteredAgain() throws Exception {
        String surname = "Двойников" + JobsData.next();
        // Two stored persons share a surname, name, patronymic and birth date, and both have the
        // old address.
        for (int i = 0; i < 2; i++) {
            Person twin = new Person();
            twin.setSurname(surname);
            twin.setName("Олег");
            twin.setPatronymic("Ильич");
            twin.setDateBirth(SUtil.getStringDate("03.04.1985"));
            twin.setVillage("Старый город");
            twin.setStreet("Старая");
            ReportHelper.saveEntity(twin);
        }
        show();
        pressLater("Добавить работника");
        ExamDialog wizard = SwingDriver.window(ExamDialog.class);
        JobsData.loaded(wizard.searchPanel.table);
        SwingDriver.onEdt(() -> SwingDriver.button(wizard.searchPanel, "Добавить").doClick(0));
        String[][] fields = {{"SURNAME", surname}, {"NAME", "Олег"}, {"PATRONYMIC", "Ильич"}, {"DATE_BIRTH", "03.04.1985"},
            {"REGION", "Область"}, {"VILLAGE", "Новый город"}, {"STREET", "Новая"}, {"HOUSE", "3"}, {"PASSPORT_SER", "3333"},
            {"PASSPORT_NUM", "444444"}};
        for (String[] field : fields) {
            SwingDriver.type(wizard, field[0], field[1]);
        }
        SwingDriver.onEdt(() -> SwingDriver.find(wizard, JComboBox.class, c -> "SEX".equals(c.getName())).setSelectedIndex(0));
        // "Готово" is clicked without waiting because it raises the question about the stored
        // person. answer() presses "Обновить данные" and returns the message.
        SwingDriver.clickLater(wizard, "Готово");
        assertTrue(SwingDriver.answer("Обновить данные").startsWith("Пациент с такой фамилией"));
        SwingDriver.waitFor("the search panel", () -> wizard.searchPanel.isShowing());
        // A WINDOW_CLOSING event closes the wizard as the title bar's close button would.
        SwingDriver.onEdt(() -> wizard.dispatchEvent(new WindowEvent(wizard, WindowEvent.WINDOW_CLOSING)));
        HibernateUtil.closeSession();
        // A new session runs a query with positional parameters for the surname, new address and
        // passport series. Exactly one match means one stored twin was overwritten and the other
        // was kept.
        List<?> updated = HibernateUtil.openSession().createQuery("select p from Person as p where p.surname = ? and p.village = ?"
                + " and p.street = ? and p.passportSer = ?").setString(0, surname).setString(1, "Новый город").setString(2, "Новая")
                .setString(3, "3333").list();
        HibernateUtil.closeSession();
        assertEquals(1, updated.size());
    }

    /**
     * A worker added who has an open examination: going to it from the duplicate dialog ends the
     * job without an exception (an open examination is not in the journal of conclusion dates).
     */
    @Test
    public void goesToTheOpenExaminationOfAWorkerAddedAgain() throws Exception {
        // This examination is never concluded, so the journal of conclusion dates does not list
        // it.
        Examination open = JobsData.exam(register, "Незакрытый");
        show(JobsData.exam(register, "Выбранный"));
        AtomicReference<Object> end = new AtomicReference<>();
        // The click runs as a queued task. end stays null until doClick returns; it becomes "done"
        // then, or holds any RuntimeException the job threw, instead of losing it on the event
        // thread.
        SwingDriver.later(() -> {
            try {
                SwingDriver.button(journal, "Добавить работника").doClick(0);
                end.set("done");
            } catch (RuntimeException ex) {
                end.set(ex);
            }
        });
        ExamDialog wizard = SwingDriver.window(ExamDialog.class);
        JobsData.loaded(wizard.searchPanel.table);
        // Rows of the wizard's search table are keyed by person id.
        JobsData.select(wizard.searchPanel.table, open.getPerson().getId());
        SwingDriver.click(wizard, "Далее");
        pickTheList(wizard);
        SwingDriver.clickLater(wizard, "Готово");
        DuplicateExaminationDialog duplicates = SwingDriver.window(DuplicateExaminationDialog.class);
        JobsData.select(SwingDriver.find(duplicates, PanelWithTable.class, t -> true), open.getId());
        SwingDriver.click(duplicates, "Перейти к выбранному сотруднику");
        // Waiting for end means the whole job, started by the button, has returned before the
        // result is checked.
        SwingDriver.waitFor("the end of the job", () -> end.get() != null);
        assertEquals("done", end.get());
    }

    /**
     * Opens the direction of the selected rows, types the number and subdivision (each when given)
     * and the profession, adds the activity of the list (by its id, when given) and a custom one,
     * and saves with "Готово".
     */
    private static void editDirection(String number, String subdivision, String profession, Integer jobId, String customJob)
            throws Exception {
        // Queued, because the direction dialog is waited for as a window right after.
        pressLater("Добавить/редактировать направление");
        DirectCreateDialog direction = SwingDriver.window(DirectCreateDialog.class);
        // A null number leaves the field as the dialog filled it. The same holds for the
        // subdivision below.
        if (number != null) {
            SwingDriver.type(direction, "NUMBER_DIRECT", number);
        }
        SwingDriver.onEdt(() -> {
            SwingDriver.find(direction, AutoCompleteComboBox.class, c -> "PROFESSION".equals(c.getName())).setText2(profession);
            if (subdivision != null) {
                SwingDriver.find(direction, AutoCompleteComboBox.class, c -> "SUBDIVISION".equals(c.getName())).setText2(subdivision);
            }
        });
        // These are the dialog's "Добавить" buttons in container order. The first opens the job
        // search and the second opens the custom activity dialog.
        List<AbstractButton> adds = SwingDriver.all(direction, AbstractButton.class, b -> "Добавить".equals(b.getToolTipText()));
        if (jobId != null) {
            SwingDriver.later(() -> adds.get(0).doClick(0));
            JobSearchDialog jobs = SwingDriver.window(JobSearchDialog.class);
            JobsData.select(jobs.table, jobId);
            SwingDriver.click(jobs, "Готово");
        }
        SwingDriver.later(() -> adds.get(1).doClick(0));
        ProfessionalActivityDialog custom = SwingDriver.window(ProfessionalActivityDialog.class);
        SwingDriver.onEdt(() -> SwingDriver.find(custom, JTextField.class, f -> true).setText(customJob));
        SwingDriver.click(custom, "ОК");
        // "Готово" is clicked without waiting. The dialog going hidden marks the end of the save,
        // and the empty event-thread task then lets events queued before it finish.
        SwingDriver.later(() -> SwingDriver.find(direction, AbstractButton.class, b -> "Готово".equals(b.getText())).doClick(0));
        SwingDriver.waitFor("the saved direction", () -> !direction.isShowing());
        SwingDriver.onEdt(() -> { });
    }

    /** Copies the direction of the sample onto the selected rows. */
    private static void copyDirection(Examination sample) throws Exception {
        pressLater("Создать направление на основе существующего");
        DirectionFromExistingDialog copy = SwingDriver.window(DirectionFromExistingDialog.class);
        PanelGradualTable samples = SwingDriver.find(copy, PanelGradualTable.class, t -> true);
        JobsData.loaded(samples);
        JobsData.select(samples, sample.getId());
        SwingDriver.later(() -> SwingDriver.find(copy, AbstractButton.class, b -> "ОК".equals(b.getText())).doClick(0));
        // The dialog going hidden marks the end of the copy. The empty task after it lets queued
        // event-thread work finish before records are read.
        SwingDriver.waitFor("the copy", () -> !copy.isShowing());
        SwingDriver.onEdt(() -> { });
    }

    private static Examination sample(String profession, int jobId) {
        // The sample gets a profession, subdivision "Цех 2", and one activity linked to the stored
        // Job with the given id.
        Examination sample = JobsData.exam(register, "Образец");
        sample.setProfession(profession);
        sample.setSubdivision("Цех 2");
        ReportHelper.saveEntity(sample);
        ExaminationJob job = new ExaminationJob();
        job.setExamination(sample);
        job.setJob(ReportHelper.getEntityById(new Job(), jobId));
        ReportHelper.saveEntity(job);
        return sample;
    }

    @Test
    public void createsTheDirectionOfTheSelectedRows() throws Exception {
        Examination first = JobsData.exam(register, "Направленный");
        Examination second = JobsData.exam(register, "Направленный");
        show(first, second);
        // The values are number 12, subdivision "Цех 1", profession "Сварщик", the job with id 1
        // and one custom activity.
        editDirection("12", "Цех 1", "Сварщик", 1, "Окраска кузовов");
        for (Examination exam : new Examination[] {first, second}) {
            Examination saved = JobsData.fresh(new Examination(), exam.getId());
            assertEquals("Сварщик", saved.getProfession());
            assertEquals("Цех 1", saved.getSubdivision());
            assertEquals("12", saved.getNumberDirect());
            // Each of the two rows must carry that one job, the custom activity and exactly one
            // study row.
            assertEquals(1, saved.getJobs().size());
            assertEquals(Integer.valueOf(1), saved.getJobs().get(0).getJob().getId());
            assertEquals("Окраска кузовов", saved.getCustomJobs().get(0).getJobName());
            assertEquals(1, saved.getListPersonStudy().size());
        }
    }

    /**
     * With two rows, the subdivision left at "<Различные значения>" and the number and date left
     * blank keep each examination's own; the profession entered is written to both.
     */
    @Test
    public void keepsEachRowsOwnDirectionValuesLeftAsShown() throws Exception {
        Examination[] exams = {JobsData.exam(register, "Своенравный"), JobsData.exam(register, "Своенравный")};
        String[][] own = {{"Цех 3", "31", "10.01.2024"}, {"Цех 4", "32", "11.01.2024"}};
        for (int i = 0; i < 2; i++) {
            exams[i].setSubdivision(own[i][0]);
            exams[i].setNumberDirect(own[i][1]);
            // These are set only on the objects. show() saves them together with the conclusion
            // date.
            exams[i].setDateDirect(SUtil.getStringDate(own[i][2]));
        }
        show(exams);
        // Null number and subdivision leave both as the dialog showed them.
        editDirection(null, null, "Кровельщик", null, "Работа на высоте");
        for (int i = 0; i < 2; i++) {
            Examination saved = JobsData.fresh(new Examination(), exams[i].getId());
            assertEquals("Кровельщик", saved.getProfession());
            assertEquals(own[i][0], saved.getSubdivision());
            assertEquals(own[i][1], saved.getNumberDirect());
            assertEquals(SUtil.getStringDate(own[i][2]), saved.getDateDirect());
        }
    }

    /**
     * Two rows, the second with fewer activities than the first, each with a custom one of its own:
     * the direction shows no common activities, and saving keeps each row's custom activity beside
     * the one added.
     */
    @Test
    public void editsTheDirectionOfRowsWithDifferentActivities() throws Exception {
        Examination[] exams = {sample("Токарь", 1), sample("Токарь", 1)};
        // The first examination also gets the job with id 2, so it has two activities while the
        // second has one.
        ExaminationJob second = new ExaminationJob();
        second.setExamination(exams[0]);
        second.setJob(ReportHelper.getEntityById(new Job(), 2));
        ReportHelper.saveEntity(second);
        for (Examination exam : exams) {
            ExaminationCustom own = new ExaminationCustom();
            own.setJobName("Своё " + exam.getId());
            own.setExamination(exam);
            ReportHelper.saveEntity(own);
        }
        show(exams);
        // Job 3 is added, and the checks below expect it to be the only job left on each row, with
        // each row's own custom activity kept.
        editDirection(null, null, "Кровельщик", 3, "Работа на высоте");
        for (Examination exam : exams) {
            Examination saved = JobsData.fresh(new Examination(), exam.getId());
            assertEquals(1, saved.getJobs().size());
            assertEquals(Integer.valueOf(3), saved.getJobs().get(0).getJob().getId());
            List<String> custom = new ArrayList<>();
            for (ExaminationCustom job : saved.getCustomJobs()) {
                custom.add(job.getJobName());
            }
            assertTrue(custom.toString(), custom.containsAll(java.util.Arrays.asList("Своё " + exam.getId(), "Работа на высоте")));
        }
    }

    @Test
    public void copiesTheDirectionOfAnotherExamination() throws Exception {
        Examination sample = sample("Маляр", 2);
        Examination target = JobsData.exam(register, "Копия");
        show(target);
        AtomicReference<ProgressDialog> progress = new AtomicReference<>();
        // The copy opens a ProgressDialog the test cannot reach otherwise, so a window event
        // listener records it. It is removed in finally so it does not outlive this test.
        AWTEventListener windows = e -> {
            if (e.getSource() instanceof ProgressDialog) {
                progress.set((ProgressDialog) e.getSource());
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(windows, AWTEvent.WINDOW_EVENT_MASK);
        try {
            copyDirection(sample);
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(windows);
        }
        JProgressBar bar = SwingDriver.find(progress.get(), JProgressBar.class, b -> true);
        // With one row selected, the bar reaching 1 means the copy has finished.
        SwingDriver.waitFor("the copy's progress", () -> bar.getValue() == 1);
        Examination copied = JobsData.fresh(new Examination(), target.getId());
        assertEquals("Маляр", copied.getProfession());
        assertEquals("Цех 2", copied.getSubdivision());
        assertEquals(Integer.valueOf(2), copied.getJobs().get(0).getJob().getId());
        assertEquals(1, copied.getListPersonStudy().size());
    }

    /**
     * The saves run on the pooled background threads (ten at most), so eleven saves of one
     * examination put two on one thread: the later must not work on what the earlier left there.
     */
    @Test
    public void redoesTheDirectionOfOneExaminationMoreTimesThanThereAreWorkerThreads() throws Exception {
        Examination exam = JobsData.exam(register, "Переделанный");
        Examination[] samples = {sample("Токарь", 1), sample("Слесарь", 2)};
        show(exam);
        // There are eleven rounds, each an edit followed by a copy. Samples alternate by i % 2, so
        // the last round (i = 10) copies sample 0, "Токарь" with job 1.
        for (int i = 0; i < 11; i++) {
            editDirection("12", "Цех 1", "Профессия " + i, null, "Занятие " + i);
            copyDirection(samples[i % 2]);
        }
        Examination saved = JobsData.fresh(new Examination(), exam.getId());
        assertEquals("Токарь", saved.getProfession());
        assertEquals(Integer.valueOf(1), saved.getJobs().get(0).getJob().getId());
        // Each edit added one custom activity that the copies kept, giving 11.
        assertEquals(11, saved.getCustomJobs().size());
        assertEquals(1, saved.getListPersonStudy().size());
    }

    @Test
    public void opensTheSelectedExamination() throws Exception {
        Examination exam = JobsData.exam(register, "Открытый");
        exam.setNumberSt("8" + JobsData.next());
        show(exam);
        // Waited for on the event thread, because opening switches the panel without a dialog.
        press("Открыть освидетельствование");
        assertEquals(Status.PANEL_EXAMINATION, program.currentStatus);
        assertEquals(exam.getId(), program.examinationPanel.examination.getId());
        // Waits for the form's loading task to end, so no background load is still running when
        // the journal is shown again.
        JobsData.examinationLoaded(program, exam.getNumberSt());
        SwingDriver.onEdt(() -> program.mainFrame.journalRadio.doClick());
        assertEquals(Status.TABLE_JOURNAL_EXAMINATION, program.currentStatus);
    }

    @Test
    public void clearsTheExaminationDataUnlessStudyResultsExist() throws Exception {
        Examination started = JobsData.exam(register, "Начатый");
        started.setNumberSt("9" + JobsData.next());
        // The number and issue date are set only on the object; show() saves them.
        started.setDateIssued(new Date());
        Examination studied = JobsData.exam(register, "Обследованный");
        studied.setNumberSt("9" + JobsData.next());
        // A study result with a result date makes clearing the examination refused.
        PersonStudy result = new PersonStudy();
        result.setExamination(studied);
        result.setStudy(ReportHelper.getEntityById(new Study(), 1));
        result.setStudyName("Осмотр врача-психиатра");
        result.setDateResult(new Date());
        ReportHelper.saveEntity(result);

        show(studied);
        pressLater("Удалить освидетельствование");
        // The refusal message contains "Удаление невозможно", and the stored number must stay as
        // it was.
        assertTrue(SwingDriver.answer("ОК").contains("Удаление невозможно"));
        assertEquals(studied.getNumberSt(), JobsData.fresh(new Examination(), studied.getId()).getNumberSt());

        show(started);
        pressLater("Удалить освидетельствование");
        // "Да" confirms, and the wait then holds until column 5 of the selected row reads empty.
        SwingDriver.answer("Да");
        SwingDriver.waitFor("the cleared row", () -> "".equals(table.getSelectedTableRow().getColumnValue(5)));
        Examination cleared = JobsData.fresh(new Examination(), started.getId());
        assertNull(cleared.getNumberSt());
        assertNull(cleared.getDateIssued());
        // Clearing empties the data but does not mark the record deleted.
        assertFalse(ReportFormatter.isTrue(cleared.getDeleted()));
    }

    @Test
    public void deletesTheSelectedWorkers() throws Exception {
        Examination first = JobsData.exam(register, "Удаляемый");
        Examination second = JobsData.exam(register, "Удаляемый");
        show(first, second);
        pressLater("Удалить работника из списка");
        // With two rows selected, the confirmation text contains ": 2.".
        assertTrue(SwingDriver.answer("Да").contains(": 2."));
        SwingDriver.waitFor("the rows removed", () -> !shown(first) && !shown(second));
        assertTrue(JobsData.fresh(new Examination(), first.getId()).getDeleted());
        assertTrue(JobsData.fresh(new Examination(), second.getId()).getDeleted());
    }

    @Test
    public void movesAWorkerToAnotherList() throws Exception {
        RegisterExaminations other = JobsData.register("Другая");
        Examination exam = JobsData.exam(register, "Переводимый");
        show(exam);
        pressLater("Перенести работника в другой список");
        RegisterEditDialog lists = SwingDriver.window(RegisterEditDialog.class);
        JobsData.loaded(lists.registerTable);
        // The dialog first selects the examination's current list.
        SwingDriver.waitFor("the current list chosen", () -> register.getId().equals(lists.registerTable.getSelectedTableRow().getId()));
        JobsData.select(lists.registerTable, other.getId());
        SwingDriver.click(lists, "Перенести");
        // Column 3 of the journal row shows the new list's name once the move is done.
        SwingDriver.waitFor("the moved row", () -> other.getRegisterName().equals(table.getSelectedTableRow().getColumnValue(3)));
        assertEquals(other.getId(), JobsData.fresh(new Examination(), exam.getId()).getRegisterExaminations().getId());
    }

    @Test
    public void editsTheWorkersPassportData() throws Exception {
        Examination exam = JobsData.exam(register, "Паспортный");
        show(exam);
        pressLater("Редактировать паспортные данные");
        PersonConfirmDialog passport = SwingDriver.window(PersonConfirmDialog.class);
        SwingDriver.type(passport, "STREET", "Речная");
        SwingDriver.type(passport, "DATE_BIRTH", "05.06.1977");
        SwingDriver.click(passport, "Готово");
        assertFalse(passport.isShowing());
        Person person = JobsData.fresh(new Person(), exam.getPerson().getId());
        assertEquals("Речная", person.getStreet());
        // The birth date is formatted back as dd.MM.yyyy so it can be compared with the typed
        // text.
        assertEquals("05.06.1977", new SimpleDateFormat("dd.MM.yyyy").format(person.getDateBirth()));
    }

    @Test
    public void showsTheWorkersDataOnADoubleClick() throws Exception {
        Examination exam = JobsData.exam(register, "Просмотренный");
        show(exam);
        // A MOUSE_CLICKED at (5,5) with a click count of 2 is dispatched to the table, queued
        // because it opens a dialog.
        SwingDriver.later(() -> table.getTable().dispatchEvent(new MouseEvent(table.getTable(), MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 2, false)));
        WorkerDataDialog data = SwingDriver.window(WorkerDataDialog.class);
        JTextPane text = SwingDriver.find(data, JTextPane.class, p -> true);
        // The text is read before "Готово" closes the dialog. It must show the surname and the
        // company and contain no "null".
        String shownText = text.getDocument().getText(0, text.getDocument().getLength());
        SwingDriver.click(data, "Готово");
        assertTrue(shownText, shownText.contains(exam.getPerson().getSurname()));
        assertTrue(shownText, shownText.contains(register.getCompanyName()));
        assertFalse(shownText, shownText.contains("null"));
    }

    @Test
    public void changesTheUserFromTheUserLink() throws Exception {
        // A password makes the operator a program user, so the login dialog lists him.
        Client operator = JobsData.user("Операторова", UserLevel.OPERATOR_LEVEL, "пароль");
        Client admin = CurrentClient.getInstance().getClient();
        show();
        try {
            JobsData.logIn(journal, operator);
            SwingDriver.waitFor("the new user", () -> operator.getSurname().equals(journal.userField.getText()));
            assertEquals(operator.getSurname(), CurrentClient.getInstance().getClient().getSurname());
            // At the operator level the reports radio is disabled.
            assertFalse(program.mainFrame.reportsRadio.isEnabled());
        } finally {
            // The starting user is restored, saved as current and the menus refreshed on the event
            // thread, so the other tests, which share the program, run as that user again.
            SwingDriver.onEdt(() -> {
                CurrentClient.getInstance().setClient(admin);
                CurrentClient.saveCurrent();
                program.updateMenuState();
            });
        }
    }

    /** Chooses the test's organisation and list on the wizard's organisation step. */
    private static void pickTheList(ExamDialog wizard) throws Exception {
        OrganizationPickerPanel picker = SwingDriver.find(wizard, OrganizationPickerPanel.class, p -> true);
        // The organisation table's fill is waited for before the company is selected. loaded()
        // then first lets the event thread finish the work the selection started before the list
        // is chosen.
        JobsData.loaded(picker.organizationTable);
        JobsData.select(picker.organizationTable, register.getCompany().getId());
        JobsData.loaded(picker.listTable);
        JobsData.select(picker.listTable, register.getId());
    }
}
