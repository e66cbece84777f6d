/*
 * Lets the user choose one study to add to an examination and builds the new link object, which
 * this code does not save. show fills the table with every study except those the examination
 * already has, then blocks until the modal dialog closes. The Ready button needs a selected row.
 * It then loads that study, creates a PersonStudy tied to the study and to the examination
 * remembered by show, sets confirmed and closes, so the caller reads confirmed and
 * selectedPersonStudy afterwards.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Examination;
import dorsato.entities.PersonStudy;
import dorsato.entities.Study;
import dorsato.entities.forTable.StudyForTable;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class StudyChooserDialog extends JDialog {
    
    /**
     * Stays false when the window is closed from the title bar or Ready is never pressed with a
     * row selected.
     */
    boolean confirmed = false;
    PersonStudy selectedPersonStudy = null;
    
    public StudyChooserDialog(Frame parent) {
        super(parent, true);
        
        // Создаём объекты диалога
        studyTable = new PanelWithTable();
        titleLabel = new JLabel();
        readyButton = new JButton();
        bottomSeparator = new JSeparator();
        topSeparator = new JSeparator();
        
        // Настраиваем диалог
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The same minimum and preferred size make pack keep the dialog at 580 by 460.
        setMinimumSize(new Dimension(580, 460));
        setPreferredSize(new Dimension(580, 460));
        getContentPane().setLayout(new AbsoluteLayout());
        
        getContentPane().add(studyTable, new AbsoluteConstraints(10, 50, 540, 310));
        
        titleLabel.setFont(new Font("Tahoma", 0, 16));
        titleLabel.setText("Список исследований");
        getContentPane().add(titleLabel, new AbsoluteConstraints(10, 10, 220, 30));
        
        readyButton.setFont(new Font("Tahoma", 0, 12));
        readyButton.setText("Готово");
        readyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // With no row selected a message is shown and the dialog stays open, so confirmed
                // and selectedPersonStudy stay unchanged.
                if (studyTable.getSelectedTableRow() == null) {
                    SUtil.Msgbox(StudyChooserDialog.this, "Не выбрано исследование");
                    return;
                }
                
                confirmed = true;
                
                // The study is reloaded by the id of the selected row, and its name is copied into
                // the new PersonStudy as well.
                Study study = ReportHelper.getEntityById(new Study(), studyTable.getSelectedTableRow().getId());
                
                selectedPersonStudy = new PersonStudy();
                selectedPersonStudy.setStudy(study);
                selectedPersonStudy.setStudyName(study.getStudy());
                // Uses the examination stored by show, so show must run before Ready is pressed.
                selectedPersonStudy.setExamination(examination);
                
                dispose();
            }
        });
        getContentPane().add(readyButton, new AbsoluteConstraints(310, 380, 240, -1));
        
        getContentPane().add(bottomSeparator, new AbsoluteConstraints(10, 370, 540, 10));
        getContentPane().add(topSeparator, new AbsoluteConstraints(10, 40, 540, 10));
        
        pack();
        setLocationRelativeTo(parent);
        
        // Настройки таблицы исследований
        /// Таблица
        // Задаём заголовки таблицы и их ширину
        String[] headers = new String[] {
            "Исследование"
        };
        Integer[] headerWidths = new Integer[] {
            300
        };
        // Создаём модель таблицы
        studyTable.createTableModel(headers, headerWidths);
        // Запрет на выделение нескольних строк таблицы
        studyTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
    
    /**
     * Offers the studies that the examination does not have yet and waits until the dialog closes.
     */
    public void show(Examination examination) {
        this.examination = examination;
        // The table starts from the full list of studies, and the loop below narrows it to those
        // not yet linked. Entries whose study is null are skipped.
        List<TableRow> rows = ReportHelper.getStudies();
        for (PersonStudy ps : examination.getListPersonStudy()) {
            // Rows compare by id, so this removes the row of the same study.
            if (ps != null && ps.getStudy() != null) {
                rows.remove(new StudyForTable(ps.getStudy()));
            }
        }
        studyTable.updateTable(rows);
        setVisible(true);
    }
    
    PanelWithTable studyTable;
    /**
     * Set by show and read by the Ready button when it builds the new PersonStudy.
     */
    Examination examination;
    private javax.swing.JButton readyButton;
    private javax.swing.JLabel titleLabel;
    private JSeparator bottomSeparator;
    private JSeparator topSeparator;
}
