package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.JTextComponent;

/**
 * Drives the program's windows as a user does, from the test thread: starts the program through
 * MainController, finds showing windows and components, clicks buttons on the event thread and
 * answers modal dialogs. An action that opens a modal dialog is started with later(…), then the
 * dialog is found with dialog(…) and answered.
 */
public final class SwingDriver {

    static final long TIMEOUT = 30000;

    private SwingDriver() {
    }

    /**
     * Starts the program on the test database as Main does after its checks: the controller is
     * built and started on the event thread.
     */
    public static MainController startProgram() throws Exception {
        TestDatabase.prepare();
        return onEdt(() -> {
            MainController controller = new MainController(new SplashFrame());
            controller.startApplication();
            return controller;
        });
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(call.call());
                } catch (Exception ex) {
                    failure.set(ex);
                }
            });
        } catch (InvocationTargetException ex) {
            throw new IllegalStateException(ex.getCause());
        }
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    public static void onEdt(Runnable run) throws Exception {
        onEdt(() -> {
            run.run();
            return null;
        });
    }

    /**
     * Runs an action that may block in a modal dialog; the test goes on at once.
     */
    public static void later(Runnable run) {
        SwingUtilities.invokeLater(run);
    }

    /**
     * Waits until the condition, read on the event thread, holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Waits until the program's background tasks (SwingWorker) are done and their ends shown: a
     * task of its own, queued after them, has started, and every worker thread waits for a task
     * again (a thread that has just taken one still runs). For a form filled in the background,
     * such as the examination panel.
     */
    public static void settle() throws Exception {
        CountDownLatch queued = new CountDownLatch(1);
        new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() {
                queued.countDown();
                return null;
            }
        }.execute();
        if (!queued.await(TIMEOUT, TimeUnit.MILLISECONDS)) {
            throw new AssertionError("timed out waiting for the background tasks");
        }
        waitFor("the background tasks", () -> Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> e.getKey().getName().startsWith("SwingWorker"))
                .allMatch(e -> e.getKey().getState() != Thread.State.RUNNABLE
                        && Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("getTask"))));
        // SwingWorker hands done() to the event thread through a short timer, in order: once a
        // task's done() of its own has run, those of the tasks that ended before it have run too.
        CountDownLatch shown = new CountDownLatch(1);
        new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() {
                return null;
            }

            @Override
            protected void done() {
                shown.countDown();
            }
        }.execute();
        if (!shown.await(TIMEOUT, TimeUnit.MILLISECONDS)) {
            throw new AssertionError("timed out waiting for the background tasks' ends");
        }
    }

    /**
     * Keeps every worker thread of the background tasks (SwingWorker runs ten) busy until the
     * returned latch is counted down, so that a task started meanwhile waits: a form whose loader
     * has not run yet.
     */
    public static CountDownLatch holdWorkers() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch busy = new CountDownLatch(10);
        for (int i = 0; i < 10; i++) {
            new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() throws Exception {
                    busy.countDown();
                    release.await();
                    return null;
                }
            }.execute();
        }
        if (!busy.await(TIMEOUT, TimeUnit.MILLISECONDS)) {
            release.countDown();
            throw new AssertionError("timed out waiting for the worker threads");
        }
        return release;
    }

    /**
     * Waits for the showing dialog whose title contains the text (or, for "", any modal dialog).
     */
    public static JDialog dialog(String title) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor("dialog " + title, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle() != null
                        && ((JDialog) w).getTitle().contains(title)
                        && (!title.isEmpty() || ((Dialog) w).isModal())) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /**
     * Waits for a showing message box, returns its message and clicks the button with the text.
     */
    public static String answer(String buttonText) throws Exception {
        AtomicReference<JOptionPane> pane = new AtomicReference<>();
        waitFor("message box", () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    List<JOptionPane> panes = all((Container) w, JOptionPane.class, p -> true);
                    if (!panes.isEmpty()) {
                        pane.set(panes.get(0));
                        return true;
                    }
                }
            }
            return false;
        });
        String message = String.valueOf(pane.get().getMessage());
        click(pane.get(), buttonText);
        return message;
    }

    /**
     * Waits for a showing file chooser and approves the file in it.
     */
    public static void chooseFile(File file) throws Exception {
        AtomicReference<JFileChooser> chooser = new AtomicReference<>();
        waitFor("file chooser", () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    List<JFileChooser> choosers = all((Container) w, JFileChooser.class, c -> true);
                    if (!choosers.isEmpty()) {
                        chooser.set(choosers.get(0));
                        return true;
                    }
                }
            }
            return false;
        });
        onEdt(() -> {
            chooser.get().setSelectedFile(file);
            chooser.get().approveSelection();
        });
    }

    /**
     * The button with the tool tip, for the icon buttons that have no text.
     */
    public static AbstractButton button(Container root, String toolTip) {
        return find(root, AbstractButton.class, b -> toolTip.equals(b.getToolTipText()));
    }

    public static void click(Container root, String buttonText) throws Exception {
        AbstractButton button = find(root, AbstractButton.class, b -> buttonText.equals(b.getText()));
        onEdt(() -> button.doClick(0));
    }

    /**
     * Clicks on the event thread without waiting, for a button that opens a modal dialog.
     */
    public static void clickLater(Container root, String buttonText) {
        AbstractButton button = find(root, AbstractButton.class, b -> buttonText.equals(b.getText()));
        later(() -> button.doClick(0));
    }

    /**
     * The item with the text in one of the menus of the bar (menu bar, menu, item).
     */
    public static JMenuItem menuItem(JMenuBar bar, String text) {
        for (MenuElement menu : bar.getSubElements()) {
            for (MenuElement popup : menu.getSubElements()) {
                for (MenuElement item : popup.getSubElements()) {
                    if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
                        return (JMenuItem) item;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Waits for a showing window of the type (for the dialogs that have no title).
     */
    public static <T extends Window> T window(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor("window " + type.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.set(type.cast(w));
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /**
     * The index-th button (0 the first) whose icon was loaded from a file of that name.
     */
    public static AbstractButton iconButton(Container root, String iconFile, int index) {
        List<AbstractButton> buttons = all(root, AbstractButton.class, b -> {
            Icon icon = b.getIcon();
            return icon instanceof ImageIcon && String.valueOf(((ImageIcon) icon).getDescription()).endsWith("/" + iconFile);
        });
        if (buttons.size() <= index) {
            throw new AssertionError("no button with the icon " + iconFile);
        }
        return buttons.get(index);
    }

    /**
     * Selects the first row of the table whose first column shows the text (or a text with it).
     */
    public static void selectRow(JTable table, String text) throws Exception {
        onEdt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (String.valueOf(table.getValueAt(row, 0)).contains(text)) {
                    table.setRowSelectionInterval(row, row);
                    return;
                }
            }
            throw new AssertionError("no row " + text);
        });
    }

    /**
     * The text field placed on the same line as the label with the text, in the label's panel.
     */
    public static JTextComponent fieldBeside(Container root, String labelText) {
        JLabel label = find(root, JLabel.class, l -> labelText.equals(l.getText()));
        return find(label.getParent(), JTextComponent.class, f -> f.getY() == label.getY());
    }

    public static void selectTab(Container root, String title) throws Exception {
        JTabbedPane tabs = find(root, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
        onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
    }

    public static void type(Container root, String name, String text) throws Exception {
        JTextComponent field = find(root, JTextComponent.class, f -> name.equals(f.getName()));
        onEdt(() -> field.setText(text));
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        List<T> found = all(root, type, match);
        if (found.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName() + " found in " + root.getName());
        }
        return found.get(0);
    }

    public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> match) {
        List<T> found = new ArrayList<>();
        collect(root, type, match, found);
        return found;
    }

    private static <T extends Component> void collect(Container root, Class<T> type, Predicate<T> match, List<T> found) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && match.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                collect((Container) c, type, match, found);
            }
        }
    }
}
