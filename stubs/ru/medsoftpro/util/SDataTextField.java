// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import java.text.ParseException;
import java.util.Objects;
import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * A date field: its value is a String "dd.MM.yyyy", "" or null. The text shows the mask
 * "__.__.____" while editing and for a null value (never set or cleared), and is blank for the
 * value "". A complete real date commits as soon as it is typed; mask-only text commits to null.
 * A wrong date stays shown, uncommitted, when the field loses focus (no revert to a date the
 * user may never have typed, such as one passed on the way while typing over the digits).
 */
public class SDataTextField extends JFormattedTextField {

    public SDataTextField() {
        super(Mask.factory("##.##.####", SUtil.DATE));
        setFocusLostBehavior(COMMIT);
    }

    /** True when the field holds no complete date. */
    public boolean isEmpty() {
        return SUtil.parse(getStringValue(), SUtil.DATE) == null;
    }

    /** The value as text, "" for none. */
    public String getStringValue() {
        return getValue() == null ? "" : getValue().toString();
    }

    /** l.action(this) whenever the value changes. */
    public void setChangeListener(final InterformListener l) {
        addPropertyChangeListener("value", e -> {
            if (!Objects.equals(e.getOldValue(), e.getNewValue())) {
                l.action(this);
            }
        });
    }

    /** The mask of a date or time field; the display one shows "" as blank text. */
    static final class Mask extends MaskFormatter {

        private final String pattern;
        private final boolean display;

        private Mask(String mask, String pattern, boolean display) throws ParseException {
            super(mask);
            this.pattern = pattern;
            this.display = display;
            setPlaceholderCharacter('_');
            setCommitsOnValidEdit(true);
        }

        static DefaultFormatterFactory factory(String mask, String pattern) {
            try {
                Mask edit = new Mask(mask, pattern, false);
                return new DefaultFormatterFactory(edit, new Mask(mask, pattern, true), edit);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            return display && "".equals(value) ? "" : super.valueToString(value);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            if (text == null || !text.matches(".*[0-9].*")) {
                return null;
            }
            if (SUtil.parse(text, pattern) == null) {
                throw new ParseException(text, 0);
            }
            return text;
        }
    }
}
