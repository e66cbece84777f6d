/*
 * Imports patients from the first sheet of an Excel workbook into the database, one Person per
 * spreadsheet row. The choose button picks a file, checks the sheet, resets the counters and
 * starts an ImportWorker while the progress dialog is shown. On a background thread the worker
 * builds a list of 15 cells for each row and hands it to importRow. importRow rejects malformed
 * rows and known patients, then saves the rest through Hibernate. The dialog's startRow, rowCount
 * and importedCount are shared by the checkbox listener, importRow and the worker's final summary.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.hibernate.Session;
import org.hibernate.Transaction;

import dorsato.entities.Person;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.util.SUtil;

public class PatientImportDialog extends javax.swing.JDialog {

    public PatientImportDialog(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        // initComponents has already attached the item listener, so selecting the box here fires
        // it and sets startRow to 1, skipping a header row by default.
        skipHeaderBox.setSelected(true);
    }

    private int startRow = 0;
    /**
     * Each row is read as this many cells, from column 0 to column 14, matching the 15 columns
     * listed in the info label.
     */
    public static int columnCount = 15;
    /**
     * Counts every row handed to importRow, including rejected ones, so the final "x of y" message
     * compares saved rows with all rows tried.
     */
    private int rowCount = 0;
    private int importedCount = 0;

    /**
     * Works on one row's cells and returns early on a bad format or a duplicate. In both cases it
     * writes a line to the log and leaves importedCount unchanged.
     */
    private void importRow(List<Cell> values) {
        rowCount++;
        String invalidRowInfo = ReportHelper.validateRow(values);
        if (invalidRowInfo != null) {
            int rn = rowCount;
            // rowCount counts from the first imported row, so one is added when the header row is
            // skipped to give the spreadsheet's own row number. For example, the first data row
            // under a header gives rowCount 1 and is reported as row 2.
            if (skipHeaderBox.isSelected()) {
                rn++;
            }
            logPanel.appendBody("Неверный формат строки  "
                    + Integer.toString(rn) + ": " + invalidRowInfo
                    + ". Строка не импортирована.<br/>");
            return;
        }

        String surname = values.get(0).getContents();
        String name = values.get(1).getContents();
        String patronymic = values.get(2).getContents();
        String sexId = values.get(3).getContents();
        Date dateBirth = ReportHelper.getCellDate(values.get(4));

        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

        // The duplicate check uses the raw cell text for surname and name, before the truncation
        // and capitalization applied below.
        if (ReportHelper.personExists(surname, name, dateBirth)) {
            logPanel.appendBody("Пациент: " + surname + " " + name + ", " + df.format(dateBirth)
                    + "г.р. уже есть в базе данных. Строка не импортирована.<br/>");
            return;
        }
        String region = values.get(5).getContents();
        String district = values.get(6).getContents();
        String city = values.get(7).getContents();
        String street = values.get(8).getContents();
        String house = values.get(9).getContents();
        String flat = values.get(10).getContents();
        String polis = values.get(11).getContents();
        String passportSer = values.get(12).getContents();
        String passportNum = values.get(13).getContents();
        String phone = values.get(14).getContents();
        // Names are cut to 30 characters before capitalizing. The address and document fields
        // below are only truncated, to 50, 5, 30 or 15 characters.
        surname = ReportHelper.capitalize(ReportHelper.truncate(surname, 30));
        name = ReportHelper.capitalize(ReportHelper.truncate(name, 30));
        patronymic = ReportHelper.capitalize(ReportHelper.truncate(patronymic, 30));

        Person person = new Person();

        person.setSurname(surname);
        person.setName(name);
        person.setPatronymic(patronymic);
        person.setSex(ReportHelper.resolveSex(this, sexId, person));
        person.setDateBirth(dateBirth);

        person.setRegion(ReportHelper.truncate(region, 50));
        person.setDistrict(ReportHelper.truncate(district, 50));
        person.setVillage(ReportHelper.truncate(city, 50));
        person.setStreet(ReportHelper.truncate(street, 50));
        person.setHouse(ReportHelper.truncate(house, 5));
        person.setFlat(ReportHelper.truncate(flat, 5));
        person.setPolis(ReportHelper.truncate(polis, 30));
        person.setPassportSer(ReportHelper.truncate(passportSer, 5));
        person.setPassportNum(ReportHelper.truncate(passportNum, 15));
        person.setPhone(ReportHelper.truncate(phone, 30));

        // Each row is committed in its own transaction, so rows saved before a later failure stay
        // in the database, and the error message reports them through importedCount.
        Session session = HibernateUtil.openSession();
        Transaction t = session.beginTransaction();
        session.save(person);
        t.commit();

        // Reached only after a successful commit, so this counts only the rows actually stored.
        importedCount++;
    }

    /**
     * Uses a raw SwingWorker. The integers it publishes are row progress steps, consumed by
     * process on the event thread.
     */
    final class ImportWorker extends SwingWorker {

        private final Sheet sheet;
        final ProgressDialog progressDialog;
        private int rowIndex;

        public ImportWorker(Sheet sheet) {
            this.progressDialog = new ProgressDialog(PatientImportDialog.this);
            this.sheet = sheet;
        }

        // Publishes progress and reports whether the user has not stopped the import
        private boolean advance() {
            // Called once before the loop and once after each row, so one step is published for
            // the start and one for every finished row.
            if (progressDialog.isStop() == false) {
                publish(rowIndex);
                rowIndex++;
                return true;
            }
            return false;
        }

        @Override
        protected final void process(List chunks) {
            // The raw SwingWorker hands chunks as a plain List, so they are cast back to the
            // Integer steps published by advance.
            for (Integer chunk : (List<Integer>) chunks) {
                progressDialog.next(chunk);
            }
        }

        @Override
        protected final void done() {
            try {
                // get rethrows any exception from doInBackground. It is printed, and the import is
                // reported as failed with the rows saved before it.
                this.get();
            } catch (ExecutionException ex) {
                ex.getCause().printStackTrace();
                progressDialog.dispose();
                SUtil.Msgbox(PatientImportDialog.this, "Ошибка при переносе данных, перенос прерван. "
                        + "Количество перенесенных записей: " + Integer.toString(importedCount));
                return;
            } catch (InterruptedException ex) {
                ex.getCause().printStackTrace();
            }
            progressDialog.dispose();
            // A stop request ends the loop early without an exception, so it is reported here
            // instead of the completion summary.
            if (progressDialog.isStop()) {
                SUtil.Msgbox(PatientImportDialog.this, "Импорт прерван пользователем");
            } else {
                SUtil.Msgbox(PatientImportDialog.this, "Перенос данных завершен. "
                        + "Количество перенесенных записей: "
                        + Integer.toString(importedCount) + " из "
                        + Integer.toString(rowCount));
            }
        }

        @Override
        protected final Object doInBackground() throws Exception {
            if (advance()) {
                // Rows from this index onward are not read.
                final int firstEmptyRow = ReportFormatter.findFirstEmptyRow(sheet);
                // The maximum is one more than the first empty row index, because advance
                // publishes an extra step before the first row. For example, with startRow 1 and
                // firstEmptyRow 11, it publishes 0 to 10.
                progressDialog.setMax(firstEmptyRow + 1);
                // Rows run from startRow up to, but not including, firstEmptyRow. A stop requested
                // during a row takes effect after that row is saved.
                for (int i = startRow; i < firstEmptyRow; i++) {
                    final List<Cell> values = new ArrayList<Cell>();
                    for (int j = 0; j < PatientImportDialog.columnCount; j++) {
                        // jxl's getCell takes the column first and the row second, so j walks
                        // across the row and i stays fixed.
                        values.add(sheet.getCell(j, i));
                    }
                    importRow(values);
                    if (advance() == false) {
                        break;
                    }
                }
            }
            return null;
        }
    }

    /**
     * This method is called from within the constructor to initialize the
     * dialog.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="ENG Generated Code">
        infoLabel = new javax.swing.JLabel();
        chooseButton = new JButton();
        exitButton = new JButton();
        titleLabel = new javax.swing.JLabel();
        skipHeaderBox = new javax.swing.JCheckBox();
        logPanel = new ResultTextPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setPreferredSize(new java.awt.Dimension(905, 680));
        // Absolute layout places every component at the fixed coordinates given with it below.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        infoLabel.setText("<html>Импорт данных производится из файла Excel, формат файла 1997-2003<br/><br/> Расположение данных в файле по столбцам<br/>  \n"
                + "1.Фамилия 2.Имя 3.Отчество 4.Пол 5.Дата рождения 6.Регион 7.Район 8.Населенный пункт 9.Улица 10.Дом 11.Квартира 12.Полис 13.Серия паспорта 14.Номер паспорта 15.Телефон<br/> <br/> \n"
                + "Столбец <b>Пол</b> - пол кодируется значениями: мужской/женский, муж/жен, м/ж, 0/1<br/> \n"
                + "Столбец <b>Дата рождения</>  - формат данных: \"дд.мм.гггг\" или \"дд/мм/гггг\", например \"12.12.1987\"<br/> <br/>\n"
                + "Данные в файле Excel начинаются с первой строки, название столбцов в первую строку вносить не надо\n"
                + "<br/> \n"
                + "Перед внесением в базу программа проверяет фамилию, имя, дату рождения, если лицо с такими данными уже есть в базе, то повторно программой оно не вносится\n"
                + "<html>");
        getContentPane().add(infoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 870, 180));

        chooseButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        chooseButton.setText("Выбрать файл и начать импорт");
        chooseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                File file;
                // The last folder used is kept in preferences under this class's name, so the file
                // chooser reopens there.
                final String lastPath = PreferencesStore.getString(PatientImportDialog.this.getClass().getName(), "PATH_TO_IMPORT_EXCEL", "");
                if ((file = ReportHelper.chooseExcelFile(PatientImportDialog.this, lastPath)) != null) {
                    // Only the parent folder is stored, not the file itself.
                    PreferencesStore.setString(PatientImportDialog.this.getClass().getName(), "PATH_TO_IMPORT_EXCEL", file.getParent());
                    Workbook book;
                    String verify;
                    try {
                        // jxl reads only the binary Excel format described in the info label.
                        // Other files raise BiffException, which is printed without any message to
                        // the user.
                        book = Workbook.getWorkbook(file);
                        Sheet sheet = book.getSheet(0);
                        // validateSheet returns a message describing the problem, or null when the
                        // sheet can be imported with the current startRow.
                        if ((verify = ReportHelper.validateSheet(startRow, sheet, columnCount)) != null) {
                            SUtil.Msgbox(PatientImportDialog.this, verify);
                        } else {
                            // The dialog can run several imports in a row, so the counters and the
                            // log are cleared before each one.
                            rowCount = 0;
                            importedCount = 0;
                            //reset log
                            logPanel.setBody("");
                            ImportWorker worker = new ImportWorker(sheet);
                            worker.execute();
                            // The worker is started before the progress dialog is shown, so rows
                            // are processed while that dialog is on screen.
                            worker.progressDialog.setVisible(true);
                        }
                    } catch (BiffException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        Logger.getLogger(PatientImportDialog.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        getContentPane().add(chooseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 230, 300, -1));

        exitButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        exitButton.setText("Выход");
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                dispose();
            }
        });
        getContentPane().add(exitButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(660, 610, 220, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 16)); // NOI18N
        titleLabel.setText("Импорт данных");
        getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 0, 130, 30));

        skipHeaderBox.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        skipHeaderBox.setText("Начинать проверку и импорт со второй строки (оставить названия столбцов)");
        skipHeaderBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                // Row index 0 is treated as the header when the box is checked. The value is read
                // when a file is checked and when the worker starts, so changing it during an
                // import has no effect on the rows already chosen.
                if (skipHeaderBox.isSelected()) {
                    startRow = 1;
                } else {
                    startRow = 0;
                }
            }
        });
        getContentPane().add(skipHeaderBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(350, 230, -1, -1));
        getContentPane().add(logPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 260, 870, 340));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton chooseButton;
    private javax.swing.JButton exitButton;
    private javax.swing.JLabel infoLabel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JCheckBox skipHeaderBox;
    /**
     * Collects one HTML line for each row that was rejected during the current import.
     */
    private ResultTextPanel logPanel;
    // End of variables declaration//GEN-END:variables
}
