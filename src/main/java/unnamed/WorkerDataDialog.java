/*
 * Builds one block of marked-up text describing an examination and its person, and shows it
 * read-only in a ResultTextPanel inside a modal dialog. showExamination joins ReportFormatter
 * output with labelled fields of the examination, passes the result to infoPanel.setBody, and then
 * blocks in setVisible until the Готово button or the window button disposes the dialog. textOf
 * and dateOf print a missing value as an empty string after its label.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Examination;

/**
 * Просмотр данных работника и его освидетельствования (только чтение)
 */
public final class WorkerDataDialog extends JDialog {

    public WorkerDataDialog(JFrame parent) {
        // Modal, so showExamination does not return until the dialog is closed.
        super(parent, true);
        initComponents();
        // Centred after initComponents, whose pack gives the dialog its size.
        setLocationRelativeTo(parent);
    }

    /**
     * Modal: the associations are read while the caller's session is still open.
     */
    public final void showExamination(Examination examination) {
        StringBuilder str = new StringBuilder();
        // Two line breaks separate the person block from the examination lines that follow.
        str.append(ReportFormatter.formatPersonInfo(examination.getPerson())).append("<br/><br/>");
        str.append(ReportFormatter.formatExaminationHeader(examination));
        str.append("<b>Список:</b> ").append(examination.getRegisterExaminations().getRegisterName()).append("<br/>");
        // A null protocol number prints as an empty value after its label rather than as the text
        // null.
        str.append("<b>Протокол ВК №:</b> ").append(textOf(examination.getNumberSt())).append("<br/>");
        str.append("<b>Дата начала освидетельствования:</b> ").append(dateOf(examination.getDateIssued())).append("<br/>");
        str.append("<b>Дата заключения:</b> ").append(dateOf(examination.getDateGive())).append("<br/>");
        str.append("<b>Результат освидетельствования:</b> ").append(ReportFormatter.getExamResultName(examination)).append("<br/>");
        str.append(ReportFormatter.getJobsHtml(examination));
        // The body is set before setVisible because setVisible blocks until the dialog is closed.
        infoPanel.setBody(str.toString());
        setVisible(true);
    }

    private static String textOf(String value) {
        return value == null ? "" : value;
    }

    /**
     * Uses default-locale MEDIUM style, the same style StudyResultDialog uses for its date field;
     * a null date prints as an empty string.
     */
    private static String dateOf(Date date) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    private void initComponents() {
        contentPanel = new JPanel();
        titleLabel = new JLabel();
        separator = new JSeparator();
        infoPanel = new ResultTextPanel();
        closeButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Fixed pixel bounds: title at y 10, separator at y 40, info panel 600 by 400 at y 50,
        // Готово button at y 460, all inside a panel pinned to 620 by 495.
        contentPanel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
        titleLabel.setText("Данные работника");
        contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 500, 26));
        contentPanel.add(separator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 600, 10));
        contentPanel.add(infoPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 600, 400));

        closeButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        closeButton.setText("Готово");
        // The button and the window close both only dispose; nothing is returned to the caller.
        closeButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        contentPanel.add(closeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 460, 170, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 620, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 495, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

    private JPanel contentPanel;
    private JLabel titleLabel;
    private JSeparator separator;
    private ResultTextPanel infoPanel;
    private JButton closeButton;
}
