/*
 * A Swing text field that accepts only positive amounts, or nothing, with a dot or a comma as the
 * decimal separator. NumericDocument tests each edit against loose partial patterns, so half-typed
 * values such as "12." can stay on screen. When focus leaves, NumericVerifier applies the stricter
 * final patterns. If the text fails them, it restores the text that FocusTracker saved when focus
 * arrived. The constructor attaches all three to the field.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import ru.medsoftpro.util.InterformListener;

public final class NumericTextField extends JTextField {
	
    public NumericTextField (byte mode) {
        // Every caller passes mode 0, the money format below.
        // While typing, text may be empty, a non-zero leading digit, up to 10 integer digits, or
        // those digits plus a dot or comma and up to 2 decimals. For example, "12." passes.
        partialDotPattern = Pattern.compile("()|([1-9])|([1-9][0-9]{0,9})|([1-9][0-9]{0,9}\\.{1}[0-9]{0,2})");
        partialCommaPattern = Pattern.compile("()|([1-9])|([1-9][0-9]{0,9})|([1-9][0-9]{0,9},{1}[0-9]{0,2})");
        setDocument(new NumericDocument());
        setInputVerifier(new NumericVerifier());
        addFocusListener(new FocusTracker());
    }
    
    
    /**
     * Final forms need a non-zero first digit, at most 9 integer digits, and either no fraction or
     * exactly two decimals. So "12.50" passes, while "12.5" or a 10-digit number, both allowed
     * while typing, fail and are reverted.
     */
    private Pattern decimalPattern = Pattern.compile("([1-9])|([1-9]\\.{1}[0-9]{2})|([1-9][0-9]{1,8})|([1-9][0-9]{1,8}\\.{1}[0-9]{2})");
    private Pattern partialDotPattern;
    /**
     * Same final forms with a comma as the separator; a value may use either separator, but only
     * one of them.
     */
    private Pattern decimalCommaPattern = Pattern.compile("([1-9])|([1-9],{1}[0-9]{2})|([1-9][0-9]{1,8})|([1-9][0-9]{1,8},{1}[0-9]{2})");
    private Pattern partialCommaPattern;
    
    
    

    /**
     * The text seen when focus arrived, which the verifier puts back when the final check fails;
     * it stays null until the field first gains focus.
     */
    private String lastValidText;
    

    /**
     * Each edit is tested on a copy of the field's text with the change applied, and the document
     * changes only if that copy matches one of the partial patterns.
     */
    final class NumericDocument extends PlainDocument {
        
        @Override
        public final void insertString(int offset, String text, AttributeSet attribute) throws BadLocationException {
            StringBuilder currentText = new StringBuilder(NumericTextField.this.getText());
            StringBuilder input = new StringBuilder(text);

            // Candidate text after the insert: "12" with "." inserted at offset 2 gives "12.",
            // which fits the partial dot form.
            currentText.insert(offset, text);
            text = offset == 0 ? input.toString() : text;

            // A rejected insert is dropped without the beep that remove gives. Every pattern needs
            // 1-9 as the first character, so "0" can never be typed first.
            if (!(partialDotPattern.matcher(currentText).matches() || partialCommaPattern.matcher(currentText).matches())) {
                return;
            }
            super.insertString(offset, text, attribute);
            // no listener is ever attached
            InterformListener l = null;
            if (l != null) {
            	l.action(NumericTextField.this.getText());
            }
        }
        
        @Override
        public final void remove(int offset, int length) throws BadLocationException {
            StringBuilder currentText = new StringBuilder(NumericTextField.this.getText());
            // Deletions are checked too: removing the 1 from "1.50" leaves ".50", which has no
            // leading digit, so the field beeps and keeps "1.50".
            currentText.delete(offset, offset + length);

            if (!partialDotPattern.matcher(currentText).matches() && !partialCommaPattern.matcher(currentText).matches()) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            super.remove(offset, length);
            InterformListener l = null;
            if (l != null) {
            	l.action(NumericTextField.this.getText());
            }
        }

        /**
         * Typing over a selection is checked as one edit, so the 1 of "10" replaced by 2 gives
         * "20"; text that does not fit goes through remove and insertString, which check each step.
         */
        @Override
        public final void replace(int offset, int length, String text, AttributeSet attribute) throws BadLocationException {
            StringBuilder currentText = new StringBuilder(NumericTextField.this.getText());
            currentText.replace(offset, offset + length, text == null ? "" : text);

            if (partialDotPattern.matcher(currentText).matches() || partialCommaPattern.matcher(currentText).matches()) {
                // These calls go straight to the superclass, so the change, already checked as a
                // whole, is not tested again in two halves.
                super.remove(offset, length);
                super.insertString(offset, text, attribute);
            } else {
                super.replace(offset, length, text, attribute);
            }
        }
    }
    
    final class FocusTracker implements FocusListener {

        @Override
        public final void focusGained(FocusEvent event) {
            // Taken before any edit, so a failed final check rolls back to the text present on
            // entry.
            lastValidText = getText();
        }
        
        @Override
        public final void focusLost(FocusEvent event) {
        	
        }
    }
    
    final class NumericVerifier extends InputVerifier {
        @Override
        public final boolean verify(JComponent input) {
            String text = getText();
            // Empty text is allowed and stays empty.
            if (text.isEmpty()) {
            	setText("");
            } else  if (!(decimalPattern.matcher(text).matches() || decimalCommaPattern.matcher(text).matches())) {
            	// lastValidText was only captured, never verified, so whatever stood in the field
            	// on entry is put back.
            	setText(lastValidText);
            }
            
            // Always true, so focus is never held in the field; bad input is replaced instead of
            // blocking the user.
            return true;
        }
    }
    
}
