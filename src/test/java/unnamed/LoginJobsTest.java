/*
 * Drives the running Swing program through the "Авторизация..." menu item, clicking dialogs and
 * reading back the stored data and the menu state. All tests share one MainController started once
 * before them, and the admin who is current right after that start. Dialogs that block are opened
 * with later or clickLater, and the test thread then picks them up with window or answer. Each
 * test puts back what it changed in a finally block: the current user and menus through
 * restoreAdmin, or the ADMIN_ALWAYS_PASS row and the USE_SERVER property.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.SwingDriver.all;
import static unnamed.SwingDriver.answer;
import static unnamed.SwingDriver.click;
import static unnamed.SwingDriver.clickLater;
import static unnamed.SwingDriver.find;
import static unnamed.SwingDriver.later;
import static unnamed.SwingDriver.onEdt;
import static unnamed.SwingDriver.waitFor;
import static unnamed.SwingDriver.window;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dorsato.entities.AnyData;
import dorsato.entities.Client;
import dorsato.utilities.CurrentClient;
import dorsato.utilities.HibernateUtil;

/**
 * Menu "Сервис" → "Авторизация...": the admin's password on the server, a change of the user, a
 * change of the password (jobs 4.12-4.14 of the notes; the login mode itself is tried by
 * StartTest), and the menus refused to the user's level.
 */
public class LoginJobsTest {

    /**
     * Started once for the whole class; every test works on its main frame.
     */
    private static MainController controller;
    private static Client admin;

    @BeforeClass
    public static void start() throws Exception {
        controller = SwingDriver.startProgram();
        // Captured before any test switches users, so restoreAdmin has a user to return to.
        admin = CurrentClient.getInstance().getClient();
    }

    @AfterClass
    public static void close() throws Exception {
        onEdt(controller.mainFrame::dispose);
    }

    @Test
    public void theAdminAlwaysGivesThePasswordOnTheServer() throws Exception {
        // Kept to undo the change afterwards; null means no row existed before the test.
        AnyData alwaysPass = ReportHelper.findAnyData("ADMIN_ALWAYS_PASS");
        String useServer = ProgramOptions.getInstance().getProgrammProperties().getProperty("USE_SERVER");
        // Filled on the event thread once the second start finishes, and read by the test thread
        // in waitFor, hence the atomic holder.
        AtomicReference<MainController> next = new AtomicReference<>();
        // Posted rather than clicked, since the settings dialog blocks until it is closed.
        later(controller.mainFrame.authorizationItem::doClick);
        LoginSettingsDialog dialog = window(LoginSettingsDialog.class);
        try {
            click(dialog, "Для пользователя \"admin\" вход со всех клиентских компьютеров только по паролю");
            // Once the option is ticked, the login-mode radio button that was selected must be
            // disabled.
            assertFalse(find(dialog, JRadioButton.class, r -> r.isSelected()).isEnabled());
            click(dialog, "Готово");
            // Closing the session makes the next read go to the database rather than a cached
            // entity.
            HibernateUtil.closeSession();
            assertEquals("true", ReportHelper.getAnyDataValue("ADMIN_ALWAYS_PASS"));
            // The running session keeps its status; the option only affects later starts.
            assertEquals(CurrentClient.LOGIN_WITHOUT_PASS, CurrentClient.getInstance().getLoginStatus());
            // the next start on the database server asks the admin for the password all the same
            ProgramOptions.getInstance().getProgrammProperties().setProperty("USE_SERVER", "TRUE");
            // startApplication stops at the login dialog, so next is set only after the login
            // below succeeds.
            later(() -> {
                MainController started = new MainController(new SplashFrame());
                started.startApplication();
                next.set(started);
            });
            LoginDialog login = window(LoginDialog.class);
            // The dialog offers the admin, as the current user, before anything is chosen.
            assertEquals(admin, find(login, JComboBox.class, c -> true).getSelectedItem());
            onEdt(() -> find(login, JPasswordField.class, f -> true).setText("admin"));
            click(login, "ОК");
            waitFor("the started program", () -> next.get() != null);
        } finally {
            ProgramOptions.getInstance().getProgrammProperties().setProperty("USE_SERVER", useServer);
            // Without an earlier row, the saved option created one, so it is deleted rather than
            // reset.
            if (alwaysPass == null) {
                ReportHelper.deleteEntity(ReportHelper.findAnyData("ADMIN_ALWAYS_PASS"));
            } else {
                ReportHelper.setAnyDataValue("ADMIN_ALWAYS_PASS", alwaysPass.getValueText());
            }
            // Disposed only if the second start got as far as setting next.
            if (next.get() != null) {
                onEdt(next.get().mainFrame::dispose);
            }
        }
    }

