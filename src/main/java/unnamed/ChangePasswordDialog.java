/*
 * Shows a small document-modal form that changes the current client's password; the OK handler
 * checks the three fields against the client held by the CurrentClient singleton. Checks run in a
 * fixed order: old password match, non-blank new password, then exact repeat match. The first
 * failure shows a message box and returns, leaving the dialog open with its fields unchanged. Only
 * when all checks pass is the password changed through CurrentClient, the current client saved,
 * and the dialog disposed.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Client;
import dorsato.utilities.CurrentClient;

import ru.medsoftpro.util.SUtil;

public final class ChangePasswordDialog extends JDialog
{
    public ChangePasswordDialog(Window parent)
    {
        // DOCUMENT_MODAL blocks input to the other windows sharing the parent's document root,
        // while windows of other documents stay usable.
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
        this.initComponents();
        this.pack();
        // Positioned after pack so it is centered on parent using its final size; a null parent
        // centers it on the screen.
        this.setLocationRelativeTo(parent);
    }

    private void initComponents() {
        oldPasswordField = new JPasswordField();
        oldPasswordLabel = new JLabel();
        titleLabel = new JLabel();
        newPasswordField = new JPasswordField();
        newPasswordLabel = new JLabel();
        repeatPasswordField = new JPasswordField();
        repeatPasswordLabel = new JLabel();
        okButton = new JButton();
        bottomSeparator = new JSeparator();
        topSeparator = new JSeparator();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(435, 220));
        // The 435x220 minimum set above exceeds this preferred size, and a Window is never sized
        // below its minimum, so the packed dialog ends up 435x220.
        setPreferredSize(new Dimension(320, 183));
        setResizable(false);
        getContentPane().setLayout(new AbsoluteLayout());

        oldPasswordField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        getContentPane().add(oldPasswordField, new AbsoluteConstraints(120, 50, 300, -1));

        oldPasswordLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        oldPasswordLabel.setText("Старый пароль");
        getContentPane().add(oldPasswordLabel, new AbsoluteConstraints(10, 50, -1, 20));

        titleLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("Смена пароля");
        getContentPane().add(titleLabel, new AbsoluteConstraints(10, 10, 130, 30));

        newPasswordField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        getContentPane().add(newPasswordField, new AbsoluteConstraints(120, 90, 300, -1));

        newPasswordLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        newPasswordLabel.setText("Новый пароль");
        getContentPane().add(newPasswordLabel, new AbsoluteConstraints(10, 90, 90, 20));

        repeatPasswordField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        getContentPane().add(repeatPasswordField, new AbsoluteConstraints(120, 120, 300, -1));

        repeatPasswordLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        repeatPasswordLabel.setText("Повтор пароля");
        getContentPane().add(repeatPasswordLabel, new AbsoluteConstraints(10, 120, 90, 20));

        okButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                // The client is read at click time, so the check uses whoever is current when OK
                // is pressed.
                CurrentClient currentClient = CurrentClient.getInstance();
                final Client client = currentClient.getClient();
                // getPassword returns a char array, turned into a String so equals can compare it;
                // the comparison is exact and case-sensitive.
                String oldPassword = new String(oldPasswordField.getPassword());
                
                if(!oldPassword.equals(client.getPassword()))
                {
                    SUtil.Msgbox(ChangePasswordDialog.this, "Введен неверный старый пароль!", 1);
                    return;
                }
                else
                {
                    String newPassword = new String(newPasswordField.getPassword());
                    String repeatPassword = new String(repeatPasswordField.getPassword());
                     // Only this blank check uses trim. A new password of only spaces is rejected,
                     // but " ab " passes and is stored with its spaces, and the repeat must then
                     // match it including those spaces.
                     if(newPassword.trim().isEmpty())
                         {
                         SUtil.Msgbox(ChangePasswordDialog.this, "Неверный формат нового пароля", 1);
                         return;
                     }
                    else if(!newPassword.equals(repeatPassword))
                         {
                         SUtil.Msgbox(ChangePasswordDialog.this, "Повторный пароль не совпадает с новым", 1);
                         return;
                     }
                    // saveCurrent is called only after changePass, and dispose only after both, so
                    // an exception from either leaves the dialog open.
                    currentClient.changePass(client, newPassword);
                    CurrentClient.saveCurrent();
                    dispose();
                }
            }
        });
        getContentPane().add(okButton, new AbsoluteConstraints(240, 160, 180, -1));
        getContentPane().add(bottomSeparator, new AbsoluteConstraints(10, 150, 410, 10));
        getContentPane().add(topSeparator, new AbsoluteConstraints(10, 40, 410, 10));
    }

    private JButton okButton;
    private JLabel oldPasswordLabel;
    private JLabel titleLabel;
    private JLabel newPasswordLabel;
    private JLabel repeatPasswordLabel;
    private JSeparator bottomSeparator;
    private JSeparator topSeparator;
    private JPasswordField newPasswordField;
    private JPasswordField repeatPasswordField;
    private JPasswordField oldPasswordField;
}
