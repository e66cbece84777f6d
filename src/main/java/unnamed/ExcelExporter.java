/*
 * Copies an xls template stored as a class-path resource into a file the user picks, then offers
 * to open it. exportTemplate gets the target from ExcelFileChooser, opens the resource stream and
 * hands it to writeWorkbook, which reads the template with jxl and writes a copy to the file. Only
 * a copy that was written leads to the prompt, and a yes answer goes to openExcel, which launches
 * the file through the Windows command shell. Failures are logged, and most of them are also shown
 * to the user in a message box.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;

public class ExcelExporter {

    /**
     * Returns true once the copy is written. Any failure is logged, shown in a message and gives
     * false.
     */
    private boolean writeWorkbook(java.awt.Window parent, InputStream is, File fXls) {
        // The ru_RU locale in these settings controls how jxl reads the template.
        WorkbookSettings ws = new WorkbookSettings();
        ws.setLocale(new Locale("ru", "RU"));
        try {
            // The whole stream is read into a workbook in memory, and createWorkbook then builds a
            // writable copy of it that is tied to fXls.
            Workbook wb = Workbook.getWorkbook(is, ws);
            //Рабочая копия
            WritableWorkbook workbook = Workbook.createWorkbook(fXls, wb);

            // Nothing reaches fXls until write(); close() finishes the file, and the template
            // workbook is closed only after the copy is done.
            workbook.write();
            workbook.close();
            wb.close();
            return true;
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, getClass().getName(), e);
            SOptionPane.msgbox(parent, "Ошибка создание Excel файла");

        } catch (WriteException ex) {
            Logger.getLogger(ExcelExporter.class.getName()).log(Level.SEVERE, null, ex);
            SOptionPane.msgbox(parent, "Ошибка создание Excel файла");
        } catch (BiffException ex) {
            Logger.getLogger(ExcelExporter.class.getName()).log(Level.SEVERE, null, ex);
            SOptionPane.msgbox(parent, "Ошибка создание Excel файла");
        }
        return false;

    }

    /**
     * A cancelled or refused choice gives a null file, and the method ends without a message.
     * templateUrl is resolved by Class.getResource, so a leading slash makes it a path from the
     * class-path root.
     */
    public final void exportTemplate(java.awt.Window parent, String defaultFile, String templateUrl) {
        ExcelFileChooser fileChooser = new ExcelFileChooser(parent);
        File excelFile = fileChooser.chooseSaveFile(defaultFile);
        if (excelFile != null) {
            try {
                URL in = getClass().getResource(templateUrl);
                // writeWorkbook has shown its failure, so this prompt follows only a written copy.
                // An answer of 1 is taken as OK.
                if (!writeWorkbook(parent, in.openStream(), excelFile)) {
                    return;
                }
                int answer = SUtil.Msgbox(parent, "Файл создан успешно. Открыть файл?", "Информация",
                        4, new String[]{"ОК", "Отмена"});
                if (answer == 1) {
                    openExcel(parent, excelFile);
                }

            } catch (IOException ex) {
                // This catch gets only the IOException from opening the resource stream, because
                // writeWorkbook handles its own failures; it is logged and not shown to the user.
                Logger.getLogger(ExcelExporter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Runs cmd /c start excel "path"; the quotes keep a path with spaces together as one argument.
     * If the file is missing, an error message is shown and nothing is launched.
     */
    private void openExcel(java.awt.Window parent, File excelFile) {
        if (excelFile.exists()) {
            String fileName = '"' + excelFile.getAbsolutePath() + '"';
            fileName = "excel " + fileName;
            try {
                Runtime.getRuntime().exec("cmd /c start " + fileName);
            } catch (IOException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                SUtil.Msgbox(parent, "Ошибка при запуске программы Microsoft Excel");
            }
        } else {
            SUtil.Msgbox(parent, "Ошибка при запуске файла");
        }
    }
}
