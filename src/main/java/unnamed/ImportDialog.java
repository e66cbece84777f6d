/*
 * A modal two-step dialog that checks the rows of the first sheet of an Excel 1997-2003 workbook,
 * then passes that workbook to a patient importer for a chosen examination register. In the first
 * step the user picks a file and runs a check: a sheet-level check, then ImportWorker on a
 * background thread that validates each row from startRow, logs the failing rows to logPanel and
 * counts totalRows and correctRows. done() reads those counts to decide whether Next is enabled.
 * Next shows the second step, where refreshHeader shows the target register, the user may change
 * it, and PatientImporter runs its own worker. That worker reuses the workbook, jobMatcher and
 * startRow set by the first step.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import dorsato.entities.Company;
import dorsato.entities.RegisterExaminations;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.util.SUtil;

/**
 * Диалог импорта и проверки
 *
 */
public class ImportDialog extends javax.swing.JDialog {

    /**
     * Stays null until a file is chosen. The check button does nothing while it is null.
     */
    private File selectedFile = null;
    /**
     * Opened by each check and reused by the import step. It is set only in
     * checkFileButtonActionPerformed.
     */
    private Workbook workbook;
    /**
     * The register that rows are imported into. It is replaced when the user confirms a choice in
     * ContingentPickDialog.
     */
    public RegisterExaminations periodicRegister;
    private Company company;
    /**
     * Set to false by open and to true once the user picks another register, so callers can read
     * it after the modal dialog closes.
     */
    public boolean changed;
    /**
     * Number of cells read from each row, indices 0 to 18. These match the 19 columns listed in
     * instructionLabel.
     */
    public static int columnCount = 19;
    /**
     * Zero-based index of the first sheet row to check and import: 1 while secondRowCheckBox is
     * selected, otherwise 0.
     */
    private int startRow = 0;
    /**
     * Reset before each check and incremented on the worker thread once for each row read.
     */
    private int totalRows = 0;
    private int correctRows = 0;
    /**
     * Created once in the constructor and shared by the row check and the PatientImporter. Each
     * matchLine call fills the state that is read for that row.
     */
    private JobMatcher jobMatcher;

    /**
     * Runs the row check off the event thread. It publishes progress steps to a ProgressDialog and
     * polls that dialog's stop flag between rows.
     */
    final class ImportWorker extends SwingWorker {

        /**
         * Index of the next progress step. The first step before the loop publishes 0, and each
         * checked row publishes one more.
         */
        private int rowIndex;
        private final Sheet sheet;
        final ProgressDialog progressDialog;

        public ImportWorker(Sheet s) {
            progressDialog = new ProgressDialog(ImportDialog.this);
            this.sheet = s;
        }

