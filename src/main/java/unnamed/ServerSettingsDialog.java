/*
 * A modal dialog for switching the program between an embedded database and a Derby network
 * server, and for editing the server host and database path. The constructor loads SERVER_IP,
 * SERVER_DB_PATH and USE_SERVER from the ProgramOptions properties, and the radio listeners enable
 * or disable the server controls. OK compares the chosen mode with the mode loaded at open. A
 * changed mode requires a confirmed restart, which first persists USE_SERVER. In server mode OK
 * also saves the host and path and rewrites the Hibernate connection URL in DatabaseConfig. The
 * check button builds the same URL from the unsaved field text and reports the result in
 * statusLabel.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JDialog;

import ru.medsoftpro.util.Restart;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;

public final class ServerSettingsDialog extends JDialog {

	/**
	 * This comes from DEFAULT_DB_PATH, with a literal fallback. It is the default for
	 * SERVER_DB_PATH and the value the reset button restores.
	 */
	private final String defaultDbPath;
	/**
	 * This holds the mode in effect when the dialog opened; OK compares it with the radio to
	 * detect a switch that needs a restart.
	 */
	private boolean useServer;

	public ServerSettingsDialog(final Window parent) {
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL);

		initComponents();

		SUtil.setCenter(this);

		defaultDbPath = ProgramOptions.getInstance().getProgrammProperties().getProperty("DEFAULT_DB_PATH", "C:\\JavaApplications\\ServerDB\\Databases\\PsychExam342_DB");

		final Properties props = ProgramOptions.getInstance().getProgrammProperties();
		serverIpField.setText(props.getProperty("SERVER_IP", "0.0.0.0"));
		serverDbPathField.setText(props.getProperty("SERVER_DB_PATH", defaultDbPath));

		// parseBoolean ignores case, so both "TRUE" and "true" select server mode, and a missing
		// key means embedded.
		useServer = Boolean.parseBoolean(props.getProperty("USE_SERVER", "FALSE"));

		if (useServer) {
			serverDbRadio.setSelected(true);
		} else {
			embeddedDbRadio.setSelected(true);
		}

		// The item listeners are not attached yet, so the initial enabled state has to be set here
		// explicitly.
		setServerControlsEnabled(serverDbRadio.isSelected());

		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent evt) {
				// Only a change of mode triggers the restart prompt; editing just the host or path
				// goes straight to the save below.
				if (serverDbRadio.isSelected() != useServer) {
					final String content;
					if (serverDbRadio.isSelected()) {
						content = "Для начала работы с серверной базой данных необходимо перезапустить программу";
					} else {
						content = "Для начала работы со встроенной базой данных необходимо перезапустить программу";
					}
					final int result = SOptionPane.msgbox(ServerSettingsDialog.this, content, "Внимание", 1, new String[]{"Перезапустить", "Отмена"});
					// Any result other than 1 returns before anything is saved, and the dialog
					// stays open.
					if (result != 1) {
						return;
					}

					// сохраняем новые параметры
					final ProgramOptions options = ProgramOptions.getInstance();
					if (serverDbRadio.isSelected()) {
						options.getProgrammProperties().setProperty("USE_SERVER", "TRUE");
					}
					if (embeddedDbRadio.isSelected()) {
						options.getProgrammProperties().setProperty("USE_SERVER", "FALSE");
					}
					// USE_SERVER is persisted before Restart.start so that the restarted program
					// reads the new mode.
					options.updateProgrammProperties();

					// перезапускаем программу
					Restart.start(ServerSettingsDialog.this);
				}

				// In server mode the host and path are saved on every OK, including after the
				// restart branch above.
				if (serverDbRadio.isSelected()) {
					final ProgramOptions options = ProgramOptions.getInstance();
					final Properties properties = options.getProgrammProperties();
					properties.setProperty("SERVER_IP", serverIpField.getText());
					properties.setProperty("SERVER_DB_PATH", serverDbPathField.getText());
					options.updateProgrammProperties();

					final DatabaseConfig conf = new DatabaseConfig();
					// If the config fails to load, the Hibernate URL is left as it was, although
					// the options were already saved above.
					if (conf.load()) {
						final String url = "jdbc:derby://" + serverIpField.getText() + ":1527" + "/" + serverDbPathField.getText();
						conf.getProperties().setProperty("hibernate.connection.url", url);
						conf.save();
					}
				}
				dispose();
			}
		});

		resetDefaultButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				// This only fills the field; nothing is stored until OK.
				serverDbPathField.setText(defaultDbPath);
			}
		});

		checkConnectionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				// The test uses the current field text rather than the saved properties; if the
				// config does not load, nothing happens and statusLabel stays unchanged.
				final DatabaseConfig conf = new DatabaseConfig();
				if (conf.load()) {
					final String url = "jdbc:derby://" + serverIpField.getText() + ":1527" + "/" + serverDbPathField.getText();
					final boolean connected = conf.testConnection(url);
					if (connected) {
						statusLabel.setForeground(Color.BLUE);
						statusLabel.setText("Соединение успешно установлено");
					} else {
						statusLabel.setForeground(Color.RED);
						statusLabel.setText("Ошибка при установке соединения");
					}
				}
			}
		});

		embeddedDbRadio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent evt) {
				// Both listeners recompute from serverDbRadio, so either radio's select or
				// deselect event gives the same result.
				setServerControlsEnabled(serverDbRadio.isSelected());
			}
		});
		serverDbRadio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent evt) {
				setServerControlsEnabled(serverDbRadio.isSelected());
			}
		});

		serverDbRadio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
			}
		});

		// The radios are grouped after the initial selection; since only one of them was set, the
		// group starts with a single selection.
		buttonGroup.add(embeddedDbRadio);
		buttonGroup.add(serverDbRadio);
	}

	/**
	 * This enables or disables together every control that only matters in server mode, including
	 * the status label.
	 */
	private void setServerControlsEnabled(final boolean val) {
		serverHintLabel.setEnabled(val);
		statusLabel.setEnabled(val);
		dbPathLabel.setEnabled(val);
		serverIpField.setEnabled(val);
		serverDbPathField.setEnabled(val);
		checkConnectionButton.setEnabled(val);
		resetDefaultButton.setEnabled(val);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		buttonGroup = new javax.swing.ButtonGroup();
		titleLabel = new javax.swing.JLabel();
		okButton = new javax.swing.JButton();
		statusLabel = new javax.swing.JLabel();
		serverIpField = new javax.swing.JTextField();
		serverDbPathField = new javax.swing.JTextField();
		dbPathLabel = new javax.swing.JLabel();
		resetDefaultButton = new javax.swing.JButton();
		checkConnectionButton = new javax.swing.JButton();
		serverHintLabel = new javax.swing.JLabel();
		topSeparator = new javax.swing.JSeparator();
		bottomSeparator = new javax.swing.JSeparator();
		embeddedDbRadio = new javax.swing.JRadioButton();
		serverDbRadio = new javax.swing.JRadioButton();
		headerSeparator = new javax.swing.JSeparator();

		// Closing from the window frame disposes without running OK, so field and mode edits are
		// discarded.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(635, 350));
		setResizable(false);
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		titleLabel.setFont(new java.awt.Font("Tahoma", 0, 18));
		titleLabel.setText("Сетевые настройки");
		getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 380, 30));

		okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
		okButton.setText("ОК");

		getContentPane().add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(410, 290, 210, -1));

		statusLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
		// The label starts red and empty; the connection check sets blue on success and red on
		// failure.
		statusLabel.setForeground(new java.awt.Color(255, 0, 51));
		getContentPane().add(statusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 250, 360, 20));

		serverIpField.setFont(new java.awt.Font("Tahoma", 0, 12));
		getContentPane().add(serverIpField, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 150, 410, -1));

		serverDbPathField.setFont(new java.awt.Font("Tahoma", 0, 12));
		getContentPane().add(serverDbPathField, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 210, 410, -1));

		dbPathLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
		dbPathLabel.setText("Путь к папке базы данных на сервере");
		getContentPane().add(dbPathLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 190, 270, -1));

		resetDefaultButton.setFont(new java.awt.Font("Tahoma", 0, 12));
		resetDefaultButton.setText("Вернуть по умолчанию");
		getContentPane().add(resetDefaultButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(430, 210, -1, 20));

		checkConnectionButton.setFont(new java.awt.Font("Tahoma", 0, 12));
		checkConnectionButton.setText("Проверить соединение с сервером");
		getContentPane().add(checkConnectionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 250, -1, 20));

		serverHintLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
		serverHintLabel.setText("IP или сетевое имя компьютера, на котором запущен сервер");
		getContentPane().add(serverHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 130, 450, -1));
		getContentPane().add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 110, 610, 10));
		getContentPane().add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 280, 610, 10));

		embeddedDbRadio.setFont(new java.awt.Font("Tahoma", 0, 12));
		embeddedDbRadio.setText("использовать встроенную базу данных");
		getContentPane().add(embeddedDbRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, -1, -1));

		serverDbRadio.setFont(new java.awt.Font("Tahoma", 0, 12));
		serverDbRadio.setText("подключаться к серверу базы данных");
		getContentPane().add(serverDbRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, -1, -1));
		getContentPane().add(headerSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 610, 10));

		pack();
	}// </editor-fold>//GEN-END:initComponents

// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton checkConnectionButton;
	private javax.swing.JSeparator bottomSeparator;
	/**
	 * This groups the embedded and server radios so that exactly one mode is selected.
	 */
	private javax.swing.ButtonGroup buttonGroup;
	private javax.swing.JLabel dbPathLabel;
	private javax.swing.JRadioButton embeddedDbRadio;
	private javax.swing.JSeparator headerSeparator;
	private javax.swing.JButton okButton;
	private javax.swing.JButton resetDefaultButton;
	private javax.swing.JTextField serverDbPathField;
	private javax.swing.JRadioButton serverDbRadio;
	private javax.swing.JLabel serverHintLabel;
	private javax.swing.JTextField serverIpField;
	private javax.swing.JLabel statusLabel;
	private javax.swing.JSeparator topSeparator;
	private javax.swing.JLabel titleLabel;
// End of variables declaration//GEN-END:variables
}
