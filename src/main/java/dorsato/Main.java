/*
 * Starts the desktop application on the main thread. It loads logging settings, picks the Windows
 * look and feel when one is installed, and moves the options files in the working directory. It
 * then takes an exclusive file lock so that a second copy quits at once. Next it checks the
 * database: a configured server connection is re-tested until it works, and otherwise the local
 * database file is looked for. Once schema updates have run, either the process exits (the
 * "update" argument) or MainController is built on the Swing event thread with the splash frame.
 */
package dorsato;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.logging.LogManager;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;

import unnamed.DatabaseConfig;
import unnamed.DatabaseConnection;
import unnamed.MainController;
import unnamed.ProgramOptions;
import unnamed.ReportHelper;
import unnamed.ServerSettingsDialog;
import unnamed.SplashFrame;

/**
 * Класс для запуска приложения
 *
 */
public class Main {

    private static FileLock fl;

    /**
     * @param args the command line arguments
     * @throws java.io.IOException
     */
    public static void main(String[] args) throws IOException {
        
        // A relative resource name resolves against the dorsato package, so logging.properties
        // must sit next to this class.
        LogManager.getLogManager().readConfiguration(Main.class.getResourceAsStream("logging.properties"));
        
        try {
            // If no installed look and feel is named "Windows", the default one stays; each
            // exception is only logged, so startup goes on.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Windows".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(Main.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Main.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Main.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Main.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        //Миграция.
        ReportHelper rh = new ReportHelper();
        // These flag and migration files are resolved against the working directory, not against
        // the user folder used below.
        final File flagFile = new File(System.getProperty("user.dir"), "options.dat");
        File migrationFile;
        if (flagFile.exists()) { // Если файл флага есть, удаляем _PsychExam342_DB
            migrationFile = new File(System.getProperty("user.dir"), "_PsychExam342_DB");
            if (migrationFile.exists()) {
                migrationFile.delete();
            }
        } else {
            migrationFile = new File(System.getProperty("user.dir"), "_options.dat");
            if (migrationFile.exists()) { // Иначе переименовываем _options.dat в options.dat
                migrationFile.renameTo(new File(System.getProperty("user.dir"), "options.dat"));
            }
        }

        
        //Проверяем папки
        String userDir = ProgramOptions.getInstance().getUserFolder();
        // The lock file is created inside this folder, so it must exist first; mkdirs also creates
        // any missing parent directories.
        File userDirFile = new File(userDir);
        if (!userDirFile.exists()) {
            userDirFile.mkdirs();
        }

        //Создаем файл-блокировку, чтобы приложение было запущено один раз.
        File lockFile = new File(userDir, "anuran.lock");
        if (!lockFile.exists()) {
            lockFile.createNewFile();
        }
        // The file and channel are never closed and the lock stays in a field, so the lock is held
        // for the whole life of the process (an unreachable channel would be closed by the GC).
        RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
        FileChannel fc = raf.getChannel();
        // tryLock returns null at once when another process holds the lock, which is how a second
        // launch is detected.
        fl = fc.tryLock();
        boolean needExit = false;
        if (fl == null) {
            SOptionPane.msgbox("Приложение уже запущено!");
            needExit = true;
        } else {
            // Only the copy that owns the lock marks the file for deletion, so a refused second
            // launch cannot remove the running copy's file.
            lockFile.deleteOnExit();
        }

        if (needExit) {
            System.exit(0);
        }

        //Показываем заставочку
        final SplashFrame sf = new SplashFrame();

        // The splash is shown unless the first argument is exactly "update": no arguments or ["x"]
        // show it, while ["update"] keeps it hidden.
        if (args == null || args.length <= 0 || !args[0].equals("update")) { // если не является служебным обновлением
            sf.setVisible(true);
        }


        //Проверка на конфигурацию сети
        DatabaseConfig dbc = new DatabaseConfig();
        //Если неудалось подключиться к базе, предлагаем настроить сеть
        if (dbc.isConfigured()) {
            // One settings dialog is created and reused on each retry.
            ServerSettingsDialog sd = new ServerSettingsDialog(new JFrame());
            String url = dbc.getConnectionProperties().getProperty("hibernate.connection.url");
            // Each failed check asks the user what to do. A result of 1 ends the process; any
            // other result opens the settings dialog and then reloads the settings and the URL, so
            // the next check tests whatever is stored now.
            while (!dbc.isConnectionValid(url)) {
                int res = SOptionPane.msgbox(new JFrame(), "Не удалось установить соединение с базой данных. Возможно не запущен сервер или неправильные настройки соединения", "Сетевая версия приложения",
                        1, new String[]{"Закончить работу", "Настроить соединение"});
                if (res == 1) {
                    System.exit(0);
                }
                sd.setVisible(true);
                dbc.settings = dbc.loadSettings();
                url = dbc.getConnectionProperties().getProperty("hibernate.connection.url");
            }
        }else{
            //Если не настроено, настроено локально, ищем бд
            if(rh.migrateDatabaseFile()) {
                SUtil.Msgbox(sf, "Не найдена база данных");
                System.exit(0);
            }
        }
        
        // In update mode the schema step runs and the process exits before the splash text is set
        // or the controller is created.
        if (args != null && args.length > 0 && args[0].equals("update")) {
            DatabaseConnection dc = new DatabaseConnection();
            if (!dc.needsUpdate()) {
                dc.runUpdates();
            }
            System.exit(0);
        }

        //Проверяем необходимость обновления БД
        DatabaseConnection dc = new DatabaseConnection();
        if (!dc.needsUpdate()) {
            dc.runUpdates();
        }

        //Заставка
        sf.versionLabel.setText("ver. " + ProgramOptions.getInstance().getProgrammProperties().getProperty("UPDATE_KEY"));
        
        //Запускаем инициализацию приложения (инициализация представлений и контроллера) в потоке обработки событий.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                MainController mc = new MainController(sf);
                mc.startApplication();
            }
        });
    }
}
