// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Message boxes (the same boxes as SUtil's, see there) and the calendar for a date field.
 */
public final class SOptionPane {

    private SOptionPane() {
    }

    public static void msgbox(String msg) {
        SUtil.Msgbox(null, msg);
    }

    public static void msgbox(Component parent, String msg) {
        SUtil.Msgbox(parent, msg);
    }

    public static int msgbox(Component parent, String msg, String title, int type, String[] options) {
        return SUtil.Msgbox(parent, msg, title, type, options);
    }

    /**
     * A modal month calendar (a box with "ОК" and "Отмена", days as toggle buttons with their
     * number), starting at the field's date or today. ОК writes the chosen day into the field as
     * dd.MM.yyyy and returns true; cancel or close leaves the field and returns false.
     */
    public static boolean setDateFromCalendarInField(Component parent, SDataTextField field) {
        Calendar calendar = Calendar.getInstance();
        Date date = SUtil.getStringDate(field.getStringValue());
        if (date != null) {
            calendar.setTime(date);
        }
        Month month = new Month(calendar);
        if (SUtil.show(parent, month, "Календарь", JOptionPane.PLAIN_MESSAGE, new String[] {"ОК", "Отмена"}) != 1) {
            return false;
        }
        field.setValue(new SimpleDateFormat(SUtil.DATE).format(calendar.getTime()));
        return true;
    }

    /** One month: the arrows change the month, a day button picks the day. */
    private static final class Month extends JPanel {

        private static final String[] NAMES = {"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
            "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};
        private final Calendar calendar;
        private final JLabel title = new JLabel("", SwingConstants.CENTER);
        private final JPanel days = new JPanel(new GridLayout(7, 7, 2, 2));

        Month(Calendar calendar) {
            super(new BorderLayout(4, 4));
            this.calendar = calendar;
            JPanel top = new JPanel(new BorderLayout());
            top.add(arrow("<", -1), BorderLayout.WEST);
            top.add(title);
            top.add(arrow(">", 1), BorderLayout.EAST);
            add(top, BorderLayout.NORTH);
            add(days);
            fill();
        }

        private JButton arrow(String text, final int step) {
            JButton button = new JButton(text);
            button.addActionListener(e -> {
                calendar.add(Calendar.MONTH, step);
                fill();
            });
            return button;
        }

        private void fill() {
            days.removeAll();
            title.setText(NAMES[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR));
            for (String name : new String[] {"Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"}) {
                days.add(new JLabel(name, SwingConstants.CENTER));
            }
            Calendar first = (Calendar) calendar.clone();
            first.set(Calendar.DAY_OF_MONTH, 1);
            int blank = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            ButtonGroup group = new ButtonGroup();
            for (int cell = 0; cell < 42; cell++) {
                final int day = cell - blank + 1;
                if (day < 1 || day > last) {
                    days.add(new JLabel());
                    continue;
                }
                JToggleButton button = new JToggleButton(Integer.toString(day), day == calendar.get(Calendar.DAY_OF_MONTH));
                button.setMargin(new Insets(2, 2, 2, 2));
                button.addActionListener(e -> calendar.set(Calendar.DAY_OF_MONTH, day));
                group.add(button);
                days.add(button);
            }
            days.revalidate();
            days.repaint();
        }
    }
}
