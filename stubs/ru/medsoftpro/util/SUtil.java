// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Message boxes, window placement, dates (dd.MM.yyyy) and string checks.
 * <p>
 * Message boxes (here and in SOptionPane) are real modal JOptionPane dialogs, shown on the event
 * thread (a call from another thread waits for it). They return the 1-based index of the chosen
 * button; closing the box returns 0. The buttons are JButtons whose text is the option ("ОК" for a
 * plain box). A test answers a box without a human: it finds the showing JDialog among
 * Window.getWindows() and clicks (doClick on the event thread) the button with the wanted text.
 */
public final class SUtil {

    static final String DATE = "dd.MM.yyyy";

    private SUtil() {
    }

    public static void Msgbox(Component parent, String msg) {
        show(parent, msg, "Сообщение", JOptionPane.INFORMATION_MESSAGE, new String[] {"ОК"});
    }

    /** type 1 is a warning (the callers pass it with error texts). */
    public static void Msgbox(Component parent, String msg, int type) {
        show(parent, msg, "Внимание", messageType(type), new String[] {"ОК"});
    }

    public static int Msgbox(Component parent, String msg, String title, int type, String[] options) {
        return show(parent, msg, title, messageType(type), options);
    }

    public static int MsgboxQuestion(Component parent, String msg, String[] options) {
        return show(parent, msg, "Вопрос", JOptionPane.QUESTION_MESSAGE, options);
    }

    /** The callers' types: 1 a warning, 4 a question; anything else an information. */
    static int messageType(int type) {
        return type == 1 ? JOptionPane.WARNING_MESSAGE
                : type == 4 ? JOptionPane.QUESTION_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
    }

    /** The one modal box behind every message box and the calendar. */
    static int show(final Component parent, final Object message, final String title,
            final int messageType, final String[] options) {
        if (!EventQueue.isDispatchThread()) {
            final int[] result = {0};
            try {
                EventQueue.invokeAndWait(() -> result[0] = show(parent, message, title, messageType, options));
            } catch (InterruptedException | InvocationTargetException e) {
                Logger.getLogger(SUtil.class.getName()).log(Level.SEVERE, null, e);
            }
            return result[0];
        }
        JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION, null,
                options, options[0]) {
            @Override
            public int getMaxCharactersPerLineCount() {
                return 80;
            }
        };
        JDialog dialog = pane.createDialog(parent, title);
        dialog.setVisible(true);
        dialog.dispose();
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(pane.getValue())) {
                return i + 1;
            }
        }
        return 0;
    }

    public static void setCenter(Window w) {
        w.setLocationRelativeTo(null);
    }

    /** "dd.MM.yyyy" or "dd/MM/yyyy" to a date; null when it is no real date. */
    public static Date getStringDate(String s) {
        Date d = parse(s, DATE);
        return d != null ? d : parse(s, "dd/MM/yyyy");
    }

    public static Date stringToDate(String s) {
        return getStringDate(s);
    }

    public static boolean isDate(String s) {
        return getStringDate(s) != null;
    }

    /** Strict parse of the whole (trimmed) text; null when it does not fit. */
    static Date parse(String s, String pattern) {
        if (s == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date d = format.parse(s.trim(), position);
        return position.getIndex() == s.trim().length() ? d : null;
    }

    /** Calendar days from d1 to d2. */
    public static Integer getDaysBetweenDate(Date d1, Date d2) {
        return (int) ChronoUnit.DAYS.between(day(d1), day(d2));
    }

    private static LocalDate day(Date d) {
        return Instant.ofEpochMilli(d.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static boolean isDigit(String s) {
        return s != null && s.matches("[0-9]+");
    }

    public static boolean isDouble(String s) {
        try {
            Double.parseDouble(s == null ? "" : s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Digits only, greater than 0 and within int. */
    public static boolean isPositiveInteger(String s) {
        try {
            return isDigit(s) && Integer.parseInt(s) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String getSystemInfo() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
                + System.getProperty("os.arch") + ")";
    }

    public static String getJavaInfo() {
        return System.getProperty("java.version") + ", " + System.getProperty("java.vendor");
    }
}
