// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.updateProgs;

import javax.swing.JFrame;

/**
 * The main window as the update module sees it: it shows or hides the menu of a found update.
 */
public interface FrameVersion {

    void setVisibleVersion(Boolean visible, String menuText);

    JFrame getJFrame();
}
