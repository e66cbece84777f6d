package unnamed;

/**
 * Единица интервала резервного копирования (BACKUP_DBS_INTERVAL): при 111 - секунды, иначе часы.
 */
public final class BackupScheduler {

    public static int timeUnit;

    private BackupScheduler() {
    }
}
