package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import org.hibernate.Session;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Examination;
import dorsato.entities.ExaminationJob;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * Modal dialog that copies the profession, subdivision and job list of one examination picked in
 * the table onto every examination in examinations. After it closes, the caller can read completed
 * to see whether the copy ran.
 */
public final class DirectionFromExistingDialog extends JDialog {
    // Переменная, хранящая информацию о том, совершена ли операция копирования
    boolean completed;
    
    // Направления, в которые копируется выбранная модель
    List<Examination> examinations;

    // Конструктор
    public DirectionFromExistingDialog(Frame parent) {
        // The dialog is modal, so setVisible(true) in showExaminations returns only after
        // dispose().
        super(parent, true);
        
        // Создание элементов диалога
        panel = new JPanel();
        titleLabel = new JLabel();
        bottomSeparator = new JSeparator();
        okButton = new JButton();
        topSeparator = new JSeparator();
        searchField = new JTextField();
        searchLabel = new JLabel();
        examTable = new PanelGradualTable();
        
        // Настройка элементов диалога
        
        // Поведение при закрытии окна
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
        // Панель диалога
        panel.setLayout(new AbsoluteLayout());
        
        // Заголовок окна
        titleLabel.setFont(new Font("SansSerif", 0, 16));
        titleLabel.setText("Создание направления на основе существующего");
        panel.add(titleLabel, new AbsoluteConstraints(10, 10, 500, 26));
        
        // Разделитель перед кнопкой "ОК"
        panel.add(bottomSeparator, new AbsoluteConstraints(10, 520, 720, 10));
        
        // Кнопка "ОК"
        okButton.setFont(new Font("Tahoma", 0, 12));
        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The selected row is the sample to copy from. Without a selection the button does
                // nothing.
                if (examTable.getSelectedTableRow() != null) {
                    // The gradual filler is stopped before the copy starts, so the table stops
                    // loading rows while the worker runs.
                    examTable.getFiller().stop();
                    ProgressDialog progress = new ProgressDialog(DirectionFromExistingDialog.this);
                    // The copy has no point where it checks for cancellation, so the progress
                    // dialog offers no Cancel.
                    progress.setEnableBtnCancel(false);
                    // One progress step per target examination, so 12 targets give a maximum of
                    // 12.
                    progress.setMax(examinations.size());
                    // Копируем рабочую модель всем сотрудникам из указанного списка
                    CopyExaminationWorker worker = new CopyExaminationWorker(progress);
                    // The worker is started before the progress dialog is shown. If that dialog is
                    // modal, setVisible blocks here until done() disposes it, and a worker started
                    // afterwards would never run.
                    worker.execute();
                    progress.setVisible(true);
                }
            }
        });
        panel.add(okButton, new AbsoluteConstraints(490, 530, 240, -1));
        
        // Разделитель под заголовком
        panel.add(topSeparator, new AbsoluteConstraints(10, 40, 720, 10));
        
        // Поле ввода фамилии
        searchField.setFont(new java.awt.Font("Tahoma", 0, 12));
        // Подключаем обработчик событий
        searchField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                // Every key release reloads the table, so each keystroke re-runs both the count
                // and the query with the current text.
                reloadTable();
            }
        });
        panel.add(searchField, new AbsoluteConstraints(130, 50, 220, -1));
        
        // Текст "Поиск по фамилии"
        searchLabel.setFont(new Font("Tahoma", 0, 12));
        searchLabel.setText("Поиск по фамилии");
        panel.add(searchLabel, new AbsoluteConstraints(10, 50, 120, 20));
    
        examTable.setMinimumSize(new Dimension(400, 470));
        examTable.setPreferredSize(new Dimension(400, 470));
        // Обработчик события изменения размера таблицы
        examTable.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
            }
        });
        // Добавим таблицу к диалогу
        panel.add(examTable, new AbsoluteConstraints(10, 80, 720, 435));
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.DEFAULT_SIZE, 745, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE)
        );
        
        // pack() comes after both layout groups are set, so the 745 by 568 sizes take effect.
        pack();
        
        // Тех. бит, говорящий о том, что операция копирования не завершена
        completed = false;
        
        // Устанавливаем диалог по центру родительского окна
        setLocationRelativeTo(parent);
        // Обработчик события закрытия диалога, для корректного закрытия фоновых процессов (заполнитель таблицы) диалога
        addWindowListener(new WindowCloseAdapter());
        
        /// Таблица
        // Задаём заголовки таблицы и их ширину
        String[] headers = new String[] {
            "Работник", "Дата рожд.", "Профессия", "Идентификаторы работ"
        };
        // The widths match the headers one to one, so both arrays must keep the same length.
        Integer[] headerWidths = new Integer[] {
            130, 80, 160, 250
        };
        // Создаём и настраиваем модель таблицы
        examTable.createTableModel(headers, headerWidths);
        // Запрет на выделение нескольних строк таблицы
        examTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Функция сравнения при сортировке
        examTable.useDefaultSorter();
        // Функция выделения цветом
        examTable.getTable().setDefaultRenderer(Object.class, new HighlightCellRenderer());
    }
    
    /**
     * examinations must be assigned before reloadTable(), because the query and the row count are
     * built from it. The dialog is modal, so this call returns only when the dialog is closed.
     */
    public final void showExaminations(List<Examination> listExamination) {
        // Запоминаем список целевых сотрудников для копирования в нашу модель
        this.examinations = listExamination;
        // Заполняем таблицу данными
        reloadTable();
        // Выводим диалог на экран
        setVisible(true);
    }
    
    private void reloadTable() {
        // The query and the count use the same list and search text, so the count handed to the
        // filler matches the rows the query returns.
        String query = ReportHelper.getCopyCandidatesQuery(examinations, searchField.getText());
        int count = ReportHelper.countCopyCandidates(examinations, searchField.getText());
        examTable.updateFillerGradual(new SessionProvider(), query, count);
    }
    
    // Подсветка ячеек таблицы
    final class HighlightCellRenderer implements TableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // A new field is created for every cell. A null value is shown as an empty cell, and
            // selected rows get the brand background with white text.
            JTextField lbl = new JTextField();
            lbl.setBorder(new EmptyBorder(1, 2, 1, 2));
            if (value == null) {
                lbl.setText("");
            }
            else {
                lbl.setText(value.toString());
            }
            lbl.setBackground(isSelected ? ReportFormatter.BRAND_COLOR : ReportFormatter.LIGHT_TEXT_COLOR);
            lbl.setForeground(isSelected ? ReportFormatter.WHITE_COLOR : ReportFormatter.TEXT_COLOR);
            return lbl;
        }
    }
    
    /**
     * doInBackground runs off the event thread, while process() and done() run on it.
     */
    final class CopyExaminationWorker extends SwingWorker {
        private final ProgressDialog progressDialog;
        CopyExaminationWorker(ProgressDialog dialog) {
            progressDialog = dialog;
        }
        @Override
        protected void process(List chunks) {
            // One chunk per target examination copied; several may come in one call.
            for (Object chunk : chunks) {
                progressDialog.next();
            }
        }
        @Override
        protected void done() {
            // get() rethrows a failure from doInBackground as ExecutionException. Either way, the
            // progress dialog is closed and this dialog is disposed; completed becomes true only
            // when the copy ran through, a failure is reported to the user.
            progressDialog.dispose();
            try {
                get();
                completed = true;
            }
            catch (ExecutionException e) {
                e.getCause().printStackTrace();
                SUtil.Msgbox(DirectionFromExistingDialog.this, "Ошибка при копировании направления");
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                SUtil.Msgbox(DirectionFromExistingDialog.this, "Ошибка при копировании направления");
            }
            dispose();
        }

        /**
         * The sample is looked up from the table selection once, at the start, and is then used
         * for every target.
         */
        @Override
        protected Object doInBackground() throws Exception {
            // a pooled worker thread may still hold the session of an earlier task, with stale entities
            HibernateUtil.closeSession();
            // Найдём направление-образец, выбранное в таблице
            Examination sample = ReportHelper.getEntityById(new Examination(), examTable.getSelectedTableRow().getId());
            // Определим данные, которые будем задавать в заполняемые модели сотрудников
            String profession = sample.getProfession();
            String subdivision = sample.getSubdivision();
            // Для каждого сотрудника из списка
            for (Examination e : examinations) {
                // Обновим сведения о сотруднике
                e = ReportHelper.getEntityById(new Examination(), e.getId());
                // Every target receives the sample's profession and subdivision, overwriting its
                // own.
                e.setProfession(profession);
                e.setSubdivision(subdivision);

                // Удалим старые работы
                for (ExaminationJob j : e.getJobs()) {
                    // Each old job row is deleted in the store, and then the collection is cleared
                    // so the examination no longer refers to deleted rows.
                    ReportHelper.deleteEntity(j);
                }
                e.getJobs().clear();

                // Сделаем новой рабочей моделью копию модели, указанной пользователем
                for (ExaminationJob j : sample.getJobs()) {
                    // Создадим новый экземпляр работы
                    ExaminationJob jobCopy = new ExaminationJob();
                    // Each new row points back to the target examination and to the same job as
                    // the sample row. It is saved before it is added to the target's list.
                    jobCopy.setExamination(e);
                    // Сделаем её копией работы из образца
                    jobCopy.setJob(j.getJob());
                    // Сразу же её сохраним
                    ReportHelper.saveEntity(jobCopy);
                    // Добавим её к списку
                    e.getJobs().add(jobCopy);
                }

                // Обновим сведения о данном сотруднике
                ExaminationStudies studies = new ExaminationStudies(e);
                // The studies are built from the examination only after its job list has been
                // replaced.
                studies.save();

                // The examination is saved last, after all its new job rows already exist.
                ReportHelper.saveEntity(e);
                // one progress step for this target
                publish(e.getId());
            }
            // No result is used. done() calls get() only to surface a failure.
            return null;
        }
    }
    
    // Обработчик события закрытия диалога вручную (не через программный код)
    final class WindowCloseAdapter extends WindowAdapter {
        @Override
        public void windowClosing(WindowEvent e) {
            // DO_NOTHING_ON_CLOSE routes the title-bar close here. The filler is stopped and the
            // dialog disposed, and completed stays false.
            examTable.getFiller().stop();
            dispose();
        }
    }
    
    // Поставщик сессии базы данных
    final class SessionProvider implements HibernateSession {
        /**
         * Each open and close goes through HibernateUtil.
         */
        @Override
        public Session openSession() {
            return HibernateUtil.openSession();
        }

        @Override
        public void closeSession() {
            HibernateUtil.closeSession();
        }
    }
    
    private JButton okButton;
    private JLabel titleLabel;
    private JLabel searchLabel;
    private JPanel panel;
    private JSeparator bottomSeparator;
    private JSeparator topSeparator;
    private PanelGradualTable examTable;
    private JTextField searchField;
}
