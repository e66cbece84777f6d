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
 * Формирование отчета по периоду об осмотрах.
 */
public final class CompanyReport {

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
    public CompanyReport(JFrame parent, Date begin, Date end, String interval, InterformListener observer) {
        
        this.begin = begin;
        this.end = end;
        this.parent = parent;
        this.interval = interval;
        URL url = getClass().getResource("/dorsato/res/report_company.udx");
        dialog = new PreviewManagerDialog(parent, url);
        dialog.setObserver(observer);
        ReportHelper.setupPreview(dialog);
        
    }
	
    /**
     * Обработчик отчета.
     */
    public final class CompanyReportWorker extends SwingWorker {
    	
        /** Диалог прогресса. */
        public final ProgressDialog progress;
        
    	/** Внутренний счетчик. */
        private int index;
        
        /** Список названий компаний, выбранный запросом. */
        private List<String> companyNames;     
        
        /**
         * Конструктор.
         */
        public CompanyReportWorker() {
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
        	
        	// выбрать все компании, у которых были обследованные лица за данный период времени
            {
            // a pooled worker thread may still hold the session of an earlier task, with stale
            // entities (the organisation's name and address of the report's header)
            HibernateUtil.closeSession();
            Session session = HibernateUtil.openSession();
            Transaction tran = session.beginTransaction();
        	
            // Grouping by name lists each company once. "between" includes both ends, and setDate
            // binds only the date part. Rows with deleted null count as not deleted.
            companyNames = session.createQuery(
                    "select examination.registerExaminations.company.companyName from Examination as examination " +
                    "where (examination.deleted is null or examination.deleted = false) " +
                    "and examination.dateGive between ? and ? group by examination.registerExaminations.company.companyName")
                    .setDate(0, begin).setDate(1, end)
                    .list();
            
            tran.commit();
            }

            // установить количество операций
        	progress.setMax(companyNames.size() + 3);
            
            // очистка полей печатной формы
            dialog.clearDynamicFields();
            // заполнить заголовок таблицы
            dialog.setText("HOSPITAL", ReportHelper.getHospitalAddress());
            dialog.setText("INTERVAL", interval);
            
            // таблица и суммирование
            Map<Integer, List<String>> map = ReportHelper.createColumnMap(7);
            // основной цикл
            int number = 1;
            // The maximum set above is the company count plus 3, matching the advance() calls: one
            // before the query, one per company, one after the loop and one at the end. With 4
            // companies that is 7.
            for (String company : companyNames) {
                // данные для нового ряда
                map.get(1).add(Integer.toString(number));        // номер
                map.get(2).add(company);                                    // название компании
                // Column 3 passes 0 to the count. Columns 4 and 5 pass other codes to the same
                // method.
                map.get(3).add(ReportHelper.formatIntOrEmpty(                      // количество осмотров
                		ReportHelper.countExaminations(company, begin, end, 0)));
                map.get(4).add(ReportHelper.formatIntOrEmpty(
                		ReportHelper.countExaminations(company, begin, end, 23)));
                map.get(5).add(ReportHelper.formatIntOrEmpty(
                		ReportHelper.countExaminations(company, begin, end, 13)));
                
                number++;
                
                if (!advance()) return null;
            }
            
            if (!advance()) return null;
            
            // заполнить данными
            for (int i = 1; i <= 5; i++) {
                dialog.setTextList("1_1_" + Integer.toString(i), map.get(i));
            }
            
            // итоги по столбцам с количествами
            dialog.setText("1_2_3", ReportHelper.sumColumn(map, 3));
            // The totals row sums only the count columns 3 to 5.
            dialog.setText("1_2_4", ReportHelper.sumColumn(map, 4));
            dialog.setText("1_2_5", ReportHelper.sumColumn(map, 5));
            
            // This is the last stage. done() opens the preview only after this method returns.
            if (!advance()) return null;
            return null;
            
        }
	}
}
