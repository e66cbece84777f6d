/*
 * Modal dialog for picking a report period. The preset radio buttons, the year box and the month
 * box write begin and end dates as day.month.year text into two read-only fields, and set
 * periodDescription as a caption for the period. The calendar buttons set one field at a time and
 * turn the caption into a free "from ... to" range. A year change moves the dates on show into the
 * new year, keeping day and month. The caller shows the dialog, which blocks until OK or closing
 * disposes it, then reads the two public fields and periodDescription.
 */
package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.event.ListDataListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;

public final class DateRangeDialog extends JDialog {

   /**
    * Caption of the chosen period, read by the caller after the dialog closes. Preset captions end
    * with the year and " г.", and the year listener relies on that ending to tell a preset from a
    * calendar range. It stays empty until a preset is chosen or both dates are set.
    */
   public String periodDescription = "";

   public SDataTextField beginDateField;
   public SDataTextField endDateField;
   private JButton beginDateButton;
   private JButton endDateButton;
   private JButton okButton;
   private JComboBox monthComboBox;
   private JComboBox yearComboBox;
   private ButtonGroup periodGroup = new ButtonGroup();
   private JLabel beginDateLabel;
   private JLabel endDateLabel;
   private JLabel hintLabel;
   private JPanel contentPanel = new JPanel();
   private JSeparator topSeparator;
   private JSeparator middleSeparator;
   private JSeparator bottomSeparator;
   private JRadioButton halfYear1Radio;
   private JRadioButton halfYear2Radio;
   private JRadioButton monthRadio;
   private JRadioButton quarter1Radio;
   private JRadioButton quarter2Radio;
   private JRadioButton quarter3Radio;
   private JRadioButton quarter4Radio;
   private JRadioButton yearRadio;

   /**
    * Year of the current moment in the default time zone. It picks the initial year and bounds the
    * year list.
    */
   private static int currentYear() {
      Date now = new Date();
      Calendar cal = new GregorianCalendar();
      cal.setTime(now);
      return cal.get(GregorianCalendar.YEAR);
   }

   /**
    * Rebuilds the text as a free "from ... to ..." range after a calendar pick, and after a year
    * change of such a range. It stays empty until both fields hold a value.
    */
   private void updateDescription() {
      if (beginDateField.isEmpty() || endDateField.isEmpty()) {
         periodDescription = "";
      } else {
         periodDescription = "c " + beginDateField.getValue().toString() + " по " + endDateField.getValue().toString();
      }
   }

