package unnamed;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;

import dorsato.entities.AnyData;
import dorsato.utilities.HibernateUtil;

/**
 * Проверка версии схемы базы данных и её обновление. The schema version of a database is kept in
 * ANY_DATA under DB_VERSION (none = 0); this program's version is SCHEMA_VERSION.
 */
public class DatabaseConnection {

    /**
     * The version of schema.sql that this program works with.
     */
    public static final int SCHEMA_VERSION = 1;

    private static final String VERSION_KEY = "DB_VERSION";

    private static final Pattern CREATE_TABLE = Pattern.compile("CREATE TABLE (\\w+)");

    /**
     * True when the database is newer than this program, so that the program needs an update and
     * must not change the database.
     */
    public boolean needsUpdate() {
        Session session = HibernateUtil.openSession();
        Transaction tx = session.beginTransaction();
        AnyData version = findVersion(session);
        tx.commit();
        return version != null && Integer.parseInt(version.getValueText().trim()) > SCHEMA_VERSION;
    }

    /**
     * Brings an older database up to this program's schema: creates the tables of schema.sql that
     * it lacks and records SCHEMA_VERSION.
     */
    public void runUpdates() {
        Session session = HibernateUtil.openSession();
        Transaction tx = session.beginTransaction();
        session.doWork(new Work() {
            @Override
            public void execute(Connection connection) throws SQLException {
                DatabaseMetaData meta = connection.getMetaData();
                Statement statement = connection.createStatement();
                String script = new Scanner(DatabaseConnection.class.getResourceAsStream("/dorsato/res/schema.sql"), "UTF-8")
                        .useDelimiter("\\A").next().replaceAll("(?m)^--.*$", "");
                for (String sql : script.split(";")) {
                    Matcher m = CREATE_TABLE.matcher(sql.trim());
                    if (m.lookingAt()) {
                        ResultSet tables = meta.getTables(null, meta.getUserName(), m.group(1), null);
                        if (!tables.next()) {
                            statement.execute(sql);
                        }
                        tables.close();
                    }
                }
                statement.close();
            }
        });
        AnyData version = findVersion(session);
        if (version == null) {
            version = new AnyData();
            version.setKeyValue(VERSION_KEY);
        }
        version.setValueText(Integer.toString(SCHEMA_VERSION));
        session.saveOrUpdate(version);
        tx.commit();
    }

    private static AnyData findVersion(Session session) {
        return (AnyData) session.createQuery("select anyData from AnyData as anyData where anyData.keyValue = ?")
                .setString(0, VERSION_KEY).uniqueResult();
    }
}
