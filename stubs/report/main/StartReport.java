// Plain stand-in for the maker's licence and registration module (not served by any registry):
// written from the project's callers, it is not a rebuild of that module. The program stays
// unregistered: no key is made or checked, registration is refused, the coded strings handed to
// the setters are only kept (never decoded), and getString returns the code it is given.
package report.main;

import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import report.utilities.RepListener;

/**
 * Registration state of the installation (always unregistered here) and the start-up hook.
 */
public class StartReport {

    private static String programmName;
    private static String userDirectory;
    private static String refRegistration;
    private static String key;
    private static String data;
    private static String keyStorePath;

    public StartReport() {
    }

    public static void setProgrammName(String name) {
        programmName = name;
    }

    public static void setUserDirectory(String dir) {
        userDirectory = dir;
    }

    public static void setRefRegistration(String s) {
        refRegistration = s;
    }

    public static void setKey(String s) {
        key = s;
    }

    public static void setData(String s) {
        data = s;
    }

    public static void setKeyStorePath(String path) {
        keyStorePath = path;
    }

    /**
     * The start-up check finds no registration; the listener is called once so the program goes
     * on.
     */
    public void start(JFrame owner, RepListener listener) {
        listener.action(null);
    }

    public static boolean isReportAccording() {
        return false;
    }

    public static boolean isRightReg() {
        return false;
    }

    /**
     * No registration data.
     */
    public static String getRawReport() {
        return "";
    }

    public static void startRegDialog(Window owner) {
        JOptionPane.showMessageDialog(owner, "Регистрация программы здесь невозможна.",
                "Регистрация", JOptionPane.INFORMATION_MESSAGE);
    }

    public static void startDialog(Window owner) {
        JOptionPane.showMessageDialog(owner, "Программа не зарегистрирована.",
                "Сведения о лицензии", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * The text of a code is not kept here: the code itself.
     */
    public static String getString(String code) {
        return code;
    }
}
