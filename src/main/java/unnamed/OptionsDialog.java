/*
 * Edits the database server address and the server-side database folder, which are stored in
 * program properties under SERVER_IP and SERVER_DB_PATH. The constructor fills both fields from
 * the properties and falls back to a fixed IP and to DEFAULT_DB_PATH. Reset restores that default
 * path. The test button builds a Derby network URL from the fields and reports the result in the
 * status label. OK saves both properties and, in server mode, writes the same URL into the
 * Hibernate connection settings before disposing. Closing without OK writes nothing.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SUtil;

public final class OptionsDialog extends JDialog {

	/**
	 * Read once in the constructor, so reset restores the value that was current when the dialog
	 * was built.
	 */
	private final String defaultDbPath;

	public OptionsDialog(Window wnd) {
		super(wnd, Dialog.ModalityType.DOCUMENT_MODAL);
		initComponents();
		SUtil.setCenter(this);

		defaultDbPath = ProgramOptions.getInstance().getProgrammProperties().getProperty("DEFAULT_DB_PATH", "C:\\JavaApplications\\ServerDB\\Databases\\PsychExam342_DB");
		Properties props = ProgramOptions.getInstance().getProgrammProperties();
		// Used only when SERVER_IP is absent from the properties.
		serverIpField.setText(props.getProperty("SERVER_IP", "0.0.0.0"));
		dbPathField.setText(props.getProperty("SERVER_DB_PATH", defaultDbPath));
	}

	private void initComponents() {
		titleLabel = new JLabel();
		okButton = new JButton();
		statusLabel = new JLabel();
		serverIpField = new JTextField();
		dbPathField = new JTextField();
		dbPathLabel = new JLabel();
		resetButton = new JButton();
		testConnectionButton = new JButton();
		ipHintLabel = new JLabel();
		topSeparator = new JSeparator();
		bottomSeparator = new JSeparator();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(627, 290));
		setPreferredSize(new Dimension(627, 290));
		// Not resizable, because every component sits at fixed absolute coordinates inside the 627
		// by 290 window.
		setResizable(false);
		getContentPane().setLayout(new AbsoluteLayout());

		titleLabel.setFont(new Font("Tahoma", 0, 18));
		titleLabel.setText("Сетевые настройки");
		getContentPane().add(titleLabel, new AbsoluteConstraints(10, 10, 380, 30));

		okButton.setFont(new Font("Tahoma", 0, 12));
		okButton.setText("ОК");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		getContentPane().add(okButton, new AbsoluteConstraints(410, 230, 200, -1));

		statusLabel.setFont(new Font("Tahoma", 0, 12));
		// Starts red but holds no text until a connection test runs.
		statusLabel.setForeground(new Color(255, 0, 51));
		getContentPane().add(statusLabel, new AbsoluteConstraints(260, 180, 350, 20));

		serverIpField.setFont(new Font("Tahoma", 0, 12));
		getContentPane().add(serverIpField, new AbsoluteConstraints(10, 80, 430, -1));

		dbPathField.setFont(new Font("Tahoma", 0, 12));
		getContentPane().add(dbPathField, new AbsoluteConstraints(10, 140, 430, -1));

		dbPathLabel.setFont(new Font("Tahoma", 0, 12));
		dbPathLabel.setText("Путь к папке базы данных на сервере");
		getContentPane().add(dbPathLabel, new AbsoluteConstraints(10, 120, 300, 20));

		resetButton.setFont(new Font("Tahoma", 0, 12));
		resetButton.setText("Вернуть по умолчанию");
		resetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				resetButtonActionPerformed(evt);
			}
		});
		// A width of -1 in AbsoluteConstraints lets the button take its preferred width.
		getContentPane().add(resetButton, new AbsoluteConstraints(440, 139, -1, 23));

		testConnectionButton.setFont(new Font("Tahoma", 0, 12));
		testConnectionButton.setText("Проверить соединение с сервером");
		testConnectionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				testConnectionButtonActionPerformed(evt);
			}
		});
		getContentPane().add(testConnectionButton, new AbsoluteConstraints(10, 180, -1, 23));

		ipHintLabel.setFont(new Font("Tahoma", 0, 12));
		ipHintLabel.setText("IP или сетевое имя компьютера, на котором запущен сервер");
		getContentPane().add(ipHintLabel, new AbsoluteConstraints(10, 60, 460, 20));
		getContentPane().add(topSeparator, new AbsoluteConstraints(10, 40, 600, 10));
		getContentPane().add(bottomSeparator, new AbsoluteConstraints(10, 220, 600, 10));

		pack();
	}

	private void okButtonActionPerformed(ActionEvent evt) {
		ProgramOptions opts = ProgramOptions.getInstance();
		// The field text is stored exactly as typed, untrimmed.
		opts.getProgrammProperties().setProperty("SERVER_IP", serverIpField.getText());
		opts.getProgrammProperties().setProperty("SERVER_DB_PATH", dbPathField.getText());
		opts.updateUserProperties();
		opts.updateProgrammProperties();

		// Применим новый адрес сервера к настройкам подключения
		DatabaseConfig dbConfig = new DatabaseConfig();
		// Outside server mode only the properties are saved, and the Hibernate URL is left
		// unchanged.
		if (dbConfig.isServerMode()) {
			String url = "jdbc:derby://" + serverIpField.getText() + ":1527" + "/" + dbPathField.getText();
			dbConfig.getProperties().setProperty("hibernate.connection.url", url);
			// The URL is set on the properties first, because applyProperties runs after it.
			dbConfig.applyProperties();
		}
		dispose();
	}

	private void resetButtonActionPerformed(ActionEvent evt) {
		dbPathField.setText(defaultDbPath);
	}

	private void testConnectionButtonActionPerformed(ActionEvent evt) {
		DatabaseConfig dbConfig = new DatabaseConfig();
		// Outside server mode the test does nothing, and the status label keeps its previous text.
		if (dbConfig.isServerMode()) {
			String url = "jdbc:derby://" + serverIpField.getText() + ":1527" + "/" + dbPathField.getText();
			if (dbConfig.testConnection(url)) {
				// The colour is set along with the text, so a new result replaces both the colour
				// and the message of an earlier test.
				statusLabel.setForeground(Color.BLUE);
				statusLabel.setText("Соединение успешно установлено");
			} else {
				statusLabel.setForeground(Color.RED);
				statusLabel.setText("Ошибка при установке соединения");
			}
		}
	}

	// Variables declaration - do not modify
	private JButton testConnectionButton;
	private JButton resetButton;
	private JButton okButton;
	private JLabel titleLabel;
	private JLabel dbPathLabel;
	private JLabel ipHintLabel;
	private JSeparator topSeparator;
	private JSeparator bottomSeparator;
	private JLabel statusLabel;
	private JTextField serverIpField;
	private JTextField dbPathField;
	// End of variables declaration
}
