/*
 * Renders examination-list cells according to the status of their row, for the panel class given
 * at construction. The view row is mapped to the model through any row sorter, and the status is
 * read from an ExaminationForTable or ExaminationJournalForTable row. Status 150 gives a
 * struck-through HTML label, while other statuses give a text field coloured through ReportColors.
 * Selection colouring is applied last, over any status colour.
 */
package unnamed;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.table.TableCellRenderer;

import dorsato.entities.forTable.ExaminationForTable;
import dorsato.entities.forTable.ExaminationJournalForTable;

import ru.medsoftpro.util.table.ObjectTableModel;

final public class StatusCellRenderer implements TableCellRenderer {

    private final DateFormat dateFormat;
    /**
     * Compared by identity with ExaminationListPanel and ExaminationJournalPanel to decide which
     * row type the model list holds.
     */
    private final Class panelClass;

    public StatusCellRenderer(Class panelClass) {

        //Задаем формат вывода даты
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        this.panelClass = panelClass;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        // индекс строки в модели с учетом сортировки
        int convertedRowIndex = row;
        RowSorter rs = table.getRowSorter();
        if(rs != null) {
            // Needed because a sorted view's row index differs from the model list index: after
            // sorting, view row 0 may be model row 5, and reading index 0 would take the status of
            // the wrong row.
            convertedRowIndex = rs.convertRowIndexToModel(row);
        }
        
        
        // Stays 0 when panelClass is neither panel, which selects the plain branch with no status
        // colour.
        int status = 0;
        if (panelClass == ExaminationListPanel.class) {

            ExaminationForTable tableRow = (ExaminationForTable) ((ObjectTableModel) table.getModel()).getList().get(convertedRowIndex);
            status = tableRow.getStatus();
        }

        if (panelClass == ExaminationJournalPanel.class) {

            ExaminationJournalForTable tableRow = (ExaminationJournalForTable) ((ObjectTableModel) table.getModel()).getList().get(convertedRowIndex);
            status = tableRow.getStatus();
        }

        if (status == 150) { // зачеркнутый текст

            JLabel lbl = new JLabel();

            if (value == null) {
                lbl.setText("");
            } else if (value instanceof Date) {
                // Wrapping the text in html and strike tags makes Swing draw it struck through;
                // only the local value is replaced.
                value = "<html><strike>" + dateFormat.format(value) + "</strike></html>";
                lbl.setText(value.toString());
            } else {
                value = "<html><strike>" + value.toString() + "</strike></html>";
                lbl.setText(value.toString());
            }

            if (isSelected) {
                ReportColors.applyLabelColors(lbl, 115);
            }
            return lbl;

        } else {

            JTextField lbl = new JTextField();
            lbl.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));

            if (value == null) {
                lbl.setText("");
            } else if (value instanceof Date) {
                lbl.setText(dateFormat.format(value));
            } else {
                lbl.setText(value.toString());
            }
            // Statuses with no case here, including 0, leave the field's default colours.
            switch (status) {
                case 100:
                    ReportColors.applyTextFieldColors(lbl, 110);
                    break;
                case 110:
                    ReportColors.applyTextFieldColors(lbl, 105);
                    break;
                case 120:
                    ReportColors.applyTextFieldColors(lbl, 100);
                    break;
                case 130:
                    ReportColors.applyTextFieldColors(lbl, 102);
                    break;
            }
            // Comes after the status switch so that the selection colour overrides any status
            // colour.
            if (isSelected) {
                ReportColors.applyTextFieldColors(lbl, 115);
            }
            return lbl;
        }
    }
}
