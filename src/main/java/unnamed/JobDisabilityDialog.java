/*
 * Shows the jobs of one examination in a three-column table and lets the user toggle a
 * contraindication flag for each job. Toggling only replaces table row objects. Готово then copies
 * each row's flag into its ExaminationJob and saves it through ReportHelper. The constructor sets
 * up the columns, single selection, a checkbox renderer and a click listener, and show fills the
 * table and blocks while the modal dialog is open. Closing from the title bar disposes the dialog
 * without touching the ExaminationJob objects.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Examination;
import dorsato.entities.ExaminationJob;
import dorsato.entities.forTable.JobDisabilityForTable;

import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Диалог отметки видов деятельности, к которым у работника есть противопоказания
 */
public final class JobDisabilityDialog extends JDialog {

    /**
     * Package-private result for the caller: show resets it to false, and only Готово sets it to
     * true.
     */
    boolean confirmed;

    public JobDisabilityDialog(JFrame parent) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        // Model column 2 is the flag column that the renderer and the click listener test for.
        jobTable.createTableModel(new String[]{"Код", "Вид деятельности", "Противопоказан"}, new Integer[]{50, 430, 100});
        // With single selection, getSelectedTableRow in the click listener refers to the one
        // clicked row.
        jobTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Registered for Object.class, so it draws every column whose class is Object.
        jobTable.getTable().setDefaultRenderer(Object.class, new FlagCellRenderer());
        jobTable.getTable().addMouseListener(new FlagClickListener());
    }

    /**
     * The rows hold the examination's own ExaminationJob objects, so OK changes exactly the
     * objects the caller holds.
     */
    public final void show(Examination examination) {
        for (ExaminationJob examJob : examination.getJobs()) {
            jobTable.insertToTable(new JobDisabilityForTable(examJob, examJob.getPermanentDisabled()));
        }
        // Reset before setVisible because the modal setVisible blocks until dispose, and the
        // caller reads the flag after it returns.
        confirmed = false;
        setVisible(true);
    }

    /** A click in the flag column, or a double click anywhere in the row, toggles the flag. */
    final class FlagClickListener extends MouseAdapter {
        @Override
        public final void mouseClicked(MouseEvent e) {
            JobDisabilityForTable row = (JobDisabilityForTable) jobTable.getSelectedTableRow();
            // The view column is converted to a model column, so the flag column is still found
            // after columns are dragged. A double click on the flag column gives a count of 1 and
            // then 2. The first click toggles and the second is ignored, so the flag changes only
            // once.
            boolean flagColumn = jobTable.getTable().convertColumnIndexToModel(jobTable.getTable().columnAtPoint(e.getPoint())) == 2;
            if (row == null || e.getClickCount() != (flagColumn ? 1 : 2)) {
                return;
            }
            // Builds a new row object with the inverted flag around the same ExaminationJob, so
            // the job itself changes only on Готово.
            jobTable.changeRowInTable(new JobDisabilityForTable(row.getExamJob(), !row.isDisability()));
        }
    }

    /** Draws the flag column as a checkbox. */
    final class FlagCellRenderer implements TableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (column == 2) {
                JCheckBox box = new JCheckBox();
                // Uses String.valueOf, so both Boolean.TRUE and the text "true" are checked, while
                // null (which becomes "null") is unchecked.
                box.setSelected(Boolean.parseBoolean(String.valueOf(value)));
                box.setHorizontalAlignment(SwingConstants.CENTER);
                box.setBackground(isSelected ? ReportFormatter.BRAND_COLOR : Color.WHITE);
                return box;
            }
            // Every non-flag cell is a fresh JTextField, and a null value is shown as empty text.
            JTextField label = new JTextField(value == null ? "" : value.toString());
            label.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
            label.setBackground(isSelected ? ReportFormatter.BRAND_COLOR : ReportFormatter.LIGHT_TEXT_COLOR);
            label.setForeground(isSelected ? ReportFormatter.WHITE_COLOR : ReportFormatter.TEXT_COLOR);
            return label;
        }
    }

    private void initComponents() {
        contentPanel = new JPanel();
        titleLabel = new JLabel();
        separator = new JSeparator();
        jobTable = new PanelWithTable();
        okButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        contentPanel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
        titleLabel.setText("Противопоказания к видам деятельности");
        contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 500, 26));
        contentPanel.add(separator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 600, 10));
        contentPanel.add(jobTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 600, 330));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("Готово");
        okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // Every row is written back and saved, including rows whose flag was never
                // toggled.
                for (TableRow tableRow : jobTable.getTable().getObjectTableModel().getList()) {
                    JobDisabilityForTable row = (JobDisabilityForTable) tableRow;
                    row.getExamJob().setPermanentDisabled(row.isDisability());
                    ReportHelper.saveEntity(row.getExamJob());
                }
                // Set before dispose, so the caller sees true as soon as show returns.
                confirmed = true;
                dispose();
            }
        });
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 390, 170, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 620, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 425, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

    private JPanel contentPanel;
    private JLabel titleLabel;
    private JSeparator separator;
    private PanelWithTable jobTable;
    private JButton okButton;
}
