/*
 * Drives the running Swing program through the examination panel by clicking buttons and typing
 * through SwingDriver. Each change is checked both on the reopened panel and in entities read back
 * with ReportHelper. The program, the panel, the register and three employees are set up once and
 * shared by all tests, while each test makes its own examination with newExamination. Actions that
 * raise a modal dialog go through clickLater, so the test thread stays free to answer it. Settings
 * changed with setting are removed in finally blocks so that their defaults apply again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.SwingDriver.answer;
import static unnamed.SwingDriver.onEdt;
import static unnamed.SwingDriver.waitFor;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dorsato.entities.Client;
import dorsato.entities.Examination;
import dorsato.entities.ExaminationJob;
import dorsato.entities.Job;
import dorsato.entities.PersonStudy;
import dorsato.entities.Psychiatr;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.Study;
import dorsato.entities.forTable.ClientForTableChoise;
import dorsato.entities.forTable.PersonStudyForTable;
import dorsato.entities.forTable.StudyForTable;
import dorsato.utilities.CurrentClient;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * The jobs of the examination panel, done as a user does them: the examination is opened from the
 * register view (observer code 14), edited through the panel and its dialogs, left, opened again,
 * and read back from the database.
 */
public class ExaminationPanelJobsTest {

    /**
     * Set once in startProgram and disposed in closeProgram; its panels and main frame are used by
     * every helper.
     */
    private static MainController controller;
    /**
     * The same panel instance is reused each time an examination is opened, so components fetched
     * from it once stay valid after reopening.
     */
    private static ExaminationPanel panel;
    /**
     * Every examination made by newExamination belongs to this register, and open shows it before
     * selecting a row.
     */
    private static RegisterExaminations register;
    /**
     * The flags differ per employee: the boss has the boss and member flags, the secretary only
     * the secretary flag, the member only the member flag; the rest stay null.
     */
    private static Client boss;
    private static Client secretary;
    private static Client member;

    @BeforeClass
    public static void startProgram() throws Exception {
        controller = SwingDriver.startProgram();
        panel = controller.examinationPanel;
        register = JobsData.register("Осмотры панели");
        boss = employee("Председателев", true, null, true);
        secretary = employee("Секретарева", null, true, null);
        member = employee("Членов", null, null, true);
        // Drops the session that saved these entities, so the tests start reading with a fresh
        // one.
        HibernateUtil.closeSession();
    }

    private static Client employee(String surname, Boolean bossVk, Boolean secretaryVk, Boolean memberVk) {
        Client client = new Client();
        // A suffix of at most five digits from the nano clock makes surnames from repeated runs
        // against the same database unlikely to clash.
        client.setSurname(surname + System.nanoTime() % 100000);
        client.setName("Анна");
        client.setPost("врач-психиатр");
        client.setBossVk(bossVk);
        client.setSecretary(secretaryVk);
        client.setMemberVk(memberVk);
        // The id assigned on save is what later assertions and the AUTO_INCLUDE setting values
        // use.
        ReportHelper.saveEntity(client);
        return client;
    }

    @AfterClass
    public static void closeProgram() throws Exception {
        onEdt(controller.mainFrame::dispose);
    }

    /** After a failed test: dialogs closed, the edits dropped, back on the register view. */
    @After
    public void backToTheRegister() throws Exception {
        // Runs on the event thread; any dialog a failed test left showing is disposed before
        // navigating, so it cannot stay over the main frame for the next test.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
        if (!controller.registerPanel.isShowing()) {
            // The private modified flag is cleared by reflection so that going back does not ask
            // whether to save the dropped edits.
            Field modified = ExaminationPanel.class.getDeclaredField("modified");
            modified.setAccessible(true);
            modified.set(panel, false);
            // Only done when the register view is not already showing.
            click("contingentListRadio", controller.mainFrame);
        }
    }

