package unnamed;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;

public class ExcelExportController {

	/**
	 * Must be assigned before the worker runs. Both writeRows and done use it.
	 */
	public ExcelWriter sheetWriter;

	public final Dialog owner;
	public final ExcelFileChooser fileChooser;
	public File exportedFile;

	public ExcelExportController(Dialog o) {
		owner = o;  fileChooser = new ExcelFileChooser(o);
	}
	/**
	 * Writes the rows of the price table into a copy of cost_template.xls under the name the user
	 * chooses.
	 */
	public final void export(PanelWithTable pp) {
		exportedFile = fileChooser.chooseSaveFile("study_prices.xls");
		if (exportedFile == null) return; // выбор файла отменён
		try {
			sheetWriter = new ExcelWriter(owner, getClass().getResource("/examinations302/res/cost_template.xls").openStream(), exportedFile);
		} catch (IOException ex) {
			Logger.getLogger(ExcelExportController.class.getName()).log(Level.SEVERE, null, ex);
			SUtil.Msgbox(owner, "Ошибка записи Excel файла");
			return;
		}
		sheetWriter.setSheet("Лист1");
		sheetWriter.createLeftFormat();
		ExportWorker worker = new ExportWorker(pp);
		worker.execute();
		worker.progressDialog.setVisible(true);
	}

	public final class ExportWorker extends SwingWorker {

		private int processedCount;

		public final ProgressDialog progressDialog;
		private final PanelWithTable pricePanel;

		public ExportWorker(PanelWithTable pp) {
			progressDialog = new ProgressDialog(owner);
			pricePanel = pp;
			// One progress step per table row.
			progressDialog.setMax(pp.getTable().getObjectTableModel().getList().size());
		}
		
		@Override
		protected final Object doInBackground() throws Exception {
			return writeRows();
		}

		private Integer writeRows() throws Exception { // номер, название и цена, начиная со второй строки листа
			// Sheet rows start at 1, under the header, and numbering at 1. The first table row goes
			// to sheet row 1 with number 1 in column 4, the name in 5 and the price in 6.
			int i = 1, num = 1;
			for (PriceList.PriceRow r : (List<PriceList.PriceRow>) (List) pricePanel.getTable().getObjectTableModel().getList()) {
				sheetWriter.writeNumber(4, i, num);
				sheetWriter.writeLabel (5, i, r.getColumnValue(0).toString());
				sheetWriter.writeLabel (6, i, ReportFormatter.formatCurrency(r.price));
				i++; num++;
				// Stop is checked only after the current row is written, so a stopped export keeps
				// complete rows.
				if (progressDialog.isStop()) break; //если в диалог стоит флаг остановки
				// The count is published before it is incremented, so the first value sent is 0.
				this.publish(processedCount);
				processedCount++;
			}
			return null;
		}
		
		@Override//если во время процесса нужно что-то показать/обновить в GUI
		protected final void process(final List chunks) {
			for (Object o : chunks) {
				progressDialog.next((Integer) o);
			}
		}
		
		@Override
		protected final void done() {  //вызывается после того, как doInBackground завершился
			progressDialog.dispose();
			// get rethrows any exception from writeRows wrapped in ExecutionException; the export is
			// then reported as failed, and nothing is saved or reported as done.
			try {get();}
			catch (ExecutionException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex); SUtil.Msgbox(owner, "Ошибка записи Excel файла, экспорт прерван"); return;}
			catch (InterruptedException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
			// On stop the complete rows written so far are saved, which closes the file.
			if (progressDialog.isStop()) {sheetWriter.saveAndClose(); SUtil.Msgbox(owner, "Операция прервана пользователем");}
			else {
				sheetWriter.saveAndClose();
				int i = SUtil.Msgbox(owner, "Данные экспортированы в файл успешно. Открыть файл?", "Информация", 4, new String[]{"ОК", "Отмена"});
				if (i == 1) fileChooser.openExcelFile(exportedFile);
			}
		}

	}
}
