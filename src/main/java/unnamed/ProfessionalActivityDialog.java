/*
 * Asks for one custom professional activity as free text. showWithText prefills the field, clears
 * confirmed and blocks until the dialog is disposed, either by OK or by closing the window. The
 * caller then reads confirmed and resultText: after OK, confirmed is true and resultText holds the
 * trimmed text. Closing the window leaves confirmed false and does not change resultText.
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
 * Диалог ввода пользовательского вида профессиональной деятельности
 */
public final class ProfessionalActivityDialog extends JDialog {

    /**
     * Parent of the warning shown when the field is empty.
     */
    private final Window owner;

    /**
     * True only after OK with non-blank text. Because each showWithText resets it to false, an
     * earlier OK does not carry over when the dialog is reused.
     */
    boolean confirmed;
    /**
     * Never cleared, so it is meaningful only when confirmed is true.
     */
    String resultText;

    /**
     * Document-modal, so showWithText returns only after the dialog is disposed.
     */
    public ProfessionalActivityDialog(Window pp_owner) {
        super(pp_owner, ModalityType.DOCUMENT_MODAL);
        initComponents();
        // Centers the dialog on its owner before owner is stored.
        setLocationRelativeTo(pp_owner);
        owner = pp_owner;
    }

    /**
     * null opens the dialog for a new activity.
     */
    public final void showWithText(String pp_text) {
        activityField.setText(pp_text);
        confirmed = false;
        setVisible(true);
    }

    private void initComponents() {
        contentPanel = new JPanel();
        activityField = new JTextField();
        promptLabel = new JLabel();
        okButton = new JButton();
        bottomSeparator = new JSeparator();
        topSeparator = new JSeparator();

        // Closing the window disposes the dialog, which ends the modal wait without setting
        // confirmed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(565, 170));
        setPreferredSize(new java.awt.Dimension(565, 170));

        contentPanel.setLayout(new AbsoluteLayout());

        activityField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        contentPanel.add(activityField, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 530, -1));

        promptLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        promptLabel.setText("Вид профессиональной деятельности");
        contentPanel.add(promptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, 20));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // Whitespace-only input is rejected and the dialog stays open.
                if (activityField.getText().trim().isEmpty()) {
                    SUtil.Msgbox(owner, "Не внесены данные");
                    return;
                }
                confirmed = true;
                // Stored trimmed; "  сварщик " becomes "сварщик".
                resultText = activityField.getText().trim();
                dispose();
            }
        });
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 100, 170, -1));
        contentPanel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 530, 10));
        contentPanel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 530, 10));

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
    private JTextField activityField;
}
