/*
 * Shows a price list of studies in a two-column table and lets the user edit or clear one study's
 * cost, apply prices from an imported file, or export the list. The table starts empty until
 * reloadTable() fetches every study cost from ReportHelper. Edit opens a CostEditDialog, clear
 * sets the cost to null, and both handlers re-read the selected study by id, save it and replace
 * just that table row. A selection listener re-runs updateButtons so that edit and clear are
 * enabled only while a row is selected, and a shared cell renderer adds tooltips to long cell
 * text.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Study;
import dorsato.entities.forTable.StudyCostForTable;

import ru.medsoftpro.util.table.PanelWithTable;

/**
 * Панель прайс-листа на исследования
 */
public final class StudyPricePanel extends JPanel {

    /**
     * Static and public, so one value applies to every panel. Text longer than this gets a
     * tooltip: a 25-character study name shows its full text on hover, while one of exactly 20
     * characters gets none.
     */
    public static int tooltipThreshold = 20;
    private final Dialog parentDialog;
    
    public StudyPricePanel(Dialog dialog) {
        super();
        initComponents();
        // Assigned after initComponents; the button handlers read it only when clicked, by which
        // time it is set.
        this.parentDialog = dialog;
        // Column widths 360 and 100 are given in the same order as the headers.
        table.createTableModel(new String[]{
            "Название",
            "Стоимость"            
        }, new Integer[]{
            360,100
        });
        table.useDefaultSorter();
        //Запрещаем выбор нескольких строк в таблице
        table.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.getTable().getSelectionModel().addListSelectionListener(
                new SelectionListener());
        //-------tooltip----------     
        table.getTable().setDefaultRenderer(Object.class,
                new TooltipCellRenderer());
    }    
    
    /**
     * Replaces every row with a fresh list from the database, so edits made elsewhere show up as
     * well.
     */
    void reloadTable(){
        table.updateTable(ReportHelper.getStudyCosts());
    }
    
    /**
     * Both buttons are enabled first and then disabled when getSelectedRow is -1, which means no
     * row is selected.
     */
    void updateButtons(){
        clearButton.setEnabled(true);
        editButton.setEnabled(true);
        if(table.getSelectedRow() == -1){
            clearButton.setEnabled(false);
            editButton.setEnabled(false);
        }
    }
        
