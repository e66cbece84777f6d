/*
 * Manages the list of studies and which of them are mandatory, using two single-selection tables:
 * all studies on the right and mandatory studies on the left. Add, edit and delete open
 * StudyEditDialog or a confirmation box, persist through ReportHelper, then update the all-studies
 * table. Move and clear flip a study's defaultInclude flag and add it to or remove it from the
 * mandatory table. Every handler reloads the Study by the selected row's id before changing it. A
 * shared selection listener re-derives the enabled state of all five buttons from the selections
 * in both tables.
 */
package unnamed;

import java.awt.Window;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import dorsato.entities.Study;
import dorsato.entities.forTable.StudyCostForTable;
import dorsato.entities.forTable.StudyForTable;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;

public final class ExamStudiesPanel extends javax.swing.JPanel {
    /**
     * Parent window for StudyEditDialog and the message boxes these handlers open.
     */
    Window owner;
    PanelWithTable mandatoryTable;
    PanelWithTable allStudiesTable;

    /** Creates new form ExamStudiesPanel */
    public ExamStudiesPanel() {
        initComponents();

        // One column 300 pixels wide. Single selection makes getSelectedTableRow refer to exactly
        // one row.
        allStudiesTable.createTableModel(new String[]{"Исследование"}, new Integer[]{300});
        allStudiesTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Each table gets its own listener instance, but every instance recomputes all five
        // buttons from both tables' selections. A change in either table therefore updates every
        // button.
        allStudiesTable.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener());