   /**
    * Creates new form DateRangeDialog
    */
   public DateRangeDialog(java.awt.Frame parent) {
      // The second argument makes the dialog modal, so setVisible(true) in the caller returns only
      // after dispose.
      super(parent, true);
      yearRadio = new JRadioButton();
      quarter1Radio = new JRadioButton();
      quarter2Radio = new JRadioButton();
      quarter3Radio = new JRadioButton();
      quarter4Radio = new JRadioButton();
      yearComboBox = new JComboBox();
      halfYear1Radio = new JRadioButton();
      halfYear2Radio = new JRadioButton();
      monthRadio = new JRadioButton();
      monthComboBox = new JComboBox();
      hintLabel = new JLabel();
      endDateLabel = new JLabel();
      okButton = new JButton();
      bottomSeparator = new JSeparator();
      beginDateLabel = new JLabel();
      middleSeparator = new JSeparator();
      topSeparator = new JSeparator();
      endDateButton = new JButton();
      endDateField = new SDataTextField();
      beginDateButton = new JButton();
      beginDateField = new SDataTextField();
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // Absolute layout: each component is placed by the fixed x, y, width and height in its
      // constraints, where -1 means the preferred size.
      getContentPane().setLayout(new AbsoluteLayout());

      contentPanel.setPreferredSize(new java.awt.Dimension(320, 370));
      contentPanel.setLayout(new AbsoluteLayout());

      yearRadio.setFont(new java.awt.Font("Tahoma", 0, 12));
      yearRadio.setText("год");
      // A ChangeListener also fires on arming, pressing, rollover and loss of selection. Each
      // preset therefore acts only while its radio is selected, and repeated calls just write the
      // same values again.
      yearRadio.addChangeListener(new javax.swing.event.ChangeListener() {
         @Override
         public void stateChanged(javax.swing.event.ChangeEvent evt) {
            if (yearRadio.isSelected()) {
               beginDateField.setValue("01.01." + yearComboBox.getSelectedItem().toString());
               endDateField.setValue("31.12." + yearComboBox.getSelectedItem().toString());
               // Every preset except month disables the month box, so month changes can come only
               // while the month radio is on.
               monthComboBox.setEnabled(false);
               periodDescription = "годовой за " + yearComboBox.getSelectedItem().toString() + " г.";
            }
         }
      });
      contentPanel.add(yearRadio, new AbsoluteConstraints(10, 80, -1, -1));

      quarter1Radio.setFont(new java.awt.Font("Tahoma", 0, 12));
      quarter1Radio.setText("I квартал");
      quarter1Radio.addChangeListener(new javax.swing.event.ChangeListener() {
         @Override
         public void stateChanged(javax.swing.event.ChangeEvent evt) {
            if (quarter1Radio.isSelected()) {
               beginDateField.setValue("01.01." + yearComboBox.getSelectedItem().toString());
               // Quarter ends are fixed days, 31.03, 30.06, 30.09 and 31.12, none of which depends
               // on the year.
               endDateField.setValue("31.03." + yearComboBox.getSelectedItem().toString());
               monthComboBox.setEnabled(false);
               periodDescription = "1-й квартал " + yearComboBox.getSelectedItem().toString() + " г.";
            }
         }
      });
      contentPanel.add(quarter1Radio, new AbsoluteConstraints(180, 80, -1, -1));

      quarter2Radio.setFont(new java.awt.Font("Tahoma", 0, 12));
      quarter2Radio.setText("II квартал");
      quarter2Radio.addChangeListener(new javax.swing.event.ChangeListener() {
         @Override
         public void stateChanged(javax.swing.event.ChangeEvent evt) {
            if (quarter2Radio.isSelected()) {
               beginDateField.setValue("01.04." + yearComboBox.getSelectedItem().toString());
               endDateField.setValue("30.06." + yearComboBox.getSelectedItem().toString());
               monthComboBox.setEnabled(false);
               periodDescription = "2-й квартал " + yearComboBox.getSelectedItem().toString() + " г.";
            }
         }
      });
      contentPanel.add(quarter2Radio, new AbsoluteConstraints(180, 100, -1, -1));

      quarter3Radio.setFont(new java.awt.Font("Tahoma", 0, 12));
      quarter3Radio.setText("III квартал");
      quarter3Radio.addChangeListener(new javax.swing.event.ChangeListener() {
         @Override
         public void stateChanged(javax.swing.event.ChangeEvent evt) {
            if (quarter3Radio.isSelected()) {
               beginDateField.setValue("01.07." + yearComboBox.getSelectedItem().toString());
               endDateField.setValue("30.09." + yearComboBox.getSelectedItem().toString());
               monthComboBox.setEnabled(false);
               periodDescription = "3-й квартал " + yearComboBox.getSelectedItem().toString() + " г.";
            }
         }
      });
      contentPanel.add(quarter3Radio, new AbsoluteConstraints(180, 120, -1, -1));

      quarter4Radio.setFont(new java.awt.Font("Tahoma", 0, 12));
      quarter4Radio.setText("IV квартал");
      quarter4Radio.addChangeListener(new javax.swing.event.ChangeListener() {
         @Override
         public void stateChanged(javax.swing.event.ChangeEvent evt) {
            if (quarter4Radio.isSelected()) {
               beginDateField.setValue("01.10." + yearComboBox.getSelectedItem().toString());
               endDateField.setValue("31.12." + yearComboBox.getSelectedItem().toString());
               monthComboBox.setEnabled(false);
               periodDescription = "4-й квартал " + yearComboBox.getSelectedItem().toString() + " г.";
            }
         }
      });
      contentPanel.add(quarter4Radio, new AbsoluteConstraints(180, 140, -1, -1));
      yearComboBox.setFont(new java.awt.Font("Tahoma", 0, 12));
      // Temporary model. YearComboBoxModel replaces it near the end of the constructor, and the
      // dialog then shows that model's years instead.
      yearComboBox.setModel(new DefaultComboBoxModel(new String[]{"2009", "2010", "2011"}));
      yearComboBox.setPreferredSize(new java.awt.Dimension(80, 20));
      yearComboBox.addItemListener(new java.awt.event.ItemListener() {
         @Override
         public void itemStateChanged(java.awt.event.ItemEvent evt) {
            // Acts only when both fields hold text. With no period chosen yet, the new year simply
            // waits in the box for the next preset to read it.
            if (!ReportFormatter.isBlankString(beginDateField.getStringValue()) && !ReportFormatter.isBlankString(endDateField.getStringValue())) {
               // The old texts are kept before the fields change. Their day and month are reused,
               // and the old year, from position 6 on, is what the caption replace step looks for.
               String beginText = beginDateField.getValue().toString();
               String endText = endDateField.getValue().toString();
               String year = yearComboBox.getSelectedItem().toString();
               if (monthRadio.isSelected() && periodDescription.endsWith(" г.")) {
                  // While the dates are the chosen month's (no calendar pick since), the end is the
                  // month's last day in the new year, so February ends on 29.02.2012 but on
                  // 28.02.2011.
                  Calendar calendar = new GregorianCalendar();
                  // endText.substring(2, 6) is ".MM.", so "28.02.2011" with year 2012 parses
                  // "01.02.2012". Its maximum day, 29, replaces the old day, giving "29.02.2011"
                  // before the year is swapped below.
                  calendar.setTime(SUtil.getStringDate("01" + endText.substring(2, 6) + year));
                  endText = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + endText.substring(2);
               }
               // The first six characters are "dd.MM.", so "01.04.2011" becomes "01.04.2012".
               // Outside the month case the day is kept as it is.
               beginDateField.setValue(beginText.substring(0, 6) + year);
               endDateField.setValue(endText.substring(0, 6) + year);
               // A preset's text ends with its year, which changes with the dates; a range from the
               // calendar is written again from its new dates.
               periodDescription = periodDescription.replace(beginText.substring(6) + " г.", year + " г.");
               if (!periodDescription.endsWith(" г.")) {
                  updateDescription();
               }
            }
         }
      });
      contentPanel.add(yearComboBox, new AbsoluteConstraints(10, 50, 150, -1));
      halfYear1Radio.setFont(new java.awt.Font("Tahoma", 0, 12));
      halfYear1Radio.setText("I полугодие");
      halfYear1Radio.addChangeListener(new javax.swing.event.ChangeListener() {
         @Override
         public void stateChanged(javax.swing.event.ChangeEvent evt) {
            if (halfYear1Radio.isSelected()) {
               beginDateField.setValue("01.01." + yearComboBox.getSelectedItem().toString());
               endDateField.setValue("30.06." + yearComboBox.getSelectedItem().toString());
               monthComboBox.setEnabled(false);
               periodDescription = "1-е полугодие " + yearComboBox.getSelectedItem().toString() + " г.";
            }
         }
      });
      contentPanel.add(halfYear1Radio, new AbsoluteConstraints(70, 80, -1, -1));

      halfYear2Radio.setFont(new java.awt.Font("Tahoma", 0, 12));
      halfYear2Radio.setText("II полугодие");
      halfYear2Radio.addChangeListener(new javax.swing.event.ChangeListener() {
         @Override
         public void stateChanged(javax.swing.event.ChangeEvent evt) {
            if (halfYear2Radio.isSelected()) {
               beginDateField.setValue("01.07." + yearComboBox.getSelectedItem().toString());
               endDateField.setValue("31.12." + yearComboBox.getSelectedItem().toString());
               monthComboBox.setEnabled(false);
               periodDescription = "2-е полугодие " + yearComboBox.getSelectedItem().toString() + " г.";
            }
         }
      });
      contentPanel.add(halfYear2Radio, new AbsoluteConstraints(70, 100, -1, -1));

      monthRadio.setFont(new java.awt.Font("Tahoma", 0, 12));
      monthRadio.setText("месяц");
      monthRadio.addChangeListener(new javax.swing.event.ChangeListener() {
         @Override
         public void stateChanged(javax.swing.event.ChangeEvent evt) {
            if (monthRadio.isSelected()) {
               // Selecting month enables the month box and applies its current entry right away,
               // with the same steps the month box listener repeats on each change.
               monthComboBox.setEnabled(true);
               // The box index is 0-based, so the third entry, index 2, gives "3", which is padded
               // to "03" for the day.month.year text.
               String month = Integer.toString(monthComboBox.getSelectedIndex() + 1);
               if (month.length() == 1) {
                  month = "0" + month;
               }
               String year = yearComboBox.getSelectedItem().toString();
               Date stringDate = SUtil.getStringDate("01." + month + "." + year);
               Calendar calendar = new GregorianCalendar();
               calendar.setTime(stringDate);
               // getActualMaximum gives the month's length in that year, 28 for 01.02.2011 and 29
               // for 01.02.2012, which becomes the end day.
               String lastDay = Integer.toString(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
               beginDateField.setValue("01." + month + "." + year);
               endDateField.setValue(lastDay + "." + month + "." + year);
               // Calendar.MONTH is 0-based like the box index. The caption ends with the year and
               // " г." like the other presets, so a later year change can replace the year in it.
               periodDescription = ReportFormatter.getMonthName(calendar.get(Calendar.MONTH)) + " "
                       + calendar.get(Calendar.YEAR) + " г.";
            }
         }
      });
      contentPanel.add(monthRadio, new AbsoluteConstraints(300, 80, -1, -1));

      monthComboBox.setFont(new java.awt.Font("Tahoma", 0, 12));
      monthComboBox.setModel(new DefaultComboBoxModel(new String[]{"январь", "февраль", "март", "апрель", "май",
                 "июнь", "июль", "август", "сентябрь", "октябрь", "ноябрь", "декабрь"}));
      monthComboBox.setPreferredSize(new java.awt.Dimension(90, 20));
      monthComboBox.addItemListener(new java.awt.event.ItemListener() {
         @Override
         public void itemStateChanged(java.awt.event.ItemEvent evt) {
            // Runs on every item event, and a selection change brings one event for the entry left
            // and one for the entry chosen. Both read the current selection, so the second call
            // writes the same result. It does not check the month radio and relies on the box
            // being enabled only while that radio is on.
            String month = Integer.toString(monthComboBox.getSelectedIndex() + 1);
            if (month.length() == 1) {
               month = "0" + month;
            }
            String year = yearComboBox.getSelectedItem().toString();
            Date stringDate = SUtil.getStringDate("01." + month + "." + year);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(stringDate);
            String lastDay = Integer.toString(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            beginDateField.setValue("01." + month + "." + year);
            endDateField.setValue(lastDay + "." + month + "." + year);
            periodDescription = ReportFormatter.getMonthName(calendar.get(Calendar.MONTH)) + " "
                    + calendar.get(Calendar.YEAR) + " г.";
         }
      });
      contentPanel.add(monthComboBox, new AbsoluteConstraints(370, 80, 130, -1));

      hintLabel.setFont(new java.awt.Font("Tahoma", 0, 14));
      hintLabel.setText("<html>Выберите один из предустановленных интервалов</html>");
      hintLabel.setMinimumSize(new java.awt.Dimension(300, 60));
      hintLabel.setPreferredSize(new java.awt.Dimension(300, 60));
      contentPanel.add(hintLabel, new AbsoluteConstraints(10, 10, 370, 30));

      endDateLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      endDateLabel.setText("конечная дата");
      contentPanel.add(endDateLabel, new AbsoluteConstraints(280, 190, -1, 20));

      okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
      okButton.setText("ОК");
      okButton.addActionListener(new java.awt.event.ActionListener() {
         @Override
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            // Closing only disposes the dialog. The chosen dates and caption stay in the public
            // fields for the caller to read.
            dispose();
         }
      });
      contentPanel.add(okButton, new AbsoluteConstraints(320, 230, 230, -1));
      contentPanel.add(bottomSeparator, new AbsoluteConstraints(10, 220, 540, 10));

      beginDateLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      beginDateLabel.setText("начальная дата");
      contentPanel.add(beginDateLabel, new AbsoluteConstraints(20, 190, -1, 20));
      contentPanel.add(middleSeparator, new AbsoluteConstraints(10, 180, 540, 10));
      contentPanel.add(topSeparator, new AbsoluteConstraints(10, 40, 540, 10));

      endDateButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/calendar.png")));
      endDateButton.setMaximumSize(new Dimension(23, 23));
      endDateButton.setMinimumSize(new Dimension(23, 23));
      endDateButton.setName("BTN_DATE_BEGIN");
      endDateButton.setPreferredSize(new java.awt.Dimension(25, 25));
      endDateButton.addActionListener(new java.awt.event.ActionListener() {
         @Override
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            // The calendar picker fills the end field, and the caption is then rebuilt as a free
            // range. This replaces any preset caption, even though the preset radio stays
            // selected.
            SOptionPane.setDateFromCalendarInField(DateRangeDialog.this, endDateField);
            updateDescription();
         }
      });
      contentPanel.add(endDateButton, new AbsoluteConstraints(470, 189, -1, -1));

      endDateField.setFont(new java.awt.Font("Tahoma", 0, 14));
      endDateField.setName("DATE_BEGIN");
      contentPanel.add(endDateField, new AbsoluteConstraints(380, 190, 90, -1));

      beginDateButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/calendar.png")));
      beginDateButton.setMaximumSize(new Dimension(23, 23));
      beginDateButton.setMinimumSize(new Dimension(23, 23));
      beginDateButton.setName("BTN_DATE_BEGIN");
      beginDateButton.setPreferredSize(new java.awt.Dimension(25, 25));
      beginDateButton.addActionListener(new java.awt.event.ActionListener() {
         @Override
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            // As with the end button: after the pick, updateDescription keeps the caption empty
            // until the end field is also set.
            SOptionPane.setDateFromCalendarInField(DateRangeDialog.this, beginDateField);
            updateDescription();
         }
      });
      contentPanel.add(beginDateButton, new AbsoluteConstraints(210, 189, -1, -1));

