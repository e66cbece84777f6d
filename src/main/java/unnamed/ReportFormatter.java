/*
 * Static helpers that turn entity data into display text: person names, addresses, codes and
 * dates, much of it as HTML fragments with bold labels and <br/> breaks. They also answer small
 * questions about examinations, spreadsheet rows, files and form fields. All members are static,
 * and no field is written after class initialization; the static block fills the result and
 * absence-reason code tables that getExamResultName and getReasonName read. The address builders
 * share prefixIfNotEmpty or appendPart and then cut a stray leading or trailing separator.
 * Settings are read from ProgramOptions and ReportHelper on each call.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.Sheet;

import dorsato.entities.Client;
import dorsato.entities.Company;
import dorsato.entities.Examination;
import dorsato.entities.ExaminationCustom;
import dorsato.entities.ExaminationJob;
import dorsato.entities.Person;
import dorsato.entities.PersonStudy;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.STimeTextField;
import ru.medsoftpro.util.SUtil;

public class ReportFormatter {
    // Пол
    static public final CodeName MALE = new CodeName(0, "мужской");
    static public final CodeName FEMALE = new CodeName(1, "женский");

    static public final Color BRAND_COLOR = new Color(0, 121, 219);
    static public final Color WHITE_COLOR = Color.WHITE;
    static public final Color LIGHT_TEXT_COLOR = Color.WHITE;
    static public final Color TEXT_COLOR = Color.BLACK;

    //результат проведения осмотра
    public static final CodeName FIT_RESULT;
    public static final CodeName UNFIT_RESULT;
    public static final CodeName CONCLUSION_MISSING_RESULT;

    //причины непрохождения осмотра
    private static CodeName TEMP_INCAPACITY_REASON;
    private static CodeName BUSINESS_TRIP_REASON;
    private static CodeName SCHEDULED_LEAVE_REASON;
    private static CodeName DISMISSAL_REASON;
    private static CodeName REFUSAL_REASON;
    private static CodeName MATERNITY_LEAVE_REASON;
    private static CodeName OTHER_REASON;

    static {
        // Result codes 0 to 2 must stay in step with the literal case labels in getExamResultName,
        // which picks these constants by number.
        FIT_RESULT = new CodeName(0, "не имеет противопоказаний");
        UNFIT_RESULT = new CodeName(1, "имеет противопоказания");
        CONCLUSION_MISSING_RESULT = new CodeName(2, "заключение не дано");
        // Reason codes 0 to 6 must stay in step with the literal case labels in getReasonName, so
        // changing a code here alone does not change which name a stored number shows.
        TEMP_INCAPACITY_REASON = new CodeName(0, "временная нетрудоспособность");
        BUSINESS_TRIP_REASON = new CodeName(1, "командировка");
        SCHEDULED_LEAVE_REASON = new CodeName(2, "очередной отпуск");
        DISMISSAL_REASON = new CodeName(3, "увольнение");
        REFUSAL_REASON = new CodeName(4, "отказ от прохождения");
        MATERNITY_LEAVE_REASON = new CodeName(5, "декретный отпуск");
        OTHER_REASON = new CodeName(6, "другая причина");
    }

    /**
     * Unboxes a possibly null Boolean and treats null as false, so callers can test nullable flags
     * without a NullPointerException.
     */
    public static boolean isTrue(Boolean val) {
        if (val == null) {
            return false;
        }
        return val;
    }

    /**
     * Scans rows from the top and returns the index of the first row whose first four columns (A
     * to D) are all blank by isEmptyCell. If every row has content, the loop ends at
     * sheet.getRows(), the index just past the last row, so the result can serve as the next row
     * to write; an empty sheet gives 0.
     */
    public static int findFirstEmptyRow(Sheet sheet) {
        int row = 0;
        while (row < sheet.getRows()) {
            if (isEmptyCell(sheet.getCell(0, row))
                    && isEmptyCell(sheet.getCell(1, row))
                    && isEmptyCell(sheet.getCell(2, row))
                    && isEmptyCell(sheet.getCell(3, row))) {
                break;
            }
            row++;
        }
        return row;
    }

    /**
     * Prefers the short corporate name when it is non-blank after trimming; otherwise it returns
     * the trimmed full name, which may itself be empty.
     */
    public static String getCorporateName() {
        String name = ReportHelper.getAnyDataValue("CORPORATE_NAME").trim();
        String shortName = ReportHelper.getAnyDataValue("CORPORATE_SHORT_NAME").trim();
                
        if (!shortName.isEmpty()) {
            return shortName;
        }
        return name;
    }

    /**
     * A cell counts as empty when it is null, has null contents, or has contents that are only
     * whitespace.
     */
    private static boolean isEmptyCell(Cell cell) {
        if (cell == null || cell.getContents() == null || cell.getContents().trim().isEmpty()) {
            return true;
        }
        return false;
    }
    
    /**
     * Подбирает подходящую версию слова "год" согласно 
     * правилам родительского падежа в зависимости от переданного
     * значения [num]
     * @param num числовое значение для которого требуется подобрать
     * версию слова "год"
     * @return родительносклоняемое слово "год" (year)
     */
    public static String getYearWord(Integer num) {
        int i;
        if (num == null) {
            return "";
        }
        String digits = Integer.toString(num);
        // Numbers whose tens digit is 1 (11 to 19, 111, 212 and so on) always take "лет", so this
        // check runs before the last digit is looked at; for example, 12 gives "лет" even though
        // its last digit is 2.
        if (digits.length() > 1 && (digits.substring(digits.length() - 2, digits.length() - 1)).equals("1")) {
            return "лет";
        }
        // Otherwise the last digit decides: 21 gives "год", 23 gives "года", and 25 or 30 give
        // "лет".
        i = Integer.parseInt(digits.substring(digits.length() - 1));
        if ((i == 2) || (i == 3) || (i == 4)) {
            return "года";
        } else if (i == 1) {
            return "год";
        }
        return "лет";
    }

    /**
     * Probes whether an existing file can be opened for writing, and a missing file counts as not
     * locked because it can be created. FileOutputStream throws FileNotFoundException for a lock,
     * but also when the path is a directory or cannot be opened; every one of these cases yields
     * true.
     */
    public static boolean isFileLocked(File file) {
        FileOutputStream fout1 = null;
        // Если файла не существует, значит фыйл доступен (можно создать)
        if (!file.exists()) {
            return false;
        }
        try {
            // append mode, so probing the lock does not truncate the file
            fout1 = new FileOutputStream(file, true);
        } catch (FileNotFoundException ex) {
            // Если выбросилось FileNotFoundException при существующем файле,
            // то значит что файл заблокирован
            return true;
        }
        // The probe stream is closed at once so that it does not hold the file itself; a failure
        // to close is only logged, and the file is still reported as unlocked.
        try {
            fout1.close();
        } catch (IOException ex) {
            Logger.getLogger(ReportFormatter.class.getName()).log(Level.SEVERE, 
                    null, ex);
        }
        return false;
    }

    /**
     * A null client gives an empty string; otherwise the surname, name and patronymic go through
     * formatFullName.
     */
    public static String getClientFullName(Client client) {
        if (client == null) {
            return "";
        }
        return formatFullName(client.getSurname(), client.getName(),
                client.getPatronymic());
    }
    
    public static String getClientShortName(Client client) {
        return formatShortName(client.getSurname(), client.getName(),
                client.getPatronymic());
    }

    /**
     * Joins the non-null parts with single spaces and trims the result. A blank patronymic is left
     * out, and empty parts leave no spaces at the ends; for example, (null, "Ivan", "") gives
     * "Ivan".
     */
    public static String formatFullName(String surname, String name,
            String patronymic) {
        StringBuilder str = new StringBuilder();
        if (surname != null) {
            str.append(surname).append(" ");
        }
        if (name != null) {
            str.append(name).append(" ");
        }
        if (patronymic != null && (!patronymic.trim().isEmpty())) {
            str.append(patronymic);
        }
        return str.toString().trim();
    }
    
    /**
     * Produces the trimmed surname followed by initials: ("Ivanov", "Ivan", "Petrovich") gives
     * "Ivanov I.P.". Blank parts are skipped, so ("Ivanov", "", null) gives "Ivanov", and with no
     * surname only the initials remain.
     */
    public static String formatShortName(String surname, String name,
            String patronymic) {
        StringBuilder str = new StringBuilder();
        
        if (surname != null && !surname.trim().isEmpty()) {
            str.append(surname.trim()).append(" ");
        }
        if (name != null && !name.trim().isEmpty()) {
            str.append(name.substring(0, 1)).append(".");
        }
        
        if (patronymic != null && !patronymic.trim().isEmpty()) {
            str.append(patronymic.substring(0, 1)).append(".");
        }
        
        return str.toString().trim();
    }

    /**
     * Maps null to an empty string; any other text, including an empty one, comes back unchanged.
     */
    private static String emptyIfNull(String text) {
        if (text == null || text.equals("")) {
            return "";
        }
        return text;
    }

    /**
     * Walks every component registered in the manager and commits the typed text of time and date
     * fields, leaving components of other types alone. A field still showing its empty mask is
     * cleared with setValue(""), and its parse and commit are skipped. For any other text, a parse
     * failure under the default locale's short time or medium date format is logged, and
     * commitEdit is still attempted; its ParseException is also only logged.
     */
    public static void validateDateFields(ComponentsManager comps) {
        for (String key : (Set<String>) (Set) comps.getMapComponents().keySet()) {
            Component comp = (Component) comps.getMapComponents().get(key);
            if (comp instanceof STimeTextField) {
                comp = (Component) comps.getMapComponents().get(key);
                if (comp instanceof STimeTextField) {
                    STimeTextField timeTxt = (STimeTextField) comp;
                    DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT);
                    if (timeTxt.getText().equals("__:__")) {
                        timeTxt.setValue("");
                        continue;
                    }
                    try {
                        formatter.parse(timeTxt.getText());
                    } catch (ParseException ex) {
                        Logger.getLogger(ReportFormatter.class.getName()).
                            log(Level.SEVERE, null, ex);
                    }
                    try {
                        timeTxt.commitEdit();
                    } catch (ParseException ex) {
                        Logger.getLogger(ReportFormatter.class.getName()).
                            log(Level.SEVERE, null, ex);
                    }
                }
                // This continue keeps a time field from reaching the date-field branch below.
                continue;
            }
            if (comp instanceof SDataTextField) {
                comp = (Component) comps.getMapComponents().get(key);
                if (comp instanceof SDataTextField) {
                    SDataTextField dataTxt = (SDataTextField) comp;
                    DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    if (dataTxt.getText().equals("__.__.____")) {
                        dataTxt.setValue("");
                        continue;
                    }
                    try {
                        formatter.parse(dataTxt.getText());
                    } catch (ParseException ex) {
                        Logger.getLogger(ReportFormatter.class.getName()).
                            log(Level.SEVERE, null, ex);
                    }
                    try {
                        dataTxt.commitEdit();
                    } catch (ParseException ex) {
                        Logger.getLogger(ReportFormatter.class.getName()).
                            log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * Index 0 is January and 11 is December, in the nominative form; an index outside 0 to 11
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getMonthName(int index) {
        String[] monthNames = new String[] {
            "январь", "февраль", "март", "апрель", "май", "июнь", "июль", "август", 
            "сентябрь", "октябрь", "ноябрь", "декабрь"
        };
        
        return monthNames[index];
    }

    /**
     * Uses the same 0 to 11 indexing as getMonthName, but gives the genitive forms used after a
     * day number, as in "5 января".
     */
    public static String getMonthNameGenitive(int index) {
        String[] monthNames = new String[] {
            "января", "февраля", "марта", "апреля", "мая", "июня", "июля", 
            "августа", "сентября", "октября", "ноября", "декабря"
        };
        
        return monthNames[index];
    }

    /**
     * Text that is only whitespace counts as blank, as does null.
     */
    public static Boolean isBlankString(String st) {
        if (st == null || st.trim().equals("")) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    /**
     * Unlike isBlankString, there is no trimming: " " is not blank, and only null or an object
     * equal to "" counts. A non-String object never equals "", so it is never blank.
     */
    public static Boolean isBlankObject(Object st) {
        if (st == null || st.equals("")) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    /**
     * Returns the string form of a user setting, or null when the key is absent or maps to null.
     */
    public static String getUserProperty(String property) {
        Object value = ProgramOptions.getInstance().getUserProperties().get(property);
        if (value == null) {
            return null;
        }

        return value.toString();
    }

    /**
     * Reads the program-level properties the same way getUserProperty reads the user ones,
     * returning null for an absent key.
     */
    public static String getProgramProperty(String property) {
        Object value = ProgramOptions.getInstance().getProgrammProperties().get(property);
        if (value == null) {
            return null;
        }

        return value.toString();
    }

    /**
     * Formats today's date in the default locale's medium style, the same style that
     * formatPersonInfo and generateUniqueListName use.
     */
    public static String getCurrentDate() {
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return formatter.format(new Date());
    }

    /**
     * Получает количество лет между двумя датами с точностью в 365,25 дней для 1 
     * года
     * @param d1 - первая дата
     * @param d2 - вторая дата
     * @return количество лет полных, между двумя датами. 
     */
    public static int getYearsBetween(Date d1, Date d2) {
        // Dividing by 365.25 averages out leap days, and the cast truncates toward zero; for
        // example, 3652 days gives 9.998, which becomes 9 full years.
        Integer days = SUtil.getDaysBetweenDate(d1, d2);
        return (int) (days / 365.25); 
    }

    /**
     * Builds an HTML fragment holding the company name and an address joined from region, village,
     * street, house and flat. The variable address records where the address text starts, so only
     * a separator at that exact position is cut. For example, with no region and the village
     * "Village", the text ", Village" after the label becomes "Village".
     */
    public static String formatCompanyInfo(Company company) {
        StringBuilder str = new StringBuilder();

        str.append("<b>Название организации:</b> ").
                append(company.getCompanyName());

        str.append("<br/><b>Адрес:</b> ");
        int address = str.length();
        str.append(prefixIfNotEmpty("", company.getRegion()));
        str.append(prefixIfNotEmpty(", ", company.getVillage()));
        str.append(prefixIfNotEmpty(", ", company.getStreet()));
        str.append(prefixIfNotEmpty(", д.", company.getHouse()));
        str.append(prefixIfNotEmpty(", кв.", company.getFlat()));

        // Without a region the address itself starts with ", ", which is cut.
        String result = str.toString();
        if (result.startsWith(", ", address)) {
            result = result.substring(0, address) + result.substring(address + 2);
        }

        return result;
    }

    /**
     * Each part that is present gets its own separator, and then one leading ", " is dropped:
     * (null, "Main", "5", "") gives ", Main, д.5" and then "Main, д.5".
     */
    public static String formatAddress(String village, String street, String house, String flat) {
        StringBuilder str = new StringBuilder();

        str.append(prefixIfNotEmpty(", ", village));
        str.append(prefixIfNotEmpty(", ", street));
        str.append(prefixIfNotEmpty(", д.", house));
        str.append(prefixIfNotEmpty(", кв.", flat));

        String result = str.toString();
        if (result.startsWith(", ")) {
            result = result.substring(2, result.length());
        }

        return result;
    }
    
    /**
     * Appends each non-empty part followed by ", ", with the street prefixed by "ул. " and the
     * house by "д.", and then drops the final delimiter. For example, ("R", null, "V", "S", "3",
     * "") gives "R, V, ул. S, д.3". Empty here means null or zero length, so a part that is only
     * whitespace is kept.
     */
    public static String formatFullAddress(String region, String district, String village, String street, String house, String flat) {
        StringBuilder txt = new StringBuilder();
        String delimiter = ", ";
        
        appendPart(txt, region, delimiter);
        appendPart(txt, district, delimiter);
        appendPart(txt, village, delimiter);
        appendPart(txt, street, delimiter, "ул. ");
        appendPart(txt, house, delimiter, "д.");
        appendPart(txt, flat, delimiter);
        
        String res = txt.toString();
        if (res.endsWith(delimiter)) {
            res = res.substring(0, res.length() - delimiter.length());
        }
        return res;
    }
    
    /**
     * Only the first element of alt is used, as a prefix; with no alt, the part is appended bare.
     */
    private static void appendPart(StringBuilder txt, String st, String delimit, String... alt) {
        if (st != null && !st.isEmpty()) {
            if (alt.length > 0) {
                txt.append(alt[0]);
            }
            txt.append(st).append(delimit);
        }
    }

    /**
     * A null or empty value gives an empty string; otherwise the prefix is put in front, so a
     * value that is only whitespace still gets its prefix.
     */
    private static String prefixIfNotEmpty(String alt, String value) {
        if (value == null || value.equals("")) {
            return "";
        }

        return alt + value;
    }

    /**
     * Builds an HTML block with the full name, the birth date in the default locale's medium
     * format followed by " г.", and an address made from village, street, house and flat.
     */
    public static String formatPersonInfo(Person person) {
        StringBuilder str = new StringBuilder();
        str.append(person.getSurname()).append(" ");
        str.append(person.getName()).append(" ");
        str.append(emptyIfNull(person.getPatronymic()));

        str.append("<br/>");

        str.append("<b>Дата рождения: </b>");
        Date dateBirth = person.getDateBirth();

        str.append(dateBirth == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).
            format(dateBirth)).append(" г.");

        str.append("<br/>");
        str.append("<b>Адрес: </b>");
        // This position marks where the address text begins, so the check below looks for ", "
        // only there and not in the name or date text before it.
        int address = str.length();
        str.append(emptyIfNull(person.getVillage()));

        str.append(prefixIfNotEmpty(", ", person.getStreet()));
        str.append(prefixIfNotEmpty(", д.", person.getHouse()));
        str.append(prefixIfNotEmpty(", кв.", person.getFlat()));

        // Without a village the address itself starts with ", ", which is cut.
        String text = str.toString();
        if (text.startsWith(", ", address)) {
            text = text.substring(0, address) + text.substring(address + 2);
        }
        return text;
    }

    /**
     * Uppercases only the first character and leaves the rest as it is: "abc dEF" gives "Abc dEF",
     * and null or empty input gives an empty string.
     */
    public static String capitalize(String st) {
        if (st == null || st.length() <= 0) {
            return "";
        }
        return st.substring(0, 1).toUpperCase() + st.substring(1, st.length());
    }

    /**
     * Maps a stored absence-reason code from 0 to 6 to its name from the constants set in the
     * static block; null or any other code gives an empty string.
     */
    public static String getReasonName(Integer cause) {
        if (cause == null) {
            return "";
        }
        
        switch (cause) {
            case 0:
                return TEMP_INCAPACITY_REASON.name;
            case 1:
                return BUSINESS_TRIP_REASON.name;
            case 2:
                return SCHEDULED_LEAVE_REASON.name;
            case 3:
                return DISMISSAL_REASON.name;
            case 4:
                return REFUSAL_REASON.name;
            case 5:
                return MATERNITY_LEAVE_REASON.name;
            case 6:
                return OTHER_REASON.name;
            default:
                break;
        }
        return "";
    }

    /**
     * True when the text is digits only, such as the examination number "1000".
     */
    public static boolean isNumeric(String txt) {
        // matches must match the whole string, so "" and "12a" give false. Without Unicode flags,
        // \d covers only ASCII 0 to 9, so "-1" and "1.5" also give false. A null txt throws
        // NullPointerException.
        return txt.matches("\\d+");
    }

    public static boolean containsDigit(String txt) {
        // The pattern is compiled again on each call; the .* on both sides let matches succeed
        // wherever a digit appears.
        Pattern digitPattern = Pattern.compile(".*\\d+.*", Pattern.DOTALL);
        
        // With DOTALL, "." matches line terminators too, so a digit on any line of the text
        // counts. A null txt throws NullPointerException.
        Matcher m = digitPattern.matcher(txt);
        return m.matches();
    }

    public static String formatCurrency(Float val) {
        if (val == null) {
            return "";
        }
        
        // Uses the default locale's currency format, so the symbol, the separators and the number
        // of decimals follow the machine's locale; null gives an empty string.
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
        
        return currencyFormatter.format(val);
    }

    /**
     * Получает возраст обследуемого по переданному осмотру в годах
     * @param examination - осмотр с ранее установленными датами (датой выдачи 
     * и датой прохождения)
     * @return возраст в годах на дату выдачи или, если не установлена, 
     * на дату прохождения или если нет и этих дат - на текущую дату
     */
    public static int getExamAgeInYears(Examination examination) {
        // The issue date has priority, then the entry date, then today, and the age is counted
        // from the person's birth date to that date. A null person throws NullPointerException.
        Integer years = 0;
        if (examination.getDateIssued() != null) {
            years = ReportFormatter.getYearsBetween(examination.getPerson().
                getDateBirth(), examination.getDateIssued());
            
        } else if (examination.getDateEnter() != null) {
            years = ReportFormatter.getYearsBetween(examination.getPerson().
                getDateBirth(), examination.getDateEnter());
            
        } else {
            years = ReportFormatter.getYearsBetween(examination.getPerson().
                getDateBirth(), new Date());
        }
        
        return years;
    }

    /**
     * Counts the examinations not marked as deleted; a null deleted flag counts as not deleted,
     * and an empty list gives 0.
     */
    public static int countNotDeleted(List<Examination> list) {
        int count = 0;
        for (Iterator<Examination> it = list.iterator(); it.hasNext();) {
            Examination examination = it.next();
            if (examination.getDeleted() != null && examination.getDeleted()) {
                continue;
            }
            count++;
        }

        return count;
    }

    /**
     * Returns true as soon as any study has a result date; an empty study list gives false, and a
     * null exam throws NullPointerException.
     */
    public static boolean hasStudyResults(Examination exam) {
        boolean hasData = false;
        List<PersonStudy> listPersonStudy = exam.getListPersonStudy();
        for (Iterator<PersonStudy> it = listPersonStudy.iterator(); it.hasNext();) {
            PersonStudy study = it.next();
            if (study.getDateResult() != null) {
                hasData = true;
                break;
            }
        }

        return hasData;
    }

    /**
     * Maps result codes 0, 1 and 2 to the names for fit, unfit and missing conclusion from the
     * static block; null or any other code gives an empty string.
     */
    public static String getExamResultName(Examination exam) {
        if (exam.getExamResult() == null) {
            return "";
        }

        Integer code = exam.getExamResult();
        switch (code) {
            case 0:
                return FIT_RESULT.name; 
            case 1:
                return UNFIT_RESULT.name;
            case 2:
                return CONCLUSION_MISSING_RESULT.name; 
            default:
                return "";
        }
    }

    /**
     * Gives the opposite of hasStudyResults for a non-null exam; a null exam gives false here
     * instead of throwing.
     */
    public static boolean hasNoStudyResults(Examination exam) {
        if (exam == null) {
            return false;
        }

        boolean hasData = false;
        List<PersonStudy> listPersonStudy = exam.getListPersonStudy();
        for (Iterator<PersonStudy> it = listPersonStudy.iterator(); it.hasNext();) {
            PersonStudy study = it.next();
            if (study.getDateResult() != null) {
                hasData = true;
                break;
            }
        }
        if (!hasData) {
            return true;
        }
        return false;
    }

    /**
     * Counts listed and custom jobs together; for example, 3 listed jobs and 2 custom jobs give
     * "Всего:5", with no space after the colon.
     */
    public static String getJobsCountText(Examination examination) {
        StringBuilder txt = new StringBuilder();
        txt.append("Всего:").append(examination.getJobs().size() + examination.getCustomJobs().size());
        return txt.toString();
    }

    /**
     * Builds a register name for the current year. While ReportHelper reports a register of that
     * name for the company, it appends " (1)", " (2)" and so on until a name is free. The year is
     * taken as characters 6 to 9 of the default medium date, which hold the year when that format
     * is dd.MM.yyyy.
     */
    public static String generateUniqueListName(Company company) {
        Date current = new Date();
        String year = DateFormat.getDateInstance(DateFormat.MEDIUM).
            format(current).substring(6, 10);
        
        String nameExam = "Список контингента лиц за " + year + " г.";
        int index = 0;
        String txt = nameExam;
        while (ReportHelper.hasRegisterNamed(company, txt)) {
            index++;
            txt = nameExam + " (" + Integer.toString(index) + ")";
        }

        return txt;
    }

    /**
     * Produces three labelled HTML lines, each ending in <br/>: the company name from the
     * examination's register, then the subdivision and the profession, the last two empty when
     * null.
     */
    public static String formatExaminationHeader(Examination examination) {
        StringBuilder str = new StringBuilder();

        str.append("<b>Организация:</b> ").append(examination.getRegisterExaminations().getCompanyName()).append("<br/>");
        str.append("<b>Подразделение:</b> ").append(emptyIfNull(examination.getSubdivision())).append("<br/>");
        str.append("<b>Профессия:</b> ").append(emptyIfNull(examination.getProfession())).append("<br/>");

        
        return str.toString();
    }

    /**
     * Returns the buildJobsHtml output, which is an empty string when the examination has neither
     * kind of job.
     */
    public static String getJobsHtml(Examination examination) {
        StringBuilder jobs = new StringBuilder();        
        jobs.append(buildJobsHtml(examination));

        return jobs.toString();
    }

    /**
     * Emits up to two HTML tables with one row per job: listed jobs show as "id. name" and custom
     * jobs by name alone. Each table, with its bold heading, appears only when its list is
     * non-empty.
     */
    private static String buildJobsHtml(Examination examination) {
        StringBuilder txt = new StringBuilder();

        if (examination.getJobs().size() > 0) {
            txt.append("<br/>");
            txt.append("<b>Отдельные виды профессиональной деятельности").append("</b>");
            txt.append("<table width=\"100%\" cellspacing=\"0\" ><tbody>");
            
            for (ExaminationJob job : examination.getJobs()) {
                txt.append("<tr>");
                txt.append("<td style=\"border: 1px solid #EFEFEF\">");
                txt.append(job.getJob().getJobId()).append(". ").
                    append(job.getJob().getJobName());
                
                txt.append("</td>");
                txt.append("</tr>");
            }
            txt.append("</tbody></table>");
        }
        
        if (examination.getCustomJobs().size() > 0) {
            txt.append("<br/>");
            txt.append("<b>Пользовательские виды профессиональной деятельности").append("</b>");
            txt.append("<table width=\"100%\" cellspacing=\"0\" ><tbody>");
            for (ExaminationCustom customJob : examination.getCustomJobs()) {
                txt.append("<tr>");
                txt.append("<td style=\"border: 1px solid #EFEFEF\">");
                txt.append(customJob.getJobName());
                txt.append("</td>");
                txt.append("</tr>");
            }
            
            txt.append("</tbody></table>");
        }
        return txt.toString();
    }

    /**
     * Joins the location name and place with ", ", and either one alone is returned bare. A
     * missing location gives an empty string, and an empty name followed by a place gives just the
     * place.
     */
    public static String getStudyLocation(PersonStudy personStudy) {
        String loc = "";
        if (personStudy.getStudy().getLocation() != null) {
            if (personStudy.getStudy().getLocation().getLocationName() != null) {
                loc = personStudy.getStudy().getLocation().getLocationName();
            }
            if (personStudy.getStudy().getLocation().getLocationPlace() != null) {
                if (loc.isEmpty()) {
                    loc =  personStudy.getStudy().getLocation().getLocationPlace();
                } else {
                    loc = loc + ", " + personStudy.getStudy().getLocation().getLocationPlace();    
                }
            }
        }
        return loc; 
    }

    /**
     * Joins a client's location name and place the same way getStudyLocation does; a null client
     * or a missing location gives an empty string.
     */
    public static String getClientLocation(Client spec) {
        if (spec == null) {
            return "";
        }
        String loc = "";
        if (spec.getLocation() != null) {
            if (spec.getLocation().getLocationName() != null) {
                loc = spec.getLocation().getLocationName();
            }
            if (spec.getLocation().getLocationPlace() != null) {
                if (loc.isEmpty()) {
                    loc = spec.getLocation().getLocationPlace();
                } else {
                    loc = loc + ", " + spec.getLocation().getLocationPlace();
                }
            }
        }
        return loc; 
    }

    /**
     * Only null counts as having no number; any non-null value returns true.
     */
    public static boolean hasRegistrationNumber(Examination exam) {
        if (exam.getNumberSt() != null) {
            return true;
        }
        return false;
    }

    /**
     * Заменяет список вредных факторов на строку пустую - без указания
     * конкретных факторов
     */
    public static String emptyFactorsText() {
        StringBuilder factorsBld = new StringBuilder();

        String txtFactors = factorsBld.toString();

        if (txtFactors.endsWith(", ")) {
            txtFactors = txtFactors.substring(0, txtFactors.length() - 2);
        }

        return txtFactors.trim();        
    }

    /**
     * Gives the comma-separated ids of the listed jobs, for example "3, 7, 12", with the trailing
     * separator cut; no jobs gives an empty string.
     */
    public static String getJobIdsText(Examination examination) {
        StringBuilder jobs = new StringBuilder();
        for (ExaminationJob job : examination.getJobs()) {
            jobs.append(job.getJob().getJobId()).append(", ");
        }
        
        String txJobs = jobs.toString();
        if (txJobs.endsWith(", ")) {
            txJobs = txJobs.substring(0, txJobs.length() - 2);
        }
        
        return txJobs.trim();
    }

    /**
     * Заменяет запятые, после которых нет пробела, на точки;
     * запятые-разделители с пробелом после них сохраняются.
     */
    public static String normalizeCommas(String st) {
        // The three replacements must run in this order: separators ", " are hidden as "| ", the
        // remaining commas become dots, and the separators are then restored. For example, "1,5,
        // 2,25" becomes "1.5, 2.25". Any "| " already present in the input also comes out as ", ".
        String temp;
        temp = st.replace(", ", "| ");
        temp = temp.replace(",", ".");
        temp = temp.replace("| ", ", ");
        
        return temp;
    }

    /**
     * Gives the comma-separated ids of only those jobs whose permanent-disabled flag is true; null
     * flags are skipped, and no match gives an empty string.
     */
    public static String getPermanentDisabledJobIds(Examination examination) {
        StringBuilder sb = new StringBuilder();
        for (ExaminationJob job : examination.getJobs()) {
            if (job.getPermanentDisabled() == null 
                    || (!job.getPermanentDisabled())) {
                continue;
            }
            sb.append(job.getJob().getJobId()).append(", ");
        }

        String text = sb.toString();
        if (text.trim().isEmpty()) {
            return "";
        }

        if (text.endsWith(", ")) {
            text = text.substring(0, text.length() - 2);
        }
        
        return text;
    }
}
