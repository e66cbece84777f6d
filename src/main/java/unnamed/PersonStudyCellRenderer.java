/*
 * Renders the cells of a study table whose model is an ObjectTableModel of PersonStudyForTable
 * rows. Column 4 shows a centred checkbox read from the value's text, and every other cell shows a
 * text field. Dates use a medium locale format, long values get a tooltip, and ReportColors
 * recolours selected cells and, when unselected, column 1 of rows whose study is obligatory.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import dorsato.entities.forTable.PersonStudyForTable;

import ru.medsoftpro.util.table.ObjectTableModel;

final public class PersonStudyCellRenderer implements TableCellRenderer {

    private final DateFormat dateFormat;
    /**
     * Values longer than this many characters get their full text as a tooltip; shorter ones get
     * an empty tooltip.
     */
    private static int maxTooltipLength = 40;

    public PersonStudyCellRenderer() {

        //Задаем формат вывода даты
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {


        if (column == 4) {

            // A null value in column 4 falls through to the text-field path, which shows an empty
            // string.
            if (value != null) {
                JCheckBox checkBox = new JCheckBox();
                checkBox.setBackground(Color.WHITE);
                checkBox.setForeground(Color.black);
                // Boolean.parseBoolean gives true only for the text "true", ignoring case, so any
                // other value shows unchecked.
                checkBox.setSelected(Boolean.parseBoolean(value.toString()));
                checkBox.setHorizontalAlignment(SwingConstants.CENTER);

                if (!isSelected) {
                    ReportColors.applyCheckBoxColors(checkBox, 125);
                } else {
                    ReportColors.applyCheckBoxColors(checkBox, 115);
                }

                return checkBox;
            }

        }

        JTextField lbl = new JTextField();
        lbl.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));

        PersonStudyForTable psft = (PersonStudyForTable) ((ObjectTableModel) table.getModel()).getList().get(row);

        if (value == null) {
            lbl.setText("");
        } else if (value instanceof Date) {
            lbl.setText(dateFormat.format(value));
        } else {
            lbl.setText(value.toString());
        }

        if ((value != null) && (value.toString().length() > maxTooltipLength)) {
            lbl.setToolTipText(value.toString());
        } else {
            lbl.setToolTipText("");
        }

        if (!isSelected) {

            if (psft.isObligat() && (column == 1)) {
                ReportColors.applyTextFieldColors(lbl, 125);
            }

        } else {
            ReportColors.applyTextFieldColors(lbl, 115);
        }
        return lbl;
    }
}
