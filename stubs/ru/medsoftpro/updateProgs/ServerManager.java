// Plain stand-in for the maker's update module (not served by any registry): written from the
// project's callers, it is not a rebuild of that module. It contacts no server: it keeps the data
// it is handed, finds no update, and tells the user that the update server can't be reached.
package ru.medsoftpro.updateProgs;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Update check and update of the program; here without any network.
 */
public class ServerManager {

    private final Map<Integer, String> data = new HashMap<Integer, String>();
    private final ProgramProperties properties;
    private FrameVersion frame;

    public ServerManager(FrameVersion frame, ProgramProperties properties) {
        this.frame = frame;
        this.properties = properties;
    }

    public void setFrameParent(FrameVersion frame) {
        this.frame = frame;
    }

    /**
     * Keeps a value of the installation under its key; nothing is sent anywhere.
     */
    public void putData(int key, String value) {
        data.put(key, value);
    }

    /**
     * The check for a new version: without a server there is none, so the update menu stays
     * hidden.
     */
    public void start() {
    }

    public void startServerUpdate() {
        JOptionPane.showMessageDialog(frame == null ? null : frame.getJFrame(),
                "Сервер обновлений недоступен. Обновление программы невозможно.",
                "Обновление", JOptionPane.WARNING_MESSAGE);
    }

    public void startServerForceUpdate() {
        startServerUpdate();
    }
}
