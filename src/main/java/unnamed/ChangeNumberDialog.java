/*
 * Modal dialog that asks for a new protocol number for an examination. show stores the
 * examination, puts the current number in the field, resets confirmed and then blocks in
 * setVisible until the dialog is disposed. The OK handler trims the entry and rejects an empty one
 * or one already used by another examination. Only then does it set newNumber and confirmed and
 * dispose. The caller reads confirmed and newNumber after show returns.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Examination;

import ru.medsoftpro.util.SUtil;

/**
 * Диалог изменения номера протокола ВК
 */
public final class ChangeNumberDialog extends JDialog {

    /**
     * Used only by the OK handler to exclude this examination from the duplicate-number check.
     */
    private Examination examination;

    /**
     * Reset to false by each show call and set true only by an accepted OK, so closing the window
     * leaves it false.
     */
    boolean confirmed;
    /**
     * Not cleared by show, so after a cancelled later call it still holds the number from an
     * earlier confirmed one; read it only when confirmed is true.
     */
    String newNumber;

    public ChangeNumberDialog(JFrame parent) {
        // true makes the dialog modal, which is what lets show return only once the dialog has
        // closed.
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * Modal: returns after the dialog is disposed. newNumber is set only when confirmed.
     */
    public final void show(Examination exam, String currentNumber) {
        examination = exam;
        numberField.setText(currentNumber);
        // Reset before setVisible because the modal call blocks; a reset placed after it would
        // overwrite the OK result.
        confirmed = false;
        setVisible(true);
    }

    private void initComponents() {
        contentPanel = new JPanel();
        numberField = new JTextField();
        promptLabel = new JLabel();
        okButton = new JButton();
        bottomSeparator = new JSeparator();
        topSeparator = new JSeparator();

        // Closing the window disposes the dialog without touching confirmed, which is how a cancel
        // reaches the caller.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        contentPanel.setLayout(new AbsoluteLayout());

        promptLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        promptLabel.setText("Новый номер протокола ВК");
        contentPanel.add(promptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, 20));

        numberField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        contentPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 330, -1));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // Trimmed, so a number made only of spaces counts as empty, and the stored number
                // has no surrounding spaces.
                String number = numberField.getText().trim();
                if (number.isEmpty()) {
                    SUtil.Msgbox(ChangeNumberDialog.this, "Не введен номер протокола ВК");
                    return;
                }
                // The number of another examination is refused and the dialog stays open.
                if (ReportHelper.hasOtherExaminationWithNumber(examination, number)) {
                    SUtil.Msgbox(ChangeNumberDialog.this, "Протокол ВК с таким номером уже существует");
                    return;
                }
                newNumber = number;
                confirmed = true;
                // Disposing ends the blocking setVisible call in show.
                dispose();
            }
        });
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 100, 170, -1));
        contentPanel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 330, 10));
        contentPanel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 330, 10));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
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
    private JTextField numberField;
}