        /**
         * Called once before the loop and once after each row. It returns false without publishing
         * once the user has stopped the dialog, which ends the loop.
         */
        private boolean step() {
            if (!progressDialog.isStop()) {
                publish(rowIndex++);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Runs on the event thread with the batched indices from publish and forwards them to the
         * progress dialog in order.
         */
        @Override
        protected void process(List chunks) {
            for (Object chunk : chunks) {
                progressDialog.next((Integer) chunk);
            }
        }

        /**
         * Runs on the event thread after doInBackground returns or throws. get() rethrows any
         * exception from the background code wrapped in ExecutionException, and its cause is
         * printed here rather than shown to the user.
         */
        @Override
        protected void done() {
            try {
                get();
            } catch (ExecutionException ee) {
                ee.getCause().printStackTrace();
            } catch (InterruptedException ie) {
                ie.getCause().printStackTrace();
            }
            // The progress dialog is disposed first, so the message box that follows is not hidden
            // behind it.
            progressDialog.dispose();
            // If the user stopped the check, only the interruption message is shown, and Next
            // keeps the disabled state set when the check started.
            if (progressDialog.isStop()) {
                SUtil.Msgbox(ImportDialog.this, "Проверка прервана пользователем");
            } else {
                SUtil.Msgbox(ImportDialog.this, "Проверка данных завершена. Количество правильных строк: " + Integer.toString(correctRows) + " из " + Integer.toString(totalRows));
                // Next is enabled only here, when every checked row passed. Choosing another file,
                // another start row or a new check disables it again.
                if (totalRows == correctRows) { //если ошибок нет, активируем вторую кнопку диалога
                    nextButton.setEnabled(true);
                }
            }
        }

        /**
         * For each row from startRow to the last row, this reads columnCount cells and builds a
         * message from three groups joined by "; ". The groups are the general row check, the
         * activity check on columns 18 and 19, and the check that columns 16 and 17 are filled. A
         * row with no message counts as correct.
         */
        @Override
        protected Object doInBackground() throws Exception {
            final String delimiter = "; ";
            if (step()) {
                int rows = sheet.getRows();
                // The maximum is rows + 1: the step before the loop plus one for each sheet row.
                // With startRow 1 one fewer row step is published; for example, rows = 10 gives 1
                // + 9 = 10 steps against a maximum of 11.
                progressDialog.setMax(rows + 1);
                for (int i = startRow; i < rows; i++) {
                    List<Cell> rowCells = new ArrayList<Cell>();
                    // jxl's getCell takes the column first and then the row, so this reads row i
                    // across columns 0 to 18.
                    for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                        rowCells.add(sheet.getCell(columnIndex, i));
                    }
                    // Counted before validation, so totalRows is this row's 1-based position
                    // counted from startRow. The log's line number is built from it.
                    totalRows++;
                    //<editor-fold defaultstate="collapsed" desc="Проверка">
                    String error = ReportHelper.validateRow(rowCells);
                    // Index 17 is column 18 of the instructions, the comma-separated activity
                    // identifiers. It is normalized before matching.
                    String fieldErrors = ReportFormatter.normalizeCommas(rowCells.get(17).getContents());
                    // Index 18 is column 19, the free-text activity name. It is used only when no
                    // identifier in column 18 matches.
                    String customJobName = rowCells.get(18).getContents().trim();
                    //проверяем правильность занесения кода вида деятельности
                    jobMatcher.matchLine(fieldErrors);
                    //если код ошибки не найден проверяем тогда вид деятельность
                    if (!jobMatcher.noneMatched()) {
                        fieldErrors = null;//правильный код ошибки найден
                    } else {
                        //составляем строку с ошибками
                        fieldErrors = "";
                        // Unmatched codes are listed by buildItemErrors. If nothing matched and
                        // nothing was left unmatched, the column is reported as empty.
                        if (jobMatcher.unmatchedCodes.size() > 0) {
                            String fullErrors = buildItemErrors(jobMatcher.unmatchedCodes);
                            fieldErrors = fieldErrors + "столбец 18: " + fullErrors + ", ";
                        } else {
                            fieldErrors = fieldErrors + "столбец 18 пуст, ";
                        }
                        // A non-empty custom name clears the column 18 error, as the instructions
                        // promise for rows whose identifiers are empty or unknown.
                        if (!customJobName.isEmpty()) { //если указан вид деятельности то ошибки нет
                            fieldErrors = null;
                        } else {
                            fieldErrors = fieldErrors + "столбец 19 пуст";
                            if (fieldErrors.trim().endsWith(",")) {
                                fieldErrors = fieldErrors.substring(0, fieldErrors.length() - 1);
                            }
                            // The prefix is added last, so the text reads as the reason followed
                            // by the per-column details.
                            fieldErrors = "не удалось определить вид деятельности по столбцам 18, 19: " + fieldErrors;
                        }
                    }
                    //проверяем заполнение подразделения и профессии
                    StringBuilder optErrorBuilder = new StringBuilder();
                    // Index 15 is column 16 (department) and index 16 is column 17 (profession).
                    // Only blank-after-trim cells are reported.
                    if (rowCells.get(15).getContents().trim().isEmpty()) {
                        optErrorBuilder.append("столбец 16.Подразделение - не внесены данные");
                        optErrorBuilder.append(delimiter);
                    }
                    if (rowCells.get(16).getContents().trim().isEmpty()) {
                        optErrorBuilder.append("столбец 17.Профессия - не внесены данные");
                        optErrorBuilder.append(delimiter);
                    }
                    String optionalErrors = optErrorBuilder.toString();
                    // No optional errors becomes null so the combining step below skips this
                    // group. Otherwise only the final "; " is cut.
                    if (optionalErrors.trim().isEmpty()) {
                        optionalErrors = null;
                    } else {
                        if (optionalErrors.endsWith(delimiter)) {
                            optionalErrors = optionalErrors.substring(0, optionalErrors.length() - delimiter.length());
                        }
                    }
                    // Groups are joined in a fixed order: general, activity, optional. For
                    // example, a general error "A", no activity error and optional errors "B" give
                    // "A; " + "B; ", which is trimmed to "A; B".
                    StringBuilder srb = new StringBuilder();
                    if (error != null) {
                        srb.append(error);
                        srb.append(delimiter);
                    }
                    if (fieldErrors != null) {
                        srb.append(fieldErrors);
                        srb.append(delimiter);
                    }
                    if (optionalErrors != null) {
                        srb.append(optionalErrors);
                        srb.append(delimiter);
                    }
                    String message = srb.toString();
                    if (message.trim().isEmpty()) {
                        message = null; //ошибок нет
                    } else {
                        if (message.endsWith(delimiter)) {
                            message = message.substring(0, message.length() - delimiter.length());
                        }
                    }
                    if (message != null && !message.isEmpty()) {
                        // totalRows counts from startRow, so one is added when the header row is
                        // skipped to give the row number as it appears in the spreadsheet. For
                        // example, the first data row i = 1 has totalRows 1 and is logged as row
                        // 2; without a header, i = 0 is logged as row 1.
                        int lineNum = totalRows;
                        if (secondRowCheckBox.isSelected()) {
                            lineNum++;
                        }
                        logPanel.appendBody("<b>Строка  " + Integer.toString(lineNum) + "</b>: " + message + "<br/>");
                    } else {
                        // correctRows counts rows that passed every check. The summary reports it as
                        // the number of correct rows, and Next is enabled only when it equals
                        // totalRows.
                        correctRows++;
                    }

                    // This step runs after the row is counted and logged, so a row finished just
                    // before a stop is still included in totalRows and correctRows.
                    if (!step()) {
                        break;
                    }
                    //</editor-fold>
                }
            }
            return null;
        }
    }

