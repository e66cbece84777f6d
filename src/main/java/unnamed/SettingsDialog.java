/*
 * Modal dialog that shows and edits the program's settings on four tabs: form preferences,
 * commission and studies, database connection with backup, and journal row colours. The
 * constructor builds the components, fills the backup and server fields from ProgramOptions and
 * starts a SettingsLoader, whose done() runs loadSettings on the event thread and only then
 * enables OK. OK compares the database choice and server fields with the values captured at load
 * (useServer, savedServerIp, savedDbPath), then either asks for a restart, saves and exits, or
 * saves and closes. Cancel and the close button dispose without saving.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Client;
import dorsato.utilities.CurrentClient;

import ru.medsoftpro.util.DigitFilter;
import ru.medsoftpro.util.Restart;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.ToupleTwo;

/**
 * Диалоговое окно настроек программы. Для сохранения изменений вносим данные в текствые поля на вкладках окна диалога и нажимаем кнопку Ок. При нажатии на кнопку cancel изменения не сохранятся. 
 */
public final class SettingsDialog extends JDialog {
	
	/**
	 * Истина, если используется база данных на сервере.
	 */
	private boolean useServer;
	
	/**
	 * Панель отображения цвета строки таблицы.
	 */
	private RowColorLegendPanel colorsPanel;
	
	/**
	 * Компонент панель настроек резервного копирования баз данных.
	 */
	private BackupSettingsPanel backupPanel;
	
	/**
	 * Компонент вкладок главного окна настроек.
	 */
	private JTabbedPane tabbedPane;
	
	/**
	 * Кнопка Cancel.
	 */
	private JButton cancelButton;

	/**
	 * Makes the embedded and server radio buttons mutually exclusive; both are added near the end
	 * of the constructor, so selecting one in loadSettings clears the other.
	 */
	private ButtonGroup radioGroup;
	
	/**
	 * Кнопка OK.
	 */
	private JButton okButton;
	
	/**
	 * Флажок автоматического создания даты освидетельствования пациента.
	 */
	private JCheckBox autoDateCheck;
	
	/**
	 * Флажок автоматического присовения номера протокола.
	 */
	private JCheckBox autoNumberCheck;
	
	/**
	 * Флажок замены текста о порядке освидетельствования в бланках на свой.
	 */
	private JCheckBox changeOrderCheck;
	
	/**
	 * Флажок проверки номера и даты направления на освидетельствование.
	 */
	private JCheckBox checkDataCheck;

	/**
	 * Флажок отключения проверки серии и номера паспорта пациента.
	 */
	private JCheckBox notCheckPassportCheck;
	
	/**
	 * Флажок отключения проверки номера протокола и даты начала освидетельствования.
	 */
	private JCheckBox notCheckProtocolCheck;
	
	/**
	 * Не печатать печатные формы, если освидетельствование не завершено.
	 */
	private JCheckBox notPrintIfIncompleteCheck;
	
	/**
	 * Правило печати организации в форме 025/у.
	 */
	private JCheckBox printOrganizationCheck;
	
	/**
	 * Надпись для начального номера протокола.
	 */
	private JLabel startNumberLabel;
	
	/**
	 * Надпись на панели бланков.
	 */
	private JLabel blankNoteLabel;
	
	/**
	 * Панель параметров подключения.
	 */
	private JPanel connectionParamsPanel;
	
	/**
	 * Первая вкладка на главном окне настроек.
	 */
	private JPanel firstTabPanel;
	
	/**
	 * Вкладка с панелью параметров подключения.
	 */
	private JPanel databaseTabPanel;
	
	/**
	 * Нижняя панель главного окна настроек.
	 */
	private JPanel bottomPanel;
	
	/**
	 * Панель осведетельствования пациентов.
	 */
	private JPanel certificatePanel;
	
	/**
	 * Панель настроек данных пациентов.
	 */
	private JPanel clientDataPanel;
	
	/**
	 * Вторая вкладка на главном окне настроек с настройками состава комиссии.
	 */
	private JPanel vkTabPanel;
	
	/**
	 * Панель настроек печати бланков.
	 */
	private JPanel blanksPanel;
	
	/**
	 * Scroll container for changeOrderTextArea, so text longer than the 60-pixel-high area placed
	 * on the blanks panel can still be reached.
	 */
	private JScrollPane scrollPane;
	
	/**
	 * Надпись текущего подключения к базе данных.
	 */
	private JLabel connectionStatusLabel;
	
	/**
	 * Панель настройки параметров подключения к базе данных.
	 */
	private ServerSettingsPanel serverPanel;
	