    @Test
    public void fillsInAndSavesTheForm() throws Exception {
        Examination exam = newExamination();
        open(exam);
        // The number is emptied first so the first save is refused for the missing protocol
        // number; the second is refused for the missing result, which shows the number check comes
        // first.
        SwingDriver.type(panel, "NUMBER_ST", "");
        SwingDriver.type(panel, "COMPLAINTS", "Жалоб не предъявляет");
        // Queued rather than run and awaited, because the refusal shows a modal message that
        // answer must press while the click is still running.
        clickLater("saveButton", controller.mainFrame);
        assertEquals("Сохранить невозможно: не введен номер протокола ВК", answer("ОК"));
        // Built from the id so it differs per examination, e.g. id 57 gives "Ж57".
        String number = "Ж" + exam.getId();
        SwingDriver.type(panel, "NUMBER_ST", number);
        SwingDriver.type(panel, "DATE_GIVE", "05.03.2024");
        clickLater("saveButton", controller.mainFrame);
        assertEquals("Сохранить невозможно: не выбран пункт 'Результат освидетельствования'", answer("ОК"));
        onEdt(() -> ((JComboBox<?>) part(panel, "examResultCombo")).setSelectedIndex(0));
        SwingDriver.type(panel, "CONCLUSION", "Годен");
        // The form is stored by answering yes to the question raised on leaving, not by the save
        // button.
        leave("Сохранить изменения?", "Да");
        open(exam);
        assertEquals(number, field("NUMBER_ST").getText());
        assertEquals("Жалоб не предъявляет", ((JTextArea) part(panel, "complaintsArea")).getText());
        Examination stored = stored(() -> ReportHelper.getEntityById(new Examination(), exam.getId()));
        assertEquals(number, stored.getNumberSt());
        assertEquals(SUtil.getStringDate("05.03.2024"), stored.getDateGive());
        assertEquals(Integer.valueOf(0), stored.getExamResult());
        assertEquals("Годен", stored.getConclusion());
        // The birth date is turned into a LocalDate through java.sql.Date. The expected age counts
        // full years to 1 March 2024, the issue date set in newExamination, not the typed
        // DATE_GIVE.
        LocalDate birth = new java.sql.Date(exam.getPerson().getDateBirth().getTime()).toLocalDate();
        assertEquals(Period.between(birth, LocalDate.of(2024, 3, 1)).getYears(), stored.getAge().intValue());
        leave(null, null);
    }

    @Test
    public void changesTheProtocolNumber() throws Exception {
        // Made first so its number already exists in the database and can be typed as a duplicate.
        Examination other = newExamination();
        Examination exam = newExamination();
        setting("AUTO_NUMBER", "TRUE");
        try {
            open(exam);
            clickLater("changeNumberLink", panel);
            ChangeNumberDialog dialog = SwingDriver.window(ChangeNumberDialog.class);
            // Typing the other examination's existing number must be refused with a message.
            onEdt(() -> ((JTextField) part(dialog, "numberField")).setText(other.getNumberSt()));
            clickLater("okButton", dialog);
            assertEquals("Протокол ВК с таким номером уже существует", answer("ОК"));
            String number = "Н" + exam.getId();
            onEdt(() -> ((JTextField) part(dialog, "numberField")).setText(number));
            // A plain click, since a valid number closes the dialog without a message.
            click("okButton", dialog);
            // The panel's field is polled because it may change only after the click returns.
            waitFor("the new number", () -> number.equals(field("NUMBER_ST").getText()));
            // Saved here, so leaving raises no question.
            click("saveButton", controller.mainFrame);
            leave(null, null);
            open(exam);
            assertEquals(number, field("NUMBER_ST").getText());
            assertEquals(number, stored(() -> ReportHelper.getEntityById(new Examination(), exam.getId())).getNumberSt());
            leave(null, null);
        } finally {
            setting("AUTO_NUMBER", null);
        }
    }

