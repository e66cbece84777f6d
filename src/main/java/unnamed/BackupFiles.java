package unnamed;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Резервные копии в папке: каждая - подпапка backup_гггг-мм-дд_чч-мм-сс с копией базы данных.
 */
public final class BackupFiles {

    static final String NAME_FORMAT = "'backup_'yyyy-MM-dd_HH-mm-ss";

    private BackupFiles() {
    }

    /**
     * Резервные копии в папке, от старой к новой.
     */
    static List<File> list(File folder) {
        List<File> backups = new ArrayList<File>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && parseBackupDate(file) != null) {
                    backups.add(file);
                }
            }
        }
        backups.sort(Comparator.comparing(File::getName));
        return backups;
    }

    /**
     * Последняя резервная копия в папке или null, если копий нет.
     */
    public static File latestBackup(File folder) {
        List<File> backups = list(folder);
        return backups.isEmpty() ? null : backups.get(backups.size() - 1);
    }

    /**
     * Время создания копии по имени ее папки, null для другого имени.
     */
    public static Date parseBackupDate(File backup) {
        try {
            return new SimpleDateFormat(NAME_FORMAT).parse(backup.getName());
        } catch (ParseException ex) {
            return null;
        }
    }
}
