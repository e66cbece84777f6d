package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.derby.tools.ij;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dorsato.Main;

/**
 * The networked mode against a Derby network server that the tests run on 127.0.0.1:1527, with
 * the database network/PsychExam342_DB made from the shipped schema. The program's session factory
 * is built once per JVM, so the networked start runs in a child JVM (main below) in the folder
 * network/, whose options.dat points at the server.
 */
public class NetworkJobsTest {

    private static final String DATABASE = "network/PsychExam342_DB";
    private static final String URL = "jdbc:derby://127.0.0.1:1527/" + DATABASE;
    /**
     * Deleted at the start so the database is created anew, with the child's options.dat, home
     * folder and log.
     */
    private static final File FOLDER = new File("network").getAbsoluteFile();
    private static NetworkServerControl server;

    @BeforeClass
    public static void startServer() throws Exception {
        TestDatabase.deleteFolder(FOLDER);
        server = new NetworkServerControl(InetAddress.getByName("127.0.0.1"), 1527);
        server.start(null);
        // The server starts on its own threads, so ping is retried until it answers.
        SwingDriver.waitFor("the server", () -> {
            try {
                server.ping();
                return true;
            } catch (Exception ex) {
                return false;
            }
        });
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try (Connection connection = DriverManager.getConnection(URL + ";create=true", "DB_USER", "DB_PASSWORD");
                InputStream script = NetworkJobsTest.class.getResourceAsStream("/dorsato/res/schema.sql")) {
            // runScript returns the number of failed statements, which must be 0. The ij output is
            // the message shown when it is not.
            assertEquals(log.toString("UTF-8"), 0, ij.runScript(connection, script, "UTF-8", log, "UTF-8"));
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void startsOnTheServerDatabase() throws Exception {
        new File(FOLDER, "home").mkdirs();
        Properties options = new Properties();
        // basedir falls back to "." when the property is absent; the shipped options are copied
        // with only the server keys changed.
        try (InputStream in = new FileInputStream(new File(System.getProperty("basedir", "."), "src/main/settings/options.dat"))) {
            options.load(in);
        }
        options.setProperty("USE_SERVER", "TRUE");
        options.setProperty("SERVER_IP", "127.0.0.1");
        options.setProperty("SERVER_DB_PATH", DATABASE);
        try (FileOutputStream out = new FileOutputStream(new File(FOLDER, "options.dat"))) {
            options.store(out, "Options");
        }

        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // The child gets this JVM's options and class path and its own user.home, so it does not
        // use the tester's preferences.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-Duser.home=" + new File(FOLDER, "home"));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(NetworkJobsTest.class.getName());
        File childLog = new File(FOLDER, "start.log");
        Process child = new ProcessBuilder(command).directory(FOLDER).redirectErrorStream(true).redirectOutput(childLog).start();
        // After 90 seconds the child is killed and waited for; its exit value is then checked like
        // any other and is not 0 in that case.
        if (!child.waitFor(90, TimeUnit.SECONDS)) {
            child.destroyForcibly().waitFor();
        }
        assertEquals("the networked start failed, see " + childLog, 0, child.exitValue());

        // the start's database step wrote the schema version through the server
        try (Connection connection = DriverManager.getConnection(URL, "DB_USER", "DB_PASSWORD");
                PreparedStatement query = connection.prepareStatement("SELECT VALUE_TEXT FROM ANY_DATA WHERE KEY_VALUE = ?")) {
            query.setString(1, "DB_VERSION");
            ResultSet version = query.executeQuery();
            assertTrue(version.next());
            // The start's database step set the schema version to "1".
            assertEquals("1", version.getString(1));
        }
    }

    @Test
    public void testsTheServerBeforeTheSwitchFromTheEmbeddedMode() throws Exception {
        MainController controller = SwingDriver.startProgram();
        try {
            SwingDriver.later(controller.mainFrame.configurationItem::doClick);
            JDialog settings = SwingDriver.dialog("Конфигурация");
            JRadioButton embedded = SwingDriver.find(settings, JRadioButton.class, b -> b.getText().startsWith("использовать встроенную"));
            // Waits until the dialog has loaded its settings and shows embedded mode.
            SwingDriver.waitFor("the settings", embedded::isSelected);
            SwingDriver.click(settings, "подключаться к серверу базы данных");
            ServerSettingsPanel panel = SwingDriver.find(settings, ServerSettingsPanel.class, p -> true);
            SwingDriver.onEdt(() -> panel.dbPathField.setText(DATABASE));
            SwingDriver.clickLater(panel, "Проверить соединение с сервером");
            // The check reports success through a label with the text "Соединение успешно
            // установлено".
            SwingDriver.waitFor("the connection", () -> !SwingDriver.all(panel, JLabel.class, l -> "Соединение успешно установлено".equals(l.getText())).isEmpty());
            // The dialog is closed with "Отмена" after the check.
            SwingDriver.click(settings, "Отмена");
        } finally {
            SwingDriver.onEdt(controller.mainFrame::dispose);
        }
    }

    /**
     * The child JVM: starts the program as Main does and exits with 0 once the main window shows,
     * 1 on a failure.
     */
    public static void main(String[] args) {
        try {
            // on its own thread, so that a message box of the start fails the wait below
            new Thread(() -> {
                try {
                    Main.main(new String[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }).start();
            // Exit status 0 means an ExamMainFrame was showing. A failure of the wait or of
            // anything else before exit is printed and ends the child with status 1.
            SwingDriver.waitFor("the main window", () -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ExamMainFrame && w.isShowing()) {
                        return true;
                    }
                }
                return false;
            });
            System.exit(0);
        } catch (Throwable ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }
}
