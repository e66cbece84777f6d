/*
 * A modal dialog for choosing how the current client logs in at program start and whether the
 * admin account must always use a password. The constructor reads the saved login status from the
 * CurrentClient singleton and the ADMIN_ALWAYS_PASS value from ReportHelper. It then sets the
 * radios and checkbox from those values. The change-password and change-user buttons open child
 * dialogs and call updateUserState afterwards to refresh the label and enable states. Only the
 * Done button writes the status and flag back; closing the window any other way saves nothing.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import dorsato.entities.Client;
import dorsato.utilities.CurrentClient;

public final class LoginSettingsDialog extends JDialog {

	public LoginSettingsDialog(final Window parent) {
		// DOCUMENT_MODAL blocks input to the parent's window hierarchy until this dialog is
		// disposed.
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL);

		initComponents();
		setLocationRelativeTo(parent);

		// The radios are grouped before one is selected below, so at most one ends up selected; a
		// status matching none of the three constants leaves all of them unselected.
		loginModeGroup.add(passwordLoginRadio);
		loginModeGroup.add(autoLoginRadio);
		loginModeGroup.add(noPasswordRadio);

		final CurrentClient cc = CurrentClient.getInstance();
		if (cc.getLoginStatus().equals(CurrentClient.LOGIN_PASS)) {
			passwordLoginRadio.setSelected(true);
		} else if (cc.getLoginStatus().equals(CurrentClient.LOGIN_AUTO)) {
			autoLoginRadio.setSelected(true);
		} else if (cc.getLoginStatus().equals(CurrentClient.LOGIN_WITHOUT_PASS)) {
			noPasswordRadio.setSelected(true);
		}

		// The flag is stored as a string with default "false"; parseBoolean treats anything except
		// a case-insensitive "true" as false, so a missing key leaves the box unticked.
		adminAlwaysPassCheckBox.setSelected(Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("ADMIN_ALWAYS_PASS", "false")));
		// This runs before the DatabaseConfig check, so a non-admin already has the radios
		// enabled; the admin branch below then decides from the checkbox.
		updateUserState();
		final DatabaseConfig conf = new DatabaseConfig();
		// Example: an admin with the flag "true" gets all three radios disabled, and with "false"
		// gets them enabled. When load fails the checkbox is only hidden and the radios keep
		// whatever updateUserState left.
		if (conf.load()) {
			adminAlwaysPassCheckBox.setVisible(true);
			if (cc.isAdmin()) {
				setLoginModeEnabled(!adminAlwaysPassCheckBox.isSelected());
			} else {
				setLoginModeEnabled(true);
			}

		} else {
			adminAlwaysPassCheckBox.setVisible(false);
		}

		changePasswordButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				final ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(LoginSettingsDialog.this);
				changePasswordDialog.setVisible(true);
				// This refreshes the label and checkbox state after the password dialog has been
				// closed.
				updateUserState();
			}
		});

		changeUserButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				final LoginDialog loginDialog = new LoginDialog(LoginSettingsDialog.this);
				loginDialog.setVisible(true);
				// Only a confirmed login switches the client; it is persisted with saveCurrent
				// before the label and enable states are refreshed for the new user.
				if (loginDialog.confirmed) {
					final CurrentClient cc = CurrentClient.getInstance();
					cc.setClient(loginDialog.selectedClient);
					CurrentClient.saveCurrent();
					updateUserState();
				}
			}
		});

		doneButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				final CurrentClient cc = CurrentClient.getInstance();
				// If no radio is selected, the previous status is left as is but still saved.
				if (passwordLoginRadio.isSelected()) {
					cc.setLoginStatus(CurrentClient.LOGIN_PASS);
				} else if (autoLoginRadio.isSelected()) {
					cc.setLoginStatus(CurrentClient.LOGIN_AUTO);
				} else if (noPasswordRadio.isSelected()) {
					cc.setLoginStatus(CurrentClient.LOGIN_WITHOUT_PASS);
				}
				CurrentClient.saveCurrent();
				// This is written even when the checkbox is hidden, as "true" or "false", which
				// the constructor parses back on the next open.
				ReportHelper.setAnyDataValue("ADMIN_ALWAYS_PASS", Boolean.toString(adminAlwaysPassCheckBox.isSelected()));
				dispose();
			}
		});
	}

	/**
	 * Only admin may edit the always-password flag. Other users see their short name, a disabled
	 * checkbox and the login-mode radios enabled.
	 */
	private void updateUserState() {
		final CurrentClient cc = CurrentClient.getInstance();
		// The admin branch does not touch the radios; their enabled state stays as the constructor
		// or the checkbox handler set it.
		if (cc.isAdmin()) {
			currentUserLabel.setText("admin");
			adminAlwaysPassCheckBox.setEnabled(true);
		} else {
			final Client user = cc.getClient();
			currentUserLabel.setText(ReportFormatter.getClientShortName(user));
			adminAlwaysPassCheckBox.setEnabled(false);
			setLoginModeEnabled(true);
		}
	}

	/**
	 * All three login-mode radios are toggled together; the ButtonGroup selection itself does not
	 * change.
	 */
	private void setLoginModeEnabled(final boolean value) {
		passwordLoginRadio.setEnabled(value);
		autoLoginRadio.setEnabled(value);
		noPasswordRadio.setEnabled(value);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		loginModeGroup = new javax.swing.ButtonGroup();
		titleLabel = new javax.swing.JLabel();
		topSeparator = new javax.swing.JSeparator();
		changePasswordButton = new javax.swing.JButton();
		doneButton = new javax.swing.JButton();
		bottomSeparator = new javax.swing.JSeparator();
		changeUserButton = new javax.swing.JButton();
		autoLoginRadio = new javax.swing.JRadioButton();
		passwordLoginRadio = new javax.swing.JRadioButton();
		noPasswordRadio = new javax.swing.JRadioButton();
		startupLabel = new javax.swing.JLabel();
		currentUserLabel = new javax.swing.JLabel();
		adminAlwaysPassCheckBox = new javax.swing.JCheckBox();
		userLabel = new javax.swing.JLabel();

		// Closing from the window frame disposes without running the Done handler, so edits are
		// discarded.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(535, 350));
		setResizable(false);
		// AbsoluteConstraints take x, y, width and height in pixels, and -1 means the component's
		// preferred size.
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14));
		titleLabel.setText("Авторизация");
		getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 340, 30));
		getContentPane().add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 510, 10));

		changePasswordButton.setFont(new java.awt.Font("Tahoma", 0, 12));
		changePasswordButton.setText("Сменить пароль...");
		getContentPane().add(changePasswordButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, 180, -1));

		doneButton.setFont(new java.awt.Font("Tahoma", 0, 12));
		doneButton.setText("Готово");
		getContentPane().add(doneButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(330, 290, 190, -1));
		getContentPane().add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 280, 510, 10));

		changeUserButton.setFont(new java.awt.Font("Tahoma", 0, 12));
		changeUserButton.setText("Сменить пользователя...");
		getContentPane().add(changeUserButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 180, -1));

		autoLoginRadio.setFont(new java.awt.Font("Tahoma", 0, 12));
		autoLoginRadio.setText("входить по паролю с автоматическим выбором пользователя при входе");
		getContentPane().add(autoLoginRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 200, -1, -1));

		passwordLoginRadio.setFont(new java.awt.Font("Tahoma", 0, 12));
		passwordLoginRadio.setText("входить по паролю");
		getContentPane().add(passwordLoginRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 180, -1, -1));

		noPasswordRadio.setFont(new java.awt.Font("Tahoma", 0, 12));
		noPasswordRadio.setText("не запрашивая пароль при входе");
		getContentPane().add(noPasswordRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 220, -1, -1));

		startupLabel.setFont(new java.awt.Font("Tahoma", 0, 14));
		startupLabel.setText("Поведение при запуске программы");
		getContentPane().add(startupLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 155, 230, 20));

		currentUserLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		currentUserLabel.setText("admin");
		getContentPane().add(currentUserLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 50, 400, 20));

		adminAlwaysPassCheckBox.setFont(new java.awt.Font("Tahoma", 0, 12));
		adminAlwaysPassCheckBox.setText("Для пользователя \"admin\" вход со всех клиентских компьютеров только по паролю");
		adminAlwaysPassCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				adminAlwaysPassCheckBoxActionPerformed(evt);
			}
		});
		getContentPane().add(adminAlwaysPassCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 250, -1, -1));

		userLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
		userLabel.setText("Пользователь:");
		getContentPane().add(userLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 90, 20));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void adminAlwaysPassCheckBoxActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_adminAlwaysPassCheckBoxActionPerformed
		// Ticking the box disables the login-mode radios and unticking re-enables them; the box is
		// enabled only for the admin, so only the admin reaches this handler.
		setLoginModeEnabled(!adminAlwaysPassCheckBox.isSelected());
	}//GEN-LAST:event_adminAlwaysPassCheckBoxActionPerformed

// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JCheckBox adminAlwaysPassCheckBox;
	private javax.swing.JRadioButton autoLoginRadio;
	private javax.swing.JSeparator bottomSeparator;
	private javax.swing.JButton changePasswordButton;
	private javax.swing.JButton changeUserButton;
	private javax.swing.JLabel currentUserLabel;
	private javax.swing.JButton doneButton;
	/**
	 * This holds the three login-mode radios so that selecting one clears the others.
	 */
	private javax.swing.ButtonGroup loginModeGroup;
	private javax.swing.JRadioButton noPasswordRadio;
	private javax.swing.JRadioButton passwordLoginRadio;
	private javax.swing.JLabel startupLabel;
	private javax.swing.JSeparator topSeparator;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JLabel userLabel;
// End of variables declaration//GEN-END:variables
}
