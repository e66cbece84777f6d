/*
 * Maps a PERSON_STUDY row: one study result recorded for an examination, with its value, date,
 * cost, note and an optional stored output file. It owns two foreign keys, EXAMINATION_TABLE_ID to
 * Examination and STUDY_ID to Study, both fetched lazily, and is the inverse side of its Diagnosis
 * list. The accessors only move values and do no validation, so length limits and nulls are left
 * to the database.
 */
package dorsato.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "PERSON_STUDY")
public class PersonStudy implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Assigned from a generator table at persist time, so it is null on a new instance.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * Lazy proxy: reading fields of the Examination after the persistence context closes can fail,
     * and setting this field is what writes EXAMINATION_TABLE_ID.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EXAMINATION_TABLE_ID")
    private Examination examination;

    @OneToMany(mappedBy = "personStudy", fetch = FetchType.LAZY)
    private List<Diagnosis> listDiagnosis = new ArrayList<>();

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "STUDY_ID")
    private Study study;

    /**
     * Stored in its own column next to the Study link, so it can be read without loading the lazy
     * Study.
     */
    @Column(name = "STUDY_NAME", length = 255)
    private String studyName;

    @Column(name = "RESULT_VALUE", length = 500)
    private String resultValue;

    @Column(name = "RESULT_TYPE")
    private Integer resultType;

    /**
     * TemporalType.DATE keeps only the calendar date; any time of day set here is lost when the
     * row is read back.
     */
    @Column(name = "DATE_RESULT")
    @Temporal(TemporalType.DATE)
    private Date dateResult;

    /**
     * Boxed Boolean, so an unset value persists as null rather than false; callers must check for
     * null before unboxing.
     */
    @Column(name = "INCLUDE_PAYMENT")
    private Boolean includePayment;

    @Column(name = "RESULT_VALUE_PANEL", columnDefinition = "TEXT")
    private String resultValuePanel;

    @Column(name = "COST")
    private Float cost;

    @Column(name = "NOTE", columnDefinition = "TEXT")
    private String note;
    
    @Column(name = "FILE_OUT_NAME", length = 100)
    private String fileOutName;
    
    /**
     * Hibernate's PrimitiveByteArrayBlobType stores the whole array as a BLOB and returns it as a
     * byte array; the getter hands out the same array reference, so changes to it affect this
     * entity.
     */
    @Column(name = "OUT_FILE")
    @Type(type = "org.hibernate.type.PrimitiveByteArrayBlobType")
    private byte[] outFile;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    
    public String getFileOutName() {
        return fileOutName;
    }

    public void setFileOutName(String fileOutName) {
        this.fileOutName = fileOutName;
    }

    public byte[] getOutFile() {
        return outFile;
    }

    public void setOutFile(byte[] outFile) {
        this.outFile = outFile;
    }
    
    public Examination getExamination() {
        return examination;
    }

    public void setExamination(Examination examination) {
        this.examination = examination;
    }

    public List<Diagnosis> getListDiagnosis() {
        return listDiagnosis;
    }

    public void setListDiagnosis(List<Diagnosis> listDiagnosis) {
        this.listDiagnosis = listDiagnosis;
    }

    public Study getStudy() {
        return study;
    }

    public void setStudy(Study study) {
        this.study = study;
    }

    public String getStudyName() {
        return studyName;
    }

    public void setStudyName(String studyName) {
        this.studyName = studyName;
    }

    public String getResultValue() {
        return resultValue;
    }

    public void setResultValue(String resultValue) {
        this.resultValue = resultValue;
    }

    public Integer getResultType() {
        return resultType;
    }

    public void setResultType(Integer resultType) {
        this.resultType = resultType;
    }

    public Date getDateResult() {
        return dateResult;
    }

    public void setDateResult(Date dateResult) {
        this.dateResult = dateResult;
    }

    public Boolean getIncludePayment() {
        return includePayment;
    }

    public void setIncludePayment(Boolean includePayment) {
        this.includePayment = includePayment;
    }

    public String getResultValuePanel() {
        return resultValuePanel;
    }

    public void setResultValuePanel(String resultValuePanel) {
        this.resultValuePanel = resultValuePanel;
    }

    public Float getCost() {
        return cost;
    }

    public void setCost(Float cost) {
        this.cost = cost;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
