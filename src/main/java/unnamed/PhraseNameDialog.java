/*
 * Modal dialog that asks for one phrase name, used both to create and to rename template phrases.
 * showWithPhrase fills the text field, resets confirmed and blocks while the dialog is open. The
 * OK handler accepts only non-blank text, stores it trimmed in phraseName, sets confirmed and
 * disposes. Callers read confirmed and phraseName directly after showWithPhrase returns.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SUtil;

/**
 *
 * Диалог создания и редактирования пункта шаблона
 */
public final class PhraseNameDialog extends JDialog {
    
    /**
     * Parent for the empty-input message box; it is assigned after initComponents, which works
     * because the OK handler reads it only when clicked.
     */
    private final Window owner;
    
    /**
     * Reset to false on each showWithPhrase and true only when OK accepted the text, so closing
     * the window reads as cancel.
     */
    boolean confirmed;
    /**
     * Trimmed text from the last accepted OK; left unchanged when the dialog is cancelled.
     */
    String phraseName;
    
    public PhraseNameDialog(Window pp_owner) { 
        super(pp_owner, ModalityType.DOCUMENT_MODAL);
        initComponents();   
        setLocationRelativeTo( pp_owner);
        owner = pp_owner;
    }

    public final void showWithPhrase(String pp_phrase) {
        phraseField.setText(pp_phrase);
        
        // Resetting here lets the same dialog object be shown again without an earlier
        // confirmation carrying over.
        confirmed = false;
        setVisible(true);
    }    
     
    @SuppressWarnings("unchecked")
    private void initComponents() {
        contentPanel = new JPanel();
        phraseField = new JTextField();
        promptLabel = new JLabel();
        okButton = new JButton();
        bottomSeparator = new JSeparator();
        topSeparator = new JSeparator();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(565, 170));
        setPreferredSize(new java.awt.Dimension(565, 170));

        contentPanel.setLayout(new AbsoluteLayout());

        phraseField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        phraseField.setMinimumSize(new java.awt.Dimension(200, 21));
        phraseField.setName("PHRASE_NAME"); // NOI18N
        phraseField.setPreferredSize(new java.awt.Dimension(200, 21));
        contentPanel.add(phraseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 530, -1));

        promptLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        promptLabel.setText("Редактирование пункта шаблона");
        contentPanel.add(promptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, 20));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {

                // Blank or whitespace-only input shows a message and keeps the dialog open; "  "
                // is rejected, while " abc " is saved as "abc".
                if (phraseField.getText().trim().isEmpty()) {
                    SUtil.Msgbox( owner, "Не внесены данные");
                    return;
                }
                
                confirmed = true;
                phraseName = phraseField.getText().trim();
                
                dispose();
            }
        });
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 100, 170, -1));
        contentPanel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 530, 10));
        contentPanel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 530, 10));

        // The absolute-layout panel is placed at a fixed 550 by 130 inside the content pane.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }    
    
  
              
    private JButton okButton;
    private JLabel promptLabel;
    private JPanel contentPanel;    
    private JSeparator bottomSeparator;
    private JSeparator topSeparator;
    private JTextField phraseField;
              
}
