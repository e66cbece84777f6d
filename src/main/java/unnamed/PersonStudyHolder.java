package unnamed;

import javax.swing.JFrame;

import dorsato.entities.PersonStudy;

/**
 * Класс-обертка для передачи PersonStudy
 */
public final class PersonStudyHolder {
    public final PersonStudy personStudy;
    public final JFrame parentFrame;
    /**
     * Not set by the constructor, so it starts false.
     */
    public boolean selected;
    
    /**
     * Both references are final; only the selected flag can change later.
     */
    public PersonStudyHolder(JFrame parentFrame, PersonStudy ps) {
        this.personStudy = ps;
        this.parentFrame = parentFrame;
    }

    /**
     * Opens the result editor for personStudy; selected is set when the user confirms.
     */
    public void edit() {
        StudyResultDialog dialog = new StudyResultDialog(parentFrame);
        dialog.showFor(personStudy);
        selected = dialog.saved;
    }
}
