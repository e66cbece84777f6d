/*
 * Maps a STUDY row: a named study with a type code, cost and three Boolean flags, owning a lazy
 * link to a Location through LOCATION_TABLE_ID. It is the inverse side of the JobStudy and
 * PersonStudy rows that point at it through their "study" field, both loaded lazily. The name is
 * held in a field called study, mapped to STUDY_NAME.
 */
package dorsato.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "STUDY")
public class Study implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until persisted, then filled from a generator table.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * Setting this field is what writes LOCATION_TABLE_ID; the Location itself is loaded only when
     * first accessed.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "LOCATION_TABLE_ID")
    private Location location;

    @OneToMany(mappedBy = "study", fetch = FetchType.LAZY)
    private List<JobStudy> listJobStudy = new ArrayList<>();
    
    /**
     * Inverse of PersonStudy.study; adding a PersonStudy here without setting its study field
     * stores no link.
     */
    @OneToMany(mappedBy = "study", fetch = FetchType.LAZY)
    private List<PersonStudy> listPersonStudy = new ArrayList<>();

    @Column(name = "STUDY_TYPE")
    private Integer studyType;

    /**
     * The field study holds the study's name string, not a Study object; PersonStudy keeps its own
     * STUDY_NAME column, and nothing here copies between them.
     */
    @Column(name = "STUDY_NAME", length = 255)
    private String study;

    @Column(name = "COST", length = 10)
    private Float cost;

    /**
     * Boxed flags: obligat, defaultInclude and includePrint may each be null, which persists as a
     * null column and throws on auto-unboxing.
     */
    @Column(name = "OBLIGAT_EXAM")
    private Boolean obligat;

    @Column(name = "DEFAULT_INCLUDE")
    private Boolean defaultInclude;

    @Column(name = "INCLUDE_PRINT")
    private Boolean includePrint;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<JobStudy> getListJobStudy() {
        return listJobStudy;
    }

    public void setListJobStudy(List<JobStudy> listJobStudy) {
        this.listJobStudy = listJobStudy;
    }

    public List<PersonStudy> getListPersonStudy() {
        return listPersonStudy;
    }

    public void setListPersonStudy(List<PersonStudy> listPersonStudy) {
        this.listPersonStudy = listPersonStudy;
    }

    public Integer getStudyType() {
        return studyType;
    }

    public void setStudyType(Integer studyType) {
        this.studyType = studyType;
    }

    public String getStudy() {
        return study;
    }

    public void setStudy(String study) {
        this.study = study;
    }

    public Float getCost() {
        return cost;
    }

    public void setCost(Float cost) {
        this.cost = cost;
    }

    public Boolean getObligat() {
        return obligat;
    }

    public void setObligat(Boolean obligat) {
        this.obligat = obligat;
    }

    public Boolean getDefaultInclude() {
        return defaultInclude;
    }

    public void setDefaultInclude(Boolean defaultInclude) {
        this.defaultInclude = defaultInclude;
    }

    public Boolean getIncludePrint() {
        return includePrint;
    }

    public void setIncludePrint(Boolean includePrint) {
        this.includePrint = includePrint;
    }

}
