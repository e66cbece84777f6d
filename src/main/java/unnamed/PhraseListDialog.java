/*
 * Modal dialog for picking one or more template phrases during an examination and joining them
 * into one string. showForTable sets the caption and table id, loads that table's phrase names
 * into a MultiSelectList wrapped around the list, and blocks until the dialog is disposed.
 * Selection changes go through JoinSelectionListener, which rebuilds selectedPhrase, and the
 * Готово button sets confirmed. The Изменить label's listener opens the protocol editor for the
 * same table and then reloads the names.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.InterformListener;

/**
 *
 * Это списки во время осмотра
 */
public final class PhraseListDialog extends JDialog {
    
    private final MultiSelectList selector;
    /**
     * Set by showForTable and reused by OpenEntryListener to open and reload the same table.
     */
    private int tableId;
    
    /**
     * Comma-joined selection; stays null if no selection change ever reaches
     * JoinSelectionListener.
     */
    public String selectedPhrase;
    /**
     * True only after Готово; closing the window disposes it with confirmed still false.
     */
    public boolean confirmed;
    
    public PhraseListDialog(Window pp_owner) { 
        // DOCUMENT_MODAL makes setVisible(true) in showForTable block until the dialog is
        // disposed.
        super(pp_owner, Dialog.ModalityType.DOCUMENT_MODAL);
        initComponents();     
            
        setLocationRelativeTo( pp_owner);
        
        this.selectedPhrase = null;
        this.confirmed = false;
        
        // The label is styled as a link, and OpenEntryListener is set as its listener.
        renameLabel.listener = new OpenEntryListener();
        renameLabel.setForeground( Color.BLUE.darker());
        renameLabel.setCursor( new Cursor( Cursor.HAND_CURSOR));
        renameLabel.addMouseListener( renameLabel.new ClickHandler());
        
        // The selector is created after initComponents because it wraps phraseList, which is built
        // there.
        selector = new MultiSelectList( new JoinSelectionListener(), phraseList);
    }

    public final void showForTable(int pp_table_id, String pp_caption) {
        this.titleLabel.setText( pp_caption);

        tableId = pp_table_id;
        
        selector.setItems( ReportHelper.getPhraseNames( pp_table_id));
        
        setVisible(true);
    }    
    
    final class OpenEntryListener implements InterformListener {
        @Override
        public final void action(Object pp_arg) {          
            ExamProtocolDialog protocolDialog = new ExamProtocolDialog( PhraseListDialog.this);
            // The protocol dialog is opened on the same table id, and the list is then reloaded
            // from ReportHelper for that table.
            protocolDialog.showTab( tableId);
            
            selector.setItems( ReportHelper.getPhraseNames( tableId));
        }
    }
    
    final class JoinSelectionListener implements InterformListener {
        @Override
        public final void action(Object pp_arg) {
            MultiSelectList list = selector;
            
            String delimiter = ", ";
            StringBuilder sb = new StringBuilder();
            
            for (String p: list.selected) {
                sb.append( p);
                sb.append( delimiter);
            }
            
            // Each item is followed by ", "; trim drops the final space and the check below drops
            // the leftover comma. For example "a" and "b" give "a, b, ", then "a, b,", then "a,
            // b". An empty selection gives an empty string.
            String joined = sb.toString().trim();
            
            if (joined.endsWith( delimiter.trim()))
                joined = joined.substring( 0, joined.length() - delimiter.trim().length());
            
            selectedPhrase = joined;
        }        
    }
        
    
    @SuppressWarnings("unchecked")
    private void initComponents() {
        okButton = new JButton();
        hintLabel = new JLabel();
        titleLabel = new JLabel();
        listScroll = new JScrollPane();
        phraseList = new JList<>();
        renameLabel = new ClickableLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(485, 420));
        setPreferredSize(new java.awt.Dimension(485, 420));

        getContentPane().setLayout(new AbsoluteLayout());

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("Готово");
        okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // confirmed is set before dispose, so it is already true when the blocked
                // showForTable call returns.
                confirmed = true;
                dispose();
            }
        });
        getContentPane().add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 350, 210, -1));

        hintLabel.setText("<html>*Для множественного выбора удерживайте <b>Ctrl</b> или <b>Shift</b></html>");
        hintLabel.setMinimumSize(new java.awt.Dimension(299, 14));
        getContentPane().add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 320, -1, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 16)); // NOI18N
        titleLabel.setText("Пункты шаблона");
        getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 340, 20));

        phraseList.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        phraseList.setModel(new javax.swing.AbstractListModel() {
            private String[] items = { "осмотрен неврологом", "консультирован терапевтом", "производилась ФГС" };
            @Override
            public final int getSize() { return items.length; }
            @Override
            public final Object getElementAt(int i) { return items[i]; }
        });
        phraseList.setName("LIST_DURING"); // NOI18N
        listScroll.setViewportView(phraseList);

        getContentPane().add(listScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 450, 270));

        renameLabel.setText("Изменить....");
        renameLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        getContentPane().add(renameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(390, 30, -1, -1));

        pack();
    }
       
    
    private JButton okButton;
    private JLabel hintLabel;
    private JScrollPane listScroll;
    private JLabel titleLabel;
    private ClickableLabel renameLabel;    
    private JList phraseList;
              
}
