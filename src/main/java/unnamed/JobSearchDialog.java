/*
 * Modal picker for kinds of professional activity. Each key release in the search field reloads
 * the table with jobs matching the field's text. Selecting one row loads that Job from the
 * database and shows its name in the info panel, while a multi-row selection shows a count. After
 * every selection change, the OK button is enabled only while a row is selected. OK sets confirmed
 * and disposes the dialog. The confirmed flag and the table are package-visible, so code in the
 * package can read the outcome and the chosen rows once the dialog is gone.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Job;

import ru.medsoftpro.util.table.PanelWithTable;

public final class JobSearchDialog extends JDialog
{
    /**
     * Set to true only by the OK button; any other way of closing leaves it false, so it separates
     * confirmation from cancel.
     */
    boolean confirmed;
    private JButton okButton;
    private JSeparator separator;
    private ResultTextPanel infoPanel;
    private JLabel titleLabel;
    PanelWithTable table;
    private JTextField searchField;
    
    public JobSearchDialog(final Window parent) {
        // DOCUMENT_MODAL blocks input to the windows of the parent's document while this dialog is
        // shown.
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
        this.confirmed = false;
        this.table = new PanelWithTable();
        this.searchField = new JTextField();
        this.separator = new JSeparator();
        this.titleLabel = new JLabel();
        this.okButton = new JButton();
        this.infoPanel = new ResultTextPanel();
        // Closing from the title bar disposes the dialog with confirmed still false.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setMinimumSize(new Dimension(735, 610));
        this.setPreferredSize(new Dimension(735, 610));
        this.getContentPane().setLayout(new AbsoluteLayout());
        this.getContentPane().add(this.table, new AbsoluteConstraints(10, 80, 700, 360));
        this.searchField.setFont(new Font("Tahoma", 0, 12));
        this.searchField.addKeyListener(new KeyAdapter() {
            @Override
            public final void keyPressed(final KeyEvent evt) {
            }
            
            @Override
            public final void keyReleased(final KeyEvent evt) {
                // keyReleased is used rather than keyPressed so getText already includes the typed
                // character. Every released key, including arrows, runs a new lookup.
                JobSearchDialog.this.table.updateTable(ReportHelper.findJobsByName(JobSearchDialog.this.searchField.getText()));
            }
        });
        // A height of -1 in AbsoluteConstraints means the component keeps its preferred height.
        this.getContentPane().add(this.searchField, new AbsoluteConstraints(10, 50, 700, -1));
        this.getContentPane().add(this.separator, new AbsoluteConstraints(10, 40, 700, 10));
        this.titleLabel.setFont(new Font("SansSerif", 0, 16));
        this.titleLabel.setText("Поиск по видам профессиональной деятельности");
        this.getContentPane().add(this.titleLabel, new AbsoluteConstraints(10, 10, 630, 26));
        this.okButton.setFont(new Font("Tahoma", 0, 12));
        this.okButton.setText("Готово");
        this.okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent evt) {
                JobSearchDialog.this.confirmed = true;
                JobSearchDialog.this.dispose();
            }
        });
        this.getContentPane().add(this.okButton, new AbsoluteConstraints(480, 530, 230, -1));
        this.getContentPane().add(this.infoPanel, new AbsoluteConstraints(10, 450, 700, 70));
        // pack must come first so the final size is known when the dialog is centred on the
        // parent.
        this.pack();
        this.setLocationRelativeTo(parent);
        // The two columns are the job id (width 50) and its name (width 1000); the model is
        // created only after layout is done.
        this.table.createTableModel(new String[] { "id", "Вид деятельности" }, new Integer[] { 50, 1000 });
        this.table.getTable().getSelectionModel().addListSelectionListener(new TableSelectionHandler());
        this.table.getTable().setRowHeight(32);
        this.table.getTable().setDefaultRenderer(Object.class, new RowRenderer());
    }
    
    public final void updateOkButton() {
        if (this.table.getSelectedRow() == -1) {
            this.okButton.setEnabled(false);
        }
        else {
            this.okButton.setEnabled(true);
        }
    }
    
    final class TableSelectionHandler implements ListSelectionListener
    {
        @Override
        public final void valueChanged(final ListSelectionEvent e) {
            // When the selection becomes empty, the info panel keeps its previous text and only
            // the button state is updated.
            if (table.getSelectedRow() != -1) {
                if (table.getSelectedTableRows().size() == 1) {
                    // Reads the Job fresh by the row's id, so the panel shows the stored name
                    // rather than the table cell text.
                    final Job job = ReportHelper.getEntityById(new Job(), table.getSelectedTableRow().getId());
                    final StringBuilder builder = new StringBuilder();
                    builder.append("<html>");
                    builder.append("<b>Наименование:</b> ").append(job.getJobName()).append("<br/>");
                    builder.append("</html>");
                    infoPanel.setBody(builder.toString());
                }
                else {
                    // For example, three selected rows show the message with the number 3.
                    infoPanel.setBody("Количество выбранных элементов: " + Integer.toString(table.getSelectedTableRows().size()));
                }
            }
            updateOkButton();
        }
    }
}
