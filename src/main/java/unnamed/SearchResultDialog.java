package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;

import org.hibernate.Session;

import dorsato.entities.Examination;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.TableGradualFiller;

/**
 * Диалоговое окно выбора пациента из списка медосмотров (поиск по данным медосмотра),
 * выводит также данные о медосмотре для идентификации пациента
 */
public final class SearchResultDialog extends JDialog {

    /**
     * Панель для таблицы списка осмотров
     */
    private PanelGradualTable patientTable;
    
    /**
     * Выбран ли медосмотр при нажатии ОК
     */
    boolean selected;
    
    /**
     * Выбранный пользователем медосмотр
     */
    Examination selectedExamination;
    
    /**
     * Modal dialog: setVisible in search blocks until the dialog is disposed, so callers read
     * selected and selectedExamination after search returns.
     */
    public SearchResultDialog(Frame parent) {
        super(parent, true);
        
        initComponents();
        
        selected = false;
        // Must come after initComponents, whose pack() sets the size; centring an unsized window
        // would misplace it.
        setLocationRelativeTo(parent);

        // Eight headers and eight widths, paired by position; keep the two arrays the same length
        // and order.
        patientTable.createTableModel( 
                new String[]{"Дата", "Работник", "Дата рожд.", "Место работы", "Профессия", "Тип медосмотра", "Паспорт №", "Дата заключ."},
                new Integer[]{75, 150, 80, 150, 120, 100, 80, 100});
        // Single selection so the OK handler resolves exactly one row.
        patientTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        patientTable.useDefaultSorter();
        new TableGradualFiller();
    }

    /*
     * Вызов диалогового окна поиска в списке осмотров по ключу поиска
     */
    public final void search(String stSearch, int count) {
        // Cleared on every call so a previous choice never survives into a new search that ends
        // without a selection.
        selectedExamination = null;
        selected = false;

        // The table is filled before setVisible, because setVisible does not return until the
        // dialog closes. count is the total number of rows passed to the filler.
        patientTable.updateFillerGradual(new HibernateSessionProvider(), ReportHelper.getSearchExaminationQuery(stSearch), count);
        setVisible(true);
    }
    
    // инициализация компонентов диалогового окна
    private void initComponents() {
     // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
        contentPanel = new JPanel();
        titleLabel = new JLabel();
        headerSeparator = new JSeparator();
        topSeparator = new JSeparator();
        okButton = new JButton();
        patientTable = new PanelGradualTable();

        // Closing with the window button disposes without touching selected or
        // selectedExamination.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Absolute layout: every child below is placed at fixed pixel bounds.
        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16));
        titleLabel.setText("Выберите пациента из списка");
        contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 500, 26));
        contentPanel.add(headerSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 840, 10));
        contentPanel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 460, 840, 10));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("ОК");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // -1 means no row is selected; OK then closes with selected false and
                // selectedExamination null.
                if (patientTable.getSelectedRow() == -1) {
                    selected = false;
                    
                } else {
                    // The examination is reloaded by the row's id rather than taken from the table
                    // row object.
                    selectedExamination = ReportHelper.getEntityById(new Examination(), patientTable.getSelectedTableRow().getId());
                    selected = true;
                }
                // Disposing ends the modal block inside search.
                dispose();
            }
        });
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(690, 470, 160, -1));

        patientTable.setMinimumSize(new Dimension(400, 470));
        patientTable.setPreferredSize(new Dimension(400, 470));
        patientTable.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
            }
        });
        // The table fills y 50 to 450, between the separators at y 40 and y 460, with the OK
        // button at y 470.
        contentPanel.add(patientTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 840, 400));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The content panel is pinned to 859 by 502; the absolute bounds above assume this size.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 859, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 502, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton okButton;
    private JLabel titleLabel;
    private JPanel contentPanel;
    private JSeparator topSeparator;
    private JSeparator headerSeparator;
    // End of variables declaration//GEN-END:variables


    final class HibernateSessionProvider implements HibernateSession {

        @Override
        public final Session openSession() {
            return HibernateUtil.openSession();
        }

        @Override
        public final void closeSession() {
            HibernateUtil.closeSession();
        }
    }
}
