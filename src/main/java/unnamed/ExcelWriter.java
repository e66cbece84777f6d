/*
 * Reads an Excel template from a stream using Russian locale settings, makes a writable copy of it
 * at the output file, and writes text and integer cells into one sheet of that copy. Callers
 * choose the sheet with setSheet before writing, because writeLabel and writeNumber add cells to
 * that sheet field. saveAndClose writes the copy to disk and then closes the template.
 */
package unnamed;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import ru.medsoftpro.util.SUtil;

/**
 * Пишет данные в копию шаблона Excel: шаблон копируется в выходной файл, ячейки заполняются на
 * выбранном листе, файл записывается в saveAndClose.
 */
public final class ExcelWriter {

    private final Window owner;
    private final Workbook template;
    private final WritableWorkbook workbook;
    private WritableSheet sheet;
    private WritableCellFormat leftFormat;

    public ExcelWriter(Window owner, InputStream templateStream, File out) throws IOException {
        this.owner = owner;
        WorkbookSettings ws = new WorkbookSettings();
        ws.setLocale(new Locale("ru", "RU"));
        try {
            template = Workbook.getWorkbook(templateStream, ws);
        } catch (BiffException ex) {
            // Wrapping BiffException in IOException means the constructor declares only
            // IOException.
            throw new IOException(ex);
        }
        //Рабочая копия
        workbook = Workbook.createWorkbook(out, template);
    }

    /**
     * Лист шаблона с этим именем, куда пишут writeLabel и writeNumber.
     */
    public void setSheet(String name) {
        sheet = workbook.getSheet(name);
    }

    /**
     * Формат ячеек с выравниванием по левому краю.
     */
    public void createLeftFormat() {
        leftFormat = new WritableCellFormat();
        try {
            // setAlignment declares WriteException. If it is thrown, the catch only logs it, and
            // leftFormat stays assigned without left alignment.
            leftFormat.setAlignment(Alignment.LEFT);
        } catch (WriteException ex) {
            Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void writeLabel(int col, int row, String text) throws WriteException {
        // Column comes before row, and both are zero-based in jxl; if setSheet was never called,
        // sheet is null and this throws.
        sheet.addCell(new Label(col, row, text, leftFormat));
    }

    public void writeNumber(int col, int row, int value) throws WriteException {
        // The int is widened to the double that jxl Number stores, so cells hold whole numbers.
        sheet.addCell(new Number(col, row, value, leftFormat));
    }

    public void saveAndClose() {
        try {
            // If write or close throws, the error is logged and a message box is shown to the
            // owner window instead of being rethrown.
            workbook.write();
            workbook.close();
        } catch (IOException | WriteException ex) {
            Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
            SUtil.Msgbox(owner, "Ошибка записи Excel файла");
        }
        // Sits outside the try, so the template is closed whether or not the copy was written.
        template.close();
    }
}
