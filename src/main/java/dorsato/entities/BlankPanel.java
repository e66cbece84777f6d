/*
 * Stores one row of the BLANK_PANEL table: a named panel text attached to a RegisterExaminations
 * record. The entity carries a table-generated id, a lazy many-to-one link through the EXAM_ID
 * column, a panel name limited to 25 characters and the panel content limited to 256. Callers fill
 * it through the setters, and the persistence provider saves it.
 */
package dorsato.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Бланочная форма психиатрического осмотра Содержит информацию о том что
 * необходимо изначально внести в бланк
 *
 */
@Entity
@Table(name = "BLANK_PANEL")
public class BlankPanel implements Serializable {

    private static final long serialVersionUID = 2L;
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;
    /**
     * LAZY means the linked RegisterExaminations is loaded only when first accessed, not together
     * with this row.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EXAM_ID")
    private RegisterExaminations registerExaminations;
    /**
     * The 25- and 256-character limits apply only to the database columns; the setters accept
     * strings of any length.
     */
    @Column(name = "PANEL_NAME", length = 25)
    private String panelName;
    @Column(name = "PANEL", length = 256)
    private String panel;

    public Integer getId() {
        return id;
    }

    public void setRegisterExaminations(RegisterExaminations registerExaminations) {
        this.registerExaminations = registerExaminations;
    }

    public RegisterExaminations getRegisterExaminations() {
        return registerExaminations;
    }
    
    public String getPanelName() {
        return panelName;
    }

    public String getPanel() {
        return panel;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPanelName(String name) {
        this.panelName = name;
    }

    public void setPanel(String panel) {
        this.panel = panel;
    }
}
