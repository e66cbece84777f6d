/*
 * Panel for editing the template phrases of one protocol table: a one-column table plus add, edit
 * and delete buttons. loadTable must be called after construction, since it sets the table id and
 * owner window that the button handlers rely on, builds the table model and loads the rows. The
 * selection listener keeps edit and delete enabled only while a row is selected. Each button opens
 * a dialog or confirmation, then writes the change to storage through ReportHelper and mirrors it
 * in the table.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.PhraseTemplate;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;

/**
 *
 * Редактирование шаблонов протокола осмотра
 */
public final class ExamSectionPanel extends JPanel {
    
    /**
     * Table id of the phrases shown; stamped onto every PhraseTemplate created by the add button.
     */
    private int tableId;
    /**
     * Parent window for dialogs and message boxes; null until loadTable is called.
     */
    private Window owner;
    
    public ExamSectionPanel(){
        initComponents();
    }
    
    public final void loadTable(Window pp_owner, int pp_table_id) {
        tableId = pp_table_id;
        
        owner = pp_owner;

        // A single column for the phrase name, with an initial width of 200.
        phraseTable.createTableModel( 
                new String [] {
                    "Пункт шаблона"
                },
                new Integer [] {
                    200
                });
        
        phraseTable.useDefaultSorter();
        phraseTable.getTable().getSelectionModel().addListSelectionListener( new SelectionChangeListener());
        
        phraseTable.updateTable( ReportHelper.getPhraseTemplates( pp_table_id));
        // Called once after loading because no selection event has fired yet; with nothing
        // selected this disables edit and delete.
        refreshButtons();
    }
    
    final class SelectionChangeListener implements ListSelectionListener {
        
        @Override
        public final void valueChanged(ListSelectionEvent e) {
            refreshButtons();
        }
    }
    
    private void refreshButtons() {
        // getSelectedRow gives -1 when no row is selected; then both row-dependent buttons are
        // disabled, while add is not touched.
        if (phraseTable.getSelectedRow() == -1) {
            //строка не выбрана
            editButton.setEnabled( false);
            deleteButton.setEnabled( false);
            return;
        }
        
        editButton.setEnabled( true);
        deleteButton.setEnabled( true);
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {
        phraseTable = new PanelWithTable();
        deleteButton = new JButton();
        editButton = new JButton();
        addButton = new JButton();

        setLayout(new AbsoluteLayout());
        add(phraseTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 1, 820, 470));

        deleteButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        deleteButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/delete.png"))); // NOI18N
        deleteButton.setMinimumSize(new java.awt.Dimension(140, 23));
        deleteButton.setName("BTN_DELETE"); // NOI18N
        deleteButton.setPreferredSize(new java.awt.Dimension(140, 23));
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {

                if (phraseTable.getSelectedRow() == -1) return;

                // Deletion proceeds only when MsgboxQuestion returns 1; any other value aborts
                // with nothing changed.
                int answer = SUtil.MsgboxQuestion( owner, "Строка будет удалена. Продолжать?", new String [] {"ОК","Отмена"});
                if (answer != 1) return;    
                
                PhraseTemplate entry = (PhraseTemplate) phraseTable.getSelectedTableRow();
                
                // The entity is removed from storage first and then from the table, so the row
                // disappears only after the store call returns.
                ReportHelper.deleteEntity( entry);
                
                phraseTable.deleteFromTable( entry);
            }
        });
        add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(821, 80, 40, 40));

        editButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        editButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/edit.png"))); // NOI18N
        editButton.setMinimumSize(new java.awt.Dimension(140, 23));
        editButton.setName("BTN_EDIT"); // NOI18N
        editButton.setPreferredSize(new java.awt.Dimension(140, 23));
        editButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {

                if (phraseTable.getSelectedTableRow() == null)
                    return;
                
                PhraseTemplate entry = (PhraseTemplate) phraseTable.getSelectedTableRow();
                
                PhraseNameDialog dialog = new PhraseNameDialog( owner);
                dialog.showWithPhrase( entry.getPhraseName());
                // If the dialog is not confirmed, the entry stays unmodified.
                if (!dialog.confirmed) return;
                
                // The entry object itself is changed, so the table row is refreshed from it and
                // then the same object is saved.
                entry.setPhraseName( dialog.phraseName);
                
                phraseTable.changeRowInTable( entry);
                ReportHelper.saveEntity( entry);
            }
        });
        add(editButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(821, 40, 40, 40));

        addButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        addButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/add.png"))); // NOI18N
        addButton.setMinimumSize(new java.awt.Dimension(140, 23));
        addButton.setName("BTN_NEW"); // NOI18N
        addButton.setPreferredSize(new java.awt.Dimension(140, 23));
        addButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {

                PhraseNameDialog dialog = new PhraseNameDialog( owner);
                dialog.showWithPhrase("");
                if (!dialog.confirmed) return;
                
                // A new entry gets the panel's table id and the entered name, is saved, and only
                // then is inserted into the table and selected.
                PhraseTemplate entry = new PhraseTemplate();
                
                entry.setTableId( tableId);
                entry.setPhraseName( dialog.phraseName);
                
                ReportHelper.saveEntity( entry);
                
                phraseTable.insertToTableAndSelectNewRec( entry);
            }
        });
        // The three buttons sit in a 40-pixel column right of the table: add at y 0, edit at 40,
        // delete at 80.
        add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(821, 0, 40, 40));
    }


       
    
    private JButton addButton;
    private JButton deleteButton;
    private JButton editButton;
    private PanelWithTable phraseTable;
}
