/*
 * Backs up the embedded database with SYSCS_UTIL.SYSCS_BACKUP_DATABASE into a new timestamped
 * subfolder of backupFolder, then removes the oldest copies beyond the kept count. getInstance has
 * to run first to set the folder. schedule then starts a daemon Timer whose BackupTask calls
 * createBackup and deleteOldBackups each period. start calls schedule only when
 * DatabaseConfig().isConfigured() is false. Backup, cleanup and scheduling are synchronized on the
 * one instance, so a timer run and a direct call do not interleave.
 */
package unnamed;

import java.io.File;
import java.sql.CallableStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Session;
import org.hibernate.Transaction;

import dorsato.utilities.HibernateUtil;

/**
 * Автоматическое резервное копирование встроенной базы данных в выбранную папку через интервал
 * BACKUP_DBS_INTERVAL, с хранением BACKUP_FILES_COUNT последних копий (настройки пользователя).
 */
public final class BackupManager {

    private static BackupManager instance;
    public File backupFolder;
    public BackupTask task = new BackupTask();
    private Timer timer;

    private BackupManager() {
    }

    /**
     * Единственный экземпляр; папка копий заменяется переданной.
     */
    public static synchronized BackupManager getInstance(String folder) {
        if (instance == null) {
            instance = new BackupManager();
        }
        // Runs on every call, so the last caller's folder wins. This also applies to a running
        // timer, whose tasks read backupFolder on each run.
        instance.backupFolder = new File(folder);
        return instance;
    }

    private static int getUserValue(String key, int max, int fallback) {
        Properties user = ProgramOptions.getInstance().getUserProperties();
        // Missing or non-numeric settings give the fallback, and numbers are clamped to 1..max.
        // For example, "250" with max 100 gives 100, and the default "" gives the fallback.
        return Integer.parseInt(BackupSettingsPanel.limitValue(user.getProperty(key, ""), 1, max, fallback));
    }

    /**
     * Копия базы данных (SYSCS_UTIL.SYSCS_BACKUP_DATABASE) в новую подпапку с датой и временем.
     */
    public synchronized void createBackup() {
        // The path is built before the try so the catch can log and delete the same folder.
        final String path = new File(backupFolder, new SimpleDateFormat(BackupFiles.NAME_FORMAT).format(new Date())).getAbsolutePath();
        Transaction tx = null;
        try {
            Session session = HibernateUtil.openSession();
            tx = session.beginTransaction();
            // doWork hands over the session's JDBC connection, so the procedure runs inside the
            // transaction begun above.
            session.doWork(connection -> {
                try (CallableStatement call = connection.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)")) {
                    call.setString(1, path);
                    call.execute();
                }
            });
            tx.commit();
        } catch (RuntimeException ex) {
            Logger.getLogger(BackupManager.class.getName()).log(Level.SEVERE, "backup " + path, ex);
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            // Неполная копия не должна считаться последней.
            delete(new File(path));
        }
    }

    /**
     * Удаляет самые старые копии сверх BACKUP_FILES_COUNT.
     */
    public synchronized void deleteOldBackups() {
        List<File> backups = BackupFiles.list(backupFolder);
        // The list is sorted oldest first, so the loop deletes from the front. With 12 copies and
        // a count of 10, i runs over 0 and 1. With fewer copies than the count, the bound is
        // negative and nothing is deleted.
        for (int i = 0; i < backups.size() - getUserValue("BACKUP_FILES_COUNT", 100, 10); i++) {
            delete(backups.get(i));
        }
    }

    /**
     * Deletes depth first, because File.delete removes only empty folders. A failed delete leaves
     * the file in place without an error.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Планирует копирование через каждый интервал, первое - через интервал после последней копии.
     */
    public synchronized void schedule() {
        // Cancelling the old timer first keeps a single schedule alive when this is called again
        // after a settings change.
        if (timer != null) {
            timer.cancel();
        }
        // With timeUnit 111 the interval counts seconds, otherwise hours. The setting is clamped
        // to 1..600 with 24 as fallback, so the default is 24 × 3,600,000 = 86,400,000 ms.
        long period = getUserValue("BACKUP_DBS_INTERVAL", 600, 24) * (BackupScheduler.timeUnit == 111 ? 1000L : 3600000L);
        File latest = BackupFiles.latestBackup(backupFolder);
        // The first run falls one period after the newest copy's timestamp, or comes at once if no
        // copy exists or that moment has passed. For example, a copy made 20 h ago with a 24 h
        // period gives a 4 h delay. latest always parses, because list keeps only names that do.
        long delay = latest == null ? 0 : Math.max(0, BackupFiles.parseBackupDate(latest).getTime() + period - System.currentTimeMillis());
        // A TimerTask cannot be scheduled twice, so each call makes a new task and the task field
        // points to it.
        task = new BackupTask();
        // The daemon flag keeps the timer thread from holding the program open at exit.
        timer = new Timer("BackupManager", true);
        timer.schedule(task, delay, period);
    }

    /**
     * Запуск после изменения настроек; копируется только встроенная база данных.
     */
    public void start() {
        if (!new DatabaseConfig().isConfigured()) {
            schedule();
        }
    }

    public final class BackupTask extends TimerTask {

        /** Сброшен, когда копирование выключено в настройках. */
        public volatile boolean running = true;

        @Override
        public void run() {
            // Clearing running makes later runs do nothing without cancelling the timer.
            if (running) {
                createBackup();
                deleteOldBackups();
            }
        }
    }
}
