/*
 * Writes medical examination rows to an Excel sheet on a SwingWorker while a ProgressDialog shows
 * progress. The caller must set writer and outputFile before running ExportTask. doInBackground
 * fetches each Examination by its row id and fills columns 1 to 8, process advances the dialog on
 * the event thread, and done saves the workbook and offers to open it. A stop request is checked
 * after each row.
 */
package unnamed;

import java.io.File;
import java.text.DateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import dorsato.entities.Examination;
import dorsato.entities.Person;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.TableRow;

/**
 * Класс для вывода данных мед. осмотров в excel
 */
public class JournalExcelExporter {

    public ExcelWriter writer;
    public final JFrame frame;
    public final ExcelFileChooser fileChooser;
    public File outputFile;

    public JournalExcelExporter(JFrame parent) {
        this.frame = parent;
        fileChooser = new ExcelFileChooser(parent);
    }

    public final class ExportTask extends SwingWorker {

        public final ProgressDialog progress;
        /**
         * Keys must run from 0 to size-1, because doInBackground looks rows up by loop index.
         */
        private final Map<Integer, TableRow> rows;

        public ExportTask(Map<Integer, TableRow> rows) {
            progress = new ProgressDialog(JournalExcelExporter.this.frame);
            this.rows = rows;
            progress.setMax(rows.size());
        }

        @Override
        protected final void process(List chunks) {
            for (Object o : chunks) {
                progress.next(((Integer) o).intValue());
            }
        }

        @Override
        protected final void done() {
            progress.dispose();
            // On cancel or on a failure of the export the workbook is never saved, so rows
            // already written are discarded.
            try {
                get();
            } catch (InterruptedException | ExecutionException ex) {
                Logger.getLogger(JournalExcelExporter.class.getName()).log(Level.SEVERE, null, ex);
                SUtil.Msgbox(frame, "Ошибка при экспорте данных, экспорт прерван");
                return;
            }
            if (progress.isStop()) {
                SUtil.Msgbox(frame, "Операция прервана пользователем");
            } else {
                writer.saveAndClose();
                int answer = SUtil.Msgbox(frame,
                        "Данные экспортированы в файл успешно. Открыть файл?",
                        "Информация",
                        4,
                        new String[]{"ОК", "Отмена"});
                if (answer == 1) {
                    fileChooser.openExcelFile(outputFile);
                }
            }

        }

        @Override
        protected final Object doInBackground() throws Exception {
            // Sheet row 1 is left for the header, so the first record goes to row 2 and record i
            // to row i+2.
            int excelRow = 2;
            for (int i = 0; i < rows.size(); i++) {
                Examination exam = ReportHelper.getEntityById(new Examination(), rows.get(i).getId());
                // A formatter is built for each row, in the default locale's medium date style,
                // and is used for the birth and give dates.
                DateFormat dfMedium = DateFormat.getDateInstance(DateFormat.MEDIUM);
                Person p = exam.getPerson();

                // A missing Person still produces a row, with a marker text in the name and
                // birth-date columns.
                if (p != null) {
                    String fullName = ReportFormatter.formatFullName(p.getSurname(), p.getName(), p.getPatronymic());
                    writer.writeLabel(1, excelRow, fullName);
                    if (p.getDateBirth() != null) {
                        writer.writeLabel(2, excelRow, dfMedium.format(p.getDateBirth()));
                    } else {
                        writer.writeLabel(2, excelRow, "");
                    }
                } else {
                    writer.writeLabel(1, excelRow, "null - ошибка");
                    writer.writeLabel(2, excelRow, "null - ошибка");
                }
                writer.writeLabel(3, excelRow, exam.getProfession());

                writer.writeLabel(4, excelRow, exam.getSubdivision());

                // Column 5 joins the two texts with a comma only when both are non-empty: "A" and
                // "B" give "A, B", while "" and "B" give "B".
                String worksFactor = ReportFormatter.emptyFactorsText();
                String diseaseFactor = ReportFormatter.getJobIdsText(exam);
                if (!worksFactor.isEmpty() && !diseaseFactor.isEmpty()) {
                    worksFactor = worksFactor + ", ";
                }
                writer.writeLabel(5, excelRow, worksFactor + diseaseFactor);
                if (exam.getNumberSt() != null) {
                    writer.writeLabel(6, excelRow, exam.getNumberSt());
                } else {
                    writer.writeLabel(6, excelRow, "");
                }
                // Columns 7 and 8: with a give date they hold the result name and that date. With
                // neither nonPassage nor numberSt, both stay blank. With nonPassage and no
                // numberSt, they show that reason and a not-passed mark. Any other case, such as a
                // numberSt without a give date, shows the non-completion reason.
                if (exam.getDateGive() != null) {
                    writer.writeLabel(7, excelRow, ReportFormatter.getExamResultName(exam));
                    writer.writeLabel(8, excelRow, dfMedium.format(exam.getDateGive()));
                } else if ((exam.getNonPassage() == null) && (exam.getNumberSt() == null)) {
                    writer.writeLabel(7, excelRow, "");
                    writer.writeLabel(8, excelRow, "");
                } else if ((exam.getNonPassage() != null) && (exam.getNumberSt() == null)) {
                    writer.writeLabel(7, excelRow, ReportFormatter.getReasonName(exam.getNonPassage()));
                    writer.writeLabel(8, excelRow, "не прошел");
                } else {
                    writer.writeLabel(7, excelRow, ReportFormatter.getReasonName(exam.getNonComplete()));
                    writer.writeLabel(8, excelRow, "не завершил");
                }
                excelRow++;
                // The stop flag is checked after the row is written, so the current row is
                // complete; on stop its index is not published.
                if (progress.isStop()) {
                    break;
                }
                // publish takes varargs, so the Integer[] delivers i itself to process.
                publish(new Integer[]{i});
            }
            return null;
        }
    }
}
