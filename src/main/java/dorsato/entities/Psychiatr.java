/*
 * Maps a PSYCHIATR row that links one Examination to one Client acting as a commission doctor.
 * Both ends load lazily, and this class owns both foreign keys (EXAMINATION_TABLE_ID and
 * DOCTOR_ID), so the setters here decide what is saved.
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
 * A member of the examination commission: the doctor (a Client) in the commission of one
 * examination.
 */
@Entity
@Table(name = "PSYCHIATR")
public class Psychiatr implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EXAMINATION_TABLE_ID")
    private Examination examination;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DOCTOR_ID")
    private Client doctor;

    public Integer getId() {
        return id;
    }

    public void setExamination(Examination examination) {
        this.examination = examination;
    }

    /**
     * May return an uninitialized proxy, which needs an open session before its fields can be
     * read.
     */
    public Client getDoctor() {
        return doctor;
    }

    public void setDoctor(Client doctor) {
        this.doctor = doctor;
    }

}
