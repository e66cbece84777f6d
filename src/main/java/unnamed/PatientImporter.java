/*
 * Imports the rows of a jxl sheet into an examination register. ImportWorker reads each row from
 * firstRow onward on a background thread, collects columnCount cells per row and passes them to
 * importRow. importRow validates the cells, finds or creates the Person, and builds an Examination
 * from the subdivision, profession, matched jobs and custom job. addExamination then saves the
 * examination together with its job links and studies. rowNumber and importedCount are the
 * counters that done reports in its final message, and jobMatcher is shared by all rows: matchLine
 * runs for a row before that row's results are read.
 */
package unnamed;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import dorsato.entities.Examination;
import dorsato.entities.ExaminationCustom;
import dorsato.entities.ExaminationJob;
import dorsato.entities.Job;
import dorsato.entities.Person;
import dorsato.entities.RegisterExaminations;
import dorsato.utilities.CurrentClient;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.util.SUtil;

/**
 * Импорт проверенного списка работников из файла Excel в список осмотров: лицо находится в базе
 * или вносится, для него создается осмотр с видами деятельности и исследованиями.
 */
public final class PatientImporter {

    /**
     * Столбцы файла, как в проверке ImportDialog: 16.Подразделение, 17.Профессия,
     * 18.Идентификаторы видов деятельности, 19.Пользовательский вид деятельности.
     */
    static int columnCount = 19;
    /**
     * Parent of the progress dialog and the final message, and it is passed to resolveSex.
     */
    final Dialog owner;
    final Workbook workbook;
    final RegisterExaminations register;
    final ResultTextPanel log;
    /**
     * For each row, matchLine runs first, and then noneMatched and matchedJobs give that row's
     * result.
     */
    final JobMatcher jobMatcher;
    /**
     * Zero-based sheet row where the import starts; the rows above it are never read.
     */
    final int firstRow;
    /**
     * Counts every row that was attempted, including rejected ones, while importedCount counts
     * only saved rows. For example, 10 rows with 2 failing validation give "8 из 10".
     */
    int rowNumber;
    int importedCount;

    /**
     * Only stores the arguments; nothing is read until an ImportWorker runs.
     */
    public PatientImporter(Dialog owner, Workbook workbook, RegisterExaminations register, ResultTextPanel log, JobMatcher jobMatcher, int firstRow) {
        this.owner = owner;
        this.workbook = workbook;
        this.register = register;
        this.log = log;
        this.jobMatcher = jobMatcher;
        this.firstRow = firstRow;
    }

    /**
     * Лицо с этими фамилией, именем и датой рождения, если оно есть в базе и не удалено.
     */
    static Person findPerson(String surname, String name, Date dateBirth) {
        // Runs two queries, an existence check and then a fetch, with the same three keys; it
        // returns null when no match is found.
        return ReportHelper.personExists(surname, name, dateBirth) ? ReportHelper.findPerson(surname, name, dateBirth) : null;
    }

    /**
     * Сохраняет осмотр лица (уже сохраненного) в списке, с видами деятельности и исследованиями.
     */
    static void addExamination(RegisterExaminations register, Person person, Examination exam, List<Job> jobs, List<String> customJobs) {
        // The examination must already have its person and register; age is the number of whole
        // years from the birth date to today.
        exam.setPerson(person);
        exam.setRegisterExaminations(register);
        exam.setDateEnter(new Date());
        exam.setClient(CurrentClient.getInstance().getClient());
        exam.setAge(ReportFormatter.getYearsBetween(person.getDateBirth(), new Date()));
        // Saved before the child records so that each ExaminationJob and ExaminationCustom refers
        // to a stored examination.
        ReportHelper.saveEntity(exam);
        for (Job job : jobs) {
            ExaminationJob examJob = new ExaminationJob();
            examJob.setJob(job);
            examJob.setExamination(exam);
            ReportHelper.saveEntity(examJob);
            // The link is also added to the in-memory collection, so exam reflects it before it is
            // saved again.
            exam.getJobs().add(examJob);
        }
        for (String jobName : customJobs) {
            ExaminationCustom custom = new ExaminationCustom();
            custom.setJobName(jobName);
            custom.setExamination(exam);
            ReportHelper.saveEntity(custom);
            exam.getCustomJobs().add(custom);
        }
        // Runs only after all job and custom job links are in exam's collections; the final save
        // then stores exam again.
        new ExaminationStudies(exam).save();
        ReportHelper.saveEntity(exam);
    }