	/**
	 * Панель настроек основного состава комиссии.
	 */
	private MedicalCommissionPanel vkClientsPanel;

	/**
	 * Вкладка на главном окне настроек с настройками журнала.
	 */
	private JPanel journalTabPanel;
	
	/**
	 * Панель с таблицами на второй вкладке.
	 */
	private ExamStudiesPanel studiesPanel;
	
	/**
	 * Holds the patient data, certification and blank printing groups on the first tab;
	 * SettingsLoader.done hides it for users below the admin level, while saveSettings still
	 * writes whatever values its controls hold.
	 */
	private JPanel preferencesPanel;
	
	/**
	 * Радио-кнопка включения встроенной базы данных.
	 */
	private JRadioButton embeddedDbRadio;
	
	/**
	 * Радио-кнопка подключения к серверу базы данных.
	 */
	private JRadioButton serverDbRadio;
	
	/**
	 * Текст изменения порядка.
	 */
	private JTextArea changeOrderTextArea;
	
	/**
	 * Начальный номер при автоматический нумерации протоколов.
	 */
	private JTextField startNumberField;
	
	/**
	 * Создать диалоговое окно. 
	 * @param parent окно, являющееся родительским.
	 */
	public SettingsDialog(Frame parent) {
			// The second argument makes the dialog modal, so the parent frame is blocked while it
			// is open.
			super(parent, true);
			radioGroup = new ButtonGroup();
			
			// Every component is created before any is configured, because the setup steps below
			// and the listeners reach across fields that must already be non-null.
			tabbedPane = new JTabbedPane();
			firstTabPanel = new JPanel();
			preferencesPanel = new JPanel();
			certificatePanel = new JPanel();
			autoDateCheck = new JCheckBox();
			autoNumberCheck = new JCheckBox();
			startNumberLabel = new JLabel();
			startNumberField = new JTextField();
			printOrganizationCheck = new JCheckBox();
			notCheckProtocolCheck = new JCheckBox();
			notPrintIfIncompleteCheck = new JCheckBox();
			clientDataPanel = new JPanel();
			notCheckPassportCheck = new JCheckBox();
			checkDataCheck = new JCheckBox();
			blanksPanel = new JPanel();
			blankNoteLabel = new JLabel();
			scrollPane = new JScrollPane();
			changeOrderTextArea = new JTextArea();
			changeOrderCheck = new JCheckBox();
			vkTabPanel = new JPanel();
			vkClientsPanel = new MedicalCommissionPanel();
			studiesPanel = new ExamStudiesPanel();
			databaseTabPanel = new JPanel();
			connectionParamsPanel = new JPanel();
			embeddedDbRadio = new JRadioButton();
			serverDbRadio = new JRadioButton();
			connectionStatusLabel = new JLabel();
			serverPanel = new ServerSettingsPanel();
			backupPanel = new BackupSettingsPanel();
			journalTabPanel = new JPanel();
			bottomPanel = new JPanel();
			okButton = new JButton();
			cancelButton = new JButton();
			// Closing the window only disposes it, the same as Cancel, so nothing is saved.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setMinimumSize(new Dimension(915, 590));
			setPreferredSize(new Dimension(915, 590));
			// With AbsoluteLayout each AbsoluteConstraints gives x, y, width and height in pixels,
			// and -1 keeps the component's preferred size. For example the OK button at x 580 with
			// width 150 and Cancel at x 740 with width 150 end at 890, inside the 915-pixel dialog
			// width.
			getContentPane().setLayout(new AbsoluteLayout());
			tabbedPane.setToolTipText("");
			tabbedPane.setFont(new Font("Tahoma", 0, 12));
			tabbedPane.setMinimumSize(new Dimension(880, 500));
			tabbedPane.setPreferredSize(new Dimension(880, 500));
			firstTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
			preferencesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
			certificatePanel.setBorder(BorderFactory.createTitledBorder(null, "Освидетельствование", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
			certificatePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
			autoDateCheck.setFont(new Font("Tahoma", 0, 12));
			autoDateCheck.setText("Автоматически вносить дату начала освидетельствования");
			autoDateCheck.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
				}
			});
			certificatePanel.add(autoDateCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 400, -1));
			autoNumberCheck.setFont(new Font("Tahoma", 0, 12));
			autoNumberCheck.setText("Автоматически присваивать номер протокола");
			// An ItemListener also fires when loadSettings calls setSelected, so the start number
			// field follows the loaded value as soon as it is set.
			autoNumberCheck.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					updateFieldStates();
				}
			});
			certificatePanel.add(autoNumberCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, -1, -1));
			startNumberLabel.setFont(new Font("Tahoma", 0, 12));
			startNumberLabel.setText("Начальный номер при присваивании");
			// The label spans x 390 to 610 (390 + 220), which is exactly where the start number
			// field begins.
			certificatePanel.add(startNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(390, 20, 220, 20));
			startNumberField.setFont(new Font("Tahoma", 0, 12));
			certificatePanel.add(startNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(610, 20, 90, -1));
			printOrganizationCheck.setFont(new Font("Tahoma", 0, 12));
			printOrganizationCheck.setText("Впечатывать название организации в форму 025/у");
			printOrganizationCheck.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
				}
			});
			certificatePanel.add(printOrganizationCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 400, -1));
			notCheckProtocolCheck.setFont(new Font("Tahoma", 0, 12));
			notCheckProtocolCheck.setText("Не проверять наличие номера протокола и дату начала освидетельстования");
			notCheckProtocolCheck.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
				}
			});
			certificatePanel.add(notCheckProtocolCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 110, 480, -1));
			notPrintIfIncompleteCheck.setFont(new Font("Tahoma", 0, 12));
			notPrintIfIncompleteCheck.setText("Не печатать заключение, уведомление и протокол, если освидетельствование не завершено");
			certificatePanel.add(notPrintIfIncompleteCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 140, 610, 20));
			preferencesPanel.add(certificatePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 110, 860, 170));
			clientDataPanel.setBorder(BorderFactory.createTitledBorder(null, "Данные пациента", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
			clientDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
			notCheckPassportCheck.setFont(new Font("Tahoma", 0, 12));
			notCheckPassportCheck.setText("Не проверять наличие серии и номера паспорта при внесении данных пациента");
			clientDataPanel.add(notCheckPassportCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, -1, -1));
			checkDataCheck.setFont(new Font("Tahoma", 0, 12));
			checkDataCheck.setText("Проверять номер и дату направления на освидетельствование");
			clientDataPanel.add(checkDataCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 810, -1));
			preferencesPanel.add(clientDataPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, 860, 80));
			blanksPanel.setBorder(BorderFactory.createTitledBorder(null, "Печать бланков", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
			blanksPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
			blankNoteLabel.setFont(new Font("SansSerif", 2, 12));
			blankNoteLabel.setText("<html>в соответствии с Порядком прохождения обязательного психиатрического освидетельствования работниками, осуществляющими отдельные виды деятельности в соответствии с Приказом Министерства здравоохранения Российской федерации №342н от 20 мая 2022 года.</html>");
			blankNoteLabel.setVerticalAlignment(SwingConstants.TOP);
			blanksPanel.add(blankNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 50, 830, 50));
			changeOrderTextArea.setColumns(20);
			changeOrderTextArea.setFont(new Font("Tahoma", 0, 12));
			changeOrderTextArea.setLineWrap(true);
			changeOrderTextArea.setRows(5);
			changeOrderTextArea.setWrapStyleWord(true);
			scrollPane.setViewportView(changeOrderTextArea);
			blanksPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 110, 820, 60));
			changeOrderCheck.setFont(new Font("Tahoma", 0, 12));
			changeOrderCheck.setText("Заменить нижеприведенный текст в бланках Заключения и Уведомления на свой");
			// An ActionListener fires only on user clicks, not on setSelected, so for this box the
			// state after loading comes from the updateFieldStates call at the end of
			// loadSettings.
			changeOrderCheck.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					updateFieldStates();
				}
			});
			blanksPanel.add(changeOrderCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, 540, -1));
			preferencesPanel.add(blanksPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 290, 860, 180));
			firstTabPanel.add(preferencesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 870, 480));
			tabbedPane.addTab("Предпочтения стр.1", firstTabPanel);

			vkTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
			// The commission panel starts at y 20 with height 170, so it ends at y 190, where the
			// studies panel is placed.
			vkTabPanel.add(vkClientsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, -1, 170));
			vkTabPanel.add(studiesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 190, -1, -1));
			tabbedPane.addTab("Предпочтения стр.2", vkTabPanel);			
			
			databaseTabPanel.setLayout(new AbsoluteLayout());
			connectionParamsPanel.setBorder(BorderFactory.createTitledBorder(null, "Параметры подключения", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
			connectionParamsPanel.setLayout(new AbsoluteLayout());
			embeddedDbRadio.setFont(new Font("Tahoma", 0, 12));
			embeddedDbRadio.setText("использовать встроенную базу данных");
			// Both radio buttons use ActionListeners, so selecting one from loadSettings does not
			// reach updateFieldStates through them.
			embeddedDbRadio.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					updateFieldStates();
				}
			});
			connectionParamsPanel.add(embeddedDbRadio, new AbsoluteConstraints(10, 20, -1, -1));
			serverDbRadio.setFont(new Font("Tahoma", 0, 12));
			serverDbRadio.setText("подключаться к серверу базы данных");
			serverDbRadio.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					updateFieldStates();
				}
			});
			connectionParamsPanel.add(serverDbRadio, new AbsoluteConstraints(10, 50, -1, -1));
			connectionStatusLabel.setFont(new Font("Tahoma", 1, 12));
			connectionStatusLabel.setForeground(new Color(0, 51, 153));
			connectionStatusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			connectionStatusLabel.setText("Текущее подключение: встроенная база данных");
			connectionParamsPanel.add(connectionStatusLabel, new AbsoluteConstraints(390, 10, 450, 20));
			databaseTabPanel.add(connectionParamsPanel, new AbsoluteConstraints(10, 10, 850, 90));
			// The server panel sits at y 110, below the 90-pixel connection panel at y 10, and the
			// backup panel at y 300 below it.
			databaseTabPanel.add(serverPanel, new AbsoluteConstraints(10, 110, -1, -1));
			databaseTabPanel.add(backupPanel, new AbsoluteConstraints(10, 300, -1, -1));
			tabbedPane.addTab("Параметры базы данных", databaseTabPanel);
			tabbedPane.addTab("Оформление журнала", journalTabPanel);
			// The tabbed pane is 880 wide by 510 high at y 0, so the OK and Cancel buttons at y
			// 520 sit just below it.
			getContentPane().add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 0, 880, 510));
			bottomPanel.setLayout(new GridBagLayout());
			getContentPane().add(bottomPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(562, 502, -1, -1));
			okButton.setFont(new Font("Tahoma", 0, 12));
			okButton.setText("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// check stays true unless a validation below fails; when it is false the
					// dialog remains open and nothing is saved.
					boolean check = true;
					// проверяем, не пустое ли поле начального номера протокола, если это применимо
					if (autoNumberCheck.isSelected() && startNumberField.getText().isEmpty()) { 
						SUtil.Msgbox(SettingsDialog.this, "Не введено с какого числа начинать нумерацию"); 
						check = false;
					}
					// если все введено правильно
					if (check) {
						// changesServer ends up true when a restart is needed: either the database
						// choice differs from the one loaded into useServer, or a server
						// connection is configured and its address or path field was edited.
						boolean changesServer = true;
						// если состояние переключателя изменилось относительно значения при загрузке диалогового окна
						if (serverDbRadio.isSelected() != useServer) {
							changesServer = true;
						} else {
							// иначе, при подключении к серверу проверяем, изменились ли его параметры
							changesServer = new DatabaseConfig().isConfigured();
							if (changesServer) {
								ServerSettingsPanel server = serverPanel;
								// Compares the current field texts with savedServerIp and
								// savedDbPath captured in the constructor; for example, editing
								// only the path from db1 to db2 makes the second equals false and
								// so changesServer true. When no server connection is configured
								// and the radio choice is unchanged, field edits alone never
								// prompt a restart.
								changesServer = !(server.serverIpField.getText().equals(server.savedServerIp) && server.dbPathField.getText().equals(server.savedDbPath));
							}
						}
						// если значение переключателей изменилось или изменились настройки сервера базы данных
						if (changesServer) {
							// отображение диалогового окна с предложением перезапустить программу
							if (SOptionPane.msgbox(SettingsDialog.this, "После внесенных изменений программу необходимо перезапустить", "Внимание", 1, new String[] {"Перезапустить", "Отмена"}) == 1) {
								// Settings are written before Restart.start and System.exit, so
								// they are stored before this process ends; when the prompt
								// returns anything other than 1, nothing is saved and the dialog
								// stays open with the edits intact.
								saveSettings(); 
								Restart.start(SettingsDialog.this); 
								System.exit(0); 
							}
						} else {
							// иначе сохраняем настроки и закрываем диалог
							saveSettings();
							// The dialog is disposed only after saveSettings returns, so its
							// controls are still intact while their values are read.
							dispose();
						}
					}
				}
			});
			getContentPane().add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(580, 520, 150, -1));
			cancelButton.setFont(new Font("Tahoma", 0, 12));
			cancelButton.setText("Отмена");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Disposing without calling saveSettings discards every edit made in the
					// dialog.
					dispose();
				}
			});
			getContentPane().add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(740, 520, 150, -1));
		pack();
		
			vkClientsPanel.parentWindow = this; 
			
			// настройки резервного копирования
			Properties userProperties = ProgramOptions.getInstance().getUserProperties();
			backupPanel.backupCheck.setSelected(Boolean.parseBoolean(userProperties.getProperty("BACKUP_SAVE", "false")));
			// For example, a working directory of C:\App gives C:\App\Backup_databases.
			String defaultBackupFolder = new java.io.File(System.getProperty("user.dir"), "Backup_databases").getPath();
			backupPanel.folderField.setText(userProperties.getProperty("BACKUP_DBS_FOLDER", defaultBackupFolder));
			backupPanel.intervalField.setText(userProperties.getProperty("BACKUP_DBS_INTERVAL", "24"));
			backupPanel.filesCountField.setText(userProperties.getProperty("BACKUP_FILES_COUNT", "10"));
			backupPanel.setBackupFieldsEnabled(backupPanel.backupCheck.isSelected());
			
			// параметры сервера базы данных
			Properties programmProperties = ProgramOptions.getInstance().getProgrammProperties();
			// savedServerIp and savedDbPath are the snapshot the OK handler compares the edited
			// fields against; both fields start equal to them, so an untouched server tab never
			// triggers a restart by itself.
			serverPanel.savedServerIp = programmProperties.getProperty("SERVER_IP", "0.0.0.0");
			serverPanel.savedDbPath = programmProperties.getProperty("SERVER_DB_PATH", serverPanel.defaultDbPath);
			serverPanel.serverIpField.setText(serverPanel.savedServerIp);
			serverPanel.dbPathField.setText(serverPanel.savedDbPath);
			serverPanel.owner = this;
			serverPanel.defaultDbPath = ProgramOptions.getInstance().getProgrammProperties()
					.getProperty("DEFAULT_DB_PATH", "C:\\JavaApplications\\ServerDB\\Databases\\PsychExam342_DB");
			
			studiesPanel.owner = this;
			// Both study tables are filled here in the constructor rather than in loadSettings, so
			// they are populated before the loader runs.
			studiesPanel.mandatoryTable.updateTable(ReportHelper.getDefaultStudies());
			studiesPanel.allStudiesTable.updateTable(ReportHelper.getStudies());
			// The initial enabled state comes from the saved USE_SERVER value. updateFieldStates
			// later replaces it according to the radio buttons.
			if (new DatabaseConfig().isConfigured()) { 
				backupPanel.setControlsEnabled(false); 
				serverPanel.setControlsEnabled(true); 
				connectionStatusLabel.setText("Текущее подключение: сервер базы данных"); 
			} else { 
				backupPanel.setControlsEnabled(true); 
				serverPanel.setControlsEnabled(false); 
				connectionStatusLabel.setText("Текущее подключение: встроенная база данных"); 
			}
			setLocationRelativeTo(parent); 
			setTitle("Конфигурация");
			// Grouping happens after the listeners are attached; from here on selecting one radio
			// clears the other.
			radioGroup.add(embeddedDbRadio); 
			radioGroup.add(serverDbRadio);
			((AbstractDocument) startNumberField.getDocument()).setDocumentFilter(new DigitFilter());
			
			// The loader starts only after every component has been created and configured,
			// because loadSettings writes into them. OK waits for the loaded settings.
			okButton.setEnabled(false);
			// doInBackground does no work, so execute only leads to done running on the event
			// thread.
			SettingsLoader loader = new SettingsLoader(); 
			loader.execute();
	}
	
    /**
     * Загрузить настройки в элементы окна.
     */
    public void loadSettings() {
    	// Commission data is loaded only when automatic inclusion is on; otherwise the boss,
    	// secretary and member list keep whatever the panel already holds.
    	MedicalCommissionPanel commission = vkClientsPanel;
    	// Boolean.parseBoolean ignores case, so the lower-case "true"/"false" written by
    	// saveSettings and the upper-case defaults here both parse; any other text gives false.
    	commission.autoIncludeCheckBox.setSelected(Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("AUTO_INCLUDE_VK", "FALSE")));
    	commission.setControlsEnabled(commission.autoIncludeCheckBox.isSelected());
    	if (commission.autoIncludeCheckBox.isSelected()) {
    		String bossId;
    		Client boss;
    		// An empty id skips the lookup; a non-empty id must be a decimal integer for
    		// Integer.parseInt, and when getEntityById returns null the label and boss field are
    		// left unchanged. The secretary below follows the same rule.
    		if (!(bossId = ReportHelper.getAnyDataValueOrDefault("AUTO_INCLUDE_BOSS_VK", "")).isEmpty()
    				&& (boss = ReportHelper.getEntityById(new Client(), Integer.parseInt(bossId))) != null) {
    			commission.bossLabel.setText(boss.toString());
    			commission.boss = boss;
    		}
    		String secretaryId;
    		Client secretary;
    		if (!(secretaryId = ReportHelper.getAnyDataValueOrDefault("AUTO_INCLUDE_SECRETARY_VK", "")).isEmpty()
    				&& (secretary = ReportHelper.getEntityById(new Client(), Integer.parseInt(secretaryId))) != null) {
    			commission.secretaryLabel.setText(secretary.toString());
    			commission.secretary = secretary;
    		}
    		// идентификаторы членов комиссии хранятся через пробел
    		String memberIds;
    		// Example: a stored value "3 7 12" is split by StringTokenizer on whitespace into
    		// three ids, and each id that resolves to a client is appended to members; ids with no
    		// client are skipped.
    		if (!(memberIds = ReportHelper.getAnyDataValueOrDefault("AUTO_INCLUDE_MEMBERS_VK", "")).isEmpty()) {
    			StringTokenizer tokenizer = new StringTokenizer(memberIds);
    			while (tokenizer.hasMoreElements()) {
    				String memberId;
    				Client member;
    				if (!(memberId = tokenizer.nextToken()).isEmpty()
    						&& (member = ReportHelper.getEntityById(new Client(), Integer.parseInt(memberId))) != null) {
    					commission.members.add(member);
    				}
    			}
    		}
    		// The table is rebuilt once, after boss, secretary and all members are set, from the
    		// panel's getTableRows.
    		commission.memberTable.updateTable(commission.getTableRows());
    	}
    	
    	startNumberField.setText(ReportHelper.getAnyDataValue("INITIAL_NUMBER"));
    	// The box is set after the start number text, so its item listener enables or disables a
    	// field that is already filled.
    	autoNumberCheck.setSelected(Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("AUTO_NUMBER", "FALSE")));
    	autoDateCheck.setSelected(Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("AUTO_DATE_ISSUED", "FALSE")));
    	notCheckPassportCheck.setSelected(Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("NOT_CHECK_PASSPORT", "FALSE")));
    	checkDataCheck.setSelected(Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("CHECK_DATA_DIRECT", "FALSE")));
    	printOrganizationCheck.setSelected(Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("PRINT_ORGANIZATION", "false")));
    	notCheckProtocolCheck.setSelected(Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("NOT_CHECK_PROTOCOL_NUMBER", "FALSE")));
    	notPrintIfIncompleteCheck.setSelected(Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("NOT_PRINT_IF_NOT_COMPLETE", "FALSE")));
    	
    	changeOrderCheck.setSelected(Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("CHANGE_ORDER", "FALSE")));
    	changeOrderTextArea.setText(ReportHelper.getAnyDataValue("CHANGE_ORDER_TEXT"));
    	
    	Properties prop = ProgramOptions.getInstance().getProgrammProperties();
    	// useServer is captured here, before OK is enabled, and stays fixed while the dialog is
    	// open; the OK handler compares the radio selection against it.
    	useServer = Boolean.parseBoolean(prop.getProperty("USE_SERVER", "FALSE"));
    	
    	// setSelected within the button group leaves exactly one radio selected but fires no
    	// ActionListener, which is why updateFieldStates is called at the end.
    	if (useServer) serverDbRadio.setSelected(true); else embeddedDbRadio.setSelected(true);
    	
		// A new legend panel is created on every call and added to the journal tab, whose JPanel
		// keeps its default FlowLayout; saveSettings skips the colours while this field is still
		// null.
		colorsPanel = new RowColorLegendPanel(this);
		// These codes must match the ones passed to ReportColors.saveColors in saveSettings.
		// Otherwise each row's colour is saved under a different code from the one it was loaded
		// from.
		ToupleTwo<Integer, Integer> colors = ReportColors.getColors(100); 
		colorsPanel.completedRow.setColor(colors.first, colors.second);
		colors = ReportColors.getColors(102);
		colorsPanel.unfinishedRow.setColor(colors.first, colors.second);
		colors = ReportColors.getColors(105);
		colorsPanel.unknownRow.setColor(colors.first, colors.second);
		colors = ReportColors.getColors(115);
		colorsPanel.selectedRow.setColor(colors.first, colors.second);
		colors = ReportColors.getColors(110);
		colorsPanel.notConductedRow.setColor(colors.first, colors.second);
		journalTabPanel.add(colorsPanel);
		
		// Brings the text area, start number field and the backup and server panels in line with
		// all values just loaded, replacing the state the constructor set from DatabaseConfig.
		updateFieldStates();
    }

	/**
	 * Writes every setting in a fixed order: commission, backup options with the backup manager,
	 * server parameters and connection URL, form options, row colours, and finally the database
	 * choice. It is called only from the OK handler, which is enabled only after loadSettings has
	 * run.
	 */
	private void saveSettings() {
		MedicalCommissionPanel commission = vkClientsPanel;
		ReportHelper.setAnyDataValue("AUTO_INCLUDE_VK", Boolean.toString(commission.autoIncludeCheckBox.isSelected()));
		// A missing boss or secretary is stored as an empty string, which loadSettings reads as
		// none and skips.
		if (commission.boss != null) {
			ReportHelper.setAnyDataValue("AUTO_INCLUDE_BOSS_VK", Integer.toString(commission.boss.getId().intValue()));
		} else {
			ReportHelper.setAnyDataValue("AUTO_INCLUDE_BOSS_VK", "");
		}
		if (commission.secretary != null) {
			ReportHelper.setAnyDataValue("AUTO_INCLUDE_SECRETARY_VK", Integer.toString(commission.secretary.getId().intValue()));
		} else {
			ReportHelper.setAnyDataValue("AUTO_INCLUDE_SECRETARY_VK", "");
		}
		// Example: members with ids 3, 7 and 12 build "3 7 12 ", trimmed to "3 7 12", the form
		// loadSettings tokenizes; an empty list stores an empty string.
		if (!commission.members.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (Client member : commission.members) {
				builder.append(member.getId());
				builder.append(" ");
			}
			ReportHelper.setAnyDataValue("AUTO_INCLUDE_MEMBERS_VK", builder.toString().trim());
		} else {
			ReportHelper.setAnyDataValue("AUTO_INCLUDE_MEMBERS_VK", "");
		}
		
		// настройки резервного копирования
		BackupSettingsPanel backup = backupPanel;
		ProgramOptions userConfig = ProgramOptions.getInstance();
		Properties userProperties = userConfig.getUserProperties();
		userProperties.setProperty("BACKUP_SAVE", Boolean.toString(backup.backupCheck.isSelected()));
		userProperties.setProperty("BACKUP_DBS_FOLDER", backup.folderField.getText());
		// Interval and file count are stored as the string limitValue returns for the trimmed
		// field text, not as the raw text.
		userProperties.setProperty("BACKUP_DBS_INTERVAL", BackupSettingsPanel.limitValue(backup.intervalField.getText().trim(), 1, 600, 24));
		userProperties.setProperty("BACKUP_FILES_COUNT", BackupSettingsPanel.limitValue(backup.filesCountField.getText().trim(), 1, 100, 10));
		// The manager is obtained for the folder in the field; with backups on, the folder is
		// prepared before the manager starts, and with backups off its task's running flag is
		// cleared.
		String backupFolder = backup.folderField.getText();
		BackupManager backupManager = BackupManager.getInstance(backupFolder);
		if (backup.backupCheck.isSelected()) {
			BackupSettingsPanel.prepareFolder(backupFolder);
			backupManager.start();
		} else {
			backupManager.task.running = false;
		}
		// All four backup keys are set before this single update of the user properties.
		userConfig.updateUserProperties();
		
		// параметры сервера базы данных
		ServerSettingsPanel server = serverPanel;
		ProgramOptions serverConfig = ProgramOptions.getInstance();
		serverConfig.getProgrammProperties().setProperty("SERVER_IP", server.serverIpField.getText());
		serverConfig.getProgrammProperties().setProperty("SERVER_DB_PATH", server.dbPathField.getText());
		serverConfig.updateProgrammProperties();
		DatabaseConfig dbManager = new DatabaseConfig();
		String url = new StringBuilder("jdbc:derby://").append(server.serverIpField.getText()).append(":1527").append("/")
				.append(server.dbPathField.getText()).toString();
		dbManager.getConnectionProperties().setProperty("hibernate.connection.url", url);
		dbManager.save();
		
		ReportHelper.setAnyDataValue("INITIAL_NUMBER", startNumberField.getText());
		ReportHelper.setAnyDataValue("AUTO_NUMBER", Boolean.toString(autoNumberCheck.isSelected()));
		ReportHelper.setAnyDataValue("AUTO_DATE_ISSUED", Boolean.toString(autoDateCheck.isSelected()));
		ReportHelper.setAnyDataValue("CHECK_DATA_DIRECT", Boolean.toString(checkDataCheck.isSelected()));
		ReportHelper.setAnyDataValue("PRINT_ORGANIZATION", Boolean.toString(printOrganizationCheck.isSelected()));
		ReportHelper.setAnyDataValue("NOT_CHECK_PASSPORT", Boolean.toString(notCheckPassportCheck.isSelected()));
		ReportHelper.setAnyDataValue("NOT_CHECK_PROTOCOL_NUMBER", Boolean.toString(notCheckProtocolCheck.isSelected()));
		ReportHelper.setAnyDataValue("NOT_PRINT_IF_NOT_COMPLETE", Boolean.toString(notPrintIfIncompleteCheck.isSelected()));
		ReportHelper.setAnyDataValue("CHANGE_ORDER", Boolean.toString(changeOrderCheck.isSelected()));
		ReportHelper.setAnyDataValue("CHANGE_ORDER_TEXT", changeOrderTextArea.getText());
		
		// colorsPanel is null only if loadSettings has not run, in which case the stored colours
		// are left as they were.
		if (colorsPanel != null) {
			ReportColors.saveColors(100, colorsPanel.completedRow.getColorForeground(), colorsPanel.completedRow.getColorBackground());
			ReportColors.saveColors(102, colorsPanel.unfinishedRow.getColorForeground(), colorsPanel.unfinishedRow.getColorBackground());
			ReportColors.saveColors(105, colorsPanel.unknownRow.getColorForeground(), colorsPanel.unknownRow.getColorBackground());
			ReportColors.saveColors(115, colorsPanel.selectedRow.getColorForeground(), colorsPanel.selectedRow.getColorBackground());
			ReportColors.saveColors(110, colorsPanel.notConductedRow.getColorForeground(), colorsPanel.notConductedRow.getColorBackground());
		}
		
		ProgramOptions cfg = ProgramOptions.getInstance();
		// Only one radio can be selected in the group; if neither is, USE_SERVER keeps its
		// previous value. Both property sets are updated again after this last change.
		if (serverDbRadio.isSelected()) cfg.getProgrammProperties().setProperty("USE_SERVER", "TRUE");
		if (embeddedDbRadio.isSelected()) cfg.getProgrammProperties().setProperty("USE_SERVER", "FALSE");
		cfg.updateProgrammProperties();
		cfg.updateUserProperties();

		// Refreshes the static flag from the stored value with a default of TRUE; this dialog does
		// not write INDICATE_NOT_STARTED_EXAM itself.
		ReportHelper.indicateNotStartedExam = Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("INDICATE_NOT_STARTED_EXAM", "TRUE"));
	}
	
	/**
	 * Обновить состояние полей.
	 */
	private void updateFieldStates() {
		// Called from the check box and radio listeners and at the end of loadSettings. The text
		// area and start number field follow their check boxes, and the database part swaps which
		// of the backup and server panels is enabled, leaving both unchanged when neither radio is
		// selected.
		changeOrderTextArea.setEnabled(changeOrderCheck.isSelected());
		if (autoNumberCheck.isSelected()) startNumberField.setEnabled(true); else startNumberField.setEnabled(false);

		if (serverDbRadio.isSelected()) {
			backupPanel.setControlsEnabled(false); serverPanel.setControlsEnabled(true);
		} else if (embeddedDbRadio.isSelected()) {
			backupPanel.setControlsEnabled(true); serverPanel.setControlsEnabled(false);
		}
	}
	
	/**
	 * Класс загрузки данных в окно настроек.
	 */
	final class SettingsLoader extends SwingWorker {
		
		/**
		 * Returns at once; nothing runs on the background thread, and the worker only serves to
		 * defer loading to done.
		 */
		@Override
		protected Object doInBackground() throws Exception {
			return null;
		}

		/**
		 * Loads the settings once the dialog is up, on the event thread, then lets OK save them.
		 */
		@Override
		protected void done() {
			// Loading happens before OK is enabled, so a save can never run on controls that were
			// not yet filled. getClient must return a non-null client with a level here.
			loadSettings();
			CurrentClient session = CurrentClient.getInstance();
			// Users at the admin level see the first-tab preferences; others see an empty first
			// tab, but those values are still loaded and saved.
			if (session.getClient().getLevel().equals(UserLevel.ADMIN_LEVEL)) {
				preferencesPanel.setVisible(true);
			} else {
				preferencesPanel.setVisible(false);
			}
			okButton.setEnabled(true);
		}	
		
	}
	
}
