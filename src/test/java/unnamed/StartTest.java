/*
 * Three start-up tests drive the program's windows through SwingDriver. The first starts it on the
 * prepared test database and checks the main window, the register view and the admin client. The
 * second points user.home at a plain file and expects the options read to fail with an IOException
 * as cause. The third turns on password login, starts again and checks that a wrong password is
 * refused and the right one opens the main window. The tests share the CurrentClient singleton and
 * its saved login mode, so the third restores and saves that mode.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.Test;

import dorsato.Status;
import dorsato.entities.Client;
import dorsato.utilities.CurrentClient;

public class StartTest {

    @Test
    public void opensTheMainWindowOnTheRegisterView() throws Exception {
        MainController controller = SwingDriver.startProgram();
        try {
            assertTrue(controller.mainFrame.isShowing());
            assertEquals(Status.TABLE_REGISTER_EXAMINATION, controller.currentStatus);
            assertTrue(controller.registerPanel.isShowing());
            assertEquals("admin", CurrentClient.getInstance().getClient().getSurname());
            assertEquals("admin", controller.registerPanel.userField.getText());
        } finally {
            // Disposed on the event thread, so that window lookups in later tests do not find this
            // frame still showing.
            SwingDriver.onEdt(controller.mainFrame::dispose);
        }
    }

    @Test
    public void aUserFolderThatCannotBeMadeEndsInTheOptionsError() throws Exception {
        File notAFolder = new File("home-is-a-file");
        // createNewFile gives false when the file already exists; that result is ignored because
        // the path only has to be a plain file, not a folder.
        notAFolder.createNewFile();
        String home = System.getProperty("user.home");
        System.setProperty("user.home", notAFolder.getAbsolutePath());
        ProgramOptions options;
        try {
            options = new ProgramOptions();
        } finally {
            System.setProperty("user.home", home);
        }
        try {
            options.getUserProperties();
            fail("the options were read");
        } catch (RuntimeException expected) {
            // The failure reaches the caller as a RuntimeException that wraps the IOException.
            assertTrue(expected.getCause() instanceof IOException);
        }
    }

    @Test
    public void inPasswordModeTheNextStartRefusesAWrongPassword() throws Exception {
        MainController first = SwingDriver.startProgram();
        // The saved login mode is kept so that the finally block can put it back for later starts.
        Integer mode = CurrentClient.getInstance().getLoginStatus();
        AtomicReference<MainController> next = new AtomicReference<>();
        try {
            // Сервис → Авторизация...: "входить по паролю"
            SwingDriver.later(first.mainFrame.authorizationItem::doClick);
            JDialog settings = SwingDriver.dialog("");
            SwingDriver.click(settings, "входить по паролю");
            SwingDriver.click(settings, "Готово");
            SwingDriver.onEdt(first.mainFrame::dispose);

            // The second start also goes through later, since startApplication blocks in the modal
            // login dialog; next is set only after it returns.
            SwingDriver.later(() -> {
                MainController controller = new MainController(new SplashFrame());
                controller.startApplication();
                next.set(controller);
            });
            JDialog login = SwingDriver.dialog("");
            JComboBox<?> clients = SwingDriver.find(login, JComboBox.class, c -> true);
            JPasswordField password = SwingDriver.find(login, JPasswordField.class, f -> true);
            // Read and set on the event thread; the selected Client is returned so that its real
            // password can be typed later.
            Client admin = SwingDriver.onEdt(() -> {
                for (int i = 0; i < clients.getItemCount(); i++) {
                    if ("admin".equals(clients.getItemAt(i).toString())) {
                        clients.setSelectedIndex(i);
                    }
                }
                password.setText("не тот");
                return (Client) clients.getSelectedItem();
            });
            // Clicked without waiting because the refusal opens a message box, which blocks until
            // answer clicks its button.
            SwingDriver.clickLater(login, "ОК");
            assertEquals("Пароль неверный!", SwingDriver.answer("ОК"));
            assertTrue(login.isShowing());

            SwingDriver.onEdt(() -> password.setText(admin.getPassword()));
            SwingDriver.click(login, "ОК");
            // Polls until the lambda passed to later has stored the new controller.
            SwingDriver.waitFor("main window", () -> next.get() != null);
            assertTrue(next.get().mainFrame.isShowing());
            assertEquals("admin", CurrentClient.getInstance().getClient().getSurname());
        } finally {
            // The mode is restored and saved again, so that later starts do not ask for a
            // password.
            CurrentClient.getInstance().setLoginStatus(mode);
            CurrentClient.saveCurrent();
            // next stays null when the test failed before the second start returned.
            if (next.get() != null) {
                SwingDriver.onEdt(next.get().mainFrame::dispose);
            }
        }
    }
}