    @Test
    public void editsTheDirection() throws Exception {
        Examination exam = newExamination();
        open(exam);
        PanelWithTable studies = part(panel, "studiesTable");
        // Two rounds of editing: each round changes the profession and adds a job. Starting from
        // the one job newExamination adds, two jobs are stored in the end.
        for (String profession : new String[] {"Монтажник", "Сварщик"}) {
            clickLater("editReferralButton", panel);
            assertEquals("Редактирование направления может изменить данные. Продолжать?", answer("Да"));
            DirectCreateDialog dialog = SwingDriver.window(DirectCreateDialog.class);
            onEdt(() -> ((AutoCompleteComboBox) part(dialog, "professionBox")).setText2(profession));
            SwingDriver.type(dialog, "NUMBER_DIRECT", "15");
            clickLater("addJobButton", dialog);
            JobSearchDialog jobs = SwingDriver.window(JobSearchDialog.class);
            // Selects the second row of the job search table.
            onEdt(() -> jobs.table.getTable().setRowSelectionInterval(1, 1));
            click("okButton", jobs);
            click("saveButton", dialog);
            waitFor("the direction saved", () -> !dialog.isShowing());
            SwingDriver.settle();
            Examination stored = stored(() -> {
                Examination e = ReportHelper.getEntityById(new Examination(), exam.getId());
                // The lazy collections are touched inside the read so they are loaded before
                // stored closes the session.
                e.getJobs().size();
                e.getListPersonStudy().size();
                return e;
            });
            assertEquals(profession, stored.getProfession());
            // Each edit must leave exactly one study, and the first row of the studies table must
            // be that same stored study.
            assertEquals(1, stored.getListPersonStudy().size());
            assertEquals(stored.getListPersonStudy().get(0).getId(), studies.getTable().getObjectTableModel().getList().get(0).getId());
        }
        leave(null, null);
        open(exam);
        Examination stored = stored(() -> {
            Examination e = ReportHelper.getEntityById(new Examination(), exam.getId());
            e.getJobs().size();
            return e;
        });
        assertEquals("Сварщик", stored.getProfession());
        assertEquals("15", stored.getNumberDirect());
        assertEquals(2, stored.getJobs().size());
        leave(null, null);
    }

    @Test
    public void editsThePassport() throws Exception {
        Examination exam = newExamination();
        // The id of the study made by newExamination, kept to show that the passport edit replaces
        // it.
        Integer oldStudy = exam.getListPersonStudy().get(0).getId();
        open(exam);
        clickLater("editPassportButton", panel);
        PersonConfirmDialog dialog = SwingDriver.window(PersonConfirmDialog.class);
        SwingDriver.type(dialog, "PASSPORT_SER", "");
        clickLater("rightButton", dialog);
        // Only the end of the message is checked, since it carries a prefix.
        assertTrue(answer("ОК").endsWith("не все поля заполнены: не введена серия паспорта"));
        SwingDriver.type(dialog, "PASSPORT_SER", "4321");
        SwingDriver.type(dialog, "DATE_BIRTH", "15.06.1990");
        click("rightButton", dialog);
        waitFor("the passport saved", () -> !dialog.isShowing());
        leave(null, null);
        open(exam);
        Examination stored = stored(() -> {
            Examination e = ReportHelper.getEntityById(new Examination(), exam.getId());
            e.getPerson().getPassportSer();
            e.getListPersonStudy().size();
            return e;
        });
        assertEquals("4321", stored.getPerson().getPassportSer());
        assertEquals(SUtil.getStringDate("15.06.1990"), stored.getPerson().getDateBirth());
        // Born 15.06.1990 and issued 01.03.2024, the birthday is not yet reached, so the age is
        // 33.
        assertEquals(Integer.valueOf(33), stored.getAge());
        assertEquals(1, stored.getListPersonStudy().size());
        // A new birth date must leave one study under a new id.
        assertTrue(!oldStudy.equals(stored.getListPersonStudy().get(0).getId()));
        leave(null, null);
    }

    @Test
    public void setsAndClearsTheChairman() throws Exception {
        setsAndClearsOneOfTheCommission(boss, "editBossButton", "clearBossButton", "chairmanNameLabel", Examination::getBossVkId);
    }

