package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.derby.tools.ij;

/**
 * The place the tests run in, set up as the build sets up run/: prepare() puts the shipped
 * options.dat into the working folder and makes a fresh database PsychExam342_DB there from the
 * shipped schema.sql. It does so once per JVM; later calls find it ready. All tests of a run share
 * that database.
 */
public final class TestDatabase {

    private static boolean ready;

    private TestDatabase() {
    }

    public static synchronized void prepare() throws Exception {
        if (ready) {
            return;
        }
        File folder = new File(System.getProperty("user.dir"));
        Files.copy(new File(System.getProperty("basedir", "."), "src/main/settings/options.dat").toPath(),
                new File(folder, "options.dat").toPath(), StandardCopyOption.REPLACE_EXISTING);
        deleteFolder(new File(folder, "PsychExam342_DB"));
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try (Connection connection = DriverManager.getConnection("jdbc:derby:PsychExam342_DB;create=true", "DB_USER", "DB_PASSWORD");
                InputStream script = TestDatabase.class.getResourceAsStream("/dorsato/res/schema.sql")) {
            if (ij.runScript(connection, script, "UTF-8", log, "UTF-8") != 0) {
                throw new IllegalStateException("schema.sql failed:\n" + log.toString("UTF-8"));
            }
        }
        ready = true;
    }

    static void deleteFolder(File folder) throws IOException {
        if (folder.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(folder.toPath())) {
                for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(path);
                }
            }
        }
    }
}
