// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util.color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A legend row: the caption drawn in the row's colours, and buttons that choose the background
 * and the text colour.
 */
public class TableRowColor extends JPanel {

    private final JLabel sample = new JLabel(" ");
    private Dialog parent;

    public TableRowColor() {
        super(new BorderLayout(5, 0));
        sample.setOpaque(true);
        add(sample, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttons.add(chooser("Цвет фона...", true));
        buttons.add(chooser("Цвет текста...", false));
        add(buttons, BorderLayout.EAST);
    }

    private JButton chooser(final String title, final boolean background) {
        JButton button = new JButton(title);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Color color = JColorChooser.showDialog(parent, title, background ? sample.getBackground() : sample.getForeground());
                if (color != null) {
                    if (background) {
                        sample.setBackground(color);
                    } else {
                        sample.setForeground(color);
                    }
                }
            }
        });
        return button;
    }

    public void setText(String caption) {
        sample.setText(caption);
    }

    public void setLabelBorder(Border border) {
        sample.setBorder(border);
    }

    /**
     * The owner of the colour choosers.
     */
    public void setParent(Dialog owner) {
        parent = owner;
    }

    public void setColor(int background, int foreground) {
        sample.setBackground(new Color(background));
        sample.setForeground(new Color(foreground));
    }

    public int getColorForeground() {
        return sample.getForeground().getRGB();
    }

    public int getColorBackground() {
        return sample.getBackground().getRGB();
    }
}