      beginDateField.setFont(new java.awt.Font("Tahoma", 0, 14));
      beginDateField.setName("DATE_BEGIN");
      contentPanel.add(beginDateField, new AbsoluteConstraints(120, 190, 90, -1));

      getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 560, 260));

      // pack sizes the dialog to the 560 by 260 panel before it is centred on the parent.
      pack();
      setLocationRelativeTo(parent);

      // Grouping lets only one preset be selected at a time. Selecting another fires the new
      // radio's listener, which overwrites the dates and the caption.
      periodGroup.add(yearRadio);
      periodGroup.add(halfYear1Radio);
      periodGroup.add(halfYear2Radio);
      periodGroup.add(quarter1Radio);
      periodGroup.add(quarter2Radio);
      periodGroup.add(quarter3Radio);
      periodGroup.add(quarter4Radio);
      periodGroup.add(monthRadio);

      // Swapped in after the listeners are set up. The selection starts at the current year, which
      // is in the model's list for any year from 2010 on.
      yearComboBox.setModel(new YearComboBoxModel());
      yearComboBox.setSelectedItem(Integer.toString(currentYear()));
      monthComboBox.setEnabled(false);

      // No typing in the date fields. Values are set through the presets, the year and month boxes
      // and the calendar buttons.
      beginDateField.setEditable(false);
      endDateField.setEditable(false);
   }

   /**
    * Year list running from startYear to the year after the current one, for example 2010 to 2012
    * when run in 2011, with its own selection. It keeps no list-data listeners, so it sends no
    * change events to the combo box.
    */
   final class YearComboBoxModel implements ComboBoxModel {

      private List<String> years = new ArrayList<String>();
      private final int startYear = 2010;
      private String selectedYear;

      public YearComboBoxModel() {
         int currentYear = currentYear();
         for (int year = startYear; year <= currentYear + 1; year++) {
            years.add(Integer.toString(year));
         }
      }

      @Override
      public Object getSelectedItem() {
         return selectedYear;
      }

      @Override
      public void setSelectedItem(Object obj) {
         // Stores the argument's text, so any object is kept by its toString value, whether or not
         // that value is in the list.
         selectedYear = obj.toString();
      }

      @Override
      public void addListDataListener(ListDataListener l) {
      }

      @Override
      public Object getElementAt(int index) {
         // The index runs from 0 to getSize() - 1, and index 0 is startYear.
         return years.get(index);
      }

      @Override
      public int getSize() {
         return years.size();
      }

      @Override
      public void removeListDataListener(ListDataListener l) {
      }
   }
}
