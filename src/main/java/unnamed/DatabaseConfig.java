package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Настройки сетевой версии: работа с сервером базы данных (Derby Network Server, порт 1527).
 * Whether the networked mode is on (USE_SERVER) and where the server is (SERVER_IP,
 * SERVER_DB_PATH) are kept in the program settings file options.dat; settings holds the complete
 * Hibernate properties built from them. Nothing here may use HibernateUtil, which builds its
 * session factory from this class.
 */
public class DatabaseConfig {

    private static final String USER = "DB_USER";
    private static final String PASSWORD = "DB_PASSWORD";
    /**
     * jdbc:derby://SERVER_IP:1527/SERVER_DB_PATH
     */
    private static final Pattern URL_PATTERN = Pattern.compile("jdbc:derby://([^:/]*)(?::\\d+)?/(.*)");

    /**
     * The Hibernate properties of the networked mode; getProperties and getConnectionProperties
     * return this object, so a URL set on it is written by save.
     */
    public Properties settings;

    public DatabaseConfig() {
        settings = loadSettings();
    }

    /**
     * Builds the Hibernate properties for the server named in options.dat.
     */
    public Properties loadSettings() {
        Properties options = ProgramOptions.getInstance().getProgrammProperties();
        Properties p = new Properties();
        p.setProperty("hibernate.dialect", "org.hibernate.dialect.DerbyDialect");
        p.setProperty("hibernate.connection.driver_class", "org.apache.derby.jdbc.ClientDriver");
        p.setProperty("hibernate.connection.url", "jdbc:derby://" + options.getProperty("SERVER_IP", "127.0.0.1")
                + ":1527/" + options.getProperty("SERVER_DB_PATH", ""));
        p.setProperty("hibernate.connection.username", USER);
        p.setProperty("hibernate.connection.password", PASSWORD);
        p.setProperty("hibernate.current_session_context_class", "thread");
        p.setProperty("hibernate.hbm2ddl.auto", "none");
        return p;
    }

    /**
     * Reloads the settings; false when options.dat can't be read.
     */
    public boolean load() {
        try {
            settings = loadSettings();
            return true;
        } catch (RuntimeException ex) {
            Logger.getLogger(DatabaseConfig.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Writes the server address and database path of the URL in settings to options.dat.
     */
    public void save() {
        Matcher m = URL_PATTERN.matcher(settings.getProperty("hibernate.connection.url"));
        if (m.matches()) {
            ProgramOptions options = ProgramOptions.getInstance();
            options.getProgrammProperties().setProperty("SERVER_IP", m.group(1));
            options.getProgrammProperties().setProperty("SERVER_DB_PATH", m.group(2));
            options.updateProgrammProperties();
        }
    }

    public void applyProperties() {
        save();
    }

    /**
     * True when options.dat sets the networked mode (USE_SERVER=TRUE).
     */
    public boolean isConfigured() {
        return "TRUE".equalsIgnoreCase(ProgramOptions.getInstance().getProgrammProperties().getProperty("USE_SERVER"));
    }

    /**
     * True when settings hold a server connection, whatever USE_SERVER says: the settings dialog
     * tests the server before the mode is switched.
     */
    public boolean isServerMode() {
        return settings.getProperty("hibernate.connection.url").startsWith("jdbc:derby://");
    }

    public boolean isNetworkVersion() {
        return isConfigured();
    }

    public Properties getProperties() {
        return settings;
    }

    public Properties getConnectionProperties() {
        return settings;
    }

    /**
     * Whether a connection to the server database at url opens.
     */
    public boolean isConnectionValid(String url) {
        try {
            Class.forName(settings.getProperty("hibernate.connection.driver_class"));
            Connection connection = DriverManager.getConnection(url, USER, PASSWORD);
            connection.close();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            Logger.getLogger(DatabaseConfig.class.getName()).log(Level.INFO, null, ex);
            return false;
        }
    }

    public boolean testConnection(String url) {
        return isConnectionValid(url);
    }
}
