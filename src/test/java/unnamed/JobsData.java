package unnamed;

import java.awt.Container;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;

import dorsato.entities.Client;
import dorsato.entities.Company;
import dorsato.entities.Examination;
import dorsato.entities.Person;
import dorsato.entities.RegisterExaminations;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Records of the register and journal tests, with names and birth dates unique in the shared
 * database, and the table steps of those tests.
 */
final class JobsData {

    private static int next = (int) (System.currentTimeMillis() % 1000);

    private JobsData() {
    }

    static synchronized int next() {
        return ++next;
    }

    /** A company with one list, both named from the text. */
    static RegisterExaminations register(String name) {
        Company company = new Company();
        company.setCompanyName(name + " " + next());
        ReportHelper.saveEntity(company);
        RegisterExaminations register = new RegisterExaminations();
        register.setCompany(company);
        register.setCompanyName(company.getCompanyName());
        register.setRegisterName("Список " + next());
        register.setDateCreate(new Date());
        ReportHelper.saveEntity(register);
        return register;
    }

    /** A person whose surname starts with the text; the birth date is unique too. */
    static Person person(String surname) {
        int n = next();
        Person person = new Person();
        person.setSurname(surname + n);
        person.setName("Иван");
        person.setPatronymic("Петрович");
        person.setDateBirth(new GregorianCalendar(1940 + n % 60, n % 12, 1 + n % 28).getTime());
        person.setSex(1);
        person.setRegion("Область");
        person.setVillage("Город");
        person.setStreet("Садовая");
        person.setHouse("1");
        person.setPassportSer("1234");
        person.setPassportNum("56789" + n);
        ReportHelper.saveEntity(person);
        return person;
    }

    /**
     * A new employee at the level, whose surname starts with the text; with a password he is also
     * a user of the program.
     */
    static Client user(String surname, Integer level, String password) {
        Client user = new Client();
        user.setClientId(5000 + next());
        user.setSurname(surname + user.getClientId());
        user.setLevel(level);
        if (password != null) {
            user.setPassword(password);
            user.setIncludedInProgramm(true);
        }
        ReportHelper.saveEntity(user);
        return user;
    }

    /**
     * Changes the user as a user does: the view's link "Пользователь", then the user chosen in
     * the login dialog and his password typed.
     */
    static void logIn(Container view, Client user) throws Exception {
        SwingDriver.later(() -> SwingDriver.find(view, AbstractButton.class, b -> "Пользователь".equals(b.getText())).doClick(0));
        LoginDialog login = SwingDriver.window(LoginDialog.class);
        JComboBox<?> clients = SwingDriver.find(login, JComboBox.class, c -> true);
        SwingDriver.onEdt(() -> {
            for (int i = 0; i < clients.getItemCount(); i++) {
                if (user.getId().equals(((Client) clients.getItemAt(i)).getId())) {
                    clients.setSelectedIndex(i);
                }
            }
            SwingDriver.find(login, JPasswordField.class, f -> true).setText(user.getPassword());
        });
        SwingDriver.click(login, "ОК");
    }

    /** An examination of a new person in the register, entered today. */
    static Examination exam(RegisterExaminations register, String surname) {
        Examination exam = new Examination();
        exam.setPerson(person(surname));
        exam.setRegisterExaminations(register);
        exam.setDateEnter(new Date());
        ReportHelper.saveEntity(exam);
        return exam;
    }

    /** The record as stored now (a new session of the test thread). */
    static <T> T fresh(T type, Integer id) {
        HibernateUtil.closeSession();
        return ReportHelper.getEntityById(type, id);
    }

    /** Waits for the running fill, once the event thread has done what was started. */
    static void loaded(PanelGradualTable table) throws Exception {
        SwingDriver.onEdt(() -> { });
        SwingDriver.waitFor("the table's rows", () -> table.getFiller().isDone());
    }

    static List<TableRow> rows(PanelWithTable table) {
        return table.getTable().getObjectTableModel().getList();
    }

    /**
     * Waits until the examination panel has loaded the examination of this protocol number: its
     * loading task (a background worker) has filled the form and ended.
     */
    static void examinationLoaded(MainController program, String numberSt) throws Exception {
        javax.swing.text.JTextComponent number = SwingDriver.find(program.examinationPanel, javax.swing.text.JTextComponent.class,
                f -> "NUMBER_ST".equals(f.getName()));
        String task = ExaminationPanel.class.getName() + "$LoadTask";
        SwingDriver.waitFor("the loaded form", () -> numberSt.equals(number.getText()) && Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> java.util.Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals(task))));
        SwingDriver.settle();
    }

    /** Selects the shown rows of these records, as a click (with Ctrl) does. */
    static void select(PanelWithTable table, Integer... ids) throws Exception {
        List<TableRow> rows = new java.util.ArrayList<>();
        for (Integer id : ids) {
            rows.add(new TableRow() {
                @Override
                public Integer getId() {
                    return id;
                }
            });
        }
        SwingDriver.onEdt(() -> table.setSelectedRows(rows));
    }
}
