/*
 * Modal dialog that takes the folder of an old database and starts copying its data into the
 * current one. The path can be typed or picked with a directory chooser. importData rejects an
 * empty path, or a folder where ProcedureDb gets no connection or cannot count the PERSON rows. It
 * then sums row counts into the progress maximum, starts ProcedureDb's ImportTask and shows its
 * progress window before disposing this dialog. The copying itself goes on in the task.
 */
package unnamed;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SUtil;

/**
 * Импорт из старой базы данных: путь к папке базы и запуск переноса (ProcedureDb)
 */
public final class DatabasePathDialog extends JDialog {

    public DatabasePathDialog(Frame parent) {
        // true makes the dialog modal to its parent frame.
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * Opens the old database and copies its data. A path where no database of the program opens
     * is reported and the dialog stays open.
     */
    private void importData() {
        String path = pathField.getText().trim();
        if (path.isEmpty()) {
            SUtil.Msgbox(this, "Не указан путь к базе данных");
            return;
        }
        // The old database is opened here from the path as typed, before anything is checked.
        ProcedureDb db = new ProcedureDb(this, path);
        // A negative count is taken as a failure to read the table. PERSON is the table that
        // decides whether the folder holds a database of this program.
        if (db.connection == null || db.countRows("PERSON") < 0) {
            SUtil.Msgbox(this, "По указанному пути база данных не найдена");
            return;
        }
        // One progress step per row of the tables whose rows advance the import.
        int max = Math.max(0, db.countRows("LOCATIONS")) + Math.max(0, db.countRows("CLIENT"))
                + Math.max(0, db.countRows("ANY_DATA")) + db.countRows("PERSON");
        // Example: LOCATIONS -1 (unreadable), CLIENT 10, ANY_DATA 5 and PERSON 100 give max 0 + 10
        // + 5 + 100 = 115. PERSON is not clamped because the check above already proved it
        // non-negative. ImportTask is an inner class of ProcedureDb, so it is created on this db
        // instance.
        ProcedureDb.ImportTask task = db.new ImportTask(max);
        task.execute();
        // The progress window is shown after execute, so the task has already started when it
        // appears.
        task.progress.setVisible(true);
        dispose();
    }

    private void initComponents() {
        contentPanel = new JPanel();
        titleLabel = new JLabel();
        pathLabel = new JLabel();
        pathField = new JTextField();
        browseButton = new JButton();
        importButton = new JButton();
        separator = new JSeparator();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        contentPanel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
        titleLabel.setText("Импорт из старой базы данных");
        contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 500, 26));
        contentPanel.add(separator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 530, 10));

        pathLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        pathLabel.setText("Папка старой базы данных");
        contentPanel.add(pathLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 300, 20));

        pathField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        contentPanel.add(pathField, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 75, 490, -1));

        browseButton.setText("...");
        browseButton.setToolTipText("Выбрать папку");
        browseButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // The chooser opens at the folder currently typed in the field.
                JFileChooser chooser = new JFileChooser(pathField.getText());
                // Only folders can be chosen, because the old database is given by its folder.
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(DatabasePathDialog.this) == JFileChooser.APPROVE_OPTION) {
                    // The absolute path of the chosen folder replaces whatever was typed.
                    pathField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
        contentPanel.add(browseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(500, 74, 40, 23));

        importButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        importButton.setText("Перенести данные");
        importButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                importData();
            }
        });
        contentPanel.add(importButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(340, 115, 200, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

    private JPanel contentPanel;
    private JLabel titleLabel;
    private JLabel pathLabel;
    /**
     * Public, so code outside the dialog can read or set the path.
     */
    public JTextField pathField;
    private JButton browseButton;
    private JButton importButton;
    private JSeparator separator;
}
