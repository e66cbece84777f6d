/*
 * A settings panel for entering the database server's host and the database folder path on that
 * server. Its text fields and string fields are public so that surrounding code can fill and read
 * them. The connect button joins both fields into a Derby network JDBC URL and tests it through
 * DatabaseConfig, showing the result in a coloured status label. The reset button copies
 * defaultDbPath into the path field. setControlsEnabled switches all the inner controls at once.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SUtil;

public final class ServerSettingsPanel extends JPanel {
	/**
	 * Parent used for the message box; set by the owning code.
	 */
	public Window owner;
	public JTextField dbPathField;
	public JTextField serverIpField;
	/**
	 * Value the reset button restores; set by the owning code before reset is used.
	 */
	public String defaultDbPath;
	public String savedServerIp;
	public String savedDbPath;

	public ServerSettingsPanel() {
		initComponents();
	}

	private void initComponents() {
		groupPanel = new JPanel();
		ipHintLabel = new JLabel();
		dbPathField = new JTextField();
		dbPathLabel = new JLabel();
		connectButton = new JButton();
		serverIpField = new JTextField();
		statusLabel = new JLabel();
		resetButton = new JButton();

		// Fixed 850x180 size to match the absolutely positioned group panel added below.
		setMinimumSize(new Dimension(850, 180));
		setPreferredSize(new Dimension(850, 180));
		setLayout(new AbsoluteLayout());

		groupPanel.setBorder(BorderFactory.createTitledBorder(null, "Сетевые настройки", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
		groupPanel.setLayout(new AbsoluteLayout());

		connectButton.setFont(new Font("Tahoma", 0, 12));
		connectButton.setText("Проверить соединение с сервером");
		connectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				connectButtonActionPerformed(evt);
			}
		});
		groupPanel.add(connectButton, new AbsoluteConstraints(10, 139, -1, 23));

		dbPathField.setFont(new Font("Tahoma", 0, 12));
		groupPanel.add(dbPathField, new AbsoluteConstraints(10, 100, 410, -1));

		resetButton.setFont(new Font("Tahoma", 0, 12));
		resetButton.setText("Вернуть по умолчанию");
		resetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				resetButtonActionPerformed(evt);
			}
		});
		groupPanel.add(resetButton, new AbsoluteConstraints(420, 99, -1, 23));

		dbPathLabel.setFont(new Font("Tahoma", 0, 12));
		dbPathLabel.setText("Путь к папке базы данных на сервере");
		groupPanel.add(dbPathLabel, new AbsoluteConstraints(10, 80, 270, 20));

		serverIpField.setFont(new Font("Tahoma", 0, 12));
		groupPanel.add(serverIpField, new AbsoluteConstraints(10, 40, 410, -1));

		ipHintLabel.setFont(new Font("Tahoma", 0, 12));
		ipHintLabel.setText("IP или сетевое имя компьютера, на котором запущен сервер");
		groupPanel.add(ipHintLabel, new AbsoluteConstraints(10, 20, 460, 20));

		statusLabel.setFont(new Font("Tahoma", 0, 12));
		// Red at start; a connection test switches it to blue on success and back to red on
		// failure.
		statusLabel.setForeground(new Color(255, 0, 51));
		groupPanel.add(statusLabel, new AbsoluteConstraints(260, 140, 560, 20));

		add(groupPanel, new AbsoluteConstraints(0, 0, 850, 180));
	}

	private void connectButtonActionPerformed(ActionEvent evt) {
		// Проверим возможность соединения
		DatabaseConfig dbConfig = new DatabaseConfig();
		// The test runs only when DatabaseConfig reports server mode; otherwise a message is shown
		// and the status label is left unchanged.
		if (dbConfig.isServerMode()) {
			String url = "jdbc:derby://" + serverIpField.getText() + ":1527" + "/" + dbPathField.getText();
			if (dbConfig.testConnection(url)) {
				statusLabel.setForeground(Color.BLUE);
				statusLabel.setText("Соединение успешно установлено");
			} else {
				statusLabel.setForeground(Color.RED);
				statusLabel.setText("Ошибка при установке соединения");
			}
		} else {
			SUtil.Msgbox(owner, "Опция доступна только в режиме подключения к серверу базы данных");
		}
	}

	private void resetButtonActionPerformed(ActionEvent evt) {
		// A null defaultDbPath simply empties the field.
		dbPathField.setText(defaultDbPath);
	}

	/**
	 * Covers every inner control so that locking the panel also blocks both buttons and edits to
	 * both fields.
	 */
	public final void setControlsEnabled(boolean enabled) {
		setEnabled(enabled);
		dbPathField.setEnabled(enabled);
		dbPathLabel.setEnabled(enabled);
		ipHintLabel.setEnabled(enabled);
		serverIpField.setEnabled(enabled);
		statusLabel.setEnabled(enabled);

		resetButton.setEnabled(enabled);
		connectButton.setEnabled(enabled);
	}
	// Variables declaration - do not modify
	private JButton connectButton;
	private JButton resetButton;
	private JPanel groupPanel;
	private JLabel statusLabel;
	private JLabel ipHintLabel;
	private JLabel dbPathLabel;
	// End of variables declaration
}
