// Plain stand-in for the maker's print-form renderer and preview (not served by any registry):
// written from the project's callers, it is not a rebuild of that renderer. It reads its own
// simple template form, described here, fills it and shows it in a dialog that prints it.
//
// TEMPLATE FORM. A template is a UTF-8 HTML file that Swing's HTML view shows (HTML 3.2 with
// simple CSS: <p>, <b>, <u>, <br>, <table border="1"> with <tr>/<td>, <div align="center">, font
// sizes…); write no <meta> charset tag and no scripts. A UTF-8 byte-order mark is skipped. The
// file is read line by line (a line ends at \n; a \r before it is kept and does no harm), and
// three kinds of markers are replaced. Names are made of letters, digits and '_' (e.g. NUMBER,
// DATE_GIVE_1, 1_1_3).
//   1. Optional lines. A line whose first non-blank characters are [[NAME]] is left out of the
//      form unless setLineVisible("NAME", true) was called since the last clearDynamicFields();
//      when shown, the marker (and the blanks before it) is removed and the rest of the line
//      stays. setLineVisible("NAME", false) hides it again. Several lines may carry the same
//      name; a line holds at most one such marker, at its start.
//   2. List rows. A line that holds one or more @{NAME} is a table-row line: it is written as
//      many times as the longest of the lists named on it (setTextList); in its i-th copy each
//      @{NAME} becomes item i of that list, or nothing when the list is shorter or not set. When
//      all its lists are empty or unset the line is left out. So a column table is a <table>
//      with a header row written in plain text and one source line such as
//      <tr><td>@{1_1_1}</td><td>@{1_1_2}</td><td>@{1_1_3}</td></tr>
//      followed by a totals row such as <tr><td></td><td>Итого</td><td>${1_2_3}</td></tr>.
//   3. Texts. ${NAME} becomes the value given by setText("NAME", …), or nothing when unset.
//      $u{NAME} is the same value inside <u>…</u>, unless getRecordShape("NAME")
//      .setPatternUnderline(false) was called since the last clearDynamicFields().
//      ${NAME|text} and $u{NAME|text} are the same, but give the text (a value like any other)
//      when no value is set: the template's own wording for that place.
//      ${…} and $u{…} may also stand on row lines and optional lines.
// Values (texts and list items) are HTML-escaped (& < > ") and their line breaks ("\n\r",
// "\r\n", "\n" or "\r") become <br>. Everything else in the file is copied as it is.
// getFilledText() returns the filled HTML. A missing template (null URL) gives a page that says
// so.
package ru.medsoftpro.report;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.medsoftpro.util.InterformListener;

/**
 * Fills a template (see the top of the file) and shows the form for printing. The setters only
 * store data and may be called from any thread; start() must run on the EDT. When the preview
 * closes, the observer gets Integer 13.
 */
public class PreviewManagerDialog extends JDialog {

    private static final Pattern LINE = Pattern.compile("^\\s*\\[\\[(\\w+)\\]\\]");
    private static final Pattern LIST = Pattern.compile("@\\{(\\w+)\\}");
    private static final Pattern FIELD = Pattern.compile("(\\$u?|@)\\{(\\w+)(?:\\|([^}]*))?\\}");

    private final String template;
    private final Map<String, String> texts = new HashMap<String, String>();
    private final Map<String, List<String>> lists = new HashMap<String, List<String>>();
    private final Set<String> visibleLines = new HashSet<String>();
    private final Map<String, RecordShape> shapes = new HashMap<String, RecordShape>();
    private final JEditorPane pane = new JEditorPane();
    private final JButton printParamButton = new JButton("Параметры страницы...");
    private final PrintRequestAttributeSet printAttributes = new HashPrintRequestAttributeSet();
    private volatile InterformListener observer;