    @Test
    public void setsAndClearsTheSecretary() throws Exception {
        setsAndClearsOneOfTheCommission(secretary, "editSecretaryButton", "clearSecretaryButton", "secretaryNameLabel",
                Examination::getSecretaryVkId);
    }

    /**
     * Shared by the chairman and secretary tests. It takes the employee, the names of the edit and
     * clear buttons and of the name label, and the getter of the stored id.
     */
    private void setsAndClearsOneOfTheCommission(Client client, String edit, String clear, String label,
            Function<Examination, Integer> storedId) throws Exception {
        Examination exam = newExamination();
        JLabel name = part(panel, label);
        // Kept as a Callable so each call reads the database anew.
        Callable<Integer> stored = () -> storedId.apply(stored(() -> ReportHelper.getEntityById(new Examination(), exam.getId())));
        open(exam);
        clickLater(edit, panel);
        pick(client);
        assertEquals(client.toString(), name.getText());
        // Saved with the button, so leaving asks nothing; clearing later is stored by answering
        // yes on leaving instead.
        click("saveButton", controller.mainFrame);
        leave(null, null);
        open(exam);
        assertEquals(client.toString(), name.getText());
        assertEquals(client.getId(), stored.call());
        clickLater(clear, panel);
        assertEquals("Специалист будет удален. Продолжать?", answer("Да"));
        leave("Сохранить изменения?", "Да");
        open(exam);
        // After clearing, the label is empty and the stored id is null.
        assertEquals("", name.getText());
        assertEquals(null, stored.call());
        leave(null, null);
    }

    @Test
    public void editsTheCommissionMembers() throws Exception {
        Examination exam = newExamination();
        open(exam);
        clickLater("addCommissionButton", panel);
        // Choosing two employees at once adds two commission rows.
        pick(boss, member);
        PanelWithTable table = part(panel, "commissionTable");
        waitFor("two members", () -> table.getTable().getRowCount() == 2);
        // The first row is kept so that its Psychiatr can be read and selected again after
        // reopening.
        TableRow first = table.getTable().getObjectTableModel().getList().get(0);
        // Clicking column 2 toggles the secretary flag of that row's doctor. Neither the boss nor
        // the member has the flag at first, so it reads TRUE afterwards.
        clickAt(table, 0, 2);
        click("saveButton", controller.mainFrame);
        leave(null, null);
        open(exam);
        assertEquals(2, table.getTable().getRowCount());
        Boolean flag = stored(() -> ReportHelper.getEntityById(new Psychiatr(), first.getId()).getDoctor().getSecretary());
        assertEquals(Boolean.TRUE, flag);
        // the flag clicked again, on the form as loaded: leaving asks, and "Да" stores it
        TableRow shown = table.getTable().getObjectTableModel().getList().get(0);
        // The flag is read before the second click and compared with its negation afterwards, so
        // the check holds whatever the first part left.
        Boolean before = stored(() -> ReportHelper.getEntityById(new Psychiatr(), shown.getId()).getDoctor().getSecretary());
        clickAt(table, 0, 2);
        leave("Сохранить изменения?", "Да");
        assertEquals(!Boolean.TRUE.equals(before), stored(() -> ReportHelper.getEntityById(new Psychiatr(), shown.getId()).getDoctor().getSecretary()));
        open(exam);
        onEdt(() -> table.setSelectedRow(first));
        clickLater("deletePsychiatristButton", panel);
        assertEquals("Специалист будет удален. Продолжать?", answer("Да"));
        // No question on leaving after the deletion, and the stored list shrinks to one: the
        // deletion is written at once.
        leave(null, null);
        open(exam);
        assertEquals(1, table.getTable().getRowCount());
        assertEquals(1, stored(() -> ReportHelper.getEntityById(new Examination(), exam.getId()).getListPsychiatr().size()).intValue());
        leave(null, null);

        setting("AUTO_INCLUDE_VK", "TRUE");
        setting("AUTO_INCLUDE_BOSS_VK", boss.getId().toString());
        // The member ids are separated by a space; e.g. ids 12 and 13 give "12 13".
        setting("AUTO_INCLUDE_MEMBERS_VK", boss.getId() + " " + member.getId());
        try {
            Examination fresh = newExamination();
            // A fresh examination opened with these settings gets the chairman and two commission
            // rows without any edit. They are stored without a question on leaving.
            open(fresh);
            assertEquals(boss.toString(), ((JLabel) part(panel, "chairmanNameLabel")).getText());
            assertEquals(2, table.getTable().getRowCount());
            leave(null, null);
            Examination stored = stored(() -> {
                Examination e = ReportHelper.getEntityById(new Examination(), fresh.getId());
                e.getListPsychiatr().size();
                return e;
            });
            assertEquals(boss.getId(), stored.getBossVkId());
            assertEquals(2, stored.getListPsychiatr().size());
        } finally {
            setting("AUTO_INCLUDE_VK", null);
            setting("AUTO_INCLUDE_BOSS_VK", null);
            setting("AUTO_INCLUDE_MEMBERS_VK", null);
        }
    }