    /**
     * The dialog is modal to its parent and opens on the file step, with the import step and Back
     * hidden and Next disabled until a check passes. The checkbox starts unselected, so
     * setSelected(true) fires its item listener and sets startRow to 1 before the dialog is shown.
     */
    public ImportDialog(JFrame parent) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        backButton.setVisible(false);
        importStepPanel.setVisible(false);
        nextButton.setEnabled(false);
        secondRowCheckBox.setSelected(true);
        jobMatcher = new JobMatcher();
    }

    //формирует строку ошибок по списку кодов
    private static String buildItemErrors(List<String> codes) {
        final String delimiter = ", "; //разделитель ошибок
        StringBuilder srb = new StringBuilder();
        for (String code : codes) {
            srb.append(code).append(delimiter);
        }
        String resultMessage = srb.toString();
        // Only the delimiter after the last code is removed.
        if (resultMessage.endsWith(delimiter)) {
            resultMessage = resultMessage.substring(0, resultMessage.length() - delimiter.length());
        }
        if (!resultMessage.isEmpty()) {
            resultMessage = "ошибка в пунктах: " + resultMessage;
        }
        return resultMessage;
    }

    /**
     * Открывает диалог
     *
     * @param company организация
     * @param registerPeriodic список медицинского осмотра
     */
    public final void open(Company company, RegisterExaminations registerPeriodic) {
        // The state is set and the header refreshed before setVisible, because setVisible on this
        // modal dialog blocks until the dialog is closed.
        this.periodicRegister = registerPeriodic;
        this.company = company;
        this.changed = false;
        refreshHeader();
        setVisible(true);
    }

