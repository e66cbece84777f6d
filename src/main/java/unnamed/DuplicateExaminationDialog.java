/*
 * Asks the user what to do when a worker already has examinations, after the caller passes those
 * examinations to show. The table lists them one row each, and the dialog closes on one of three
 * choices, each written to result before dispose: create another one, go to the selected one, or
 * cancel. The dialog is modal, so show returns only after the dialog has closed, and the caller
 * then reads result and selectedExamination. The go-to button is enabled only while a row is
 * selected, kept in step by the selection listener.
 */
package unnamed;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Examination;
import dorsato.entities.forTable.ExaminationForDublicateTable;

import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class DuplicateExaminationDialog extends JDialog {
    
    /**
     * Choice code read by the caller after show returns: 0 for cancel or a closed window, 1 for
     * creating a new one, 3 for going to the selected row. Only these three values are assigned in
     * this class.
     */
    public int result = 0;
    /**
     * Filled only by the go-to button, so it is non-null only when result is 3.
     */
    public Examination selectedExamination = null;
    
    public DuplicateExaminationDialog(java.awt.Dialog parent) {
        super(parent, true);
        
        panel = new JPanel();
        warningLabel = new JLabel();
        topSeparator = new JSeparator();
        bottomSeparator = new JSeparator();
        gotoButton = new JButton();
        duplicatesTable = new PanelWithTable();
        infoLabel = new JLabel();
        createButton = new JButton();
        cancelButton = new JButton();
        
        // Closing from the title bar disposes without touching result, so the caller sees the 0
        // that show set beforehand.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        panel.setLayout(new AbsoluteLayout());
        
        warningLabel.setFont(new Font("SansSerif", 0, 16));
        warningLabel.setText("Внимание!");
        panel.add(warningLabel, new AbsoluteConstraints(10, 10, 500, 26));
        
        panel.add(topSeparator, new AbsoluteConstraints(10, 40, 840, 10));
        
        panel.add(bottomSeparator, new AbsoluteConstraints(10, 460, 840, 10));
        
        gotoButton.setFont(new Font("Tahoma", 0, 12));
        gotoButton.setText("Перейти к выбранному сотруднику");
        gotoButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The button is disabled without a selection, but the check here still keeps
                // getSelectedTableRow from being reached with no row chosen.
                if (duplicatesTable.getSelectedRow() != -1) {
                    // Reloads the examination by the id held in the selected table row rather than
                    // using the row object itself.
                    selectedExamination = ReportHelper.getEntityById(new Examination(), duplicatesTable.getSelectedTableRow().getId());
                    result = 3;
                    dispose();
                }
            }
        });
        panel.add(gotoButton, new AbsoluteConstraints(590, 470, 260, -1));
        
        panel.add(duplicatesTable, new AbsoluteConstraints(10, 130, 840, 320));
        
        infoLabel.setFont(new Font("Tahoma", 0, 12));
        infoLabel.setText("<html>Выбранный вами работнику уже проводится психиатрическое освидетельствование (все эти освидетельствования в таблице ниже)<br/>\n" +
"Вы можете создать ему еще одно направление или выбрать направление из таблицы и перейти к этому работнику</html>");
        infoLabel.setVerticalAlignment(SwingConstants.TOP);
        panel.add(infoLabel, new AbsoluteConstraints(10, 50, 840, 30));
        
        createButton.setFont(new Font("Tahoma", 0, 12));
        createButton.setText("Создать новое направление");
        createButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                result = 1;
                dispose();
            }
        });
        panel.add(createButton, new AbsoluteConstraints(10, 90, 210, -1));
        
        cancelButton.setFont(new Font("Tahoma", 0, 12));
        cancelButton.setText("Отмена");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                result = 0;
                dispose();
            }
        });
        panel.add(cancelButton, new AbsoluteConstraints(480, 470, 100, -1));
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.DEFAULT_SIZE, 858, Short.MAX_VALUE)
        );
        // The panel keeps its preferred 505 pixel height, and the trailing gap takes any extra
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(panel, GroupLayout.PREFERRED_SIZE, 505, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        
        pack();
        
        setLocationRelativeTo(parent);
        
        String[] headers = new String[] {
            "Организация", "Тип медосмотра", "Название списка", "Профессия", "Подразделение", "Паспорт №"
        };
        Integer[] headerWidths = new Integer[] {
            150, 100, 220, 170, 140, 70
        };
        duplicatesTable.createTableModel(headers, headerWidths);
        duplicatesTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Each selection change re-runs updateButtonState, so the go-to button follows the current
        // selection.
        duplicatesTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        duplicatesTable.useDefaultSorter();
    }
    
    /**
     * Enables the go-to button only when a row is selected. A selected row index of -1 means
     * nothing is selected.
     */
    private void updateButtonState() {
        if (duplicatesTable.getSelectedRow() == -1) {
            gotoButton.setEnabled(false);
        }
        else {
            gotoButton.setEnabled(true);
        }
    }
    
    /**
     * Resets result and selectedExamination before filling the table, so a reused dialog never
     * returns the previous choice. The button state is set after the table update because the old
     * selection may be gone. setVisible blocks until dispose because the dialog is modal.
     */
    public final void show(List<Examination> listExamination) {
        selectedExamination = null;
        result = 0;
        duplicatesTable.updateTable(toTableRows(listExamination));
        updateButtonState();
        setVisible(true);
    }
    
    /**
     * Wraps each examination in a table row, in list order. An empty list gives an empty table.
     */
    private static List<TableRow> toTableRows(List<Examination> listExamination)
    {
        List<TableRow> rows = new ArrayList<TableRow>();
        for (Examination e: listExamination) {
            rows.add(new ExaminationForDublicateTable(e));
        }
        return rows;
    }
    
    private JPanel panel;
    private JButton gotoButton;
    private JButton createButton;
    private JButton cancelButton;
    private PanelWithTable duplicatesTable;
    private JLabel infoLabel;
    private JLabel warningLabel;
    private JSeparator topSeparator;
    private JSeparator bottomSeparator;
    
    final class SelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            updateButtonState();
        }
    }
}