    /** A reader who selects a study or a commission member gets no button that changes them. */
    @Test
    public void aReaderSelectingRowsGetsNoChangingButtons() throws Exception {
        Examination exam = newExamination();
        open(exam);
        // One commission member is added so the commission table has a row to select.
        clickLater("addCommissionButton", panel);
        pick(member);
        Client admin = CurrentClient.getInstance().getClient();
        Client reader = JobsData.user("Читателев", UserLevel.READER_LEVEL, null);
        try {
            // The current user is switched on the event thread and restored in finally, so later
            // tests run as the original user.
            onEdt(() -> CurrentClient.getInstance().setClient(reader));
            PanelWithTable studies = part(panel, "studiesTable");
            PanelWithTable commission = part(panel, "commissionTable");
            // Rows are selected after the switch, so the button state is computed for the reader.
            onEdt(() -> studies.getTable().setRowSelectionInterval(0, 0));
            onEdt(() -> commission.getTable().setRowSelectionInterval(0, 0));
            for (String button : new String[] {"editStudyResultButton", "clearResultButton", "deleteStudyButton", "deletePsychiatristButton"}) {
                assertFalse(button, ((AbstractButton) part(panel, button)).isEnabled());
            }
        } finally {
            onEdt(() -> CurrentClient.getInstance().setClient(admin));
        }
        // The added member left the form modified; answering no drops it.
        leave("Сохранить изменения?", "Нет");
    }

