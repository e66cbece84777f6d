package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import ru.medsoftpro.util.InterformListener;

/**
 * A label that tells its listener, with itself as the argument, when it is clicked. The owner adds
 * a ClickHandler as its mouse listener.
 */
public final class ClickableLabel extends JLabel {

    public InterformListener listener;

    final class ClickHandler extends MouseAdapter {
        @Override
        public final void mouseClicked(MouseEvent evt) {
            if (listener != null) {
                listener.action(ClickableLabel.this);
            }
        }
    }
}
