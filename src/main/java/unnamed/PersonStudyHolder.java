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
    public boolean saved;
    
    /**
     * Both references are final; only the saved flag can change later.
     */
    public PersonStudyHolder(JFrame parentFrame, PersonStudy ps) {
        this.personStudy = ps;
        this.parentFrame = parentFrame;
    }

    /**
     * Opens the result editor for personStudy; saved is set when the user confirms.
     */
    public void edit() {
        StudyResultDialog dialog = new StudyResultDialog(parentFrame);
        dialog.showFor(personStudy);
        saved = dialog.saved;
    }
}
