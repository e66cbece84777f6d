package unnamed;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.hibernate.Session;
import org.hibernate.Transaction;

import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

/**
 * Класс инициирует содержимое печатной формы
 * для исследований, проведенных пациентам.
 */
public final class StudyReport {
    
    /** Начальная дата. */
    final Date begin;
    
    /** Конечная дата. */
    final Date end;
    
    /** Заголовок с интервалом. */
    final String interval;
    
    /** Аналог родительского класса. */
    JFrame parent;
    
    /** Диалог предварительного просмотра. */
    final PreviewManagerDialog dialog;
    
    /**
     * Конструктор.
     * 
     * @param parent аналог родительского класса.
     * @param begin начальная дата.
     * @param end конечная дата.
     * @param interval заголовок с интервалом.
     */
    public StudyReport(JFrame parent, Date begin, Date end, String interval, InterformListener observer) {
        
        this.begin = begin;
        this.parent = parent;
        this.end = end;
        this.interval = interval;
        URL url = getClass().getResource("/dorsato/res/report_study.udx");
        dialog = new PreviewManagerDialog(parent, url);
        dialog.setObserver(observer);
        ReportHelper.setupPreview(dialog);
    }
    
    /**
     * Обработчик отчета.
     */
    public final class StudyReportWorker extends SwingWorker {
    	
        /** Диалог прогресса. */
        public final ProgressDialog progress;
        
    	/** Внутренний счетчик. */
        private int index;
        
        /** Список названий исследований, выбранный запросом. */
        private List<String> studyNames;
        
        /**
         * Конструктор.
         */
        public StudyReportWorker() {
        	// The progress dialog is owned by the report's parent frame and is disposed in done().
        	progress = new ProgressDialog(parent);
        }
        
        /**
         * Подготовить счетчик к следующему этапу работы.
         * 
         * @return {@code true} если готов к следующему этапу, или {@code false} если нужно остановиться.
         */
        private boolean advance() {
            
        	// Stop is checked before publishing, so a cancelled run reports no further progress.
        	if (progress.isStop()) {
                return false;
            }
            
            // The published value is the number of stages passed so far, starting at 0.
            this.publish(index);
            index++;
            
            return true;
        }
        
        /* (non-Javadoc)
         * @see javax.swing.SwingWorker#process(java.util.List)
         */
        @Override
        protected final void process(List i) {
        	// publish() may merge several values into one call, so each is passed to the dialog in
        	// order.
        	for (Integer val : (List<Integer>) i) progress.next(val);
        }
        
        @Override
        protected final void done() {
        	// get() rethrows a failure from doInBackground as ExecutionException. Its cause is
        	// printed and the user is told, and no preview of the partial data is opened.
        	try {
				get();
			} catch (ExecutionException e) {
				e.getCause().printStackTrace();
				progress.dispose();
				SUtil.Msgbox(parent, "Ошибка при формировании отчета");
				return;
			} catch (InterruptedException e) {
				e.getCause().printStackTrace();
			}
        	// The progress dialog is closed before either the message or the preview is shown.
        	progress.dispose();
            if (progress.isStop()) {
                SUtil.Msgbox(parent, "Операция прервана пользователем");
                return;
            }
        	dialog.start();
        }
        
        /* (non-Javadoc)
         * @see javax.swing.SwingWorker#doInBackground()
         */
        @Override
        protected final Object doInBackground() throws Exception {
        	
        	// The first stage is published before the query, while the maximum is not yet set.
        	if (!advance()) return null;
        	
        	// выбрать все исследования с датой результата в данном периоде времени
            {
            // a pooled worker thread may still hold the session of an earlier task, with stale
            // entities (the organisation's name and address of the report's header)
            HibernateUtil.closeSession();
            Session session = HibernateUtil.openSession();
            Transaction tran = session.beginTransaction();
        	
            // Grouping by name lists each study once. "between" includes both ends, and setDate
            // binds only the date part. Studies whose examination has deleted null count as not
            // deleted.
            studyNames = session.createQuery(
                    "select personStudy.studyName from PersonStudy as personStudy " +
                    "where (personStudy.examination.deleted is null or personStudy.examination.deleted = false) " +
                    "and personStudy.dateResult between ? and ? group by personStudy.studyName")
                    .setDate(0, begin).setDate(1, end)
                    .list();
            
            tran.commit();
            }
            
            // установить количество операций
        	progress.setMax(studyNames.size() + 4);
        	
            // очистка полей печатной формы
            dialog.clearDynamicFields();
            // заполнить заголовок таблицы
            dialog.setText("HOSPITAL", ReportHelper.getHospitalAddress());
            dialog.setText("INTERVAL", interval);
            
            if (!advance()) return null;
            
            // таблица и суммирование
            Map<Integer, List<String>> map = ReportHelper.createColumnMap(3);
            // основной цикл
            int number = 1;
            // The maximum set above is the study count plus 4: one advance() before the query, one
            // after the header, one per study, one after the loop and one at the end. With 3
            // studies that is 7.
            for (String name : studyNames) {
                // данные для нового ряда
                map.get(1).add(Integer.toString(number));    // номер
                map.get(2).add(name);                                   // название исследования
                
                // сколько исследований с результатом
                Session countSession = HibernateUtil.openSession();
                Transaction countTran = countSession.beginTransaction();
                // Each study is counted in its own transaction of the thread's one session, and
                // only results with a non-null value in the same period are included.
                // uniqueResult() returns a Long here.
                long count = (Long) countSession.createQuery(
                        "select count(personStudy.studyName) from PersonStudy as personStudy " +
                        "where (personStudy.examination.deleted is null or personStudy.examination.deleted = false) " +
                        "and personStudy.dateResult between ? and ? and personStudy.resultValue is not null " +
                        "and personStudy.studyName=?")
                        .setDate(0, begin).setDate(1, end).setString(2, name)
                        .uniqueResult();
                countTran.commit();
                // The count is narrowed to int before formatting.
                map.get(3).add(ReportHelper.formatIntOrEmpty((int) count));
                
                number++;
                
                if (!advance()) return null;
                
            }
            
            if (!advance()) return null;
            
            // заполнить данными
            dialog.setTextList("2_1_1", map.get(1));
            dialog.setTextList("2_1_2", map.get(2));
            // Columns 1 to 3 go to fields 2_1_1 to 2_1_3. Only column 3 is totalled.
            dialog.setTextList("2_1_3", map.get(3));
            // суммировать количество исследований с результатом
            dialog.setText("2_2_3", ReportHelper.sumColumn(map, 3));
            
            // This is the last stage. done() opens the preview only after this method returns.
            if (!advance()) return null;
            return null;
            
        }
    }
}