    @Test
    public void changesTheUserAndRefusesTheOperatorTheSettings() throws Exception {
        Client operator = newUser("Операторов", UserLevel.OPERATOR_LEVEL, "pw13");
        later(controller.mainFrame.authorizationItem::doClick);
        LoginSettingsDialog settings = window(LoginSettingsDialog.class);
        try {
            clickLater(settings, "Сменить пользователя...");
            LoginDialog login = window(LoginDialog.class);
            JComboBox<?> users = find(login, JComboBox.class, c -> true);
            // The user list must be changed on the event thread; the item is matched with equals
            // against the saved operator.
            onEdt(() -> {
                for (int i = 0; i < users.getItemCount(); i++) {
                    if (users.getItemAt(i).equals(operator)) {
                        users.setSelectedIndex(i);
                    }
                }
            });
            JPasswordField password = find(login, JPasswordField.class, f -> true);
            onEdt(() -> password.setText("wrong"));
            clickLater(login, "ОК");
            // A wrong password leaves the login dialog open and shows a message; answer presses ОК
            // and returns its text.
            assertEquals("Пароль неверный!", answer("ОК"));
            onEdt(() -> password.setText("pw13"));
            click(login, "ОК");
            waitFor("the new user", () -> operator.equals(CurrentClient.getInstance().getClient()));
            // The default of -1 makes a missing preference key fail the check instead of matching.
            assertEquals(operator.getClientId().intValue(), PreferencesStore.getInt(CurrentClient.class.getName(), "CLIENT_ID", -1));
            assertEquals(operator, userAtTheNextStart());
            click(settings, "Готово");
            // The menus are updated only after the settings dialog closes, so the test waits for
            // the panel to show the new user first.
            waitFor("the new user's view", () -> operator.toString().equals(controller.registerPanel.userField.getText()));
            assertFalse(controller.mainFrame.configurationItem.isEnabled());
            assertFalse(controller.mainFrame.settingsItem.isEnabled());
            // The operator level loses configuration, settings and reports but keeps the Excel
            // import.
            assertFalse(controller.mainFrame.reportsRadio.isEnabled());
            assertTrue(controller.mainFrame.importExcelItem.isEnabled());
        } finally {
            restoreAdmin();
        }
    }

    @Test
    public void changesThePasswordOnlyWithTheOldOneAndARepeat() throws Exception {
        Client reader = newUser("Читателев", UserLevel.READER_LEVEL, "old14");
        // Set directly, without a login, so the menus are refreshed by hand before they are
        // checked.
        CurrentClient.getInstance().setClient(reader);
        try {
            onEdt(controller::updateMenuState);
            assertFalse(controller.mainFrame.configurationItem.isEnabled());
            assertFalse(controller.mainFrame.importExcelItem.isEnabled());
            assertFalse(controller.mainFrame.form025Item.isEnabled());
            later(controller.mainFrame.authorizationItem::doClick);
            LoginSettingsDialog settings = window(LoginSettingsDialog.class);
            clickLater(settings, "Сменить пароль...");
            ChangePasswordDialog dialog = window(ChangePasswordDialog.class);
            // Filled below in the order old password, new password, repeat.
            List<JPasswordField> fields = all(dialog, JPasswordField.class, f -> true);
            onEdt(() -> fields.get(0).setText("wrong"));
            clickLater(dialog, "OK");
            assertEquals("Введен неверный старый пароль!", answer("ОК"));
            onEdt(() -> {
                fields.get(0).setText("old14");
                fields.get(1).setText("new14");
                fields.get(2).setText("other");
            });
            clickLater(dialog, "OK");
            assertEquals("Повторный пароль не совпадает с новым", answer("ОК"));
            onEdt(() -> fields.get(2).setText("new14"));
            click(dialog, "OK");
            // Only a right old password with a matching repeat closes the dialog.
            assertFalse(dialog.isShowing());
            click(settings, "Готово");
            HibernateUtil.closeSession();
            // Read fresh from the database after the session is closed, to see the stored
            // password.
            assertEquals("new14", ReportHelper.getEntityById(new Client(), reader.getId()).getPassword());
        } finally {
            restoreAdmin();
        }
    }

    /**
     * The suffix keeps names apart between runs. For example, nanoTime 123456789 gives the surname
     * suffix 56789 and the client id 50000 + 16789 = 66789.
     */
    private static Client newUser(String surname, Integer level, String password) {
        Client client = new Client();
        client.setSurname(surname + System.nanoTime() % 100000);
        client.setName("Тест");
        client.setPatronymic("Тестович");
        client.setLevel(level);
        client.setPassword(password);
        client.setIncludedInProgramm(true);
        client.setClientId(50000 + (int) (System.nanoTime() % 40000));
        ReportHelper.saveEntity(client);
        return client;
    }

    /**
     * The user that the next start restores from the preferences, as a new process would.
     */
    private static Client userAtTheNextStart() throws Exception {
        // The singleton field is cleared so that getInstance builds a new CurrentClient, which
        // reads the saved user as a fresh start does.
        Field instance = CurrentClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        CurrentClient current = CurrentClient.getInstance();
        instance.set(null, null);
        try {
            return CurrentClient.getInstance().getClient();
        } finally {
            // Putting the old instance back keeps the other tests on the object they already use.
            instance.set(null, current);
        }
    }

    private static void restoreAdmin() throws Exception {
        CurrentClient.getInstance().setClient(admin);
        // Saving writes the admin back to the preferences, so a later start does not come up as a
        // test user.
        CurrentClient.saveCurrent();
        onEdt(controller::updateMenuState);
    }
}
