/*
 * Document-modal dialog for loading a price list from an Excel file, correcting it, and handing
 * the result back through the public priceList field. Picking a file runs PriceImporter, whose
 * callback PriceListener passes the imported list's "st" rows to the two-column table. The edit
 * and clear buttons then change prices of the selected row in place, and Save builds a new
 * PriceList from every table row. updateButtons keeps the edit and clear buttons enabled only
 * while a row is selected. A separate button starts PriceExporter to produce an import template.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.table.PanelWithTable;

public final class PriceImportDialog extends JDialog {

	/**
	 * Stays null unless Save is pressed with a non-empty table; the caller reads it after the
	 * modal dialog closes, so closing the window or saving an empty table both give null.
	 */
	public PriceList priceList = null;

	//вспомогательные методы...........................................................................................

	private void updateButtons () {
		// Enables both buttons first and then disables them when getSelectedRow returns -1,
		// meaning no row is selected; this runs at construction, on each selection change and
		// after an edit.
		editPriceButton.setEnabled(true); clearPriceButton.setEnabled(true);
		if (pricePanel.getSelectedRow() == -1) {
			editPriceButton.setEnabled(false); clearPriceButton.setEnabled(false);
		}
	}

	//обработчики и слушатели..........................................................................................

	final class PriceListener implements InterformListener { public final void  action (Object o)       {PriceList r = (PriceList) o;  pricePanel.updateTable(r.getRows("st")); } }
	/**
	 * Runs on every selection event, including those while the selection is still being dragged.
	 */
	final class SelectionListener    implements ListSelectionListener {public final void valueChanged(ListSelectionEvent e) {                                                                             updateButtons(); }}

	//VARIABLES -------------------------------------------------------------------------------------

	PanelWithTable pricePanel;

	private JButton clearPriceButton;
	private JButton createTemplateButton;
	private JButton editPriceButton;
	private JButton importButton;
	private JButton saveButton;
	private JLabel listLabel;
	private JLabel titleLabel;
	private JLabel subtitleLabel;
	private JSeparator separator;

	public PriceImportDialog (Window frame) {
		// DOCUMENT_MODAL blocks input to the other windows of the owner's document while open, and
		// setVisible on it blocks the caller until dispose.
		super(frame, ModalityType.DOCUMENT_MODAL);
		createTemplateButton = new JButton    ();
		importButton         = new JButton    ();
		listLabel            = new JLabel     ();
		pricePanel           = new PanelWithTable();
		editPriceButton      = new JButton    ();
		clearPriceButton     = new JButton    ();
		titleLabel           = new JLabel     ();
		saveButton           = new JButton    ();
		subtitleLabel        = new JLabel     ();
		separator            = new JSeparator ();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setMinimumSize          (new Dimension    (890, 660));
		getContentPane().setLayout             (new AbsoluteLayout());

		// BUTTONS --------------------------------------------------------------------------------------


		createTemplateButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		createTemplateButton.setForeground(new Color(0, 51, 153));
		createTemplateButton.setText    ("Создать файл шаблона для импорта");
		createTemplateButton.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent evt) {
			PriceExporter exporter = new PriceExporter(PriceImportDialog.this);
			exporter.export(false);
		}});
		getContentPane().add(createTemplateButton, new AbsoluteConstraints(630, 10, -1, -1));

		importButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		importButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png")));
		importButton.setText("Выбрать файл и начать импорт");
		importButton.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent evt) {
			// The chooser starts in the folder saved by the previous import under this class's
			// name, or with an empty path the first time; the chosen file's folder is stored
			// before importing, so the next import starts there even if this one fails.
			File file = ReportHelper.chooseExcelFile(PriceImportDialog.this, PreferencesStore.getString(PriceImportDialog.this.getClass().getName(), "PATH_TO_IMPORT_EXCEL", ""));
			if (file != null) {
				PreferencesStore.setString(PriceImportDialog.this.getClass().getName(), "PATH_TO_IMPORT_EXCEL", file.getParent());
				new PriceImporter(PriceImportDialog.this, new PriceListener()).importFile(file);
			}
		}});
		getContentPane().add(importButton, new AbsoluteConstraints(10, 50, 250, -1));

		// LABELS ---------------------------------------------------------------------------------------

		listLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		listLabel.setText("Список исследований");
		getContentPane().add(listLabel, new AbsoluteConstraints(10, 130, 250, 20));

		// PANELS ---------------------------------------------------------------------------------------

		// price panel.................................................................
		getContentPane().add(pricePanel, new AbsoluteConstraints(10, 150, 820, 420));

		// BUTTONS --------------------------------------------------------------------------------------

		editPriceButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit.png"))); // NOI18N
		editPriceButton.setToolTipText("Редактировать цену");
		editPriceButton.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent evt) {if (pricePanel.getSelectedRow() != -1) {
			PriceEditDialog editor = new PriceEditDialog(PriceImportDialog.this);
			// edit blocks until the editor closes, because PriceEditDialog is modal; the row has
			// been changed only when OK was pressed, and changeRowInTable then redraws it.
			editor.edit((PriceList.PriceRow) pricePanel.getSelectedTableRow());
			if (editor.saved) { pricePanel.changeRowInTable(editor.editedRow); updateButtons(); }
		}}});
		getContentPane().add(editPriceButton, new AbsoluteConstraints(831, 149, 40, 40));

		clearPriceButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_32.png"))); // NOI18N
		clearPriceButton.setToolTipText("Очистить цену");
		clearPriceButton.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent evt) {if (pricePanel.getSelectedRow() != -1) {
			PriceList.PriceRow r = (PriceList.PriceRow) pricePanel.getSelectedTableRow();
			// Clears without asking: the selected row object's price becomes null and
			// changeRowInTable redraws that row.
			r.setPrice(null);  pricePanel.changeRowInTable(r);
		}}});
		getContentPane().add(clearPriceButton, new AbsoluteConstraints(831, 189, 40, 40));

		// LABELS ---------------------------------------------------------------------------------------

		titleLabel.setFont(new Font("Tahoma", 0, 16)); // NOI18N
		titleLabel.setText("Импорт прайс-листа из excel файла");
		getContentPane().add(titleLabel, new AbsoluteConstraints(10, 0, 490, 30));

		// BUTTONS --------------------------------------------------------------------------------------

		saveButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		saveButton.setText("Сохранить");
		saveButton.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent evt) {
			PriceList r = new PriceList();
			// Copies the name from column 0 and the price, which may be null, of every row in the
			// model's list into a fresh PriceList under the "st" key.
			for (PriceList.PriceRow row : (List<PriceList.PriceRow>) (List) pricePanel.getTable().getObjectTableModel().getList())
				r.addStudy("st", row.getColumnValue(0).toString(), row.price);
			// An empty table gives null rather than an empty list, the same result as closing
			// without saving.
			priceList = r.isEmpty() ? null : r;  dispose();
		}});
		getContentPane().add(saveButton, new AbsoluteConstraints(560, 590, 310, 25));

		// LABELS ---------------------------------------------------------------------------------------

		subtitleLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
		subtitleLabel.setText("Редактирование полученных данных");
		getContentPane().add(subtitleLabel, new AbsoluteConstraints(10, 90, 560, 20));

		// SEPARATORS -----------------------------------------------------------------------------------

		getContentPane().add(separator, new AbsoluteConstraints(10, 120, 860, 10));

		pack();
		setLocationRelativeTo(frame);

		// The model is created after pack, with widths of 360 and 100 pixels for the name and
		// price columns.
		pricePanel.createTableModel(
				new String[]{"Название", "Стоимость"}, new Integer[]{360, 100}); //ширины колонок таблицы
		pricePanel.useDefaultSorter();
		// Single selection keeps getSelectedTableRow to one row, the one the edit and clear
		// buttons act on.
		pricePanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		pricePanel.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
		// Called once here so both buttons start disabled while the new table has no selection.
		updateButtons();
	}
}