    /**
     * sheetRow is zero-based, so messages show sheetRow + 1; sheet row 4 is reported as "Строка
     * 5".
     */
    private void importRow(List<Cell> values, int sheetRow) {
        // Incremented before validation, so rejected rows are counted in the total.
        rowNumber++;
        String error = ReportHelper.validateRow(values);
        if (error != null) {
            log.appendBody("<b>Строка " + (sheetRow + 1) + "</b>: " + error + ". Строка не импортирована.<br/>");
            return;
        }
        // Truncated to 30 before capitalizing; the same values serve as the lookup keys and as the
        // new person's fields, so importing the same file twice finds the person created the first
        // time.
        String surname = ReportHelper.capitalize(ReportHelper.truncate(values.get(0).getContents(), 30));
        String name = ReportHelper.capitalize(ReportHelper.truncate(values.get(1).getContents(), 30));
        Date dateBirth = ReportHelper.getCellDate(values.get(4));
        Person person = findPerson(surname, name, dateBirth);
        // An existing person is reused as stored; the address, document and phone cells of the row
        // are used only for a new person.
        if (person == null) {
            person = new Person();
            person.setSurname(surname);
            person.setName(name);
            person.setPatronymic(ReportHelper.capitalize(ReportHelper.truncate(values.get(2).getContents(), 30)));
            // Receives the owner and the partly filled person along with the raw sex cell.
            person.setSex(ReportHelper.resolveSex(owner, values.get(3).getContents(), person));
            person.setDateBirth(dateBirth);
            person.setRegion(ReportHelper.truncate(values.get(5).getContents(), 50));
            person.setDistrict(ReportHelper.truncate(values.get(6).getContents(), 50));
            person.setVillage(ReportHelper.truncate(values.get(7).getContents(), 50));
            person.setStreet(ReportHelper.truncate(values.get(8).getContents(), 50));
            person.setHouse(ReportHelper.truncate(values.get(9).getContents(), 5));
            person.setFlat(ReportHelper.truncate(values.get(10).getContents(), 5));
            person.setPolis(ReportHelper.truncate(values.get(11).getContents(), 30));
            person.setPassportSer(ReportHelper.truncate(values.get(12).getContents(), 5));
            person.setPassportNum(ReportHelper.truncate(values.get(13).getContents(), 15));
            person.setPhone(ReportHelper.truncate(values.get(14).getContents(), 30));
            ReportHelper.saveEntity(person);
        }
        Examination exam = new Examination();
        // Columns 15 to 18 are subdivision, profession, job ids and custom job; the first two are
        // trimmed and cut to 200 characters.
        exam.setSubdivision(ReportHelper.truncate(values.get(15).getContents().trim(), 200));
        exam.setProfession(ReportHelper.truncate(values.get(16).getContents().trim(), 200));
        // Пользовательский вид деятельности вносится, только если по идентификаторам ничего не найдено.
        jobMatcher.matchLine(ReportFormatter.normalizeCommas(values.get(17).getContents()));
        List<String> customJobs = new ArrayList<String>();
        String customJob = values.get(18).getContents().trim();
        // The custom job is kept only when the ids matched nothing and the cell is not blank.
        if (jobMatcher.noneMatched() && !customJob.isEmpty()) {
            customJobs.add(customJob);
        }
        addExamination(register, person, exam, jobMatcher.matchedJobs, customJobs);
        importedCount++;
    }

    /**
     * Raw SwingWorker: publish sends each sheet row index from the background thread, and process
     * hands the indexes to the progress dialog on the event thread.
     */
    final class ImportWorker extends SwingWorker {

        private final Sheet sheet;
        final ProgressDialog progress;

        public ImportWorker(Sheet sheet) {
            this.sheet = sheet;
            progress = new ProgressDialog(owner);
        }

        @Override
        protected Object doInBackground() throws Exception {
            int rows = sheet.getRows();
            // The maximum is the total number of sheet rows, and next receives the sheet row
            // index, so rows above firstRow count as already passed.
            progress.setMax(rows);
            // The stop flag is checked before each row, so a row that has started always finishes.
            for (int i = firstRow; i < rows && !progress.isStop(); i++) {
                List<Cell> values = new ArrayList<Cell>();
                // Always reads exactly columnCount cells, columns 0 to 18, whatever the row
                // contains.
                for (int j = 0; j < columnCount; j++) {
                    values.add(sheet.getCell(j, i));
                }
                importRow(values, i);
                publish(i);
            }
            return null;
        }

        @Override
        protected void process(List chunks) {
            for (Object chunk : chunks) {
                progress.next((Integer) chunk);
            }
        }

        @Override
        protected void done() {
            try {
                get();
            } catch (InterruptedException | ExecutionException ex) {
                ex.printStackTrace();
            }
            progress.dispose();
            // isStop chooses between the interrupted message and the finished message; both report
            // importedCount out of rowNumber.
            SUtil.Msgbox(owner, (progress.isStop() ? "Импорт прерван пользователем. " : "Импорт данных завершен. ")
                    + "Количество импортированных записей: " + importedCount + " из " + rowNumber);
        }
    }
}