    @Test
    public void managesTheStudies() throws Exception {
        Examination exam = newExamination();
        open(exam);
        PanelWithTable studies = part(panel, "studiesTable");
        clickLater("addStudyButton", panel);
        StudyChooserDialog chooser = SwingDriver.window(StudyChooserDialog.class);
        // Picks study id 3 in the chooser through its table-row wrapper.
        onEdt(() -> chooser.studyTable.setSelectedRow(new StudyForTable(ReportHelper.getEntityById(new Study(), 3))));
        click("readyButton", chooser);
        // Two rows: the default study from newExamination plus the added one.
        waitFor("the added study", () -> studies.getTable().getRowCount() == 2);
        TableRow added = studies.getSelectedTableRow();
        clickLater("editStudyResultButton", panel);
        StudyResultDialog editor = SwingDriver.window(StudyResultDialog.class);
        // Sixty copies of a 13-character phrase make 780 characters, of which only the first 500
        // are expected to be stored and shown.
        String result = String.join("", Collections.nCopies(60, "Без патологии"));
        SwingDriver.type(editor, "RESULT_VALUE", result);
        SwingDriver.type(editor, "DATE_RESULT", "02.03.2024");
        click("okButton", editor);
        waitFor("the result entered", () -> !editor.isShowing());
        int row = studies.getTable().getSelectedRow();
        // Clicking column 4 of the selected row sets the print-blank flag.
        clickAt(studies, row, 4);
        assertEquals(true, ((PersonStudyForTable) studies.getSelectedTableRow()).getValuePrintBlank());
        leave("Сохранить изменения?", "Да");
        open(exam);
        onEdt(() -> studies.setSelectedRow(added));
        assertEquals(result.substring(0, 500), studies.getSelectedTableRow().getColumnValue(1));
        // The phone is changed through the passport dialog, and the study result must still be
        // stored afterwards.
        clickLater("editPassportButton", panel);
        PersonConfirmDialog phone = SwingDriver.window(PersonConfirmDialog.class);
        SwingDriver.type(phone, "PHONE", "8-900-100-20-30");
        click("rightButton", phone);
        PersonStudy stored = stored(() -> ReportHelper.getEntityById(new PersonStudy(), added.getId()));
        assertEquals(result.substring(0, 500), stored.getResultValue());
        assertEquals(SUtil.getStringDate("02.03.2024"), stored.getDateResult());
        clickLater("clearResultButton", panel);
        assertEquals("Результат будет удален. Продолжать?", answer("Да"));
        // The cleared result is already null in the database, before any save.
        assertEquals(null, stored(() -> ReportHelper.getEntityById(new PersonStudy(), added.getId())).getResultValue());
        clickLater("deleteStudyButton", panel);
        assertEquals("Исследование будет удалено. Продолжать?", answer("Да"));
        // After the added study is deleted and the birth date changed, the examination must hold a
        // single study.
        clickLater("editPassportButton", panel);
        PersonConfirmDialog birth = SwingDriver.window(PersonConfirmDialog.class);
        SwingDriver.type(birth, "DATE_BIRTH", "15.06.1990");
        click("rightButton", birth);
        assertEquals(1, stored(() -> ReportHelper.getEntityById(new Examination(), exam.getId()).getListPersonStudy().size()).intValue());
        leave("Сохранить изменения?", "Да");
        open(exam);
        assertEquals(1, studies.getTable().getRowCount());
        // The deleted study no longer exists, so the read by id gives null.
        assertEquals(null, stored(() -> ReportHelper.getEntityById(new PersonStudy(), added.getId())));
        leave(null, null);
    }

