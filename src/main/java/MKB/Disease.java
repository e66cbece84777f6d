/*
 * Maps one row of the MKB table to an entity holding a generated id, a code in kd and a diagnosis
 * text, and exposes it as a TableRow so a table can read it cell by cell. getColumnValue serves
 * the cells, and equals compares instances by kd alone.
 */
package MKB;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import ru.medsoftpro.util.table.TableRow;

@Entity
@Table(name = "MKB")
public class Disease extends TableRow {

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;
    @Column(name = "KOD_DIAGNOSIS")
    private String kd;
    @Column(name = "DIAGNOSIS")
    private String diagnosis;

    public String getDiagnosis() {
        return diagnosis;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public String getKd() {
        return kd;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setKd(String kd) {
        this.kd = kd;
    }

    @Override
    public Object getColumnValue(int col) {
        // Column 0 gives the code and column 1 the text; any other index, such as 2 or -1, yields
        // an empty string instead of an error.
        switch (col) {
            case 0:
                return getKd();
            case 1:
                return getDiagnosis();
            default:
                return "";
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Disease)) {
            return false;
        }
        Disease disease = (Disease) obj;
        
        // Only the code decides equality, so two rows with the same kd but different ids or texts
        // count as equal.
        return disease.getKd().equals(getKd());
    }
}
