/*
 * Tests the price-list dialog opened from the company view, using CompanyJobsTest's program and
 * helpers. A price list is stored as a string of entries "st¬<study id>¬<price>¦"; a cleared price
 * is written as "null". priced makes an organisation with a given string, each test works through
 * the dialog, and the string is read back after "Закрыть". Excel files are written with jxl and
 * passed through the file chooser to check export, import, the template and error messages.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.CompanyJobsTest.buttonsBeside;
import static unnamed.CompanyJobsTest.close;
import static unnamed.CompanyJobsTest.company;
import static unnamed.CompanyJobsTest.pressLater;
import static unnamed.CompanyJobsTest.select;
import static unnamed.CompanyJobsTest.unique;
import static unnamed.JobsData.fresh;
import static unnamed.SwingDriver.answer;
import static unnamed.SwingDriver.chooseFile;
import static unnamed.SwingDriver.clickLater;
import static unnamed.SwingDriver.find;
import static unnamed.SwingDriver.onEdt;
import static unnamed.SwingDriver.waitFor;
import static unnamed.SwingDriver.window;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dorsato.entities.Company;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.Study;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableWorkbook;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * The jobs of the price-list dialog, opened from the company view with the organisation's or the
 * list's price button, checked in the database and in the files the dialog writes and reads.
 */
public class PriceListJobsTest {

    @BeforeClass
    public static void openCompanyView() throws Exception {
        CompanyJobsTest.openCompanyView();
    }

    @AfterClass
    public static void closeProgram() throws Exception {
        CompanyJobsTest.closeProgram();
    }

    @After
    public void closeDialogs() throws Exception {
        CompanyJobsTest.disposeDialogs();
    }

    @Test
    public void keepsTheOrganisationsPricesEditedAndCleared() throws Exception {
        // Row 0 is edited to "12,5", row 1 is cleared, and row 2's "10.0" becomes "20.0" by typing
        // 2 over its first character. The result stored on close is
        // "st¬1¬12.5¦st¬2¬null¦st¬3¬20.0¦".
        Company company = priced(unique("Прайс"), "st¬1¬120.0¦st¬2¬80.0¦st¬3¬10.0¦");
        JDialog prices = openCompanyPrices(company);
        selectPrice(prices, 0);
        pressLater(prices, "Редактировать цену");
        JDialog edit = window(PriceEditDialog.class);
        // The price field takes a comma decimal, stored as 12.5.
        onEdt(() -> find(edit, NumericTextField.class, f -> true).setText("12,5"));
        close(edit, "ОК");
        selectPrice(prices, 1);
        pressLater(prices, "Очистить цену");
        selectPrice(prices, 2);
        pressLater(prices, "Редактировать цену");
        JDialog retyped = window(PriceEditDialog.class);
        NumericTextField field = find(retyped, NumericTextField.class, f -> true);
        // the 1 of "10.0" selected and typed over with a 2
        onEdt(() -> {
            field.select(0, 1);
            field.replaceSelection("2");
        });
        close(retyped, "ОК");
        close(prices, "Закрыть");
        assertEquals("st¬1¬12.5¦st¬2¬null¦st¬3¬20.0¦", fresh(company, company.getId()).getPriceList());
    }

    @Test
    public void deletesTheWholePriceListOfAList() throws Exception {
        Company company = company(unique("Прайс списка"), false, "Со стоимостью");
        RegisterExaminations list = company.getRegistersExaminations().get(0);
        // The price list is put on the organisation's first list, so the list's price button, not
        // the organisation's, is tested.
        list.setPriceList("st¬1¬100.0¦");
        ReportHelper.saveEntity(list);
        select(company);
        CompanyJobsTest.selectList(0);
        pressLater(buttonsBeside("Добавить список"), "Стоимость обследований");
        JDialog prices = window(PriceListDialog.class);
        SwingDriver.click(prices, "Удалить");
        // "Удалить" empties the whole table, and on close the list's price list is stored as null.
        assertEquals(0, rows(prices).size());
        close(prices, "Закрыть");
        assertNull(fresh(list, list.getId()).getPriceList());
    }

    @Test
    public void refusesAFileWithoutTheHeader() throws Exception {
        File file = file();
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        // The sheet has only a study name in column 5 of row 1 and none of the template's header,
        // so the import refuses it.
        workbook.createSheet("Лист1", 0).addCell(new Label(5, 1, "Осмотр врача-психиатра"));
        workbook.write();
        workbook.close();
        JDialog prices = openCompanyPrices(priced(unique("Без заголовка"), null));
        clickLater(prices, "Импортировать из файла...");
        chooseFile(file);
        assertEquals("Неверный формат файла", answer("ОК"));
        assertEquals(0, rows(prices).size());
        close(prices, "Закрыть");
    }

