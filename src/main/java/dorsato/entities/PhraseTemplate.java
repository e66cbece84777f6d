package dorsato.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import ru.medsoftpro.util.table.TableRow;

/**
 * A phrase of the protocol templates, shown as a row of the phrase table. tableId names the part
 * of the protocol the phrase belongs to.
 */
@Entity
@Table(name = "PHRASE_TEMPLATE")
public class PhraseTemplate extends TableRow implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    @Column(name = "TABLE_ID")
    private Integer tableId;

    @Column(name = "PHRASE_NAME", length = 500)
    private String phraseName;

    public void setTableId(Integer tableId) {
        this.tableId = tableId;
    }

    public String getPhraseName() {
        return phraseName;
    }

    public void setPhraseName(String phraseName) {
        this.phraseName = phraseName;
    }

    @Override
    public Integer getId() {
        return id;
    }

    /**
     * The table has one column, the phrase; loaded rows have no cells of their own.
     */
    @Override
    public Object getColumnValue(int col) {
        return col == 0 && phraseName != null ? phraseName : "";
    }

}
