/*
 * Modal dialog that creates a Study or renames an existing one, editing a single name field. A
 * caller calls showFor with null or an existing Study. This blocks until the dialog closes, after
 * which the caller reads the study and saved fields. OK accepts only a non-blank name: it writes
 * the trimmed text into the study, sets saved and disposes the dialog, which ends the blocking
 * call.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Window;

import dorsato.entities.Study;

import ru.medsoftpro.util.SUtil;

public final class StudyEditDialog extends javax.swing.JDialog {
    /**
     * The instance being edited, set by showFor. It is either a new Study or the caller's own
     * object, and the caller reads it once showFor returns.
     */
    Study study;
    /**
     * Becomes true only when OK accepts a name. Callers treat false as cancelled.
     */
    boolean saved = false;

    /** Creates new form StudyEditDialog */
    public StudyEditDialog(Window owner) {
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        initComponents();
        setLocationRelativeTo(owner);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        contentPanel = new javax.swing.JPanel();
        nameField = new javax.swing.JTextField();
        titleLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        bottomSeparator = new javax.swing.JSeparator();
        topSeparator = new javax.swing.JSeparator();

        // Closing through the title bar disposes the dialog without running the OK handler, so
        // saved stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(440, 120));
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        nameField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        nameField.setMinimumSize(new java.awt.Dimension(200, 21));
        nameField.setName("SURNAME"); // NOI18N
        nameField.setPreferredSize(new java.awt.Dimension(200, 21));
        contentPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 420, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("Редактирование названия исследования");
        contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, 20));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("ОК");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 90, 200, -1));
        contentPanel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 420, 10));
        contentPanel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 420, 10));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 440, 120));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Text that is empty or only whitespace is rejected with a message, and the dialog stays
        // open for another try.
        if(nameField.getText().trim().isEmpty()) {
            SUtil.Msgbox(this, "Не введено название исследования");
            return;
        }
        // The name is stored trimmed, so "  Blood test " becomes "Blood test". This changes the
        // study object itself, which may be the caller's instance.
        study.setStudy(nameField.getText().trim());
        saved = true;
        // Disposing ends the modal setVisible call, which lets showFor return to the caller.
        dispose();
    }//GEN-LAST:event_okButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JSeparator topSeparator;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JTextField nameField;
    private javax.swing.JButton okButton;
    private javax.swing.JSeparator bottomSeparator;
    private javax.swing.JLabel titleLabel;
    // End of variables declaration//GEN-END:variables

    public void showFor(Study existingStudy) {
        // Null starts a new Study with an empty field. Otherwise the given instance is edited in
        // place and its current name fills the field.
        if (existingStudy == null) {
            study = new Study();
            nameField.setText("");
        } else {
            study = existingStudy;
            nameField.setText(existingStudy.getStudy());
        }
        // Resetting saved here stops a reused dialog from reporting the previous session's OK.
        saved = false;
        // Blocks until OK or a close disposes the dialog.
        this.setVisible(true);
    }
}