        mandatoryTable.createTableModel(new String[]{"Исследование"}, new Integer[]{300});
        mandatoryTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mandatoryTable.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tablesPanel = new javax.swing.JPanel();
        allStudiesTable = new PanelWithTable();
        addButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        allStudiesLabel = new javax.swing.JLabel();
        editButton = new javax.swing.JButton();
        mandatoryLabel = new javax.swing.JLabel();
        mandatoryTable = new PanelWithTable();
        moveButton = new javax.swing.JButton();
        clearButton = new javax.swing.JButton();

        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        tablesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Обязательные исследования", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12)));
        tablesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        tablesPanel.add(allStudiesTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(460, 50, 350, 220));

        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/add_22.png"))); // NOI18N
        addButton.setToolTipText("Редактировать результат осмотра");
        addButton.setMinimumSize(new java.awt.Dimension(40, 31));
        addButton.setPreferredSize(new java.awt.Dimension(40, 31));
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        tablesPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(811, 49, -1, -1));

        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/delete22.png"))); // NOI18N
        deleteButton.setToolTipText("Очистить результат осмотра");
        deleteButton.setMinimumSize(new java.awt.Dimension(40, 31));
        deleteButton.setPreferredSize(new java.awt.Dimension(40, 31));
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        tablesPanel.add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(811, 109, -1, -1));

        allStudiesLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        allStudiesLabel.setText("Все исследования");
        tablesPanel.add(allStudiesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(460, 30, 260, 20));

        editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_22.png"))); // NOI18N
        editButton.setToolTipText("Очистить результат осмотра");
        editButton.setMinimumSize(new java.awt.Dimension(40, 31));
        editButton.setPreferredSize(new java.awt.Dimension(40, 31));
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });
        tablesPanel.add(editButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(811, 79, -1, -1));

        mandatoryLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        mandatoryLabel.setText("Обязательные исследования");
        tablesPanel.add(mandatoryLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 260, 20));

        tablesPanel.add(mandatoryTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 359, 220));

        moveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/double_left22.png"))); // NOI18N
        moveButton.setToolTipText("Перенести");
        moveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveButtonActionPerformed(evt);
            }
        });
        tablesPanel.add(moveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 49, 88, 40));

        clearButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit-clear_22.png"))); // NOI18N
        clearButton.setToolTipText("Очистить");
        clearButton.setMinimumSize(new java.awt.Dimension(40, 31));
        clearButton.setPreferredSize(new java.awt.Dimension(40, 31));
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });
        tablesPanel.add(clearButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 89, 40, 40));

        add(tablesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 860, 280));
    }// </editor-fold>//GEN-END:initComponents

    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        // Passing null makes the dialog create a new Study. Because the dialog is modal, showFor
        // returns only after the user closes it.
        StudyEditDialog dialog = new StudyEditDialog(owner);
        dialog.showFor(null);
        // Nothing is persisted or inserted unless OK was accepted. Closing the window leaves saved
        // false.
        if (dialog.saved) {
            Study study = dialog.study;
            ReportHelper.saveEntity(study);
            allStudiesTable.insertToTableAndSelectNewRec(new StudyForTable(study));
        }
    }//GEN-LAST:event_addButtonActionPerformed

    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        // This guard is needed because no button is disabled until the first selection event, so
        // the button can be clicked with no row selected.
        if (allStudiesTable.getSelectedTableRow() == null) {
            return;
        }
        int answer = SUtil.MsgboxQuestion(owner, "Исследование будет удалено. Продолжать?", new String[]{"Да", "Отмена"});
        // The study is deleted only when MsgboxQuestion returns 1. Any other answer leaves both
        // tables unchanged.
        if (answer == 1) {
            // The entity is reloaded from the store by the row's id, rather than built from the
            // table row object.
            Study study = ReportHelper.getEntityById(new Study(), allStudiesTable.getSelectedTableRow().getId());
            ReportHelper.deleteEntity(study);
            allStudiesTable.deleteFromTable(new StudyCostForTable(study));
            // The mandatory table is reloaded from getDefaultStudies, because the deleted study
            // may have been listed there as well.
            mandatoryTable.updateTable(ReportHelper.getDefaultStudies());
        }    }//GEN-LAST:event_deleteButtonActionPerformed

    private void editButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editButtonActionPerformed
        if(allStudiesTable.getSelectedTableRow()==null) return;
        // The entity is reloaded by id and handed to the dialog, which renames this same instance
        // in place. editedStudy below is that instance.
        Study study = ReportHelper.getEntityById(new Study(), allStudiesTable.getSelectedTableRow().getId());
        StudyEditDialog dialog = new StudyEditDialog(owner);
        dialog.showFor(study);
        if (dialog.saved) {
            Study editedStudy = dialog.study;
            ReportHelper.saveEntity(editedStudy);
            // The changed row is replaced in the all-studies table, so the new name shows without
            // reloading the whole table.
            allStudiesTable.changeRowInTable(new StudyForTable(editedStudy));
        }    }//GEN-LAST:event_editButtonActionPerformed

    private void moveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_moveButtonActionPerformed
        if (allStudiesTable.getSelectedTableRow() != null) {
            Study study = ReportHelper.getEntityById(new Study(), allStudiesTable.getSelectedTableRow().getId());
            // The null check runs first so that the Boolean is not unboxed when it is null, and
            // null counts as not mandatory. A study that is already mandatory is not inserted a
            // second time, which keeps duplicate rows out of the mandatory table.
            if(study.getDefaultInclude()==null || !study.getDefaultInclude()) {
                study.setDefaultInclude(true);
                mandatoryTable.insertToTableAndSelectNewRec(new StudyCostForTable(study));
            }
            // The study is saved in both cases, even when its flag was already true and nothing
            // changed.
            ReportHelper.saveEntity(study);
        }
    }//GEN-LAST:event_moveButtonActionPerformed

    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearButtonActionPerformed
        if (mandatoryTable.getSelectedTableRow() != null) {
            Study study = ReportHelper.getEntityById(new Study(), mandatoryTable.getSelectedTableRow().getId());
            // The study is only unflagged, not deleted, so it stays in the all-studies table.
            study.setDefaultInclude(false);
            ReportHelper.saveEntity(study);
            mandatoryTable.deleteFromTable(new StudyCostForTable(study));
        }
    }//GEN-LAST:event_clearButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addButton;
    private javax.swing.JLabel allStudiesLabel;
    private javax.swing.JButton clearButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton editButton;
    private javax.swing.JLabel mandatoryLabel;
    private javax.swing.JButton moveButton;
    private javax.swing.JPanel tablesPanel;
    // End of variables declaration//GEN-END:variables

    final class TableSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Every button is enabled first, then switched off by the selections. For example,
            // with an obligatory row selected in all studies and nothing selected in mandatory,
            // add and move stay enabled while edit, delete and clear are disabled.
            addButton.setEnabled(true);
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
            clearButton.setEnabled(true);
            moveButton.setEnabled(true);
            if (allStudiesTable.getSelectedTableRow() != null) {
                // The cast assumes that every row in the all-studies table is a StudyForTable. Any
                // other row type would throw ClassCastException here.
                StudyForTable study = (StudyForTable) allStudiesTable.getSelectedTableRow();
                // Obligatory studies cannot be edited or deleted, but they can still be moved to
                // the mandatory list.
                if (study.isObligat()) {
                    editButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                }
            } else {
                // With no all-studies row selected, the buttons that act on such a row are
                // disabled. Add stays enabled because it needs no selection.
                moveButton.setEnabled(false);
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
            // Clear acts only on the mandatory table's selection, so it depends on that table
            // alone.
            if (mandatoryTable.getSelectedTableRow() == null) {
                clearButton.setEnabled(false);
            }
        }
    }
}
