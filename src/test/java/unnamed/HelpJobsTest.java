/*
 * Drives the help menu of one running program through its Swing components. The program is started
 * once before the tests and its main frame is disposed after them. Each test clicks a menu item
 * without waiting. It then reads the About dialog, or presses OK on the message that follows and
 * checks that message's text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.SwingDriver.answer;
import static unnamed.SwingDriver.later;
import static unnamed.SwingDriver.menuItem;
import static unnamed.SwingDriver.onEdt;
import static unnamed.SwingDriver.window;

import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.medsoftpro.util.JHyperlinkLabel;

/**
 * The help menu and the update menu (jobs 5.1-5.4 of the notes).
 */
public class HelpJobsTest {

    private static MainController controller;
    /**
     * This is the look-and-feel's caption for the option pane's OK button, so answer() can press
     * it in whatever language the UI defaults carry.
     */
    private static final String OK = UIManager.getString("OptionPane.okButtonText");

    @BeforeClass
    public static void start() throws Exception {
        controller = SwingDriver.startProgram();
    }

    @AfterClass
    public static void close() throws Exception {
        onEdt(controller.mainFrame::dispose);
    }

    @Test
    public void aboutShowsTheVersionAndStaysUnregistered() throws Exception {
        JMenuItem about = menuItem(controller.mainFrame.menuBar, "О программе...");
        // The click is queued rather than waited for. The test thread can then look for the dialog
        // while the click is still inside it.
        later(about::doClick);
        AboutDialog dialog = window(AboutDialog.class);
        try {
            String info = dialog.statusLabel.getText();
            // The info text is HTML, so the version is expected right after the closing bold tag.
            assertTrue(info, info.contains("Версия продукта: </b>1.0"));
            // Both values are read from the running JVM, so the check holds on any runtime and
            // system.
            assertTrue(info, info.contains(System.getProperty("java.version")));
            assertTrue(info, info.contains(System.getProperty("os.name")));
            // An unregistered copy shows the dialog's own registerPrompt text in this label.
            assertEquals(dialog.registerPrompt, dialog.registeredVersionLabel.getText());
            assertTrue(dialog.exitButton.isEnabled());
            // the register button asks the registration module, which refuses
            later(dialog.exitButton::doClick);
            answer(OK);
            assertTrue(dialog.exitButton.isEnabled());
            assertEquals(dialog.registerPrompt, dialog.registeredVersionLabel.getText());
            JHyperlinkLabel license = SwingDriver.find(dialog, JHyperlinkLabel.class, l -> l.getText().contains("Сведения о лицензии"));
            // The hyperlink label has no doClick, so a single MOUSE_CLICKED at (1,1) is dispatched
            // to it directly.
            later(() -> license.dispatchEvent(new MouseEvent(license, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
            assertTrue(answer(OK).contains("не зарегистрирована"));
        } finally {
            // Disposing in finally keeps a failed assertion from leaving the dialog open while the
            // other tests share this program.
            onEdt(dialog::dispose);
        }
    }

    @Test
    public void updateTheProgramFindsNoUpdate() throws Exception {
        later(menuItem(controller.mainFrame.menuBar, "Обновить программу")::doClick);
        assertTrue(answer(OK).contains("Обновление программы невозможно"));
    }

    @Test
    public void theUpdateMenuStaysHiddenAndItsItemFindsNoUpdate() throws Exception {
        JMenu updateMenu = null;
        // The menu is found by its text. If none matches, updateMenu stays null and the test stops
        // at the visibility check with a NullPointerException.
        for (int i = 0; i < controller.mainFrame.menuBar.getMenuCount(); i++) {
            if ("Обновление!".equals(controller.mainFrame.menuBar.getMenu(i).getText())) {
                updateMenu = controller.mainFrame.menuBar.getMenu(i);
            }
        }
        assertFalse(updateMenu.isVisible());
        // the start handed the installation's data to the update module
        assertNotNull(controller.serverManager);
        // The menu's first item can still be clicked in code while the menu itself is hidden.
        later(updateMenu.getItem(0)::doClick);
        assertTrue(answer(OK).contains("Обновление программы невозможно"));
    }
}
