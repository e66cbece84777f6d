/*
 * Editable combo box that narrows its drop-down list as the user types. Each qualifying key
 * release filters the full list given to setItems down to entries that start with the typed text,
 * ignoring case, and rebuilds the list from them. setItems must be called before the user types,
 * because the key listener reads the stored list.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

public final class AutoCompleteComboBox extends JComboBox {

   /**
    * Full list, kept by reference and null until setItems. Filtering always starts from it, not
    * from the narrowed list on show.
    */
   private List<String> items = null;

   public AutoCompleteComboBox() {
      getEditor().getEditorComponent().addKeyListener(new TypeAheadKeyListener());
      setEditable(true);
   }

   public void setItems(List<String> list) {
      items = list;
      fillItems(list);
      // Adding the first item to an empty combo box selects it, so the selection is cleared to
      // leave the editor empty.
      setSelectedItem(null);
   }

   private void fillItems(List<String> list) {
      removeAllItems();
      for (String item : list) {
         addItem(item);
      }
      setPopupVisible(false);
   }

   public void setText2(String text) {
      JTextComponent textComponent = (JTextComponent) getEditor().getEditorComponent();
      textComponent.setText(text);
   }

   public String getText2() {
      JTextComponent textComponent = (JTextComponent) getEditor().getEditorComponent();
      return textComponent.getText();
   }

   private List filterItems(String text) {
      // Blank text gives null rather than an empty list, so the caller can tell "show everything"
      // apart from "nothing matches".
      if (text.trim().isEmpty()) {
         return null;
      }
      List filteredItems = new ArrayList();
      for (String element : items) {
         if (element.toLowerCase().startsWith(text.toLowerCase())) {
            filteredItems.add(element);
         }
      }
      return filteredItems;
   }

   final class TypeAheadKeyListener implements KeyListener {

      @Override
      public void keyTyped(KeyEvent e) {
      }

      @Override
      public void keyPressed(KeyEvent e) {
      }

      @Override
      public void keyReleased(KeyEvent e) {
         if (items == null) {
            throw new RuntimeException("Класс неинициализирован. Не передан список.");
         }
         Pattern pattern = Pattern.compile("[А-яа-я]");
         Matcher matcher = pattern.matcher(Character.toString(e.getKeyChar()));
         // Only letters in the range А to я, backspace, delete and space refilter the list. Other
         // keys, such as Latin letters, digits and arrows, leave it as it is.
         if (matcher.matches() || e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_SPACE) {
            String txt = (String) getEditor().getItem();
            List<String> filteredItems = filterItems(txt);
            if (filteredItems == null) {
               fillItems(items);
               getEditor().setItem("");
               return;
            }
            fillItems(filteredItems);
            // Clearing the selection goes through the editor, so the typed text is written back
            // afterwards.
            setSelectedIndex(-1);
            JTextComponent textComponent = (JTextComponent) getEditor().getEditorComponent();
            textComponent.setText(txt);
            if (filteredItems.isEmpty()) {
               setPopupVisible(false);
            } else {
               setPopupVisible(true);
            }
         }
      }
   }
}
