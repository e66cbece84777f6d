package unnamed;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

/**
 * Класс загрузки данных из Excel-файла
 */
public class PriceImporter {

    private final Window owner;
    private final InterformListener listener;
    private Workbook workbook;

    /**
     * основной конструктор
     * 
     * @param owner родительское окно для диалогов
     * @param interformListener получатель загруженного прайс-листа
     */
    public PriceImporter(Window owner, InterformListener interformListener) {
        this.owner = owner;
        this.listener = interformListener;
    }

    
    /**
     * импортировать файл с актуализацией прайса
     * 
     * @param file файл импорта
     */
    public void importFile(File file) {
        try {
            workbook = Workbook.getWorkbook(file);

            // подготовка таблицы с импортируемыми исследованиями
            Sheet sheet = workbook.getSheet(0);
            // isWrongHeader returns false when the header matches, so the import runs only in this
            // branch.
            if (!isWrongHeader(sheet)) {

                // выполнение импорта асинхронно
                PriceList priceList = new PriceList();
                ImportWorker importWorker = new ImportWorker(sheet, priceList);
                // The worker starts before the progress dialog is shown, so the work is already
                // running while the dialog is up.
                importWorker.execute();
                importWorker.showProgress();
            } else {
                SUtil.Msgbox(owner, "Неверный формат файла");
            }

        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            Logger.getLogger(PriceImporter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    
    /**
     * Проверить заголовок таблицы Excel
     * 
     * @param sheet проверяемая страница Excel-файла
     * @return true, если заголовок неверный
     */
    private static boolean isWrongHeader(Sheet sheet) {

        // проверка первой строки первых трех столбцов
        if (sheet.getCell(0, 0).getContents().equals("№")
                && sheet.getCell(4, 0).getContents().equals("№")
                && sheet.getCell(8, 0).getContents().equals("№")) {

            // проверка наименования трех таблиц импортируемых позиций
            if (sheet.getCell(1, 0).getContents().equals("Специалист")
                    && sheet.getCell(5, 0).getContents().equals("Исследование")
                    && sheet.getCell(9, 0).getContents().equals("Услуга")) {

                // проверка цены
                if (sheet.getCell(2, 0).getContents().equals("Цена")
                        && sheet.getCell(6, 0).getContents().equals("Цена")
                        && sheet.getCell(10, 0).getContents().equals("Цена")) {

                    return false;   // заголовок правильный
                }
            }
        }

        return true;
    }

    
    /**
     * фоновая задача импорта
     */
    final class ImportWorker extends SwingWorker {

        private final PriceList priceList;
        private final Sheet sheet;
        private final ProgressDialog progressDialog;
        private int processedCount;

        
        /**
         * основной конструктор
         * 
         * @param sheet страница Excel файла
         * @param priceList прайс-лист для актуализации
         */
        public ImportWorker(Sheet sheet, PriceList priceList) {
            
            // Created on the calling thread, before the worker starts.
            progressDialog = new ProgressDialog(owner);
            
            this.sheet = sheet;
            this.priceList = priceList;
        }

        
        /**
         * показать диалог прогресса
         */
        public void showProgress() {
            progressDialog.setVisible(true);
        }

        /**
         * Publishes the current count and then increments it: 0, 1, 2 over the three calls.
         * Returns false once the user has stopped.
         */
        private boolean advance() {
            if (!progressDialog.isStop()) {
                publish(processedCount);

                processedCount += 1;
                return true;
            } else {
                return false;   // импорт прерван пользователем
            }
        }

        
        /**
         * считать колонку Excel
         * 
         * @param type тип колонки
         * @param columnIndex номер импортируемой колонки
         * @param initialRow стартовая строка колонки  
         */
        private void readColumn(String type, int columnIndex, int initialRow) {
            // Reads down from initialRow and stops at the first empty name, so rows after a gap
            // are ignored. The price comes from the next column.
            for (int j = initialRow; j < sheet.getRows(); j++) {

                // название считанной услуги (специалиста, исследования)
                String name = sheet.getCell(columnIndex, j).getContents();
                
                // проверка завершения списка
                if (!(name == null || name.isEmpty())) {

                    String price = sheet.getCell(columnIndex + 1, j).getContents();
                    // "150,50 руб." becomes "150.50", which gives 150.5; a price that cannot be
                    // parsed is stored as null.
                    price = price.replace("руб.", "").trim();
                    price = price.replace(",", ".");
                    
                    // цена (попытка разобрать)
                    Float priceF = SUtil.isDouble(price) ? Float.parseFloat(price) : null;

                    // запись услуги в прайс-лист
                    priceList.addStudy(type, name, priceF);

                } else {
                    break;
                }
            }
        }

        //Отображение прогресса
        @Override
        protected void process(List list) {
            for (Object o : list) {
                Integer val = (Integer) o;
                progressDialog.next(val);
            }
        }

        //Обрабатывает события при выходе
        @Override
        protected void done() {
            try {
                // get rethrows any exception from doInBackground, wrapped in ExecutionException.
                this.get();             //Поиск возможной ошибки

            } catch (ExecutionException e) {
                e.getCause().printStackTrace();
                // A failed read passes nothing to the listener.
                progressDialog.dispose();
                SUtil.Msgbox(owner, "Ошибка в Excel файле, импорт прерван");
                return;

            } catch (InterruptedException e) {
                e.getCause().printStackTrace();
            }

            progressDialog.dispose();   // закрытие диалога прогресса

            // When the user stops, the list is not passed to the listener.
            if (progressDialog.isStop()) {
                SUtil.Msgbox(owner, "Импорт прерван пользователем");
                return;
            } else {
                listener.action(priceList);
            }

         
        }

        
        /**
         * Чтение колонок специалистов, исследований и услуг
         */
        @Override
        protected Object doInBackground() throws Exception {  
            progressDialog.setMax(4);
            // Name columns 1, 5 and 9 match the header layout; row 0 is the header, so data starts
            // at row 1.
            readColumn("sp", 1, 1);

            // A stop is only checked between columns; a column already being read is always
            // finished.
            if (advance()) {
                readColumn("st", 5, 1);

                if (advance()) {
                    readColumn("sr", 9, 1);
                    advance();
                }
            }
            return null;
        }
    }
}
