/*
 * Exports the sorted study list into a copy of a classpath Excel template, either with current
 * prices or as an empty price template. export asks for a target file, opens an ExcelWriter on the
 * template stream, then starts PriceExportTask and shows its ProgressDialog. The task writes rows
 * in the background and reports each row index to the dialog. In done it saves the file and offers
 * to open it.
 */
package unnamed;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import dorsato.entities.Study;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.util.SUtil;

/**
 * Класс для экпорта прайса в excel
 */
public class PriceExporter {

    private ExcelWriter writer;
    private final Dialog owner;
    private final ExcelFileChooser fileChooser;
    private File outputFile;
    /**
     * Set on each export call and read by exportRows on the worker thread to decide whether column
     * 6 gets the price.
     */
    private boolean withCurrentPrices = false;

    public PriceExporter(Dialog owner) {
        this.owner = owner;
        fileChooser = new ExcelFileChooser(owner);
    }

    public final void export(boolean withCurrentPrices) {
        this.withCurrentPrices = withCurrentPrices;
        // Studies are loaded before the file dialog, so the query runs even when no file is
        // chosen.
        List<Study> listStudy = ReportHelper.getStudiesSorted();
        if (withCurrentPrices) {
            // The default file name depends on the mode; a null result ends the export before
            // anything is written.
            outputFile = fileChooser.chooseSaveFile("study_prices.xls");
        } else {
            outputFile = fileChooser.chooseSaveFile("priceTemplate.xls");
        }
        if (outputFile == null) {
            return;
        }
        URL template = getClass().getResource("/examinations302/res/cost_template.xls");
        try {
            writer = new ExcelWriter(owner, template.openStream(), outputFile);
        } catch (IOException ex) {
            Logger.getLogger(PriceExporter.class.getName()).log(Level.SEVERE, null, ex);
            SUtil.Msgbox(owner, "Ошибка записи Excel файла");
            return;
        }
        // The sheet must be selected before the task starts writing rows into it.
        writer.setSheet("Лист1");
        writer.createLeftFormat();
        PriceExportTask exporter = new PriceExportTask(listStudy);
                // execute runs before show, so the worker is already running when the progress
                // dialog becomes visible.
                exporter.execute();
                exporter.show();
    }

    final class PriceExportTask extends SwingWorker {

        private final ProgressDialog progress;
        /**
         * Counts published rows; it starts at 0 and so stays one behind numRow.
         */
        private int written;
        private final List<Study> studies;

        public PriceExportTask(List<Study> listStudy) {
            progress = new ProgressDialog(owner);
            studies = listStudy;
            progress.setMax(listStudy.size());
        }

        public final void show() {
            progress.setVisible(true);
        }

        /**
         * Rows are numbered from 1 in column 4, starting at sheet row 1 under the header (№,
         * Исследование, Цена in columns 4-6, where PriceImporter reads them), e.g. the third study
         * goes to row 3 with number 3. Column 6 holds the price only when withCurrentPrices is set,
         * otherwise it is left blank.
         */
        private Integer exportRows() throws Exception {
            boolean ok = true;
            int excelRow = 1;

            int numRow = 1;
            for (Study s : studies) {
                writer.writeNumber(4, excelRow, numRow);
                writer.writeLabel(5, excelRow, s.getStudy());
                if (withCurrentPrices) {
                    writer.writeLabel(6, excelRow, ReportFormatter.formatCurrency(s.getCost()));
                } else {
                    writer.writeLabel(6, excelRow, "");
                }
                excelRow++;
                numRow++;
                // The stop flag is checked after the row is written, so a stop keeps that row but
                // does not publish it; ok turns false only here, and the loop then ends.
                if (!progress.isStop()) {
                    publish(written);
                    written++;
                } else {
                    ok = false;
                }
                if (!ok) {
                    break;
                }
            }
            return null;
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
            // get() rethrows any exception from exportRows wrapped in ExecutionException; the
            // export is then reported as failed, and nothing is saved or reported as done.
            try {
                get();
            } catch (ExecutionException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                SUtil.Msgbox(owner, "Ошибка записи Excel файла, экспорт прерван");
                return;
            } catch (InterruptedException e) {
                // An interrupt is only logged; the method goes on to the stop check and saves as
                // usual.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
            if (progress.isStop()) {
                // The rows written before the stop are saved, which closes the file.
                writer.saveAndClose();
                SUtil.Msgbox(owner, "Операция прервана пользователем");
            } else {
                writer.saveAndClose();
                int answer = SUtil.Msgbox(owner,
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
            return exportRows();
        }
    }
}
