/*
 * Renders each table cell as a new top-aligned label that wraps its value in HTML so cell text can
 * carry markup, and applies report colors only to selected cells.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public final class RowRenderer implements TableCellRenderer {
	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column){
		JLabel label = new JLabel();
		
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
		
		// A null value leaves the label empty.
		if (value != null) {
			label.setText("<html>" + value + "</html>");
		}
		
		if (isSelected) {
			ReportColors.applyLabelColors(label, 115);
		}
		
		return label;
	}
}
