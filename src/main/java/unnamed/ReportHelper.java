/*
 * Collects static helpers for a reporting application: filling named text fields of a
 * PreviewManagerDialog, building address, doctor and company lines from stored settings and
 * entities, and running Hibernate queries. Each query method opens a session through
 * HibernateUtil, begins a transaction, runs one HQL statement and commits before returning. Many
 * lookups come in pairs: a builder returns HQL text for a table, and a count method runs matching
 * filters. Other helpers check spreadsheet rows read with jxl before import and drive Swing file
 * choosers. All static dialogs share the static parentFrame as their owner, set by the
 * one-argument constructor.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.Sheet;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.w3c.dom.Document;

import dorsato.entities.AnyData;
import dorsato.entities.Client;
import dorsato.entities.Company;
import dorsato.entities.Examination;
import dorsato.entities.Job;
import dorsato.entities.Marker;
import dorsato.entities.Person;
import dorsato.entities.PersonStudy;
import dorsato.entities.Psychiatr;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.Study;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.TableRow;

public class ReportHelper {

    public static boolean indicateNotStartedExam;
    /**
     * Owner window for the file chooser and message boxes in exportRegister; it stays null until
     * the one-argument constructor runs, and one value is shared by every instance.
     */
    public static JFrame parentFrame;

    /**
     * Adds up the strings in one column of a map made by createColumnMap and returns the total as
     * text. Empty strings are skipped, so a column holding "3", "" and "4" gives "7". A column key
     * absent from the map, or a non-numeric non-empty string, makes the loop or Integer.parseInt
     * throw.
     */
    public static String sumColumn(final Map<Integer, List<String>> mapList, final int column) {
        int res = 0;
        for (final String s : mapList.get(column)) {
            if (!s.isEmpty()) {
                res += Integer.parseInt(s);
            }
        }
        return Integer.toString(res);
    }

    /**
     * Zero becomes an empty string so that report cells stay blank instead of showing 0; any other
     * value, negative ones included, is printed as usual, so 5 gives "5".
     */
    public static String formatIntOrEmpty(final int value) {
        if (value == 0) {
            return "";
        }
        return Integer.toString(value);
    }

    /**
     * Keys run from 1 to countList inclusive, each with its own empty list, matching the column
     * numbers sumColumn expects; a countList of zero or less gives an empty map.
     */
    public static Map<Integer, List<String>> createColumnMap(final int countList) {
        final Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
        for (int i = 1; i <= countList; ++i) {
            map.put(i, new ArrayList<String>());
        }
        return map;
    }

    /**
     * Sets a fixed 900 by 700 tuning frame and turns on the PDF export and print parameter buttons
     * before the preview is shown.
     */
    public static void setupPreview(final PreviewManagerDialog previewManager) {
        previewManager.setNormScale();
        previewManager.getFrameTuning().setSize(900, 700);
        previewManager.showBtnExportPdf(null);
        previewManager.showBtnPrintParam();
    }

    /**
     * This and the next field setters skip null values, so the field keeps whatever text the
     * report template already had instead of being cleared.
     */
    public static void setStringField(final PreviewManagerDialog previewManager, final String fieldName, final String value) {
        if (value != null) {
            previewManager.setText(fieldName, value);
        }
    }

    /**
     * MEDIUM style uses the default locale, so the printed form of the date depends on the machine
     * running the report.
     */
    public static void setDateField(final PreviewManagerDialog previewManager, final String fieldName, final Date value) {
        if (value != null) {
            final DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            previewManager.setText(fieldName, df.format(value));
        }
    }

    public static void setIntegerField(final PreviewManagerDialog previewManager, final String fieldName, final Integer value) {
        if (value != null) {
            previewManager.setText(fieldName, Integer.toString(value));
        }
    }

    /**
     * The name comes from the psychiatrist's linked doctor record and is shortened by
     * ReportFormatter.formatShortName from surname, name and patronymic.
     */
    public static void setDoctorField(final PreviewManagerDialog previewManager, final String fieldName, final Psychiatr p) {
        if (p != null) {
            previewManager.setText(fieldName, ReportFormatter.formatShortName(p.getDoctor().getSurname(), p.getDoctor().getName(), p.getDoctor().getPatronymic()));
        }
    }

    public static void setClientField(final PreviewManagerDialog previewManager, final String fieldName, final Client client) {
        if (client != null) {
            previewManager.setText(fieldName, ReportFormatter.formatShortName(client.getSurname(), client.getName(), client.getPatronymic()));
        }
    }

    /**
     * Splits a date across three template fields named field plus "1", "2" and "3": day number,
     * month name from ReportFormatter, and year. A null date leaves all three fields untouched.
     */
    public static void setDateParts(final PreviewManagerDialog previewManager, final String field, final Date date, final boolean yearFull) {
        if (date == null) {
            return;
        }
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The month passed on is Calendar's 0-based index, so January is 0.
        final String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        final String month = ReportFormatter.getMonthNameGenitive(cal.get(Calendar.MONTH));
        final String year = Integer.toString(cal.get(Calendar.YEAR));
        previewManager.setText(field + "1", day);
        previewManager.setText(field + "2", month);
        // With yearFull false only characters 2 and 3 of the year text are kept, so a four-digit
        // year prints as its last two digits.
        if (yearFull) {
            previewManager.setText(field + "3", year);
        } else {
            previewManager.setText(field + "3", year.substring(2, 4));
        }
    }

    /**
     * Uses the default date style and locale; null yields an empty string so callers can
     * concatenate the result directly.
     */
    public static String formatDate(final Date date) {
        if (date == null) {
            return "";
        }
        final DateFormat dateInstance = DateFormat.getDateInstance();
        return dateInstance.format(date);
    }

    /**
     * Code 0 maps to the male word and 1 to the female word, the same codes getPatronymicSex and
     * resolveSex produce; null and any other code give an empty string.
     */
    public static String sexName(final Integer value) {
        if (value == null) {
            return "";
        }
        if (value.equals(0)) {
            return "мужской";
        }
        if (value.equals(1)) {
            return "женский";
        }
        return "";
    }

    /**
     * Joins the stored organisation name and address parts from the settings table with ", ",
     * leaving out empty parts. The region, district, village and street values are trimmed first;
     * the organisation name is not.
     */
    public static String getHospitalAddress() {
        final String hospital = getAnyDataValue("CORPORATE_NAME");
        final String region = getAnyDataValue("REGION").trim();
        final String district = getAnyDataValue("DISTRICT").trim();
        final String village = getAnyDataValue("VILLAGE").trim();
        final String street = getAnyDataValue("STREET").trim();
        final StringBuilder text = new StringBuilder();
        if (!hospital.isEmpty()) {
            text.append(hospital).append(", ");
        }
        if (!region.isEmpty()) {
            text.append(region).append(", ");
        }
        if (!district.isEmpty()) {
            text.append(district).append(", ");
        }
        if (!village.isEmpty()) {
            text.append(village).append(", ");
        }
        if (!street.isEmpty()) {
            text.append(street);
        }
        // When the street is empty the text ends with ", "; trimming leaves a final comma, which
        // is then cut. With only region and district set, "R, D, " becomes "R, D".
        String result;
        if ((result = text.toString().trim()).endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Builds one line naming the commission chair first, if the examination has a bossVkId,
     * followed by each psychiatrist of the examination in list order, each as a short name, a dash
     * and a role. Items are separated by ", ".
     */
    public static String getDoctorsText(final Examination examination) {
        final StringBuilder txt = new StringBuilder();
        if (examination.getBossVkId() != null) {
            final Client client = findClientById(examination.getBossVkId());
            txt.append(ReportFormatter.formatShortName(client.getSurname(), client.getName(), client.getPatronymic()));
            txt.append(" - психиатр, председатель ВК");
            txt.append(", ");
        }
        for (final Psychiatr psychiatr : examination.getListPsychiatr()) {
            txt.append(ReportFormatter.formatShortName(psychiatr.getDoctor().getSurname(), psychiatr.getDoctor().getName(), psychiatr.getDoctor().getPatronymic()));
            txt.append(" - ").append(psychiatr.getDoctor().getPost().toLowerCase());
            txt.append(", ");
        }
        // Every item ends with ", ", so the last two characters are removed; with no chair and no
        // psychiatrists the result is an empty string.
        String res;
        if ((res = txt.toString()).endsWith(", ")) {
            res = res.substring(0, res.length() - 2);
        }
        return res;
    }

    /**
     * Returns a new ArrayList holding the same Psychiatr objects, so adding to or removing from
     * the result leaves examination.getListPsychiatr() as it was.
     */
    public static List<Psychiatr> getPsychiatrList(final Examination examination) {
        final List<Psychiatr> list = new ArrayList<Psychiatr>();
        for (final Psychiatr psychiatr : examination.getListPsychiatr()) {
            list.add(psychiatr);
        }
        return list;
    }

    /**
     * Same joining and trailing-comma rules as getHospitalAddress, but starting from the region
     * instead of the organisation name.
     */
    public static String getAddressWithoutHospital() {
        final String region = getAnyDataValue("REGION").trim();
        final String district = getAnyDataValue("DISTRICT").trim();
        final String village = getAnyDataValue("VILLAGE").trim();
        final String street = getAnyDataValue("STREET").trim();
        final StringBuilder text = new StringBuilder();
        if (!region.isEmpty()) {
            text.append(region).append(", ");
        }
        if (!district.isEmpty()) {
            text.append(district).append(", ");
        }
        if (!village.isEmpty()) {
            text.append(village).append(", ");
        }
        if (!street.isEmpty()) {
            text.append(street);
        }
        String result;
        if ((result = text.toString().trim()).endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Empty string when the examination has no bossVkId or no client row has that id; otherwise
     * the short name from ReportFormatter.getClientShortName.
     */
    public static String getBossText(final Examination exam) {
        if (exam.getBossVkId() == null) {
            return "";
        }
        final Client boss = findClientById(exam.getBossVkId());
        if (boss != null) {
            return ReportFormatter.getClientShortName(boss);
        }
        return "";
    }

    /**
     * Returns the chair's Client row, or null when bossVkId is null or no client matches it.
     */
    public static Client getBoss(final Examination exam) {
        if (exam.getBossVkId() == null) {
            return null;
        }
        final Client boss = findClientById(exam.getBossVkId());
        if (boss != null) {
            return boss;
        }
        return null;
    }

    /**
     * The company name always comes first; phone, email and OKVED parts are each appended with
     * their label only when non-null, so an empty string value still adds its label.
     */
    public static String getCompanyInfo(final Examination exam) {
        final Company company = exam.getRegisterExaminations().getCompany();
        final StringBuilder text = new StringBuilder();
        text.append(company.getCompanyName());
        if (company.getPhone() != null) {
            text.append(", телефон: ").append(company.getPhone());
        }
        if (company.getEmail() != null) {
            text.append(", email: ").append(company.getEmail());
        }
        if (company.getOkved() != null) {
            text.append(", ОКВЭД: ").append(company.getOkved());
        }
        return text.toString();
    }

    /**
     * Returns null unless the CHANGE_ORDER setting parses as true. Boolean.parseBoolean accepts
     * only "true" in any letter case, and a missing setting falls back to "FALSE". When enabled,
     * the trimmed CHANGE_ORDER_TEXT setting is returned, or "" if that key is missing.
     */
    public static String getChangeOrderText() {
        String orderText = null;
        if (Boolean.parseBoolean(getAnyDataValueOrDefault("CHANGE_ORDER", "FALSE"))) {
            orderText = getAnyDataValue("CHANGE_ORDER_TEXT").trim();
        }
        return orderText;
    }

    public ReportHelper() {
    }

    /**
     * Writes the static field, so creating a second instance with another frame changes the owner
     * used by every static dialog in this class.
     */
    public ReportHelper(final JFrame parent) {
        ReportHelper.parentFrame = parent;
    }

    /**
     * Loads the register by id, asks the user for a target .xml file, and writes the register's
     * examinations there through ExamXmlIO. Cancelling the chooser, a locked target, or declining
     * the overwrite prompt leaves file null, and nothing is written.
     */
    public void exportRegister(final Integer id) {
        // A new session: the list and its examinations are read as they are in the database now.
        HibernateUtil.closeSession();
        final RegisterExaminations register = getEntityById(new RegisterExaminations(), id);
        final String defaultName = "export.xml";
        final ExtensionFileFilter filter = new ExtensionFileFilter("xml", "*.xml-файлы");
        final JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The chooser opens in the user's home directory with export.xml preselected.
        chooser.setSelectedFile(new File(System.getProperty("user.home"), defaultName));
        File file = null;
        final int showSaveDialog = chooser.showSaveDialog(ReportHelper.parentFrame);
        if (showSaveDialog == JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
            final String name = file.getName();
            // Names typed without the .xml ending get it appended, so "report" is saved as
            // "report.xml". The locked and exists checks below then look at the final name.
            if (!name.endsWith(".xml")) {
                file = new File(file.getPath() + ".xml");
            }
            // A file that ReportFormatter reports as locked is refused with a message, and no
            // overwrite prompt is shown.
            if (ReportFormatter.isFileLocked(file)) {
                SUtil.Msgbox(ReportHelper.parentFrame, "Сохранить файл под именем, совпадающим с именем открытого документа невозможно. Укажите другое имя или закройте другой документ.");
                file = null;
            }
            else if (file.exists()) {
                // The export goes ahead only when the two-button box returns 1; any other answer,
                // closing the box included, cancels it.
                final int i = SUtil.Msgbox(ReportHelper.parentFrame, "Файл уже существует. Перезаписать?", "Внимание", 4, new String[] { "ОК", "Отмена" });
                if (i != 1) {
                    file = null;
                }
            }
        }
        // A fresh DOM document is filled by exportRegisterExaminations and then written to the
        // chosen file; both steps run on the same document object.
        if (file != null) {
            final ExamXmlIO exporter = new ExamXmlIO(ReportHelper.parentFrame);
            new ExamXmlIO(ExamXmlIO.parentFrame);
            final Document document = ExamXmlIO.createDocument();
            exporter.exportRegisterExaminations(document, register);
            ExamXmlIO.writeDocument(document, file);
        }
    }

    /**
     * Works in the current working directory. If the database file exists, a leftover copy with a
     * leading underscore is deleted. If only the underscored copy exists, it is renamed to the
     * plain name. The method returns true only when neither file was found; the results of delete
     * and renameTo are not checked.
     */
    public boolean migrateDatabaseFile() {
        int result = 0;
        final File file = new File(System.getProperty("user.dir"), "PsychExam342_DB");
        if (file.exists()) {
            result = 1;
            final File oldFile = new File(System.getProperty("user.dir"), "_PsychExam342_DB");
            if (oldFile.exists()) {
                oldFile.delete();
            }
        }
        else {
            final File oldFile = new File(System.getProperty("user.dir"), "_PsychExam342_DB");
            if (oldFile.exists()) {
                result = 1;
                oldFile.renameTo(new File(System.getProperty("user.dir"), "PsychExam342_DB"));
            }
        }
        return result == 0;
    }

    /**
     * Maps a numeric criteria code to an extra HQL clause for countExaminations; each clause
     * starts with "and" so it can follow the main condition. Codes other than 13, 23, 15 and 17
     * give an empty string, so the count is not narrowed.
     */
    private static String buildCriteria(final int criteria) {
        String crit = "";
        switch (criteria) {
            case 13: {
                crit = "and examination.person.sex = " + ReportFormatter.FEMALE.code;
                break;
            }
            case 23: {
                crit = "and examination.person.sex = " + ReportFormatter.MALE.code;
                break;
            }
            case 15: {
                crit = "and examination.age < 18";
                break;
            }
            case 17: {
                crit = "and examination.persistentDisability = TRUE";
                break;
            }
        }
        return crit;
    }

    /**
     * Returns each distinct non-null profession among the non-deleted examinations of the
     * register; group by removes duplicates. Rows come back in whatever order the database
     * returns.
     */
    public static List<String> getProfessions(final RegisterExaminations register) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select examination.profession from Examination as examination where (examination.deleted is null or examination.deleted = false) and examination.profession is not null and examination.registerExaminations = ? group by examination.profession";
        final List<String> result = session.createQuery(hql).setEntity(0, register).list();
        tx.commit();
        return result;
    }

    /**
     * Same query shape as getProfessions, applied to the subdivision column.
     */
    public static List<String> getSubdivisions(final RegisterExaminations register) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select examination.subdivision from Examination as examination where (examination.deleted is null or examination.deleted = false) and examination.subdivision is not null and examination.registerExaminations = ? group by examination.subdivision";
        final List<String> result = session.createQuery(hql).setEntity(0, register).list();
        tx.commit();
        return result;
    }

    /**
     * Counts non-deleted examinations of the company with that exact name whose dateGive lies in
     * the inclusive range begin to end, narrowed further by buildCriteria(crit). The company name
     * is placed inside a quoted literal after escapeHql doubles its single quotes.
     */
    public static Integer countExaminations(final String company, final Date begin, final Date end, final int crit) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and examination.dateGive between ? and ? and examination.registerExaminations.company.companyName='" + escapeHql(company) + "' " + buildCriteria(crit);
        // The count comes back as a Long, is unboxed here, and is narrowed to int for the return
        // value.
        final long result = (long)session.createQuery(hql).setDate(0, begin).setDate(1, end).uniqueResult();
        tx.commit();
        return (int)result;
    }

    /**
     * Updates the row with this key if one exists, or creates a new AnyData with the key; either
     * way the value is written through saveOrUpdate.
     */
    public static void setAnyDataValue(final String key, final String value) {
        AnyData anyData;
        if ((anyData = findAnyData(key)) == null) {
            (anyData = new AnyData()).setKeyValue(key);
        }
        anyData.setValueText(value);
        saveAnyData(anyData);
    }

    public static void saveAnyData(final AnyData item) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        session.saveOrUpdate(item);
        tx.commit();
    }

    /**
     * uniqueResult returns null when no row has the key; the AnyData returned is the one loaded in
     * this session.
     */
    public static AnyData findAnyData(final String key) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select anyData from AnyData as anyData where anyData.keyValue = ?";
        final AnyData result = (AnyData)session.createQuery(hql).setString(0, key).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * A missing key gives "", so callers can call trim without checking for null. A row that
     * exists but holds a null value still returns null.
     */
    public static String getAnyDataValue(final String key) {
        AnyData anyData;
        if ((anyData = findAnyData(key)) == null) {
            return "";
        }
        return anyData.getValueText();
    }

    /**
     * The default applies only when no row has the key; a stored row is returned as is, even if
     * its value is null or empty.
     */
    public static String getAnyDataValueOrDefault(final String key, final String defaultValue) {
        AnyData anyData;
        if ((anyData = findAnyData(key)) == null) {
            return defaultValue;
        }
        return anyData.getValueText();
    }

    /**
     * Matches surname and name case-insensitively through upper() and birth date exactly, ignoring
     * the patronymic and skipping persons marked deleted.
     */
    public static boolean personExists(final String surname, final String name, final Date dateBirth) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select person from Person as person where (person.deleted is null or person.deleted = false) and upper(person.surname)='" + escapeHql(surname.toUpperCase()) + "' and upper (person.name)='" + escapeHql(name.toUpperCase()) + "' and person.dateBirth=?";
        final List<Person> result = session.createQuery(hql).setDate(0, dateBirth).list();
        tx.commit();
        return !result.isEmpty();
    }

    /**
     * Uses the same match as personExists but also finds deleted persons; when several rows match,
     * the first in query order is returned.
     */
    public static Person findPerson(final String surname, final String name, final Date dateBirth) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select person from Person as person where upper(person.surname)='" + escapeHql(surname.toUpperCase()) + "' and upper (person.name)='" + escapeHql(name.toUpperCase()) + "' and person.dateBirth=?";
        final List<Person> result = session.createQuery(hql).setDate(0, dateBirth).list();
        tx.commit();
        if (result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

    /**
     * Returns HQL text only, with the dates written as yyyy-MM-dd literals; the caller runs it.
     * The filter is the one countExaminationsBetween applies with bound parameters, so the two
     * must change together.
     */
    public static String getJournalQuery(final Date begin, final Date end) {
        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        final String s = "select new dorsato.entities.forTable.ExaminationJournalForTable(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.dateGive between '" + sf.format(begin) + "' and '" + sf.format(end) + "')";
        return s + " order by examination.id ";
    }

    /**
     * Counts non-deleted examinations whose dateGive equals the date; setDate binds only the date
     * part. This is the count matching getJournalQueryOn.
     */
    public static Integer countExaminationsOn(final Date date) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.dateGive=?) ";
        final long result = (long)session.createQuery(hql).setDate(0, date).uniqueResult();
        tx.commit();
        return (int)result;
    }

    /**
     * Inclusive range count of non-deleted examinations by dateGive, the count matching
     * getJournalQuery.
     */
    public static Integer countExaminationsBetween(final Date begin, final Date end) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.dateGive between ? and ?) ";
        final long result = (long)session.createQuery(hql).setDate(0, begin).setDate(1, end).uniqueResult();
        tx.commit();
        return (int)result;
    }

    /**
     * Single-day form of getJournalQuery, with the date written as a yyyy-MM-dd literal and rows
     * ordered by examination id.
     */
    public static String getJournalQueryOn(final Date date) {
        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        final String s = "select new dorsato.entities.forTable.ExaminationJournalForTable(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.dateGive='" + sf.format(date) + "')";
        return s + " order by examination.id ";
    }

    /**
     * With withDeleted true there is no where clause at all, so the text goes straight from the
     * entity alias to "order by". countCompanies builds the same filter and must be kept in step
     * with it.
     */
    public static String getCompanyQuery(final boolean withDeleted) {
        String hql = "select new dorsato.entities.forTable.CompanyForTable(company) from Company as company ";
        String aHql = "";
        if (!withDeleted) {
            aHql += "(company.deleted is null or company.deleted = false) ";
        }
        if (!aHql.isEmpty()) {
            hql = hql + "where " + aHql;
        }
        hql += "order by company.id ";
        return hql;
    }

    /**
     * The where clause is built exactly as in getCompanyQuery, so the count matches the rows that
     * query returns.
     */
    public static Integer countCompanies(final boolean withDeleted) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(company) from Company as company ";
        String aHql = "";
        if (!withDeleted) {
            aHql += "(company.deleted is null or company.deleted = false) ";
        }
        if (!aHql.isEmpty()) {
            hql = hql + "where " + aHql;
        }
        final long result = (long)session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int)result;
    }

    /**
     * Lists the registers of one company by its id, adding the not-deleted test in front of the
     * company test when withDeleted is false. The paired count is countRegisters(Company,
     * boolean).
     */
    public static String getRegisterQuery(final Company company, final boolean withDeleted) {
        String hql = "select new dorsato.entities.forTable.RegisterExaminationsForTable(register) from RegisterExaminations as register where ";
        if (!withDeleted) {
            hql += "(register.deleted is null or register.deleted = false) and ";
        }
        hql = hql + "register.company.id=" + Integer.toString(company.getId()) + " ";
        hql += "order by register.id ";
        return hql;
    }

    /**
     * Same where clause as getRegisterQuery, without the ordering, which a count does not need.
     */
    public static int countRegisters(final Company company, final boolean withDeleted) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(register) from RegisterExaminations as register where ";
        if (!withDeleted) {
            hql += "(register.deleted is null or register.deleted = false) and ";
        }
        hql = hql + "register.company.id=" + Integer.toString(company.getId()) + " ";
        final long result = (long)session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int)result;
    }

    /**
     * The registers of all companies. Keep it in step with countRegisters(boolean).
     */
    public static String getRegistersQuery(final boolean withDeleted) {
        String hql = "select new dorsato.entities.forTable.RegisterExaminationsForTable(register) from RegisterExaminations as register ";
        if (!withDeleted) {
            hql += "where (register.deleted is null or register.deleted = false) ";
        }
        hql += "order by register.id ";
        return hql;
    }

    /**
     * Counts registers of all companies; the deleted filter is the only where clause and is left
     * out when withDeleted is true.
     */
    public static int countRegisters(final boolean withDeleted) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(register) from RegisterExaminations as register ";
        if (!withDeleted) {
            hql += "where (register.deleted is null or register.deleted = false) ";
        }
        final long result = (long)session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int)result;
    }

    /**
     * saveOrUpdate inserts a transient entity or updates a persistent one, and the commit writes
     * the change to the database before the method returns.
     */
    public static void saveEntity(final Object entity) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        session.saveOrUpdate(entity);
        tx.commit();
    }

    /**
     * The passed object serves only to supply its class; for example, getEntityById(new
     * RegisterExaminations(), id) loads a RegisterExaminations row. Session.get gives null when no
     * row has the id.
     */
    public static <T> T getEntityById(final T object, final Integer id) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final T entity = (T)session.get(object.getClass(), id);
        tx.commit();
        return entity;
    }

    /**
     * Looks up a client by its id through a bound parameter; the result is null when no row has
     * that id.
     */
    public static Client findClientById(final Integer id) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select client from Client as client where client.id = ?";
        final Client result = (Client)session.createQuery(hql).setInteger(0, id).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * Returns clients flagged includedInProgramm plus any client whose surname is exactly 'admin',
     * ordered by surname; deleted clients are not filtered out.
     */
    public static List<Client> getProgrammClients() {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select client from Client as client where (client.includedInProgramm is not null and client.includedInProgramm=true) or client.surname='admin' order by client.surname";
        final List<Client> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Exact, case-sensitive match on the study name, with single quotes in the name doubled by
     * escapeHql.
     */
    public static Study findStudyByName(final String name) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select entity from Study as entity where entity.study = '" + escapeHql(name) + "' ";
        final Study result = (Study)session.createQuery(hql).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * Counts the rows that getPersonQuery lists, because both put buildPersonFilter(txt) after
     * their select part.
     */
    public static Integer countPersonsByFilter(final String txt) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select count(person) " + buildPersonFilter(txt);
        final long result = (long)session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int)result;
    }

    /**
     * The result needs its order clause after the filter, because buildPersonFilter ends with the
     * deleted test and no ordering.
     */
    public static String getPersonQuery(final String txt) {
        final String s = "select new dorsato.entities.forTable.PersonForTable(person) " + buildPersonFilter(txt);
        return s + " order by person.surname ";
    }

    /**
     * Turns one search box string into a filter on persons. The text is lowercased first, and
     * every clause ends in "and " so the closing deleted test completes the chain. The branches
     * are tried in order, and the first that fits wins.
     */
    public static String buildPersonFilter(String txt) {
        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        txt = txt.toLowerCase();
        String hql = "from Person as person where ";
        String aHql = "";
        // Eleven characters with no space whose last eight pass SUtil.isDigit are read as three
        // initials plus a date code: for "abc" followed by eight digits, surname, name and
        // patronymic must start with a, b and c and the birth date must equal parseDateCode of the
        // digits. The length test runs before substring, so shorter text never reaches it.
        if (!txt.contains(" ") && txt.length() == 11 && SUtil.isDigit(txt.substring(3, 11))) {
            aHql = aHql + "lower(person.surname) like '" + escapeHql(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(person.name) like '" + escapeHql(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(person.patronymic) like '" + escapeHql(txt.substring(2, 3)) + "%' and ";
            aHql = aHql + "person.dateBirth = '" + sf.format(parseDateCode(txt.substring(3, 11))) + "' and ";
        }
        else if (txt.contains(" ")) {
            // Text with a space is split at the first space. The part before it is a surname
            // prefix, and everything after it, later spaces included, is a name prefix, so "ab cd"
            // matches surname ab% and name cd%.
            final int index = txt.indexOf(" ");
            aHql = aHql + "lower(person.surname) like '" + escapeHql(txt.substring(0, index)) + "%' and ";
            aHql = aHql + "lower(person.name) like '" + escapeHql(txt.substring(index + 1, txt.length())) + "%' and ";
        }
        else if (txt.length() == 2) {
            // Two letters match either a surname starting with both letters or a surname starting
            // with the first and a name starting with the second; "ab" finds surname ab% or
            // surname a% with name b%.
            aHql = aHql + "((lower(person.surname) like '" + escapeHql(txt) + "%') or (";
            aHql = aHql + "lower(person.surname) like '" + escapeHql(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(person.name) like '" + escapeHql(txt.substring(1, 2)) + "%')) and ";
        }
        else if (txt.length() == 3) {
            // Three letters likewise match either a three-letter surname prefix or the initials of
            // surname, name and patronymic in that order.
            aHql = aHql + "((lower(person.surname) like '" + escapeHql(txt) + "%') or (";
            aHql = aHql + "lower(person.surname) like '" + escapeHql(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(person.name) like '" + escapeHql(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(person.patronymic) like '" + escapeHql(txt.substring(2, 3)) + "%')) and ";
        }
        else {
            // Any other length is a plain surname prefix; an empty string becomes like '%' and so
            // returns every person who is not deleted.
            aHql = aHql + "lower(person.surname) like '" + escapeHql(txt) + "%' and ";
        }
        hql += aHql;
        // This closing clause has no trailing "and", which is what keeps the chain ending with
        // each branch's "and " valid HQL.
        hql += "(person.deleted is null or person.deleted = false)";
        return hql;
    }

    /**
     * Cuts the eight characters into parts of two, two and four joined by dots before passing them
     * to SUtil.getStringDate, so "12345678" becomes "12.34.5678". Callers pass exactly eight
     * characters; shorter text makes substring throw.
     */
    private static Date parseDateCode(final String txt) {
        final String s = txt.substring(0, 2) + "." + txt.substring(2, 4) + "." + txt.substring(4, 8);
        return SUtil.getStringDate(s);
    }

    // Doubles single quotes so that text can be placed inside an HQL string literal.
    private static String escapeHql(final String text) {
        if (text == null) {
            return null;
        }
        return text.replace("'", "''");
    }

    /**
     * Examinations of the person with no dateGive yet, where both the examination and its register
     * are not marked deleted.
     */
    public static List<Examination> findUnclosedExaminations(final Person person) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select examination from Examination as examination where examination.person=? and examination.dateGive is null and (examination.deleted is null or examination.deleted = false) and (examination.registerExaminations.deleted is null or examination.registerExaminations.deleted = false)";
        final List<Examination> result = session.createQuery(hql).setEntity(0, person).list();
        tx.commit();
        return result;
    }

    /**
     * Substring match on the job name anywhere in the text, with no case folding, wrapping each
     * row in a JobForTable.
     */
    public static List<TableRow> findJobsByName(final String descript) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select new dorsato.entities.forTable.JobForTable(job) from Job as job where job.jobName like '%" + escapeHql(descript) + "%' ";
        final List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Looks up by id without a deleted filter, so examinations marked deleted are returned too;
     * null when no row has the id.
     */
    public static Examination findExaminationById(final Integer id) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select exam from Examination as exam where exam.id = ?";
        final Examination result = (Examination)session.createQuery(hql).setInteger(0, id).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * Lists one register's examinations by register id in id order. countExaminationsInRegister
     * builds the same filter and must stay in step with it.
     */
    public static String getExaminationQuery(final RegisterExaminations register, final boolean withDeleted) {
        String hql = "select new dorsato.entities.forTable.ExaminationForTable(examination) from Examination as examination where ";
        if (!withDeleted) {
            hql += "(examination.deleted is null or examination.deleted = false) and ";
        }
        hql = hql + "examination.registerExaminations.id = " + register.getId() + " ";
        hql += "order by examination.id ";
        return hql;
    }

    /**
     * Same where clause as getExaminationQuery, without the ordering.
     */
    public static int countExaminationsInRegister(final RegisterExaminations register, final boolean withDeleted) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(examination) from Examination as examination where ";
        if (!withDeleted) {
            hql += "(examination.deleted is null or examination.deleted = false) and ";
        }
        hql = hql + "examination.registerExaminations.id = " + register.getId() + " ";
        final long result = (long)session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int)result;
    }

    /**
     * Reads the matches as a list and returns the first, so several non-deleted examinations with
     * the same numberSt do not cause an error; null when none match.
     */
    public static Examination findExaminationByNumber(final String number) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select exam from Examination as exam where (exam.deleted is null or exam.deleted = false) and exam.numberSt = ?";
        final List<Examination> result = session.createQuery(hql).setString(0, number).list();
        tx.commit();
        if (result == null || result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

    /**
     * Applies the buildPersonFilter grammar to the examination's person, and also requires that
     * the examination and its register are not deleted. This is the count for
     * getSearchExaminationQuery, whose clauses it repeats word for word.
     */
    public static int countExaminationsByFilter(String txt) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        txt = txt.toLowerCase();
        String hql = "select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.registerExaminations.deleted is null or examination.registerExaminations.deleted = false) and ";
        String aHql = "";
        if (!txt.contains(" ") && txt.length() == 11 && SUtil.isDigit(txt.substring(3, 11))) {
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeHql(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(examination.person.patronymic) like '" + escapeHql(txt.substring(2, 3)) + "%' and ";
            aHql = aHql + "examination.person.dateBirth = '" + sf.format(parseDateCode(txt.substring(3, 11))) + "' and ";
        }
        else if (txt.contains(" ")) {
            final int index = txt.indexOf(" ");
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt.substring(0, index)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeHql(txt.substring(index + 1, txt.length())) + "%' and ";
        }
        else if (txt.length() == 2) {
            aHql = aHql + "((lower(examination.person.surname) like '" + escapeHql(txt) + "%') or (";
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeHql(txt.substring(1, 2)) + "%')) and ";
        }
        else if (txt.length() == 3) {
            aHql = aHql + "((lower(examination.person.surname) like '" + escapeHql(txt) + "%') or (";
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeHql(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(examination.person.patronymic) like '" + escapeHql(txt.substring(2, 3)) + "%')) and ";
        }
        else {
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt) + "%' and ";
        }
        hql += aHql;
        hql += "(examination.person.deleted is null or examination.person.deleted = false)";
        final long result = (long)session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int)result;
    }

    /**
     * Same filter as countExaminationsByFilter, but it returns the examination entities ordered by
     * surname, and in the date-code branch it binds the birth date as the named parameter
     * dateBirth instead of writing a literal.
     */
    public static List<Examination> findExaminationsByFilter(String txt) {
        txt = txt.toLowerCase();
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select examination from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.registerExaminations.deleted is null or examination.registerExaminations.deleted = false) and ";
        String aHql = "";
        if (!txt.contains(" ") && txt.length() == 11 && SUtil.isDigit(txt.substring(3, 11))) {
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeHql(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(examination.person.patronymic) like '" + escapeHql(txt.substring(2, 3)) + "%' and ";
            // Only this branch adds the placeholder; the other branches leave the query without
            // named parameters.
            aHql += "examination.person.dateBirth = :dateBirth and ";
        }
        else if (txt.contains(" ")) {
            final int index = txt.indexOf(" ");
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt.substring(0, index)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeHql(txt.substring(index + 1, txt.length())) + "%' and ";
        }
        else if (txt.length() == 2) {
            aHql = aHql + "((lower(examination.person.surname) like '" + escapeHql(txt) + "%') or (";
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeHql(txt.substring(1, 2)) + "%')) and ";
        }
        else if (txt.length() == 3) {
            aHql = aHql + "((lower(examination.person.surname) like '" + escapeHql(txt) + "%') or (";
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeHql(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(examination.person.patronymic) like '" + escapeHql(txt.substring(2, 3)) + "%')) and ";
        }
        else {
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt) + "%' and ";
        }
        hql += aHql;
        hql += "(examination.person.deleted is null or examination.person.deleted = false) order by examination.person.surname ";
        List<Examination> result;
        // This repeats the first test above, so the :dateBirth parameter is bound exactly when the
        // placeholder was added. If the two conditions drift apart, the query ends up with an
        // unbound or unknown named parameter.
        if (!txt.contains(" ") && txt.length() == 11 && SUtil.isDigit(txt.substring(3, 11))) {
            result = session.createQuery(hql).setDate("dateBirth", parseDateCode(txt.substring(3, 11))).list();
        }
        else {
            result = session.createQuery(hql).list();
        }
        tx.commit();
        return result;
    }

    /**
     * Lowercases and escapes the search text once, then matches it anywhere in the company name,
     * village or short name. The deleted test is added only when withDeleted is false.
     */
    public static String getCompanySearchQuery(String search, final boolean withDeleted) {
        search = escapeHql(search.toLowerCase());
        String hql = "select new dorsato.entities.forTable.CompanyForTable(company) from Company as company where (lower(company.companyName) like '%" + search + "%' or lower(company.village) like '%" + search + "%' or ";
        hql = hql + "lower(company.companyShortName) like '%" + search + "%') ";
        if (!withDeleted) {
            hql += "and (company.deleted is null or company.deleted = false) ";
        }
        hql += "order by company.id ";
        return hql;
    }

    /**
     * Matches name, village or short name like getCompanySearchQuery, but it has no withDeleted
     * switch and always leaves out deleted companies.
     */
    public static int countCompaniesBySearch(String search) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        search = escapeHql(search.toLowerCase());
        String hql = "select count(company) from Company as company where (company.deleted is null or company.deleted = false) and (lower(company.companyName) like '%" + search + "%' or lower(company.village) like '%" + search + "%' or ";
        hql = hql + "lower(company.companyShortName) like '%" + search + "%') ";
        final long result = (long)session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int)result;
    }

    /**
     * Lists the other examinations of the same register as the given ones, optionally narrowed to
     * a surname prefix. listExamination must not be empty: the register is taken from its first
     * element, and get(0) throws on an empty list.
     */
    public static String getCopyCandidatesQuery(final List<Examination> listExamination, String search) {
        String hql = "select new dorsato.entities.forTable.ExaminationForCopyDirectTable(exam) from Examination as exam where (exam.deleted is null or exam.deleted = false) ";
        String aHql = "";
        if (search != null && !search.isEmpty()) {
            search = escapeHql(search.toLowerCase());
            aHql = aHql + "and lower(exam.person.surname) like '" + search + "%' ";
        }
        // Adds one "exam.id<>" clause per examination in the list, so the examinations passed in
        // never appear among the candidates.
        for (final Examination examination : listExamination) {
            aHql = aHql + "and exam.id<>" + examination.getId() + " ";
        }
        hql = hql + aHql + "and exam.registerExaminations.id= " + listExamination.get(0).getRegisterExaminations().getId();
        hql += " order by exam.id ";
        return hql;
    }

    /**
     * Builds the same where clause as getCopyCandidatesQuery, so the count and the listed rows
     * agree; the list must not be empty here either.
     */
    public static int countCopyCandidates(final List<Examination> listExamination, String search) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(exam) from Examination as exam where (exam.deleted is null or exam.deleted = false) ";
        String aHql = "";
        if (search != null && !search.isEmpty()) {
            search = escapeHql(search.toLowerCase());
            aHql = aHql + "and lower(exam.person.surname) like '" + search + "%' ";
        }
        for (final Examination examination : listExamination) {
            aHql = aHql + "and exam.id<>" + examination.getId() + " ";
        }
        hql = hql + aHql + "and exam.registerExaminations.id= " + listExamination.get(0).getRegisterExaminations().getId();
        final long result = (long)session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int)result;
    }

    /**
     * Returns HQL text for the search table. The filter is the one countExaminationsByFilter runs,
     * with the birth date written as a yyyy-MM-dd literal in the date-code branch.
     */
    public static String getSearchExaminationQuery(String txt) {
        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        txt = txt.toLowerCase();
        String hql = "select new dorsato.entities.forTable.ExaminationForSearchTable(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.registerExaminations.deleted is null or examination.registerExaminations.deleted = false) and ";
        String aHql = "";
        if (!txt.contains(" ") && txt.length() == 11 && SUtil.isDigit(txt.substring(3, 11))) {
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeHql(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(examination.person.patronymic) like '" + escapeHql(txt.substring(2, 3)) + "%' and ";
            aHql = aHql + "examination.person.dateBirth = '" + sf.format(parseDateCode(txt.substring(3, 11))) + "' and ";
        }
        else if (txt.contains(" ")) {
            final int index = txt.indexOf(" ");
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt.substring(0, index)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeHql(txt.substring(index + 1, txt.length())) + "%' and ";
        }
        else if (txt.length() == 2) {
            aHql = aHql + "((lower(examination.person.surname) like '" + escapeHql(txt) + "%') or (";
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeHql(txt.substring(1, 2)) + "%')) and ";
        }
        else if (txt.length() == 3) {
            aHql = aHql + "((lower(examination.person.surname) like '" + escapeHql(txt) + "%') or (";
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeHql(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(examination.person.patronymic) like '" + escapeHql(txt.substring(2, 3)) + "%')) and ";
        }
        else {
            aHql = aHql + "lower(examination.person.surname) like '" + escapeHql(txt) + "%' and ";
        }
        hql += aHql;
        hql += "(examination.person.deleted is null or examination.person.deleted = false) order by examination.person.surname ";
        return hql;
    }

    /**
     * Compares register names with the case folded on both sides and needs an exact match among
     * the company's non-deleted registers; true when any row comes back.
     */
    public static boolean hasRegisterNamed(final Company company, final String txtName) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select company from Company as company left join company.registersExaminations as register where lower(register.registerName) = '" + escapeHql(txtName.toLowerCase()) + "' and (register.deleted is null or register.deleted = false) and company.id=" + Integer.toString(company.getId()) + " ";
        final List<Examination> result = session.createQuery(hql).list();
        tx.commit();
        return result != null && !result.isEmpty();
    }

    /**
     * Counts non-deleted registers, limited to the given company unless allCompany is true;
     * company is not read in that case. This is the count for getRegisterCopyQuery.
     */
    public static int countRegistersBySearch(String txt, final Company company, final boolean allCompany) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(register) from RegisterExaminations as register where (register.deleted is null or register.deleted = false) ";
        if (!allCompany) {
            hql = hql + "and register.company.id=" + Integer.toString(company.getId()) + " ";
        }
        // Text that is blank after trimming adds no filter; otherwise the untrimmed lowercased
        // text is matched anywhere in the company name or register name.
        if (!txt.trim().isEmpty()) {
            txt = escapeHql(txt.toLowerCase());
            hql = hql + "and (lower(register.company.companyName) like '%" + txt + "%' or ";
            hql = hql + "lower(register.registerName) like '%" + txt + "%') ";
        }
        final long result = (long)session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int)result;
    }

    /**
     * Same filters as countRegistersBySearch, ordered by register id and wrapped for the copy
     * table.
     */
    public static String getRegisterCopyQuery(String txt, final Company company, final boolean allCompany) {
        String hql = "select new dorsato.entities.forTable.RegisterExaminationsForTableForCopy(register) from RegisterExaminations as register where (register.deleted is null or register.deleted = false) ";
        if (!allCompany) {
            hql = hql + "and register.company.id=" + Integer.toString(company.getId()) + " ";
        }
        if (!txt.trim().isEmpty()) {
            txt = escapeHql(txt.toLowerCase());
            hql = hql + "and (lower(register.company.companyName) like '%" + txt + "%' or ";
            hql = hql + "lower(register.registerName) like '%" + txt + "%') ";
        }
        hql += "order by register.id ";
        return hql;
    }

    /**
     * Lists the non-deleted companies other than the given one, optionally narrowed by text found
     * in the name or village; an empty search adds no text filter, though a search of spaces does.
     */
    public static String getOtherCompaniesQuery(String search, final Company company) {
        String hql = "select new dorsato.entities.forTable.CompanyForTable(company) from Company as company where (company.deleted is null or company.deleted = false) and company.id<>" + company.getId() + " ";
        if (!search.isEmpty()) {
            search = escapeHql(search.toLowerCase());
            hql = hql + "and (lower(company.companyName) like '%" + search + "%' or ";
            hql = hql + "lower(company.village) like '%" + search + "%') ";
        }
        hql += "order by company.id ";
        return hql;
    }

    /**
     * Same where clause as getOtherCompaniesQuery, without the ordering.
     */
    public static int countOtherCompanies(String search, final Company company) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(company) from Company as company where (company.deleted is null or company.deleted = false) and company.id<>" + company.getId() + " ";
        if (!search.isEmpty()) {
            search = escapeHql(search.toLowerCase());
            hql = hql + "and (lower(company.companyName) like '%" + search + "%' or ";
            hql = hql + "lower(company.village) like '%" + search + "%')";
        }
        final long result = (long)session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int)result;
    }

    /**
     * True when a non-deleted examination other than exam already carries this numberSt; exam's
     * own row is excluded by its id.
     */
    public static boolean hasOtherExaminationWithNumber(final Examination exam, final String number) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select exam from Examination as exam where (exam.deleted is null or exam.deleted = false) and exam.numberSt='" + escapeHql(number) + "' and exam.id<>" + Integer.toString(exam.getId());
        final Examination result = (Examination)session.createQuery(hql).uniqueResult();
        tx.commit();
        return result != null;
    }

    /**
     * Same check as hasOtherExaminationWithNumber, taking the number from the examination itself.
     */
    public static boolean hasDuplicateNumber(final Examination exam) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select exam from Examination as exam where (exam.deleted is null or exam.deleted = false) and exam.numberSt='" + escapeHql(exam.getNumberSt()) + "' and exam.id<>" + Integer.toString(exam.getId());
        final Examination result = (Examination)session.createQuery(hql).uniqueResult();
        tx.commit();
        return result != null;
    }

    /**
     * Proposes the number for a new examination as the highest number among non-deleted
     * examinations plus one, so a maximum of 41 gives "42".
     */
    public static String getNextExaminationNumber() {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select max(exam.number) from Examination as exam where (exam.deleted is null or exam.deleted = false) ";
        final Integer result = (Integer)session.createQuery(hql).uniqueResult();
        tx.commit();
        String next;
        // With no examinations, max is null, and the INITIAL_NUMBER setting is returned as stored
        // text, or "1" when that key is missing.
        if (result == null) {
            next = getAnyDataValueOrDefault("INITIAL_NUMBER", "1");
        }
        else {
            next = Integer.toString(result + 1);
        }
        return next;
    }

    /**
     * Phrase templates for one tableId, ordered by phrase name; getPhraseNames returns just the
     * names in the same order.
     */
    public static List<TableRow> getPhraseTemplates(final int tableId) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select entity from PhraseTemplate as entity where entity.tableId=" + Integer.toString(tableId) + " order by entity.phraseName";
        final List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    public static List<String> getPhraseNames(final int tableId) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select entity.phraseName from PhraseTemplate as entity where entity.tableId=" + Integer.toString(tableId) + " order by entity.phraseName";
        final List<String> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Deletes the entity's row when the transaction commits; the object passed in must map to a
     * persistent entity.
     */
    public static void deleteEntity(final Object entity) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        session.delete(entity);
        tx.commit();
    }

    /**
     * Every study wrapped as StudyForTable, ordered by study name as the database compares it;
     * getStudyCosts reads the same rows with a different wrapper.
     */
    public static List<TableRow> getStudies() {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select new dorsato.entities.forTable.StudyForTable(study) from Study as study order by study.study ";
        final List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Only studies whose defaultInclude flag is true; a null flag counts as not included.
     */
    public static List<TableRow> getDefaultStudies() {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select new dorsato.entities.forTable.StudyForTable(study) from Study as study where (study.defaultInclude is not null and study.defaultInclude=true) order by study.study ";
        final List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Clients with a non-null post, ordered by surname; deleted clients are not filtered out here.
     */
    public static List<TableRow> getSpecialists() {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select new dorsato.entities.forTable.SpecForTable(spec) from Client as spec where spec.post is not null order by spec.surname ";
        final List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * All jobs in no fixed order.
     */
    public static List<Job> getJobs() {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select job from Job as job ";
        final List<Job> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * All locations ordered by name, wrapped for table display.
     */
    public static List<TableRow> getLocations() {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select new dorsato.entities.forTable.LocationForTable(location) from Location as location order by location.locationName ";
        final List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Same rows and order as getStudies, wrapped as StudyCostForTable instead.
     */
    public static List<TableRow> getStudyCosts() {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select new dorsato.entities.forTable.StudyCostForTable(study) from Study as study order by study.study ";
        final List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Unlike getStudies, the ordering uses lower(), so capital and small first letters sort
     * together.
     */
    public static List<Study> getStudiesSorted() {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select study from Study as study order by lower(study.study)";
        final List<Study> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Non-deleted clients for a choice list, optionally narrowed to a surname prefix matched with
     * the case folded, and ordered by surname.
     */
    public static List<TableRow> getClientsForChoice(final String surname, final Integer group) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select  new dorsato.entities.forTable.ClientForTableChoise(entity) from Client as entity where (entity.deleted is null or entity.deleted = false) ";
        if (surname != null && !surname.isEmpty()) {
            hql = hql + "and lower(entity.surname) like '" + escapeHql(surname.toLowerCase()) + "%' ";
        }
        // Group codes 200, 300 and 2400 each require one flag (bossVk, memberVk or secretary) to
        // be true; a null group or any other code adds no flag filter.
        if (group != null) {
            if (group == 200) {
                hql += "and entity.bossVk is not null and entity.bossVk=true ";
            }
            else if (group == 300) {
                hql += "and entity.memberVk is not null and entity.memberVk=true ";
            }
            else if (group == 2400) {
                hql += "and entity.secretary is not null and entity.secretary=true ";
            }
        }
        hql += "order by entity.surname";
        final List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * The single Marker whose clientCode equals code, or null when none matches.
     */
    public static Marker findMarkerByCode(final Integer code) {
        final Session session;
        final Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        final String hql = "select marker from Marker as marker where marker.clientCode = ?";
        final Marker marker = (Marker)session.createQuery(hql).setInteger(0, code).uniqueResult();
        tx.commit();
        return marker;
    }

    /**
     * Guesses sex from the patronymic ending, matched case-sensitively: "вич" gives 0 and "вна"
     * gives 1, the same codes sexName reads. Null, empty or any other ending gives -1.
     */
    public static int getPatronymicSex(final String patr) {
        int sex = -1;
        if (patr != null && !patr.isEmpty()) {
            if (patr.endsWith("вич")) {
                sex = 0;
            }
            if (patr.endsWith("вна")) {
                sex = 1;
            }
        }
        return sex;
    }

    /**
     * Checks a sheet before import and returns an error message, or null when the sheet passes.
     * The column count is checked first, then that there are rows, then only the cells of firstRow
     * are checked with validateRow. columnCount must be at least five, because validateRow reads
     * the cell at index 4.
     */
    public static String validateSheet(final int firstRow, final Sheet sheet, final int columnCount) {
        String text = null;
        if (sheet.getColumns() < columnCount) {
            text = "Неверный формат файла: количество столбцов меньше " + Integer.toString(columnCount);
        }
        else if (sheet.getRows() <= 0) {
            text = "Отсутствуют данные в файле";
        }
        else {
            final List<Cell> list = new ArrayList<Cell>();
            // Reads cells left to right from column 0 in row firstRow, so list position i is
            // spreadsheet column i + 1.
            for (int i = 0; i < columnCount; ++i) {
                list.add(sheet.getCell(i, firstRow));
            }
            final String rowText = validateRow(list);
            if (rowText != null) {
                text = "Неверный формат файла, строка 1 - " + rowText;
            }
        }
        return text;
    }

    /**
     * Checks cells at positions 0 and 1 as names, 4 as a date and 3 as a sex value; position 2 is
     * not checked. Each failure adds its message followed by "; ".
     */
    public static String validateRow(final List<Cell> list) {
        final StringBuilder txt = new StringBuilder();
        final String delimiter = "; ";
        if (!isValidName(list.get(0).getContents())) {
            txt.append("столбец 1.Фамилия - содержит недопустимые символы");
            txt.append(delimiter);
        }
        if (!isValidName(list.get(1).getContents())) {
            txt.append("столбец 2.Имя - содержит недопустимые символы");
            txt.append(delimiter);
        }
        if (!isDateCell(list.get(4))) {
            txt.append("столбец 5.Дата рождения - дата не соответствует формату даты");
            txt.append(delimiter);
        }
        if (!isSexValue(list.get(3).getContents())) {
            txt.append("столбец 4.Пол - содержимое должно соответствовать одному из значений 'мужской/женский, муж/жен, м/ж, 0/1'");
            txt.append(delimiter);
        }
        String text;
        // No failures give null instead of an empty string; otherwise the last "; " is cut, so two
        // failures read "A; B".
        if ((text = txt.toString()).trim().isEmpty()) {
            text = null;
        }
        else if (text.endsWith(delimiter)) {
            text = text.substring(0, text.length() - delimiter.length());
        }
        return text;
    }

    /**
     * Lowercases but does not trim, then needs the whole string to be one of the listed forms,
     * because matches() tests the full input; " м" with a leading space fails.
     */
    public static boolean isSexValue(final String st) {
        final String s = "^(0)|(1)|(м)|(ж)|(муж)|(жен)|(мужской)|(женский)$";
        final Pattern pattern = Pattern.compile(s);
        return pattern.matcher(st.toLowerCase()).matches();
    }

    /**
     * Maps the trimmed, lowercased cell text to 0 or 1 using the forms isSexValue accepts.
     * Anything else falls back to the patronymic ending and, if that is unknown too, to asking the
     * user.
     */
    public static int resolveSex(final Dialog dialog, final String st, final Person person) {
        final String sex = st.trim().toLowerCase();
        int iSex = 0;
        if (sex.equals("0") || sex.equals("м") || sex.equals("муж") || sex.equals("мужской")) {
            iSex = 0;
        }
        else if (sex.equals("1") || sex.equals("ж") || sex.equals("жен") || sex.equals("женский")) {
            iSex = 1;
        }
        else {
            // The patronymic decides when the cell text is unrecognised; only -1 from
            // getPatronymicSex leads to the question below.
            iSex = getPatronymicSex(person.getPatronymic());
            if (iSex == -1) {
                // Answer 1 gives 0 and answer 2 gives 1; any other return value, closing the box
                // included, falls back to 0.
                final int ans = SUtil.MsgboxQuestion(dialog, "Сбой при определении пола работника. Работник: " + person.getSurname() + " " + person.getName() + " " + person.getPatronymic() + ". Выберите пол самостоятельно.", new String[] { "мужской", "женский" });
                if (ans == 1) {
                    iSex = 0;
                }
                else if (ans == 2) {
                    iSex = 1;
                }
                else {
                    iSex = 0;
                }
            }
        }
        return iSex;
    }

    /**
     * Cells typed as dates by the spreadsheet pass at once. Text cells must first match two, two
     * and four digits separated by dots or by slashes, and then SUtil.isDate has the final say.
     */
    public static boolean isDateCell(final Cell cell) {
        boolean res = true;
        if (cell.getType() == CellType.DATE) {
            res = true;
        }
        else {
            final String st = cell.getContents().trim();
            final String s = "^([0-9]{2}\\.[0-9]{2}\\.[0-9]{4})|([0-9]{2}/[0-9]{2}/[0-9]{4})$";
            final Pattern pattern = Pattern.compile(s);
            final boolean matches = pattern.matcher(st).matches();
            res = false;
            if (!matches) {
                res = false;
            }
            else {
                res = SUtil.isDate(st);
            }
        }
        return res;
    }

    /**
     * Uses the same date check as isDateCell: a typed date cell returns its own value, and
     * matching text is parsed by SUtil.getStringDate. Text that does not match gives null.
     */
    public static Date getCellDate(final Cell cell) {
        if (cell.getType() == CellType.DATE) {
            return ((DateCell)cell).getDate();
        }
        final String st = cell.getContents().trim();
        final String s = "^([0-9]{2}\\.[0-9]{2}\\.[0-9]{4})|([0-9]{2}/[0-9]{2}/[0-9]{4})$";
        final Pattern pattern = Pattern.compile(s);
        final boolean matches = pattern.matcher(st).matches();
        if (!matches) {
            return null;
        }
        return SUtil.getStringDate(st);
    }

    /**
     * Only .xls files are offered, starting in defaultPath; the result is null when the dialog is
     * cancelled, and no extension is added.
     */
    public static File chooseExcelFile(final Window dialog, final String defaultPath) {
        File file = null;
        final ExtensionFileFilter filter = new ExtensionFileFilter("xls", "*.xls - файлы Excel");
        final JFileChooser chooser = new JFileChooser(new File(defaultPath));
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        final int showOpenDialog = chooser.showOpenDialog(dialog);
        if (showOpenDialog == JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
        }
        return file;
    }

    /**
     * Accepts Latin letters, the Cyrillic range А to я, whitespace and hyphens. Ё and ё lie
     * outside that Unicode range, so they are listed on their own. The + makes an empty string
     * fail.
     */
    public static boolean isValidName(final String st) {
        final String s = "^[A-Za-zА-яЁё\\s\\-]+$";
        final Pattern pattern = Pattern.compile(s);
        return pattern.matcher(st).matches();
    }

    /**
     * Null or empty input gives ""; longer text is cut to len characters, so "abcdef" with len 3
     * gives "abc".
     */
    public static String truncate(final String st, final int len) {
        if (st == null || st.isEmpty()) {
            return "";
        }
        if (st.length() <= len) {
            return st;
        }
        return st.substring(0, len);
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "aBC" gives "Abc"; one
     * character is just upper-cased, and null or empty gives "".
     */
    public static String capitalize(final String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        if (text.length() == 1) {
            return text.toUpperCase();
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1, text.length()).toLowerCase();
    }

    /**
     * Orders PersonStudy objects by study name with the case ignored, after dropping one leading
     * asterisk, so marked and unmarked studies sort together.
     */
    static final class PersonStudyComparator implements Comparator {

        @Override
        public final int compare(final Object o1, final Object o2) {
            final PersonStudy personStudy1 = (PersonStudy)o1;
            final PersonStudy personStudy2 = (PersonStudy)o2;
            String st1;
            // Only a single leading "*" is removed; "*beta" is compared as "beta" and sorts after
            // "Alpha".
            if ((st1 = personStudy1.getStudyName()).startsWith("*")) {
                st1 = st1.substring(1, st1.length());
            }
            String st2;
            if ((st2 = personStudy2.getStudyName()).startsWith("*")) {
                st2 = st2.substring(1, st2.length());
            }
            return st1.compareToIgnoreCase(st2);
        }
    }
}