    //обновляет заголовок ориентирующий пользователя
    private void refreshHeader() {
        // Shown when neither a register nor a company is set. The start button is disabled in that
        // case too.
        String statusText = "<font color='red'>Не выбрана организация</font>";
        // A selected register takes priority over the company. A register with no name is shown as
        // a preliminary examination, and the start button is disabled for it, as it is while no
        // register is chosen.
        if (periodicRegister != null) { //приоритет отдаем периодическому регистру
            // The company name is taken from the register itself, not from the company field,
            // whenever a register is present.
            statusText = "<b>Организация:</b> " + periodicRegister.getCompany().getCompanyName();
            if (periodicRegister.getRegisterName() != null) {
                statusText = statusText + ". <b>Название списка:</b> " + periodicRegister.getRegisterName();
                importStartButton.setEnabled(true);
            } else {
                statusText = statusText + ". <b>Название списка:</b><font color='red'> Предварительный медосмотр</font>";
                importStartButton.setEnabled(false);
            }
        } else {
            if (company != null) { //регистр не указан, тогда берем организацию
                statusText = "<b>Организация:</b> " + company.getCompanyName();
                statusText = statusText + ". <b>Название списка:</b><font color='red'> Не выбран список</font>";
                importStartButton.setEnabled(false);
            } else {
                importStartButton.setEnabled(false);
            }
        }
        // The status text is HTML and replaces the panel's whole body on each refresh.
        statusPanel.setBody(statusText);

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        nextButton = new javax.swing.JButton();
        titleLabel = new javax.swing.JLabel();
        fileStepPanel = new javax.swing.JPanel();
        instructionLabel = new javax.swing.JLabel();
        chooseFileButton = new javax.swing.JButton();
        checkFileButton = new javax.swing.JButton();
        selectedPathField = new javax.swing.JTextField();
        secondRowCheckBox = new javax.swing.JCheckBox();
        logPanel = new ResultTextPanel();
        templateButton = new javax.swing.JButton();
        importStepPanel = new javax.swing.JPanel();
        editButton = new javax.swing.JButton();
        importNoteLabel = new javax.swing.JLabel();
        importStartButton = new javax.swing.JButton();
        importPathField = new javax.swing.JTextField();
        fileLabel = new javax.swing.JLabel();
        targetLabel = new javax.swing.JLabel();
        previewPanel = new ResultTextPanel();
        statusPanel = new ResultTextPanel();
        backButton = new javax.swing.JButton();

        // Closing the window disposes the dialog. The dialog has a fixed 955 by 680 size and uses
        // absolute pixel positions.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(955, 680));
        setPreferredSize(new java.awt.Dimension(955, 680));
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        nextButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        nextButton.setText("Далее >>");
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });
        // Next and Back sit at the bottom of the content pane, outside both step panels, so they
        // stay visible on both steps.
        getContentPane().add(nextButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(710, 610, 220, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 16)); // NOI18N
        titleLabel.setText("Импорт списка");
        getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 0, 130, 30));

        fileStepPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        instructionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // The numbered columns in this text match the cell indices used by doInBackground: column
        // N is read as index N - 1.
        instructionLabel.setText("<html>Импорт списка производится из файла Excel, формат файла 1997-2003<br/><br/> Расположение данных в файле по столбцам<br/>    \n1.Фамилия 2.Имя 3.Отчество 4.Пол 5.Дата рождения 6.Регион 7.Район 8.Населенный пункт 9.Улица 10.Дом 11.Квартира 12.Полис 13.Серия паспорта  \n14.Номер паспорта 15.Телефон 16.Подразделение 17.Профессия 18.Идентификаторы видов деятельности 19.Пользовательский  вид деятельности<br/> \n<br/>  Столбец <b>4.Пол</b> - пол кодируется значениями: мужской/женский, муж/жен, м/ж, 0/1<br/>\n Столбец <b>5.Дата рождения</b>  - формат данных: \"дд.мм.гггг\"  или \"дд/мм/гггг\", например \"12.12.1987\"<br/> \nСтолбец <b> 18.Идентификаторы видов деятельности</b> - формат данных: идентификаторы, разделенные запятыми, например \"1, 5, 7\"<br/>\nМогут использоваться идентификаторы программы (Главное меню -> Печать -> Идентификаторы) или идентификаторы по приказу 29н<br/>\nСтолбец <b> 19.Пользовательский  вид деятельности</b> - произвольный вид деятельности в виде текста. Будет импортироваться только если не найден вид деятельности по идентификаторам столбца 18, либо при пустом столбце 18<br/>\n<br/> Перед внесением в базу программа проверяет фамилию, имя, дату рождения, если лицо с такими данными уже есть в базе, то повторно программой оно в  базу пациентов не вносится и данные его в базе\n (адрес, данные паспорта, полиса) не обновляются. В список вносится. <br/><br/>  Предварительно выбираете файл и производите проверку его правильности. Если нет ошибок, то откроется доступ к кнопке <b>Далее >></b><html>");
        instructionLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        fileStepPanel.add(instructionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 10, 920, 260));

        chooseFileButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        chooseFileButton.setText("Выбрать файл...");
        chooseFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseFileButtonActionPerformed(evt);
            }
        });
        fileStepPanel.add(chooseFileButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 280, 220, -1));

        checkFileButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        checkFileButton.setText("Произвести проверку файла");
        checkFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkFileButtonActionPerformed(evt);
            }
        });
        fileStepPanel.add(checkFileButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 310, 220, -1));

        selectedPathField.setEditable(false);
        selectedPathField.setBackground(new java.awt.Color(254, 254, 254));
        selectedPathField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        fileStepPanel.add(selectedPathField, new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 280, 690, -1));

        secondRowCheckBox.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        secondRowCheckBox.setText("Начинать проверку и импорт со второй строки (оставить названия столбцов)");
        secondRowCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                secondRowCheckBoxItemStateChanged(evt);
            }
        });
        fileStepPanel.add(secondRowCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 310, -1, -1));
        fileStepPanel.add(logPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 340, 920, 230));

        templateButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // The icon is loaded from the classpath. getResource returns null if the image is missing
        // from the jar.
        templateButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/Excel_16.png"))); // NOI18N
        templateButton.setText("Шаблон файла для импорта");
        templateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                templateButtonActionPerformed(evt);
            }
        });
        fileStepPanel.add(templateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(663, 10, 260, -1));

        // The file step panel and the import step panel occupy almost the same area. Only one of
        // them is visible at a time, switched by the Next and Back handlers.
        getContentPane().add(fileStepPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 930, 570));

        importStepPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_22.png"))); // NOI18N
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });
        // This small button, next to statusPanel, opens the register picker.
        importStepPanel.add(editButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(661, 69, 30, -1));

        importNoteLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        importNoteLabel.setText("<html>Импорт данных производится только в список периодического осмотра, поэтому если у вас выбран предварительный осмотр кнопка <b>Начать импорт данных</b> будет неактивна</html>");
        importStepPanel.add(importNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 170, 820, 40));

        importStartButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        importStartButton.setText("Начать импорт данных");
        importStartButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importStartButtonActionPerformed(evt);
            }
        });
        importStepPanel.add(importStartButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 230, 180, -1));

        importPathField.setEditable(false);
        importPathField.setBackground(new java.awt.Color(254, 254, 254));
        importPathField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        importStepPanel.add(importPathField, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 10, 630, -1));

        fileLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        fileLabel.setText("Файл с импортируемыми данными");
        importStepPanel.add(fileLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 10, -1, 20));

        targetLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        targetLabel.setText("Выберите список куда будут импортироваться данные из файла (по умолчанию текущий список)");
        importStepPanel.add(targetLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 40, 620, 30));
        importStepPanel.add(previewPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 260, 920, 300));
        importStepPanel.add(statusPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 70, 660, 100));

        // The import step panel is placed at y 40, while the file step panel is placed at y 30.
        getContentPane().add(importStepPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 930, 560));

        backButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        backButton.setText("<< Назад");
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backButtonActionPerformed(evt);
            }
        });
        getContentPane().add(backButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(480, 610, 220, -1));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void backButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_backButtonActionPerformed
        // Back acts only on the import step. It returns to the file step and restores Next's
        // label, and Next stays enabled because the last check passed.
        if (importStepPanel.isVisible()) {
            //переключаем полосы и управление
            fileStepPanel.setVisible(true);
            importStepPanel.setVisible(false);
            backButton.setVisible(false);
            nextButton.setText("Далее >>");
        }
    }//GEN-LAST:event_backButtonActionPerformed

    private void editButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editButtonActionPerformed
        // The picker opens with the current register. Only a confirmed choice replaces it,
        // refreshes the header and marks the dialog as changed.
        ContingentPickDialog dialog = new ContingentPickDialog(this);
        dialog.showDialog(periodicRegister);
        if (dialog.confirmed) {
            periodicRegister = dialog.selectedExamination;
            // refreshHeader also sets the start button's state for the new register, enabling it
            // only if the register has a name.
            refreshHeader();
            changed = true;
        }
    }//GEN-LAST:event_editButtonActionPerformed

    private void importStartButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_importStartButtonActionPerformed
        // A new PatientImporter is built on each press from the workbook opened by the last check,
        // the chosen register, the shared jobMatcher and the current startRow. Its log is
        // previewPanel.
        PatientImporter pi = new PatientImporter(this, workbook, periodicRegister, previewPanel, jobMatcher, startRow);
        Sheet sheet = pi.workbook.getSheet(0);
        // The sheet is checked again with the importer's own first row and column count before any
        // row is imported.
        String checkResult = ReportHelper.validateSheet(pi.firstRow, sheet, PatientImporter.columnCount);
        if (checkResult != null) {
            SUtil.Msgbox(pi.owner, checkResult);
        } else {
            // The importer's counters and log are reset before its worker starts, because the
            // worker updates them while it runs.
            pi.rowNumber = 0;
            pi.importedCount = 0;
            pi.log.setBody("");
            PatientImporter.ImportWorker worker = pi.new ImportWorker(sheet);
            worker.execute();
            worker.progress.setVisible(true);
        }
    }//GEN-LAST:event_importStartButtonActionPerformed

    private void secondRowCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_secondRowCheckBoxItemStateChanged
        // The selected state maps to a zero-based start row: 1 skips a header row and 0 checks
        // from the first row.
        if (secondRowCheckBox.isSelected()) {
            startRow = 1;
        } else {
            startRow = 0;
        }
        // The last check was made from the other start row, so the file must be checked again.
        nextButton.setEnabled(false);
    }//GEN-LAST:event_secondRowCheckBoxItemStateChanged

    private void templateButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_templateButtonActionPerformed
        ExcelExporter exporter = new ExcelExporter();
        // Saves the bundled classpath resource as a template workbook, offering the given file
        // name.
        exporter.exportTemplate(this, "Список_шаблон.xls", "/dorsato/res/import_list.xls");
    }//GEN-LAST:event_templateButtonActionPerformed

    private void chooseFileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chooseFileButtonActionPerformed
        // The chooser opens in the last folder used, stored under PATH_TO_IMPORT_EXCEL, and starts
        // from an empty path the first time.
        selectedFile = ReportHelper.chooseExcelFile(this, PreferencesStore.getString(getClass().getName(), "PATH_TO_IMPORT_EXCEL", ""));
        if (selectedFile != null) {
            // Only the parent folder is stored, so the next choice opens in the same folder.
            PreferencesStore.setString(getClass().getName(), "PATH_TO_IMPORT_EXCEL", selectedFile.getParent());
            // The path is shown on both steps, and Next is disabled because the new file has not
            // been checked yet.
            importPathField.setText(selectedFile.getAbsolutePath());
            selectedPathField.setText(selectedFile.getAbsolutePath());
            nextButton.setEnabled(false);
        }
    }//GEN-LAST:event_chooseFileButtonActionPerformed

    private void checkFileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkFileButtonActionPerformed
        // Without a chosen file, the button does nothing. Otherwise Next waits for this check.
        if (selectedFile != null) {
            // Next is disabled before opening the file, so a failing sheet check or a read error
            // leaves it disabled.
            nextButton.setEnabled(false);
            try {
                // jxl reads only the BIFF format of Excel 1997-2003. Any other file raises
                // BiffException, which is only printed to standard error.
                workbook = Workbook.getWorkbook(selectedFile);
                Sheet sheet = workbook.getSheet(0);
                // The whole-sheet check runs before any row is checked. If it fails, its message
                // is shown and no worker starts.
                String errorMsg = ReportHelper.validateSheet(startRow, sheet, columnCount);
                if (errorMsg != null) {
                    SUtil.Msgbox(this, errorMsg);
                } else {
                    // The counters are reset before the worker starts, because the worker
                    // increments them and done() compares them.
                    totalRows = 0;
                    correctRows = 0;
                    logPanel.setBody("");
                    //если не нашли общей ошибки файла запускаем проверку строк записываем в лог
                    ImportWorker worker = new ImportWorker(sheet);
                    // The worker is started before the progress dialog is shown, so its rows are
                    // checked while that dialog is displayed.
                    worker.execute();
                    worker.progressDialog.setVisible(true);
                }
            } catch (BiffException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                // Read errors are logged at SEVERE with no message to the user, and Next stays
                // disabled.
                Logger.getLogger(ImportDialog.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }//GEN-LAST:event_checkFileButtonActionPerformed

    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextButtonActionPerformed
        // On the file step, Next switches to the import step and relabels itself as the finish
        // button. Pressed again on the import step, it disposes the dialog.
        if (fileStepPanel.isVisible()) {
            //переключаем полосы и управление
            fileStepPanel.setVisible(false);
            importStepPanel.setVisible(true);
            backButton.setVisible(true);
            nextButton.setText("Готово");
        } else {
            if (importStepPanel.isVisible()) {
                dispose();
            }
        }
    }//GEN-LAST:event_nextButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton backButton;
    private javax.swing.JButton checkFileButton;
    private javax.swing.JButton chooseFileButton;
    private javax.swing.JButton editButton;
    private javax.swing.JLabel fileLabel;
    private javax.swing.JPanel fileStepPanel;
    private javax.swing.JLabel importNoteLabel;
    private javax.swing.JTextField importPathField;
    private javax.swing.JButton importStartButton;
    private javax.swing.JPanel importStepPanel;
    private javax.swing.JLabel instructionLabel;
    /**
     * Receives the HTML line for each failing row during a check. It is cleared before each run.
     */
    private ResultTextPanel logPanel;
    private javax.swing.JButton nextButton;
    /**
     * Passed to PatientImporter as its log for the import run.
     */
    private ResultTextPanel previewPanel;
    private javax.swing.JCheckBox secondRowCheckBox;
    private javax.swing.JTextField selectedPathField;
    /**
     * Holds the HTML header built by refreshHeader.
     */
    private ResultTextPanel statusPanel;
    private javax.swing.JLabel targetLabel;
    private javax.swing.JButton templateButton;
    private javax.swing.JLabel titleLabel;
    // End of variables declaration//GEN-END:variables
}
