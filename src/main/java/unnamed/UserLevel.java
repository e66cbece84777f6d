package unnamed;

/**
 * Уровни доступа пользователей. The code of a level is its index in EmployeeDialog's levelBox.
 */
public final class UserLevel {

    public static final Integer ADMIN_LEVEL = 0;
    public static final Integer USER_LEVEL = 1;
    public static final Integer OPERATOR_LEVEL = 2;
    public static final Integer READER_LEVEL = 3;

    private static final String[] NAMES = {"Администратор программы", "Пользователь", "Оператор", "Для чтения"};

    public static Integer levelByIndex(int index) {
        return index;
    }

    /**
     * -1 for a null or unknown level.
     */
    public static int levelIndex(Integer level) {
        return (level == null || level < 0 || level >= NAMES.length) ? -1 : level;
    }

    public static String levelName(Integer level) {
        return levelIndex(level) == -1 ? "" : NAMES[level];
    }
}