    @Test
    public void exportsThePricesSoThatTheyImportBack() throws Exception {
        Company company = priced(unique("Выгрузка"), "st¬1¬120.0¦st¬3¬55.5¦");
        JDialog prices = openCompanyPrices(company);
        File file = file();
        clickLater(prices, "Выгрузить в файл");
        chooseFile(file);
        // "Отмена" only dismisses the message shown after the export.
        answer("Отмена");
        SwingDriver.click(prices, "Удалить");
        // The prices are deleted before the import so the two rows the test waits for can only
        // come from the file.
        importFile(prices, file);
        waitFor("imported prices", () -> rows(prices).size() == 2);
        close(prices, "Закрыть");
        assertEquals("st¬1¬120.0¦st¬3¬55.5¦", fresh(company, company.getId()).getPriceList());
    }

    @Test
    public void savesATemplateThatImportsEveryStudy() throws Exception {
        JDialog prices = openCompanyPrices(priced(unique("Шаблон"), null));
        File file = file();
        clickLater(prices, "Создать файл шаблона для импорта");
        chooseFile(file);
        answer("Отмена");
        // The template lists every stored study in getStudiesSorted order with an empty price
        // cell, so importing it gives one row per study in that order.
        importFile(prices, file);
        List<String> studies = new ArrayList<>();
        for (Study study : ReportHelper.getStudiesSorted()) {
            studies.add(study.getStudy());
        }
        waitFor("imported studies", () -> rows(prices).size() == studies.size());
        List<String> names = new ArrayList<>();
        for (TableRow row : rows(prices)) {
            names.add((String) row.getColumnValue(0));
            assertEquals("", row.getColumnValue(1));
        }
        assertEquals(studies, names);
        close(prices, "Закрыть");
    }

    @Test
    public void dropsThePriceOfAStudyNoLongerStored() throws Exception {
        // The first entry names a study id that does not exist. The dialog shows only the other
        // row and stores the string without it on close.
        Company company = priced(unique("Без исследования"), "st¬999999¬50.0¦st¬1¬120.0¦");
        JDialog prices = openCompanyPrices(company);
        assertEquals(1, rows(prices).size());
        close(prices, "Закрыть");
        assertEquals("st¬1¬120.0¦", fresh(company, company.getId()).getPriceList());
    }

    @Test
    public void reportsAFileThatCannotBeWritten() throws Exception {
        JDialog prices = openCompanyPrices(priced(unique("Без папки"), "st¬1¬120.0¦"));
        // The file lies in a folder that does not exist, so both the template and the export
        // report "Ошибка записи Excel файла".
        File file = new File(file().getParentFile(), "no-such-folder-" + System.nanoTime() + "/prices.xls");
        clickLater(prices, "Создать файл шаблона для импорта");
        chooseFile(file);
        assertEquals("Ошибка записи Excel файла", answer("ОК"));
        clickLater(prices, "Выгрузить в файл");
        chooseFile(file);
        assertEquals("Ошибка записи Excel файла", answer("ОК"));
        close(prices, "Закрыть");
    }

    /**
     * Makes an organisation with the given price-list string, or none when code is null, and saves
     * it.
     */
    static Company priced(String name, String code) {
        Company company = company(name, false);
        company.setPriceList(code);
        ReportHelper.saveEntity(company);
        return company;
    }

    /**
     * Selects the organisation and presses the price button among those beside "Добавить
     * организацию"; the dialog is modal, hence the later press.
     */
    static JDialog openCompanyPrices(Company company) throws Exception {
        select(company);
        pressLater(buttonsBeside("Добавить организацию"), "Стоимость обследований");
        return window(PriceListDialog.class);
    }

    /**
     * Returns once the file is chosen; callers wait for the rows themselves.
     */
    static void importFile(JDialog prices, File file) throws Exception {
        clickLater(prices, "Импортировать из файла...");
        chooseFile(file);
    }

    /**
     * Sets the table's selection on the event thread to the single given row.
     */
    static void selectPrice(JDialog prices, int row) throws Exception {
        onEdt(() -> find(prices, PanelWithTable.class, t -> true).getTable().setRowSelectionInterval(row, row));
    }

    /**
     * Copies the table model's rows into a new list, so callers get a snapshot of the rows at that
     * moment.
     */
    static List<TableRow> rows(JDialog prices) {
        return new ArrayList<>(find(prices, PanelWithTable.class, t -> true).getTable().getObjectTableModel().getList());
    }

    /**
     * Names the file in the working folder with a nanoTime suffix, so each call gives a new name.
     */
    static File file() {
        return new File(System.getProperty("user.dir"), "prices-" + System.nanoTime() + ".xls");
    }
}
