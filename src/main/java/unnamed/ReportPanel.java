/*
 * Builds the report screen: a two-item report-type list, a date interval, and a button that
 * generates the chosen report. The interval can come from a range dialog, from calendar buttons
 * beside each date field, or from typing into the fields. Each of these paths updates the shared
 * caption field that describes the period. On create, the selected list index is mapped to a
 * report code (12 or 16, or 10 for none). The dates are checked for null, and then a CompanyReport
 * or StudyReport is built with the dates, the caption and a SessionCloseListener. That listener
 * closes the Hibernate session when the report signals code 13.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;

import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;

public final class ReportPanel extends JPanel {
    // <editor-fold defaultstate="collapsed" desc=" Fields ">
    private String caption;
    /**
     * This is assigned only at the end of the constructor. The listeners read it only when an
     * event fires, which can happen only after construction has finished.
     */
    private final JFrame parentFrame;
    private JButton startCalendarButton;
    private JButton endCalendarButton;
    private JButton createReportButton;
    private JButton selectIntervalButton;
    private JLabel reportTypeLabel;
    private JLabel generationLabel;
    private JLabel intervalLabel;
    private JLabel titleLabel;
    private JLabel endDateLabel;
    private JLabel startDateLabel;
    private JPanel dateRangePanel;
    private JPanel generationPanel;
    private JScrollPane reportTypeScroll;
    private JSeparator lowerSeparator;
    private JSeparator upperSeparator;
    private JSeparator generationSeparator;
    private JList reportTypeList;
    private SDataTextField startDateField;
    private SDataTextField endDateField;
    // </editor-fold>
    
    public ReportPanel(JFrame parent) {
        // Anonymous listeners below reach the panel's fields through the
        // implicit outer reference.
        caption = "";
        
        titleLabel = new JLabel();
        reportTypeScroll = new JScrollPane();
        reportTypeList = new JList();
        lowerSeparator = new JSeparator();
        upperSeparator = new JSeparator();
        reportTypeLabel = new JLabel();
        generationLabel = new JLabel();
        generationSeparator = new JSeparator();
        createReportButton = new JButton();
        selectIntervalButton = new JButton();
        intervalLabel = new JLabel();
        dateRangePanel = new JPanel();
        startDateLabel = new JLabel();
        startDateField = new SDataTextField();
        startCalendarButton = new JButton();
        endDateLabel = new JLabel();
        endDateField = new SDataTextField();
        endCalendarButton = new JButton();
        generationPanel = new JPanel();

        // The minimum and preferred sizes match, so the layout cannot shrink the panel below
        // 1000x670.
        setMinimumSize(new Dimension(1000, 670));
        setPreferredSize(new Dimension(1000, 670));
        // The GridBag rows run top to bottom: 0 title, 1 upper separator, 2 report-type label, 3
        // list, 4 lower separator, 5 interval label, 6 interval button, 7 date-range panel, 8
        // generation separator, 9 generation label, 10 create button, 11 filler panel.
        setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        titleLabel.setText("Отчетные формы");
        GridBagConstraints titleLabelC = new GridBagConstraints();
        titleLabelC.gridx = 0;
        titleLabelC.gridy = 0;
        titleLabelC.gridwidth = 3;
        // Internal padding adds 141 pixels to the label's natural width.
        titleLabelC.ipadx = 141;
        titleLabelC.anchor = GridBagConstraints.NORTHWEST;
        titleLabelC.insets = new Insets(0, 5, 10, 0);
        add(titleLabel, titleLabelC);

        reportTypeScroll.setMinimumSize(new Dimension(300, 100));
        reportTypeScroll.setPreferredSize(new Dimension(300, 100));

        reportTypeList.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        // The item order is fixed and matters, because getReportType maps index 0 to code 12
        // (CompanyReport) and index 1 to code 16 (StudyReport).
        reportTypeList.setModel(new AbstractListModel() {
            private String[] items = 
                new String[] {"По организациям", "По проведенным обследованиям"};
            public final int getSize() { 
                return items.length; 
            }
            public final Object getElementAt(int i) { 
                return items[i]; 
            }
        });
        // Single selection means getSelectedIndex yields exactly one choice, or -1 when nothing is
        // selected.
        reportTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        reportTypeScroll.setViewportView(reportTypeList);

        GridBagConstraints reportTypeScrollC = new GridBagConstraints();
        reportTypeScrollC.gridx = 0;
        reportTypeScrollC.gridy = 3;
        reportTypeScrollC.gridwidth = 6;
        reportTypeScrollC.fill = GridBagConstraints.HORIZONTAL;
        // Horizontal fill together with weightx 1.0 lets the list stretch with the panel. ipadx
        // only raises its minimum width.
        reportTypeScrollC.ipadx = 767;
        reportTypeScrollC.anchor = GridBagConstraints.NORTHWEST;
        reportTypeScrollC.weightx = 1.0;
        reportTypeScrollC.insets = new Insets(10, 10, 0, 10);
        add(reportTypeScroll, reportTypeScrollC);

        GridBagConstraints lowerSeparatorC = new GridBagConstraints();
        lowerSeparatorC.gridx = 0;
        lowerSeparatorC.gridy = 4;
        // The three separators span seven columns with the same padding, so they all run the full
        // width. Only their top insets differ.
        lowerSeparatorC.gridwidth = 7;
        lowerSeparatorC.fill = GridBagConstraints.HORIZONTAL;
        lowerSeparatorC.ipadx = 959;
        lowerSeparatorC.ipady = 9;
        lowerSeparatorC.anchor = GridBagConstraints.NORTHWEST;
        lowerSeparatorC.weightx = 1.0;
        lowerSeparatorC.insets = new Insets(40, 0, 0, 0);
        add(lowerSeparator, lowerSeparatorC);

        GridBagConstraints upperSeparatorC = new GridBagConstraints();
        upperSeparatorC.gridx = 0;
        upperSeparatorC.gridy = 1;
        upperSeparatorC.gridwidth = 7;
        upperSeparatorC.fill = GridBagConstraints.HORIZONTAL;
        upperSeparatorC.ipadx = 959;
        upperSeparatorC.ipady = 9;
        upperSeparatorC.anchor = GridBagConstraints.NORTHWEST;
        upperSeparatorC.weightx = 1.0;
        add(upperSeparator, upperSeparatorC);

        reportTypeLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        reportTypeLabel.setForeground(new Color(0, 51, 102));
        reportTypeLabel.setText("Вид отчета");
        GridBagConstraints reportTypeLabelC = new GridBagConstraints();
        reportTypeLabelC.gridx = 0;
        reportTypeLabelC.gridy = 2;
        reportTypeLabelC.gridwidth = 2;
        reportTypeLabelC.ipadx = 126;
        reportTypeLabelC.ipady = 3;
        reportTypeLabelC.anchor = GridBagConstraints.NORTHWEST;
        reportTypeLabelC.insets = new Insets(0, 10, 0, 0);
        add(reportTypeLabel, reportTypeLabelC);

        generationLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        generationLabel.setForeground(new Color(0, 51, 102));
        generationLabel.setText("Генерация отчета");
        GridBagConstraints generationLabelC = new GridBagConstraints();
        generationLabelC.gridx = 0;
        generationLabelC.gridy = 9;
        generationLabelC.gridwidth = 2;
        generationLabelC.ipadx = 83;
        generationLabelC.ipady = 3;
        generationLabelC.anchor = GridBagConstraints.NORTHWEST;
        generationLabelC.insets = new Insets(10, 10, 0, 0);
        add(generationLabel, generationLabelC);

        GridBagConstraints generationSeparatorC = new GridBagConstraints();
        generationSeparatorC.gridx = 0;
        generationSeparatorC.gridy = 8;
        generationSeparatorC.gridwidth = 7;
        generationSeparatorC.fill = GridBagConstraints.HORIZONTAL;
        generationSeparatorC.ipadx = 959;
        generationSeparatorC.ipady = 9;
        generationSeparatorC.anchor = GridBagConstraints.NORTHWEST;
        generationSeparatorC.weightx = 1.0;
        generationSeparatorC.insets = new Insets(30, 0, 0, 0);
        add(generationSeparator, generationSeparatorC);

        createReportButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        createReportButton.setIcon(
                new ImageIcon(getClass().getResource(
                        "/dorsato/res/images/print_16.png")));
        createReportButton.setText("Создать отчет");
        createReportButton.setName("BTN_EXCEL");
        createReportButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // Code 10 means no list item is selected, so the user is told no report form was
                // chosen. This check runs before the date check.
                if (getReportType() == 10) {
                    SOptionPane.msgbox(parentFrame,
                        "Не выбрана отчетная форма");
                } else if (startDateField.getValue() == null
                        || endDateField.getValue() == null) {
                    SOptionPane.msgbox(parentFrame,
                    "Не задан интервал");
                } else {
                    // Only 12 and 16 can reach this switch, because 10 was rejected above, so no
                    // default branch is needed.
                    switch (getReportType()) {
                        case 12: // CompanyReport
                            // The report receives the current caption at this moment. Later
                            // caption changes do not reach a report that has already been built.
                            final CompanyReport creport = new CompanyReport(
                                    parentFrame, 
                                    getStartDate(), 
                                    getEndDate(),
                                    caption, 
                                    new SessionCloseListener());
                            // The worker is an inner class of the report instance, so it has to be
                            // created through that instance with creport.new.
                            final CompanyReport.CompanyReportWorker crw = 
                                    creport.new CompanyReportWorker();
                            // The worker is started first, and only then is its progress component
                            // made visible.
                            crw.execute();
                            crw.progress.setVisible(true);
                            break;
                        case 16: // StudyReport
                            final StudyReport sreport = new StudyReport(
                                    parentFrame,
                                    getStartDate(),
                                    getEndDate(),
                                    caption,
                                    new SessionCloseListener());
                            final StudyReport.StudyReportWorker srw = 
                                    sreport.new StudyReportWorker();
                            srw.execute();
                            srw.progress.setVisible(true);
                            break;
                    }
                }
            }
        });
        GridBagConstraints createReportButtonC = new GridBagConstraints();
        createReportButtonC.gridx = 0;
        createReportButtonC.gridy = 10;
        createReportButtonC.gridwidth = 4;
        createReportButtonC.ipadx = 147;
        createReportButtonC.ipady = 5;
        createReportButtonC.anchor = GridBagConstraints.NORTHWEST;
        createReportButtonC.insets = new Insets(20, 10, 0, 0);
        add(createReportButton, createReportButtonC);

        selectIntervalButton.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        selectIntervalButton.setText("Выбрать интервал...");
        selectIntervalButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent evt) {
                // The dialog fields are read right after setVisible returns, so the values used
                // are whatever the dialog holds at that point.
                final DateRangeDialog dialog = new DateRangeDialog(parentFrame);
                dialog.setVisible(true);
                // A blank dialog field becomes "". Otherwise the field's value is converted with
                // toString, which is then fed back into setValue on the panel's own field.
                String start = (ReportFormatter.isBlankString(
                        dialog.beginDateField.getStringValue())) ? 
                    "" : dialog.beginDateField.getValue().toString();
                String end = (ReportFormatter.isBlankString(
                        dialog.endDateField.getStringValue())) ? 
                    "" : dialog.endDateField.getValue().toString();
                // Each panel field is overwritten only when the dialog supplied a value. Leaving
                // one side blank keeps the previous date on that side.
                if (!start.isEmpty()) {
                    startDateField.setValue(start);
                }
                if (!end.isEmpty()) {
                    endDateField.setValue(end);
                }
                // The dialog's period description replaces the caption only when both ends were
                // supplied. It is assigned after both setValue calls, so it overrides any caption
                // those calls may have produced through the change listeners.
                if (!start.isEmpty() && !end.isEmpty()) {
                    caption = dialog.periodDescription;
                }
            }

        });
        GridBagConstraints buttonC = new GridBagConstraints();
        buttonC.gridx = 0;
        buttonC.gridy = 6;
        // The button has no gridwidth or ipadx, so it keeps its natural size in column 0.
        buttonC.anchor = GridBagConstraints.NORTHWEST;
        buttonC.insets = new Insets(20, 10, 0, 0);
        add(selectIntervalButton, buttonC);

        intervalLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        intervalLabel.setForeground(new Color(0, 51, 102));
        intervalLabel.setText("Интервал охвата");
        GridBagConstraints intervalLabelC = new GridBagConstraints();
        intervalLabelC.gridx = 0;
        intervalLabelC.gridy = 5;
        intervalLabelC.gridwidth = 2;
        intervalLabelC.ipadx = 89;
        intervalLabelC.ipady = 3;
        intervalLabelC.anchor = GridBagConstraints.NORTHWEST;
        intervalLabelC.insets = new Insets(0, 10, 0, 0);
        add(intervalLabel, intervalLabelC);

        // The nested GridBag columns run 0 start label, 1 start field, 2 start calendar button, 3
        // end label, 4 end field, 5 end calendar button.
        dateRangePanel.setPreferredSize(new Dimension(521, 23));
        dateRangePanel.setLayout(new GridBagLayout());

        startDateLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        startDateLabel.setText("начальная дата");
        GridBagConstraints startDateLabelC = new GridBagConstraints();
        startDateLabelC.gridx = 0;
        startDateLabelC.gridy = 0;
        startDateLabelC.ipady = 3;
        startDateLabelC.anchor = GridBagConstraints.NORTHWEST;
        dateRangePanel.add(startDateLabel, startDateLabelC);

        startDateField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        startDateField.setMinimumSize(new Dimension(110, 21));
        startDateField.setName("DATE_CREATE");
        startDateField.setPreferredSize(new Dimension(110, 21));
        GridBagConstraints startDateFieldC = new GridBagConstraints();
        startDateFieldC.gridx = 1;
        startDateFieldC.gridy = 0;
        startDateFieldC.gridheight = 2;
        // A negative ipadx shrinks the field 26 pixels below its preferred width.
        startDateFieldC.ipadx = -26;
        startDateFieldC.anchor = GridBagConstraints.NORTHWEST;
        startDateFieldC.insets = new Insets(1, 9, 0, 0);
        dateRangePanel.add(startDateField, startDateFieldC);

        startCalendarButton.setIcon(
                new ImageIcon(getClass().getResource(
                        "/dorsato/res/images/calendar.png"))); // NOI18N
        startCalendarButton.setMinimumSize(new Dimension(23, 23));
        startCalendarButton.setName("BTN_DATE_CREATE");
        startCalendarButton.setPreferredSize(new Dimension(23, 23));
        startCalendarButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent evt) {
                // The caption is refreshed only when the calendar helper reports that it set a
                // date in the field.
                if (SOptionPane.setDateFromCalendarInField(
                        parentFrame, startDateField)) {
                    updateCaption();
                }
            }

        });
        GridBagConstraints startCalendarButtonC = new GridBagConstraints();
        startCalendarButtonC.gridx = 2;
        startCalendarButtonC.gridy = 0;
        startCalendarButtonC.anchor = GridBagConstraints.NORTHWEST;
        dateRangePanel.add(startCalendarButton, startCalendarButtonC);

        endDateLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        endDateLabel.setText("конечная дата");
        GridBagConstraints endDateLabelC = new GridBagConstraints();
        endDateLabelC.gridx = 3;
        endDateLabelC.gridy = 0;
        endDateLabelC.ipady = 5;
        endDateLabelC.anchor = GridBagConstraints.NORTHWEST;
        // The large left inset separates the end-date group from the start-date group.
        endDateLabelC.insets = new Insets(0, 87, 0, 0);
        dateRangePanel.add(endDateLabel, endDateLabelC);

        endDateField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        endDateField.setMinimumSize(new Dimension(110, 21));
        endDateField.setName("DATE_CREATE");
        endDateField.setPreferredSize(new Dimension(110, 21));
        GridBagConstraints endDateFieldC = new GridBagConstraints();
        endDateFieldC.gridx = 4;
        endDateFieldC.gridy = 0;
        endDateFieldC.gridheight = 2;
        endDateFieldC.ipadx = -26;
        endDateFieldC.anchor = GridBagConstraints.NORTHWEST;
        endDateFieldC.insets = new Insets(1, 16, 0, 0);
        dateRangePanel.add(endDateField, endDateFieldC);

        endCalendarButton.setIcon(
                new ImageIcon(getClass().getResource(
                        "/dorsato/res/images/calendar.png"))); // NOI18N
        endCalendarButton.setMinimumSize(new Dimension(23, 23));
        endCalendarButton.setName("BTN_DATE_CREATE");
        endCalendarButton.setPreferredSize(new Dimension(23, 23));
        endCalendarButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent evt) {
                // This mirrors the start button, so picking an end date also refreshes the
                // caption.
                if (SOptionPane.setDateFromCalendarInField(
                        parentFrame, endDateField)) {
                    updateCaption();
                }
            }

        });
        GridBagConstraints endCalendarButtonC = new GridBagConstraints();
        endCalendarButtonC.gridx = 5;
        endCalendarButtonC.gridy = 0;
        endCalendarButtonC.anchor = GridBagConstraints.NORTHWEST;
        dateRangePanel.add(endCalendarButton, endCalendarButtonC);

        GridBagConstraints dateRangePanelC = new GridBagConstraints();
        dateRangePanelC.gridx = 0;
        dateRangePanelC.gridy = 7;
        dateRangePanelC.gridwidth = 5;
        dateRangePanelC.ipady = -1;
        dateRangePanelC.anchor = GridBagConstraints.NORTHWEST;
        dateRangePanelC.insets = new Insets(15, 20, 0, 0);
        add(dateRangePanel, dateRangePanelC);

        // The filler panel is empty. Its weighty of 1.0 takes up all spare vertical space, which
        // keeps the rows above packed against the top.
        GridBagConstraints generationPanelC = new GridBagConstraints();
        generationPanelC.gridx = 0;
        generationPanelC.gridy = 11;
        generationPanelC.fill = GridBagConstraints.VERTICAL;
        generationPanelC.weighty = 1.0;
        add(generationPanel, generationPanelC);

        // Assigning the final field here satisfies Java's rule that a final field must be set once
        // in every constructor.
        parentFrame = parent;
        // The change listeners cover dates typed directly into the fields, so the caption stays in
        // step however a date is entered.
        startDateField.setChangeListener(
                new CaptionUpdateListener());
        endDateField.setChangeListener(
                new CaptionUpdateListener());
    }
    
    /**
     * The argument is ignored. Any change notification just rebuilds the caption from both fields.
     */
    final class CaptionUpdateListener implements InterformListener {
        @Override
        public final void action(Object o) {
            updateCaption();
        }
    }
    /**
     * With both fields filled, the caption becomes "c " + start + " по " + end. For example, start
     * text S and end text E give "c S по E". If either field is empty, the caption is reset to "".
     */
    private void updateCaption() {
        if (!startDateField.isEmpty() && !endDateField.isEmpty()) {
            this.caption = 
                    "c "
                    + startDateField.getStringValue()
                    + " по "
                    + endDateField.getStringValue();
        } else {
            this.caption = "";
        }
    }
    
    /**
     * Passed to each report so the report can signal when the database session should be closed.
     */
    final class SessionCloseListener implements InterformListener {
        @Override
        public final void action(Object o) {
            // The argument is cast to Integer and unboxed, so a null or non-Integer argument
            // throws before the switch. Code 13 closes the Hibernate session, and any other code
            // is ignored.
            int code = (Integer) o;
            switch (code) {
                case 13:
                    HibernateUtil.closeSession();
            }
        }
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Getters ">
    private int getReportType() {
        // Translates the list selection into the report codes the create button switches on. An
        // index of -1 (no selection) falls to the default of 10.
        switch (this.reportTypeList.getSelectedIndex()) {
            case 0:
                return 12;
            case 1: 
                return 16;
            default:
                return 10;
        }
    }
    private Date getStartDate() {
        // Callers must have checked that the value is non-null first. The create button listener
        // does this before any report is built.
        return SUtil.getStringDate(
                this.startDateField.getValue().toString());
    }
    private Date getEndDate() {
        return SUtil.getStringDate(
                this.endDateField.getValue().toString());
    }
    // </editor-fold>
}
