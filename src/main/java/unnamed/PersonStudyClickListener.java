/*
 * On a single click while column 4 is selected, flips the print-blank flag of the selected
 * PersonStudyForTable row and passes the row back to the PanelWithTable so the table shows it.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import dorsato.entities.forTable.PersonStudyForTable;

import ru.medsoftpro.util.table.PanelWithTable;

final public class PersonStudyClickListener extends MouseAdapter {

    private final PanelWithTable table;

    public PersonStudyClickListener(PanelWithTable table) {
        this.table = table;
    }

    @Override
    public void mouseMoved(MouseEvent e) {

        super.mouseMoved(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // The second event of a double click has count 2 and is skipped, so a double click toggles
        // once.
        if (e.getClickCount() == 1) {
            if (table.getTable().getSelectedColumn() == 4) {
                PersonStudyForTable psft = (PersonStudyForTable) table.getSelectedTableRow();
                psft.setPrintBlank(!psft.getValuePrintBlank());
                table.changeRowInTable(psft);
            }
        }
    }
}
