/*
 * Loads one PersonStudy into the result, date and note fields, then blocks in setVisible until the
 * dialog is disposed. The OK handler checks the result text and date, copies the trimmed values
 * back into the same PersonStudy, sets saved and disposes, which returns control to the caller of
 * showFor. Closing by the window button skips all of this, so the study keeps its previous values.
 * The calendar button acts only on the date field and does not close the dialog.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Window;
import java.text.DateFormat;
import java.util.Date;

import dorsato.entities.PersonStudy;

import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;

/**
 * Modal dialog for entering the result of one study: value, date and note. Callers read saved
 * after showFor returns; the given PersonStudy is edited in place.
 */
public final class StudyResultDialog extends javax.swing.JDialog {
    /**
     * The study being edited. showFor assigns it before making the dialog visible, so it is always
     * set by the time OK can be pressed.
     */
    PersonStudy personStudy;
    /**
     * True only after OK passes both checks and writes into personStudy; showFor resets it to
     * false before each showing.
     */
    boolean saved = false;

    public StudyResultDialog(Window owner) {
        // Document modality makes setVisible in showFor block until the dialog is disposed.
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        // Centred only after initComponents has packed the dialog to its final size.
        initComponents();
        setLocationRelativeTo(owner);
    }

    /**
     * Fills the fields from the study; a study without a result date gets today's date.
     */
    public void showFor(PersonStudy ps) {
        personStudy = ps;
        // Default-locale MEDIUM style; the field holds this formatted text, which the OK handler
        // later parses back through SUtil.getStringDate.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        titleLabel.setText("Результат исследования: " + ps.getStudyName());
        resultArea.setText(ps.getResultValue());
        // With a null result date the field shows today's date, so pressing OK unchanged stores
        // today as the result date.
        dateField.setValue(df.format(ps.getDateResult() != null ? ps.getDateResult() : new Date()));
        noteArea.setText(ps.getNote());
        // Reset after the fields are filled and just before the blocking setVisible, so a reused
        // dialog closed by the window button reports false.
        saved = false;
        setVisible(true);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        contentPanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        topSeparator = new javax.swing.JSeparator();
        resultLabel = new javax.swing.JLabel();
        resultScroll = new javax.swing.JScrollPane();
        resultArea = new javax.swing.JTextArea();
        dateLabel = new javax.swing.JLabel();
        dateField = new ru.medsoftpro.util.SDataTextField();
        calendarButton = new javax.swing.JButton();
        noteLabel = new javax.swing.JLabel();
        noteScroll = new javax.swing.JScrollPane();
        noteArea = new javax.swing.JTextArea();
        bottomSeparator = new javax.swing.JSeparator();
        okButton = new javax.swing.JButton();

        // Closing the window disposes it without setting saved, which is how the edit is cancelled.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Результат исследования");
        // The minimum size is larger than the 490 by 330 content panel added at the end of
        // initComponents.
        setMinimumSize(new java.awt.Dimension(500, 370));
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("Результат исследования");
        // Children are placed at fixed coordinates: title at y 10, separator at y 40, result area
        // from y 70 to 150, date row at y 160, note area from y 215 to 275, bottom separator at y
        // 285, OK at y 295.
        contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 470, 20));
        contentPanel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 470, 10));

        resultLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        resultLabel.setText("Результат");
        contentPanel.add(resultLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, -1, -1));

        resultArea.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        resultArea.setLineWrap(true);
        resultArea.setWrapStyleWord(true);
        resultArea.setName("RESULT_VALUE"); // NOI18N
        resultScroll.setViewportView(resultArea);
        contentPanel.add(resultScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 70, 470, 80));

        dateLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        dateLabel.setText("Дата");
        contentPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 163, -1, -1));

        dateField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        dateField.setName("DATE_RESULT"); // NOI18N
        contentPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 160, 90, 22));

        calendarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/calendar.png"))); // NOI18N
        calendarButton.setName("BTN_DATE_RESULT"); // NOI18N
        calendarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SOptionPane.setDateFromCalendarInField(StudyResultDialog.this, dateField);
            }
        });
        contentPanel.add(calendarButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 159, 24, 24));

        noteLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        noteLabel.setText("Примечание");
        contentPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 195, -1, -1));

        noteArea.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        noteArea.setLineWrap(true);
        noteArea.setWrapStyleWord(true);
        noteArea.setName("NOTE"); // NOI18N
        noteScroll.setViewportView(noteArea);
        contentPanel.add(noteScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 215, 470, 60));
        contentPanel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 285, 470, 10));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("ОК");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(280, 295, 200, -1));

        // pack then sizes the dialog from this panel, within the 500 by 370 minimum set above.
        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 490, 330));

        pack();
    }

    /**
     * Each failed check shows a message and returns before any setter runs, so a rejected OK
     * leaves personStudy and saved unchanged and the dialog open.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // A result needs its text and its date; the dialog stays open otherwise.
        if (resultArea.getText().trim().isEmpty()) {
            SUtil.Msgbox(this, "Не введен результат исследования");
            return;
        }
        if (dateField.isEmpty()) {
            SUtil.Msgbox(this, "Не введена дата результата");
            return;
        }
        // The trimmed result text goes through ReportHelper.truncate with a limit of 500 before it
        // is stored.
        personStudy.setResultValue(ReportHelper.truncate(resultArea.getText().trim(), 500));
        // The date is read back from the field's string form, not from a Date, so any text the
        // field holds is parsed through SUtil.getStringDate.
        personStudy.setDateResult(SUtil.getStringDate(dateField.getStringValue()));
        // A blank note is stored as null rather than as an empty string; for example "   " becomes
        // null and " x " becomes "x".
        personStudy.setNote(noteArea.getText().trim().isEmpty() ? null : noteArea.getText().trim());
        // saved is set before dispose, so it is already true when the blocking setVisible in
        // showFor returns.
        saved = true;
        dispose();
    }

    private javax.swing.JSeparator bottomSeparator;
    private javax.swing.JButton calendarButton;
    private javax.swing.JPanel contentPanel;
    private ru.medsoftpro.util.SDataTextField dateField;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JTextArea noteArea;
    private javax.swing.JLabel noteLabel;
    private javax.swing.JScrollPane noteScroll;
    private javax.swing.JButton okButton;
    private javax.swing.JTextArea resultArea;
    private javax.swing.JLabel resultLabel;
    private javax.swing.JScrollPane resultScroll;
    private javax.swing.JSeparator topSeparator;
    private javax.swing.JLabel titleLabel;
}