    @Test
    public void fillsAProtocolSectionFromTheTemplates() throws Exception {
        Examination exam = newExamination();
        open(exam);
        clickLater("editComplaintsButton", panel);
        PhraseListDialog phrases = SwingDriver.window(PhraseListDialog.class);
        ClickableLabel change = part(phrases, "renameLabel");
        // The label reacts to a single MOUSE_CLICKED event, sent through later because it opens a
        // modal dialog.
        SwingDriver.later(() -> change.dispatchEvent(new MouseEvent(change, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
        ExamProtocolDialog templates = SwingDriver.window(ExamProtocolDialog.class);
        ExamSectionPanel section = part(templates, "complaintsSection");
        // The nano-clock suffix makes the names unique, so they can be found among phrases left by
        // earlier runs.
        String[] names = {"Головная боль " + System.nanoTime(), "Нарушение сна " + System.nanoTime()};
        for (String name : names) {
            clickLater("addButton", section);
            PhraseNameDialog dialog = SwingDriver.window(PhraseNameDialog.class);
            SwingDriver.type(dialog, "PHRASE_NAME", name);
            click("okButton", dialog);
            waitFor("the phrase added", () -> !dialog.isShowing());
        }
        // Closed with a WINDOW_CLOSING event, as by the title bar, so the dialog's own closing
        // handling runs.
        onEdt(() -> templates.dispatchEvent(new WindowEvent(templates, WindowEvent.WINDOW_CLOSING)));
        JList<?> list = part(phrases, "phraseList");
        // At least two rather than exactly two, since the list may hold other phrases; the size is
        // read on the event thread.
        waitFor("the new phrases in the list", () -> edt(() -> list.getModel().getSize() >= 2));
        for (String name : names) {
            onEdt(() -> {
                int index = indexOf(list, name);
                Rectangle cell = list.getCellBounds(index, index);
                // Press, release and click with Ctrl held, so the second phrase is added to the
                // selection instead of replacing the first.
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK,
                            cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
                }
            });
        }
        click("okButton", phrases);
        // The phrases are expected joined with a comma and a space in the order they were
        // selected.
        String text = names[0] + ", " + names[1];
        waitFor("the complaints filled", () -> text.equals(((JTextArea) part(panel, "complaintsArea")).getText()));
        click("saveButton", controller.mainFrame);
        leave(null, null);
        open(exam);
        assertEquals(text, ((JTextArea) part(panel, "complaintsArea")).getText());
        assertEquals(text, stored(() -> ReportHelper.getEntityById(new Examination(), exam.getId())).getComplaints());
        leave(null, null);
    }

    @Test
    public void recordsTheContraindicatedActivities() throws Exception {
        Examination exam = newExamination();
        open(exam);
        // Result index 1 must make the contraindications button visible and is stored as result 1.
        onEdt(() -> ((JComboBox<?>) part(panel, "examResultCombo")).setSelectedIndex(1));
        assertTrue(((AbstractButton) part(panel, "editContraindicationsButton")).isVisible());
        clickLater("editContraindicationsButton", panel);
        JobDisabilityDialog dialog = SwingDriver.window(JobDisabilityDialog.class);
        // Clicking column 2 of the first job row marks that activity permanently disabled; the
        // label then shows the count "1".
        clickAt(part(dialog, "jobTable"), 0, 2);
        click("okButton", dialog);
        JLabel contraindications = part(panel, "contraindicationsValueLabel");
        waitFor("the activities shown", () -> "1".equals(contraindications.getText()));
        click("saveButton", controller.mainFrame);
        leave(null, null);
        open(exam);
        assertEquals("1", contraindications.getText());
        Examination stored = stored(() -> {
            Examination e = ReportHelper.getEntityById(new Examination(), exam.getId());
            e.getJobs().get(0).getPermanentDisabled();
            return e;
        });
        assertEquals(Integer.valueOf(1), stored.getExamResult());
        assertEquals(Boolean.TRUE, stored.getJobs().get(0).getPermanentDisabled());
        leave(null, null);
    }

    /**
     * A new worker of the register with a protocol number, one activity and the default studies,
     * saved directly.
     */
    private static Examination newExamination() throws Exception {
        // The protocol number is built from the id, so each examination gets a different one.
        Examination exam = JobsData.exam(register, "Панелев");
        exam.setProfession("Электромонтер");
        exam.setSubdivision("Цех");
        exam.setDateIssued(SUtil.getStringDate("01.03.2024"));
        exam.setNumberSt("Т" + exam.getId());
        ReportHelper.saveEntity(exam);
        ExaminationJob job = new ExaminationJob();
        // Job id 1 is the single activity.
        job.setJob(ReportHelper.getEntityById(new Job(), 1));
        job.setExamination(exam);
        ReportHelper.saveEntity(job);
        // Added to the in-memory list as well, so the returned examination matches what was
        // stored.
        exam.getJobs().add(job);
        // Adds the default studies; other tests expect exactly one.
        new ExaminationStudies(exam).save();
        // Closed so the program and later reads see the stored state, not this session's cache.
        HibernateUtil.closeSession();
        return exam;
    }

    /**
     * Shows the register in the register view, selects the examination's row and opens it with the
     * view's open button, then waits until the panel has loaded it.
     */
    private static void open(Examination exam) throws Exception {
        // Shows the register in the register view before the row is selected.
        RegisterViewJobsTest.open(controller, register);
        JobsData.select(controller.registerPanel.tablePanel, exam.getId());
        onEdt(() -> SwingDriver.button(controller.registerPanel, "Открыть освидетельствование").doClick(0));
        // The panel loads on the event thread, so it is settled before checking that it shows this
        // examination.
        SwingDriver.settle();
        assertTrue(panel.isShowing());
        assertEquals(exam.getId(), panel.examination.getId());
    }

    /**
     * Goes back to the register view with the toolbar's back button; a question, when expected,
     * is checked and answered.
     */
    private static void leave(String question, String answer) throws Exception {
        AbstractButton back = controller.mainFrame.backButton;
        // Queued, because going back may raise a modal question that answer must press.
        SwingDriver.later(() -> back.doClick(0));
        if (question != null) {
            assertEquals(question, answer(answer));
        }
        // Waited for in both cases, with or without a question.
        waitFor("the register view", controller.registerPanel::isShowing);
    }

    /** Picks the employees in the showing EmployeePickerDialog and confirms. */
    static void pick(Client... clients) throws Exception {
        EmployeePickerDialog dialog = SwingDriver.window(EmployeePickerDialog.class);
        PanelWithTable table = part(dialog, "clientTable");
        List<TableRow> rows = new ArrayList<>();
        for (Client client : clients) {
            // Each employee is wrapped in the picker table's row type before the rows are
            // selected.
            rows.add(new ClientForTableChoise(client));
        }
        onEdt(() -> table.setSelectedRows(rows));
        click("okButton", dialog);
        waitFor("the employees chosen", () -> !dialog.isShowing());
    }

    /** A click of the mouse on a cell of the table. */
    static void clickAt(PanelWithTable table, int row, int column) throws Exception {
        onEdt(() -> {
            JTable t = table.getTable();
            Rectangle cell = t.getCellRect(row, column, false);
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                // Two pixels inside the cell's top-left corner, with press, release and click, so
                // listeners on any of the three events fire as on a real click.
                t.dispatchEvent(new MouseEvent(t, id, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    static int indexOf(JList<?> list, Object item) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (item.equals(list.getModel().getElementAt(i))) {
                return i;
            }
        }
        // An AssertionError, so a missing item fails the test like an assertion.
        throw new AssertionError("no " + item + " in the list");
    }

    /** Sets a program setting (ANY_DATA); null removes it, so that its default applies. */
    static void setting(String key, String value) throws Exception {
        if (value != null) {
            ReportHelper.setAnyDataValue(key, value);
        } else if (ReportHelper.findAnyData(key) != null) {
            ReportHelper.deleteEntity(ReportHelper.findAnyData(key));
        }
        // Closed in every case so the next read sees the change.
        HibernateUtil.closeSession();
    }

    /**
     * Reads with a fresh session of the test thread, as after reopening the program, once the
     * event thread has done what it was doing.
     */
    static <T> T stored(Callable<T> read) throws Exception {
        // An empty task run on the event thread, so earlier queued events finish first. The
        // session is closed before the read so no cached entity is returned, and again after it.
        // Lazy collections must therefore be touched inside read.
        onEdt(() -> { });
        HibernateUtil.closeSession();
        try {
            return read.call();
        } finally {
            HibernateUtil.closeSession();
        }
    }

    static boolean edt(Callable<Boolean> condition) {
        try {
            // Any exception becomes unchecked so the call fits inside a lambda condition such as
            // one given to waitFor.
            return onEdt(condition);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static void click(String button, Object owner) throws Exception {
        AbstractButton b = part(owner, button);
        // Runs on the event thread and returns after the click, with a press time of zero.
        onEdt(() -> b.doClick(0));
    }

    static void clickLater(String button, Object owner) throws Exception {
        AbstractButton b = part(owner, button);
        // Queued and returns at once, for clicks that open a modal dialog the test then answers.
        SwingDriver.later(() -> b.doClick(0));
    }

    static JTextField field(String name) {
        // Finds the text field by its component name under the panel, unlike part, which reads a
        // Java field.
        return SwingDriver.find(panel, JTextField.class, f -> name.equals(f.getName()));
    }

    /** A component of a form by its field name. */
    @SuppressWarnings("unchecked")
    static <T> T part(Object owner, String name) {
        // Walks from the owner's class up through its superclasses, so a field declared in a
        // parent class is found too. Access is forced for private fields, and a name found nowhere
        // throws IllegalArgumentException. The cast is unchecked, so a wrong expected type fails
        // at the caller.
        for (Class<?> k = owner.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException ex) {
                // the superclass
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
