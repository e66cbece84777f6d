/*
 * A legend panel showing the row colors of the journal table: four status entries in a "Журнал"
 * group and one entry for the selected row in its own group. Each entry is a TableRowColor built
 * in initComponents. The constructor then gives the four status entries their captions and gives
 * all five entries one shared gray border and the parent dialog.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import ru.medsoftpro.util.color.TableRowColor;

public final class RowColorLegendPanel extends JPanel
{
    
    /**
     * One legend entry per row state. These fields are null until initComponents assigns them.
     */
    TableRowColor completedRow;
    TableRowColor notConductedRow;
    TableRowColor unfinishedRow;
    TableRowColor selectedRow;
    TableRowColor unknownRow;
    
    /**
     * initComponents must run before the entries are configured, because it creates them. The same
     * Border instance is given to all five entries. Each entry also receives parentDialog as its
     * parent.
     */
    public RowColorLegendPanel(Dialog parentDialog)
    {
	initComponents();
	
	Border border = BorderFactory.createLineBorder(new Color( 150, 150, 150 ));
	completedRow.setText( "Законченное освидетельствование" );
	unfinishedRow.setText( "Незаконченное освидетельствование" );
	unknownRow.setText( "Статус неизвестен (освидетельствование не начиналось)" );
	notConductedRow.setText( "освидетельствование не проводилось" );
	
	completedRow.setLabelBorder(border);
	unfinishedRow.setLabelBorder(border);
	unknownRow.setLabelBorder(border);
	notConductedRow.setLabelBorder(border);
	selectedRow.setLabelBorder(border);
	
	completedRow.setParent( parentDialog );
	unfinishedRow.setParent( parentDialog );
	unknownRow.setParent( parentDialog );
	notConductedRow.setParent( parentDialog );
	selectedRow.setParent( parentDialog );
    }
    
/**
 * This method is called from within the constructor to
 * initialize the form.
 */
@SuppressWarnings("unchecked")
// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
private void initComponents() {

    journalPanel = new javax.swing.JPanel();
    notConductedRow = new ru.medsoftpro.util.color.TableRowColor();
    unknownRow = new ru.medsoftpro.util.color.TableRowColor();
    unfinishedRow = new ru.medsoftpro.util.color.TableRowColor();
    completedRow = new ru.medsoftpro.util.color.TableRowColor();
    selectedRowPanel = new javax.swing.JPanel();
    selectedRow = new ru.medsoftpro.util.color.TableRowColor();
    titleLabel = new javax.swing.JLabel();

    setMinimumSize(new java.awt.Dimension(870, 480));
    setPreferredSize(new java.awt.Dimension(870, 480));
    setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    journalPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Журнал", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
    journalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
    journalPanel.add(notConductedRow, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 110, 840, -1));
    journalPanel.add(unknownRow, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 840, -1));
    journalPanel.add(unfinishedRow, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 840, -1));
    journalPanel.add(completedRow, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, 840, -1));

    add(journalPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 860, 150));

    selectedRowPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Выбранная строка", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
    selectedRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
    selectedRowPanel.add(selectedRow, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, 840, -1));

    add(selectedRowPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 200, 860, 60));

    titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14));
    titleLabel.setText("Цвет строк журнала");
    add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 370, 20));
}// </editor-fold>//GEN-END:initComponents



/**
 * Containers and the title label that are created in initComponents and used only for layout.
 */
private javax.swing.JPanel journalPanel;
private javax.swing.JPanel selectedRowPanel;
private javax.swing.JLabel titleLabel;

}
