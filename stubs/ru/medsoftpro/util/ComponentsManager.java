// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.persistence.Column;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import org.hibernate.Hibernate;
import org.hibernate.proxy.HibernateProxy;

/**
 * Binds the named components of a form to an entity: a component whose name equals the
 * {@code @Column(name=…)} of a field of the entity (or of its superclasses) shows and edits that
 * field, through the getter and setter. Text components ⇄ String (blank text gives null),
 * SDataTextField ⇄ Date (dd.MM.yyyy, blank gives null), JComboBox ⇄ String (selected item, or
 * the editor's text when editable) or Integer (selected index; -1 ⇄ null, an index out of range
 * selects nothing), JCheckBox ⇄ Boolean. Other names and pairs are left alone.
 */
public class ComponentsManager {

    private final Map<String, Component> components = new LinkedHashMap<String, Component>();

    /** Collects every named component of the tree (the first of a name wins). */
    public ComponentsManager(Container root) {
        collect(root);
    }

    private void collect(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c.getName() != null) {
                components.putIfAbsent(c.getName(), c);
            }
            if (c instanceof Container) {
                collect((Container) c);
            }
        }
    }

    /** Name → component. */
    public Map<String, Component> getMapComponents() {
        return components;
    }

    /** Reads the entity on the calling thread, then sets the components on the event thread. */
    public void fillFieldsFromEntity(Object entity) {
        final Map<Component, Object> values = new LinkedHashMap<Component, Object>();
        for (Field f : bound(entity)) {
            values.put(components.get(f.getAnnotation(Column.class).name()), read(entity, f));
        }
        Runnable fill = () -> values.forEach(ComponentsManager::show);
        if (EventQueue.isDispatchThread()) {
            fill.run();
        } else {
            try {
                EventQueue.invokeAndWait(fill);
            } catch (InterruptedException | InvocationTargetException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void fillEntityFromFields(Object entity) {
        for (Field f : bound(entity)) {
            write(entity, f, value(components.get(f.getAnnotation(Column.class).name()), f.getType()));
        }
    }

    /** l.action(component) on every change of a named input component, also a programmatic one. */
    public void fillListeners(InterformListener l) {
        for (Component c : components.values()) {
            Relay relay = new Relay(l, c);
            if (c instanceof JFormattedTextField) {
                c.addPropertyChangeListener("value", relay);
            } else if (c instanceof JTextComponent) {
                ((JTextComponent) c).getDocument().addDocumentListener(relay);
            } else if (c instanceof JComboBox) {
                JComboBox<?> box = (JComboBox<?>) c;
                box.addActionListener(relay);
                if (box.isEditable() && box.getEditor().getEditorComponent() instanceof JTextComponent) {
                    ((JTextComponent) box.getEditor().getEditorComponent()).getDocument().addDocumentListener(relay);
                }
            } else if (c instanceof JToggleButton) {
                ((JToggleButton) c).addItemListener(relay);
            }
        }
    }

    /** Empties every named input component; a combo box selects nothing. */
    public void clearFields() {
        for (Component c : components.values()) {
            if (c instanceof JFormattedTextField) {
                ((JFormattedTextField) c).setValue(null);
            } else if (c instanceof JTextComponent) {
                ((JTextComponent) c).setText("");
            } else if (c instanceof JComboBox) {
                ((JComboBox<?>) c).setSelectedIndex(-1);
            } else if (c instanceof JCheckBox) {
                ((JCheckBox) c).setSelected(false);
            }
        }
    }

    /** The column fields of the entity's class (a proxy's real class) that have a component. */
    private List<Field> bound(Object entity) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> k = Hibernate.getClass(entity); k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column != null && supports(components.get(column.name()), f.getType())) {
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static boolean supports(Component c, Class<?> type) {
        if (c instanceof SDataTextField) {
            return type == Date.class;
        }
        if (c instanceof JTextComponent) {
            return type == String.class;
        }
        if (c instanceof JComboBox) {
            return type == String.class || type == Integer.class;
        }
        return c instanceof JCheckBox && (type == Boolean.class || type == boolean.class);
    }

    private static void show(Component c, Object v) {
        if (c instanceof SDataTextField) {
            ((SDataTextField) c).setValue(v == null ? null : new SimpleDateFormat(SUtil.DATE).format((Date) v));
        } else if (c instanceof JTextComponent) {
            ((JTextComponent) c).setText(v == null ? "" : v.toString());
        } else if (c instanceof JComboBox) {
            JComboBox<?> box = (JComboBox<?>) c;
            box.setSelectedIndex(-1);
            if (v instanceof Integer) {
                if ((Integer) v >= 0 && (Integer) v < box.getItemCount()) {
                    box.setSelectedIndex((Integer) v);
                }
            } else if (v != null) {
                box.setSelectedItem(v);
            }
        } else {
            ((JCheckBox) c).setSelected(Boolean.TRUE.equals(v));
        }
    }

    private static Object value(Component c, Class<?> type) {
        if (c instanceof SDataTextField) {
            return SUtil.parse(((SDataTextField) c).getText(), SUtil.DATE);
        }
        if (c instanceof JTextComponent) {
            return blankToNull(((JTextComponent) c).getText());
        }
        if (c instanceof JComboBox) {
            JComboBox<?> box = (JComboBox<?>) c;
            if (type == Integer.class) {
                return box.getSelectedIndex() < 0 ? null : box.getSelectedIndex();
            }
            Object item = box.isEditable() ? box.getEditor().getItem() : box.getSelectedItem();
            return item == null ? null : blankToNull(item.toString());
        }
        return ((JCheckBox) c).isSelected();
    }

    private static String blankToNull(String text) {
        return text == null || text.trim().isEmpty() ? null : text;
    }

    private static Object read(Object entity, Field f) {
        try {
            for (String prefix : new String[] {"get", "is"}) {
                try {
                    return entity.getClass().getMethod(prefix + capital(f.getName())).invoke(entity);
                } catch (NoSuchMethodException e) {
                    // next prefix, then the field itself
                }
            }
            f.setAccessible(true);
            return f.get(target(entity));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Object entity, Field f, Object value) {
        try {
            try {
                entity.getClass().getMethod("set" + capital(f.getName()), f.getType()).invoke(entity, value);
            } catch (NoSuchMethodException e) {
                f.setAccessible(true);
                f.set(target(entity), value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object target(Object entity) {
        return entity instanceof HibernateProxy
                ? ((HibernateProxy) entity).getHibernateLazyInitializer().getImplementation() : entity;
    }

    private static String capital(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** Passes any change event of one component on to the listener. */
    private static final class Relay implements DocumentListener, ActionListener, ItemListener,
            PropertyChangeListener {

        private final InterformListener listener;
        private final Component component;

        Relay(InterformListener listener, Component component) {
            this.listener = listener;
            this.component = component;
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            listener.action(component);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            listener.action(component);
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            listener.action(component);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            listener.action(component);
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            listener.action(component);
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (!Objects.equals(e.getOldValue(), e.getNewValue())) {
                listener.action(component);
            }
        }
    }
}
