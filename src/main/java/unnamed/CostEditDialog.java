/*
 * Shows a modal dialog for editing one Study's cost and its default-inclusion flag. The caller
 * sets study, infoLabel, costField and includeByDefault before setVisible, which blocks until the
 * dialog is disposed. OK writes the checkbox and the parsed cost into study, saves it with
 * ReportHelper.saveEntity, sets confirmed and closes, so the caller reads confirmed after
 * setVisible returns to know whether anything was stored.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Study;

import ru.medsoftpro.util.ComponentsManager;

public final class CostEditDialog extends JDialog {
    
    /**
     * Must be set by the caller before OK is pressed, because the OK handler writes into it
     * directly.
     */
    Study study;
    /**
     * Only the OK handler sets this to true, and only after the save; closing the window leaves it
     * false.
     */
    boolean confirmed = false;
    
    public CostEditDialog(Dialog parentDialog) {
        // Passing true makes the dialog modal, so the caller's setVisible(true) does not return
        // until dispose().
        super(parentDialog,true);
        initComponents();
        setLocationRelativeTo(parentDialog);
        new ComponentsManager(this);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        panel = new JPanel();
        infoLabel = new JLabel();
        costLabel = new JLabel();
        separator1 = new JSeparator();
        separator2 = new JSeparator();
        okButton = new JButton();
        includeByDefault = new JCheckBox();
        costField = new NumericTextField((byte) 0);

        // Closing through the window frame disposes without saving, which is how the caller sees a
        // cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        panel.setLayout(new AbsoluteLayout());

        infoLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        infoLabel.setText("<html>Ультразвуковое исследование органов брюшной полости и других каких то органов</html>");
        panel.add(infoLabel, new AbsoluteConstraints(10, 10, 460, 60));

        costLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        costLabel.setText("Стоимость");
        panel.add(costLabel, new AbsoluteConstraints(10, 90, 120, 20));
        panel.add(separator1, new AbsoluteConstraints(10, 160, 460, 10));
        panel.add(separator2, new AbsoluteConstraints(10, 80, 460, 10));

        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                study.setDefaultInclude(includeByDefault.isSelected());
                // Blank or whitespace-only text stores a null cost; otherwise commas become dots
                // first, so "1500,5" parses as 1500.5. Text that is still not a number makes
                // parseFloat throw, and the save and close below are then skipped.
                study.setCost(costField.getText().trim().isEmpty() ?
                    null : Float.parseFloat(costField.getText().replace(",", ".")));
                ReportHelper.saveEntity(study);
                // Set after the save, so a caller that sees true can rely on the entity already
                // being stored.
                confirmed = true;
                dispose();
            }        
        });
        // A width or height of -1 in AbsoluteConstraints means the component's preferred size is
        // used.
        panel.add(okButton, new AbsoluteConstraints(300, 170, 170, -1));

        includeByDefault.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        includeByDefault.setText("Включать  в оплату по умолчанию");
        includeByDefault.setName("DEFAULT_INCLUDE"); // NOI18N
        panel.add(includeByDefault, new AbsoluteConstraints(10, 120, -1, -1));

        costField.setText("sMoneyTextField1");
        panel.add(costField, new AbsoluteConstraints(90, 90, 240, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The content pane holds only the absolute-layout panel at a fixed 482 by 204, and pack()
        // sizes the dialog to that.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 482, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 204, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

    /**
     * These four fields are package-private so the opening panel can fill them in before showing
     * the dialog.
     */
    NumericTextField costField;
    JCheckBox includeByDefault;
    private JButton okButton;
    JLabel infoLabel;
    private JPanel panel;
    private JLabel costLabel;
    private JSeparator separator1;
    private JSeparator separator2;    
}