    public PreviewManagerDialog(Window owner, URL template) {
        super(owner, "Печатная форма", ModalityType.APPLICATION_MODAL);
        this.template = read(template);
        pane.setContentType("text/html");
        pane.setEditable(false);
        JButton printButton = new JButton("Печать...");
        printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                print();
            }
        });
        printParamButton.setVisible(false);
        printParamButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                PrinterJob.getPrinterJob().pageDialog(printAttributes);
            }
        });
        JButton closeButton = new JButton("Закрыть");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(printButton);
        buttons.add(printParamButton);
        buttons.add(closeButton);
        getContentPane().add(buttons, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                InterformListener listener = observer;
                if (listener != null) {
                    listener.action(Integer.valueOf(13));
                }
            }
        });
        setSize(800, 600);
    }

    private static String read(URL url) {
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void print() {
        try {
            pane.print(null, null, true, null, printAttributes, true);
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(this, "Не удалось напечатать: " + e.getMessage());
        }
    }

    /**
     * The form is always shown at its natural size.
     */
    public void setNormScale() {
    }

    /**
     * The preview window.
     */
    public JDialog getFrameTuning() {
        return this;
    }

    /**
     * There is no PDF export here.
     */
    public void showBtnExportPdf(Object arg) {
    }

    public void showBtnPrintParam() {
        printParamButton.setVisible(true);
    }

    public void setObserver(InterformListener listener) {
        observer = listener;
    }

    /**
     * Forgets all texts, lists, shown lines and shapes.
     */
    public synchronized void clearDynamicFields() {
        texts.clear();
        lists.clear();
        visibleLines.clear();
        shapes.clear();
    }

    public synchronized void setText(String field, String value) {
        texts.put(field, value == null ? "" : value);
    }

    public synchronized void setTextList(String field, List<String> column) {
        lists.put(field, column == null ? new ArrayList<String>() : new ArrayList<String>(column));
    }

    public synchronized void setLineVisible(String line, boolean visible) {
        if (visible) {
            visibleLines.add(line);
        } else {
            visibleLines.remove(line);
        }
    }

    public synchronized RecordShape getRecordShape(String field) {
        RecordShape shape = shapes.get(field);
        if (shape == null) {
            shape = new RecordShape();
            shapes.put(field, shape);
        }
        return shape;
    }

    /**
     * Shows the filled form.
     */
    public void start() {
        pane.setText(getFilledText());
        pane.setCaretPosition(0);
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /**
     * The template filled with the stored data, as HTML.
     */
    public synchronized String getFilledText() {
        if (template == null) {
            return "<html><body><p>Шаблон печатной формы не найден.</p></body></html>";
        }
        StringBuilder out = new StringBuilder();
        for (String line : template.split("\n", -1)) {
            Matcher marker = LINE.matcher(line);
            if (marker.find()) {
                if (!visibleLines.contains(marker.group(1))) {
                    continue;
                }
                line = line.substring(marker.end());
            }
            int rows = 1;
            Matcher list = LIST.matcher(line);
            if (list.find()) {
                rows = 0;
                do {
                    List<String> column = lists.get(list.group(1));
                    rows = Math.max(rows, column == null ? 0 : column.size());
                } while (list.find());
            }
            for (int row = 0; row < rows; row++) {
                out.append(fillLine(line, row)).append('\n');
            }
        }
        return out.toString();
    }

    private String fillLine(String line, int row) {
        Matcher m = FIELD.matcher(line);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String name = m.group(2);
            String value;
            if (m.group(1).equals("@")) {
                List<String> column = lists.get(name);
                value = column != null && row < column.size() ? column.get(row) : "";
            } else {
                value = texts.containsKey(name) ? texts.get(name) : m.group(3) == null ? "" : m.group(3);
            }
            value = escape(value);
            if (m.group(1).equals("$u") && (!shapes.containsKey(name) || shapes.get(name).underline)) {
                value = "<u>" + value + "</u>";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String escape(String value) {
        String s = value == null ? "" : value;
        s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return s.replaceAll("\r\n|\n\r|\n|\r", "<br>");
    }

    /**
     * How a field is drawn: only whether its $u{…} placeholder is underlined.
     */
    public static class RecordShape {

        private volatile boolean underline = true;

        public void setPatternUnderline(boolean underline) {
            this.underline = underline;
        }
    }
}
