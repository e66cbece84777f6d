/*
 * A Swing panel for the backup settings: an on/off check box, a folder field with a directory
 * chooser, and text fields for the interval and the number of copies kept, all placed at fixed
 * coordinates with AbsoluteLayout. The check box listener enables or disables the other controls.
 * setControlsEnabled switches the whole panel while keeping that rule. The public fields are
 * filled and read by the caller, since the panel does not load or save settings. The static
 * helpers clamp numeric text and create the backup folder, and BackupManager reuses limitValue
 * when reading saved settings.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SUtil;

/**
 * Настройки автоматического резервного копирования встроенной базы данных.
 */
public final class BackupSettingsPanel extends JPanel {
	public JCheckBox backupCheck;
	public JTextField folderField;
	public JTextField intervalField;
	public JTextField filesCountField;

	public BackupSettingsPanel() {
		// After construction all controls are enabled whatever the check box shows, until
		// setBackupFieldsEnabled or setControlsEnabled is called.
		initComponents();
	}

	private void initComponents() {
		groupPanel = new JPanel();
		backupCheck = new JCheckBox();
		folderLabel = new JLabel();
		folderField = new JTextField();
		browseButton = new JButton();
		intervalLabel = new JLabel();
		intervalField = new JTextField();
		filesCountLabel = new JLabel();
		filesCountField = new JTextField();

		setMinimumSize(new Dimension(850, 160));
		setPreferredSize(new Dimension(850, 160));
		setLayout(new AbsoluteLayout());

		groupPanel.setBorder(BorderFactory.createTitledBorder(null, "Резервное копирование базы данных", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
		groupPanel.setLayout(new AbsoluteLayout());

		backupCheck.setFont(new Font("Tahoma", 0, 12));
		backupCheck.setText("Создавать резервные копии встроенной базы данных автоматически");
		// Swing fires this listener on user clicks, not on setSelected. Code that sets the box has
		// to call setBackupFieldsEnabled itself.
		backupCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setBackupFieldsEnabled(backupCheck.isSelected());
			}
		});
		// In AbsoluteConstraints, -1 for width or height means the component's preferred size.
		groupPanel.add(backupCheck, new AbsoluteConstraints(10, 20, -1, -1));

		folderLabel.setFont(new Font("Tahoma", 0, 12));
		folderLabel.setText("Папка для резервных копий");
		groupPanel.add(folderLabel, new AbsoluteConstraints(10, 48, 270, 20));

		folderField.setFont(new Font("Tahoma", 0, 12));
		groupPanel.add(folderField, new AbsoluteConstraints(10, 68, 410, -1));

		browseButton.setFont(new Font("Tahoma", 0, 12));
		browseButton.setText("Выбрать...");
		browseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				browseButtonActionPerformed(evt);
			}
		});
		groupPanel.add(browseButton, new AbsoluteConstraints(420, 67, -1, 23));

		intervalLabel.setFont(new Font("Tahoma", 0, 12));
		// The ranges in these labels match the ones BackupManager passes to limitValue: 1-600 for
		// the interval and 1-100 for the copy count.
		intervalLabel.setText("Интервал между копиями, часов (1 - 600)");
		groupPanel.add(intervalLabel, new AbsoluteConstraints(10, 98, 300, 20));

		intervalField.setFont(new Font("Tahoma", 0, 12));
		groupPanel.add(intervalField, new AbsoluteConstraints(320, 98, 100, -1));

		filesCountLabel.setFont(new Font("Tahoma", 0, 12));
		filesCountLabel.setText("Количество хранимых копий (1 - 100)");
		groupPanel.add(filesCountLabel, new AbsoluteConstraints(10, 126, 300, 20));

		filesCountField.setFont(new Font("Tahoma", 0, 12));
		groupPanel.add(filesCountField, new AbsoluteConstraints(320, 126, 100, -1));

		add(groupPanel, new AbsoluteConstraints(0, 0, 850, 160));
	}

	private void browseButtonActionPerformed(ActionEvent evt) {
		// Opens at the folder typed in the field and accepts only directories. Cancelling leaves
		// the field unchanged.
		JFileChooser chooser = new JFileChooser(folderField.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			folderField.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * Поля копирования доступны, только когда копирование включено.
	 */
	public final void setBackupFieldsEnabled(boolean enabled) {
		folderLabel.setEnabled(enabled);
		folderField.setEnabled(enabled);
		browseButton.setEnabled(enabled);
		intervalLabel.setEnabled(enabled);
		intervalField.setEnabled(enabled);
		filesCountLabel.setEnabled(enabled);
		filesCountField.setEnabled(enabled);
	}

	/**
	 * Вся панель: доступна только для встроенной базы данных.
	 */
	public final void setControlsEnabled(boolean enabled) {
		setEnabled(enabled);
		backupCheck.setEnabled(enabled);
		// When the panel is enabled but the box is unchecked, the fields stay off. Disabling the
		// panel turns everything off whatever the box shows.
		setBackupFieldsEnabled(enabled && backupCheck.isSelected());
	}

	/**
	 * Число из текста в пределах [min, max]; fallback, если текст не число.
	 */
	public static String limitValue(String text, int min, int max, int fallback) {
		int value;
		try {
			// Clamps rather than rejects, after trimming surrounding spaces. For example, "0"
			// gives "1" and " 999 " with max 600 gives "600".
			value = Math.max(min, Math.min(max, Integer.parseInt(text.trim())));
		} catch (NumberFormatException ex) {
			// Only non-numeric text takes the fallback, and the fallback is returned as given
			// without clamping. For example, "abc" with fallback 24 gives "24".
			value = fallback;
		}
		return Integer.toString(value);
	}

	/**
	 * Создает папку копий при запуске программы.
	 */
	public static void ensureDirectory(String folder) {
		// mkdirs also creates missing parents. It returns false without an error both when it
		// fails and when the folder already exists, and its result is not used here.
		new File(folder).mkdirs();
	}

	/**
	 * Создает папку копий при сохранении настроек, с сообщением, если это не удалось.
	 */
	public static void prepareFolder(String folder) {
		ensureDirectory(folder);
		// Checks the folder itself rather than the mkdirs result, because mkdirs also returns
		// false when the folder already existed.
		if (!new File(folder).isDirectory()) {
			SUtil.Msgbox(null, "Не удалось создать папку для резервных копий: " + folder);
		}
	}

	// Variables declaration - do not modify
	private JPanel groupPanel;
	private JLabel folderLabel;
	private JButton browseButton;
	private JLabel intervalLabel;
	private JLabel filesCountLabel;
	// End of variables declaration
}
