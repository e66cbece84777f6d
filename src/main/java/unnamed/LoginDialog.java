/*
 * A modal login prompt where the user picks a Client from a combo box and types a password. The
 * constructor builds the widgets, then swaps the combo's placeholder model for one loaded from
 * ReportHelper.getProgrammClients(). Pressing Enter in the password field and clicking OK both
 * lead to tryLogin. tryLogin compares the typed text with the selected client's stored password.
 * On a match it sets confirmed and disposes the dialog, so code that showed the dialog reads
 * confirmed and selectedClient once it closes.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;
import javax.swing.event.ListDataListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Client;

import ru.medsoftpro.util.SUtil;

public final class LoginDialog extends JDialog {

	public boolean confirmed;
	public dorsato.entities.Client selectedClient;

	public LoginDialog(Window wnd) {
		// DOCUMENT_MODAL blocks input to the other windows under the same top-level owner until
		// this dialog closes.
		super(wnd, Dialog.ModalityType.DOCUMENT_MODAL);
		initComponents();
		// Must follow initComponents, which installs a placeholder string model that this
		// replaces.
		clientCombo.setModel(new ClientComboModel());
		// Clears the placeholder text that initComponents put into the field.
		passwordField.setText("");
		setLocationRelativeTo(wnd);
		// Starts false, so closing the window through its close button (DISPOSE_ON_CLOSE) leaves
		// the login unconfirmed.
		confirmed = false;
		selectedClient = null;
	}

	public LoginDialog(Window wnd, Client client) {
		this(wnd);
		// client must be non-null with a non-null surname. The surname "admin" selects the first
		// list entry instead of the client itself.
		if (client.getSurname().equals("admin")) {
			clientCombo.setSelectedIndex(0);
		} else {
			// JComboBox selects the object only if the model holds an element equal to it under
			// Client.equals; otherwise the selection is left unchanged.
			clientCombo.setSelectedItem(client);
		}
	}

	/**
	 * Read-only combo model over a list fetched once at construction; listener registrations are
	 * dropped, so it fires no change events.
	 */
	final class ClientComboModel implements ComboBoxModel {
        private final List<Client> clients = ReportHelper.getProgrammClients();
        /**
         * Separate from the dialog's public selectedClient; tryLogin copies this value across.
         */
        private Client selectedClient;

        @Override
        public void setSelectedItem(Object anItem) {
            // A non-Client item throws ClassCastException; null clears the selection.
            selectedClient = (Client)anItem;
        }

        @Override
        public Object getSelectedItem() {
            return selectedClient;
        }

        @Override
        public int getSize() {
            return clients.size();
        }

        @Override
        public void addListDataListener(ListDataListener l) {
        }

        @Override
        public void removeListDataListener(ListDataListener l) {
        }

        @Override
        public Object getElementAt(int index) {
            return clients.get(index);
        }
    }

	private void tryLogin() {
		// The dialog field is set before the check, so after a failed attempt it still holds the
		// chosen client while confirmed stays false.
		selectedClient = (Client) clientCombo.getSelectedItem();
		// With nothing selected the click is ignored and the dialog stays open.
		if (selectedClient == null) {
			return;
		}

		String p = new String(passwordField.getPassword());
		// On mismatch the field is cleared and a message is shown; the dialog stays open for
		// another try.
		if (!p.equals(selectedClient.getPassword())) {
			passwordField.setText("");
			SUtil.Msgbox(this, "Пароль неверный!", 1);
		} else {
			// Set before dispose so the flag is in place when the modal show call returns.
			confirmed = true;
			dispose();
		}
	}

	private void initComponents() {
		contentPanel = new JPanel();
		passwordField = new JPasswordField();
		titleLabel = new JLabel();
		passwordLabel = new JLabel();
		clientCombo = new JComboBox<>();
		employeeLabel = new JLabel();
		okButton = new JButton();
		bottomSeparator = new JSeparator();
		topSeparator = new JSeparator();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(425, 190));
		setPreferredSize(new Dimension(320, 170));

		contentPanel.setMinimumSize(new Dimension(400, 140));
		contentPanel.setLayout(new AbsoluteLayout());

		passwordField.setFont(new Font("Tahoma", 0, 12));
		passwordField.setText("jPasswordField1");
		passwordField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				passwordFieldActionPerformed(evt);
			}
		});
		passwordField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				passwordFieldKeyTyped(evt);
			}
		});
		// AbsoluteConstraints takes x, y, width and height; -1 uses the component's preferred size
		// for that dimension.
		contentPanel.add(passwordField, new AbsoluteConstraints(90, 80, 310, -1));

		titleLabel.setFont(new Font("Tahoma", 0, 14));
		titleLabel.setText("Авторизация");
		contentPanel.add(titleLabel, new AbsoluteConstraints(10, 10, 120, 20));

		passwordLabel.setFont(new Font("Tahoma", 0, 12));
		passwordLabel.setText("Пароль");
		contentPanel.add(passwordLabel, new AbsoluteConstraints(10, 80, 60, 20));

		clientCombo.setFont(new Font("Tahoma", 0, 12));
		clientCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
		clientCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				clientComboActionPerformed(evt);
			}
		});
		contentPanel.add(clientCombo, new AbsoluteConstraints(90, 50, 310, -1));

		employeeLabel.setFont(new Font("Tahoma", 0, 12));
		employeeLabel.setText("Сотрудник");
		contentPanel.add(employeeLabel, new AbsoluteConstraints(10, 50, 70, 20));

		okButton.setFont(new Font("Tahoma", 0, 12));
		okButton.setText("ОК");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		contentPanel.add(okButton, new AbsoluteConstraints(210, 120, 190, -1));
		contentPanel.add(bottomSeparator, new AbsoluteConstraints(10, 110, 390, 10));
		contentPanel.add(topSeparator, new AbsoluteConstraints(10, 40, 390, 10));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 154, Short.MAX_VALUE)
		);

		// Sizes the dialog from the layout before the constructor centres it on the owner.
		pack();
	}

	private void clientComboActionPerformed(ActionEvent evt) {

	}

	private void passwordFieldKeyTyped(KeyEvent evt) {

	}

	private void passwordFieldActionPerformed(ActionEvent evt) {
		tryLogin();
	}

	private void okButtonActionPerformed(ActionEvent evt) {
		tryLogin();
	}

	private JButton okButton;
	private JPanel contentPanel;
	private JLabel titleLabel;
	private JLabel passwordLabel;
	private JComboBox clientCombo;
	private JLabel employeeLabel;
	private JSeparator bottomSeparator;
	private JSeparator topSeparator;
	private JPasswordField passwordField;

}