    @SuppressWarnings("unchecked")
    private void initComponents() {

        listLabel = new JLabel();
        table = new PanelWithTable();
        titleLabel = new JLabel();
        editButton = new JButton();
        clearButton = new JButton();
        separator = new JSeparator();
        importButton = new JButton();
        exportButton = new JButton();

        setMinimumSize(new Dimension(870, 480));
        setPreferredSize(new Dimension(870, 480));
        setLayout(new AbsoluteLayout());

        listLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        listLabel.setText("Список исследований");
        add(listLabel, new AbsoluteConstraints(10, 50, 250, 20));
        add(table, new AbsoluteConstraints(10, 70, 390, 400));

        titleLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        titleLabel.setText("Прайс лист на обследования");
        add(titleLabel, new AbsoluteConstraints(10, 10, 270, 30));

        editButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/edit.png"))); // NOI18N
        editButton.setToolTipText("Редактировать цену");
        editButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // The click handlers check the selection again, because the buttons are not
                // disabled until a selection event arrives.
                if(table.getSelectedRow() == -1)return;
                CostEditDialog dialog = new CostEditDialog(parentDialog);
                // The study is fetched again by the selected row's id, so the dialog edits the
                // stored entity and not the row object.
                Study study = 
                        ReportHelper.getEntityById(new Study(), table.getSelectedTableRow().getId());
                dialog.infoLabel.setText("<html>"+study.getStudy()+"</html>");
                dialog.study = study;
                // Reset before showing so that only this session's OK press counts.
                dialog.confirmed = false;
                // A study with no cost leaves the field's initial text in place.
                if(study.getCost() != null)
                    dialog.costField.setText(study.getCost()+ "");
                // A null flag is shown as checked, so pressing OK without touching it stores true.
                if(study.getDefaultInclude() == null)
                    dialog.includeByDefault.setSelected(true);
                else
                    dialog.includeByDefault.setSelected(
                            study.getDefaultInclude());
                // Blocks here because the dialog is modal; the code below runs after it is
                // disposed.
                dialog.setVisible(true);
                // Only a confirmed save replaces the row; closing the dialog leaves the table as
                // it is.
                if(dialog.confirmed){
                    table.changeRowInTable(
                            new StudyCostForTable(dialog.study));
                    updateButtons();
                }
            }        
        });
        add(editButton, new AbsoluteConstraints(401, 69, 40, 40));

        clearButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/edit-clear_32.png"))); // NOI18N
        clearButton.setToolTipText("Очистить цену");
        clearButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                if(table.getSelectedRow() == -1)return;
                Study study = 
                        ReportHelper.getEntityById(new Study(), table.getSelectedTableRow().getId());
                // Clearing saves a null cost straight away, with no confirmation, and refreshes
                // only the selected row.
                study.setCost(null);
                ReportHelper.saveEntity(study);
                table.changeRowInTable(new StudyCostForTable(study));
            }        
        });
        add(clearButton, new AbsoluteConstraints(401, 109, 40, 40));
        add(separator, new AbsoluteConstraints(10, 40, 860, 10));

        importButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        importButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/Excel_16.png"))); // NOI18N
        importButton.setText("Импортировать из файла...");
        importButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                PriceImportDialog dialog = new PriceImportDialog(parentDialog);
                dialog.setVisible(true);
                // Prices are applied only when the import dialog leaves a non-null price list.
                if(dialog.priceList != null){
                    PriceList priceList = dialog.priceList;
                    for(PriceList.PriceItem item : priceList.items){
                        // Only items of type "st" are applied, and ids with no matching study are
                        // skipped. The whole table is reloaded once after the loop instead of row
                        // by row.
                        if(item.type.equals("st")){
                            //----сохранение в базу-----
                            Study entity = ReportHelper.getEntityById(new Study(),item.id);
                            if(entity == null) continue;
                            entity.setCost(item.price);
                            ReportHelper.saveEntity(entity);
                        }
                    }
                    reloadTable();
                }
            }
        });
        add(importButton, new AbsoluteConstraints(660, 10, -1, -1));

        exportButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        exportButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/Excel_16.png"))); // NOI18N
        exportButton.setText("Выгрузить в файл");
        exportButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                PriceExporter exporter = new PriceExporter(parentDialog);
                exporter.export(true);
            }
        });
        add(exportButton, new AbsoluteConstraints(500, 10, -1, -1));
    }
    
    final class TooltipCellRenderer extends DefaultTableCellRenderer{

        @Override
        public final Component getTableCellRendererComponent(JTable table, 
                Object value, boolean isSelected, boolean hasFocus, int row, int column) {            
            
            // DefaultTableCellRenderer returns itself, a JLabel, so the cast holds and the same
            // label is reused for every cell.
            JLabel lbl = (JLabel)super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);
            
            // The tooltip is reset on every call because the label is shared; otherwise a long
            // value's tooltip would stay on later short cells.
            if(value == null){
                lbl.setToolTipText("");
            }else 
                if(value.toString().length() > tooltipThreshold)
                    lbl.setToolTipText(value.toString());
                else
                    lbl.setToolTipText("");
            return lbl;
        }        
    }
    
    /**
     * Every selection change re-evaluates the buttons, including clearing the selection, for
     * example after a sort or reload.
     */
    final class SelectionListener implements ListSelectionListener{

        @Override
        public final void valueChanged(ListSelectionEvent e) {
            updateButtons();
        }          
    }
    
    private JButton clearButton;
    private JButton editButton;
    private JButton importButton;
    private JButton exportButton;
    private JLabel titleLabel;
    private JLabel listLabel;
    private JSeparator separator;
    private PanelWithTable table;
}
