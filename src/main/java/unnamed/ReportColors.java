/*
 * Maps an integer code to a pair of packed ARGB colors and paints Swing check boxes, text fields
 * and labels with them. getColors reads the foreground and background strings saved under one
 * fixed preferences node. When a string is null or empty, it falls back to the static defaults
 * table. It returns the pair as (background, foreground), and every apply method unpacks it in
 * that order. saveColors writes the same two keys that getColors reads, so a saved pair overrides
 * the defaults on the next lookup.
 */
package unnamed;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ru.medsoftpro.util.ToupleTwo;

public final class ReportColors {

    /**
     * Built-in defaults, keyed by the decimal code followed by "frgrnd" or "bkgrnd". Only codes
     * 100, 102, 105, 110, 115 and 125 are seeded. Each value is an int in Color.getRGB form.
     */
    private static final Map<String, Integer> colors;

    static {
        colors = new HashMap<>();
        colors.put(Integer.toString(100) + "frgrnd", 
                   Color.BLACK.getRGB());
        colors.put(Integer.toString(100) + "bkgrnd", 
                   Color.WHITE.getRGB());

        // Literal values are packed ARGB ints, as returned by getRGB.
        colors.put(Integer.toString(102) + "frgrnd",
                   -6750208); 
        colors.put(Integer.toString(102) + "bkgrnd", 
                   -1184275);

        colors.put(Integer.toString(105) + "frgrnd", 
                -10066330);
        colors.put(Integer.toString(105) + "bkgrnd", 
                   Color.WHITE.getRGB());

        colors.put(Integer.toString(110) + "frgrnd", 
                   -13421773);
        colors.put(Integer.toString(110) + "bkgrnd", 
                   -3355393);

        colors.put(Integer.toString(115) + "frgrnd", 
                   Color.WHITE.getRGB());
        colors.put(Integer.toString(115) + "bkgrnd", 
                   -16737793);

        colors.put(Integer.toString(125) + "frgrnd", 
                   -16759226);
        colors.put(Integer.toString(125) + "bkgrnd", 
                   Color.WHITE.getRGB());
    }
    
    //<editor-fold defaultstate="collapsed" desc=" Apply colors ">
    public static void applyCheckBoxColors(JCheckBox checkBox, int code) {
        // The tuple's first value is the background and its second is the foreground, so the
        // setters here use first, then second.
        ToupleTwo<Integer, Integer> colors = getColors(code);
        checkBox.setBackground(new Color(colors.first));
        checkBox.setForeground(new Color(colors.second));
    }
    
    public static void applyTextFieldColors(JTextField field, int code) {
        ToupleTwo<Integer, Integer> colors = getColors(code);
        field.setBackground(new Color(colors.first));
        field.setForeground(new Color(colors.second));
    }
    
    public static void applyLabelColors(JLabel label, int code) {
        ToupleTwo<Integer, Integer> colors = getColors(code);
        // A JLabel is not opaque by default and would not paint its background. Making it opaque
        // lets the background color show.
        label.setOpaque(true);
        label.setBackground(new Color(colors.first));
        label.setForeground(new Color(colors.second));
    }
    // </editor-fold>
    
    public static void saveColors(int code, int frgrnd, int bkgrnd) {
        // Values are stored as decimal strings, so getColors must parse them back with
        // Integer.parseInt. The parameter order is (foreground, background), which is the reverse
        // of the tuple getColors returns.
        PreferencesStore.setString(
                "examinations302.utilities.ColorManager", 
                Integer.toString(code) + "frgrnd", 
                Integer.toString(frgrnd));
        PreferencesStore.setString(
                "examinations302.utilities.ColorManager", 
                Integer.toString(code) + "bkgrnd", 
                Integer.toString(bkgrnd));
    }
    
    public static ToupleTwo<Integer, Integer> getColors(int code) {
        String frgrnd = 
                PreferencesStore.getStringOrEmpty(
                        "examinations302.utilities.ColorManager", 
                        Integer.toString(code) + "frgrnd");
        // A missing or empty stored value falls back to the defaults table. If the code has no
        // seeded default, getDefaultColor unboxes null and throws NullPointerException.
        if (frgrnd == null || frgrnd.isEmpty()) {
            frgrnd = Integer.toString(
                        getDefaultColor(
                                Integer.toString(code) + "frgrnd"));
        }
        String bkgrnd = 
                PreferencesStore.getStringOrEmpty(
                        "examinations302.utilities.ColorManager", 
                        Integer.toString(code) + "bkgrnd");
        if (bkgrnd == null || bkgrnd.isEmpty()) {
            bkgrnd = Integer.toString(
                        getDefaultColor(
                                Integer.toString(code) + "bkgrnd"));
        }
        // The background goes first. A stored string that is not a decimal int makes parseInt
        // throw NumberFormatException.
        return new ToupleTwo<>(
                Integer.parseInt(bkgrnd), Integer.parseInt(frgrnd));
    }
    
    private static int getDefaultColor(String key) {
        // The map lookup is unboxed to int, so the key must exist in the table.
        return colors.get(key);
    }
}
