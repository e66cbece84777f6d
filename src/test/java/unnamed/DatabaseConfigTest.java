/*
 * Checks that DatabaseConfig counts as configured only while the USE_SERVER program property is
 * TRUE. In that state it must yield connection properties for a networked Derby server through the
 * client driver. The finally block sets the property back to FALSE, so the closing assertion and
 * later tests see the local mode again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseConfigTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // Runs once for the class, before the test builds any DatabaseConfig.
        TestDatabase.prepare();
    }

    @Test
    public void tellsTheLocalFromTheNetworkedMode() {
        ProgramOptions options = ProgramOptions.getInstance();
        assertFalse(new DatabaseConfig().isConfigured());
        try {
            // as the server settings dialog switches to the database server
            options.getProgrammProperties().setProperty("USE_SERVER", "TRUE");
            // Each DatabaseConfig below is built after the properties are updated, so it reads the
            // value just set.
            options.updateProgrammProperties();
            DatabaseConfig config = new DatabaseConfig();
            assertTrue(config.isConfigured());
            Properties properties = config.getProperties();
            assertEquals("jdbc:derby://127.0.0.1:1527/PsychExam342_DB", properties.getProperty("hibernate.connection.url"));
            assertEquals("org.apache.derby.jdbc.ClientDriver", properties.getProperty("hibernate.connection.driver_class"));
            assertEquals("DB_USER", properties.getProperty("hibernate.connection.username"));
        } finally {
            options.getProgrammProperties().setProperty("USE_SERVER", "FALSE");
            options.updateProgrammProperties();
        }
        // Checked after the finally block, so it shows that restoring FALSE really turns the
        // networked mode off.
        assertFalse(new DatabaseConfig().isConfigured());
    }
}
