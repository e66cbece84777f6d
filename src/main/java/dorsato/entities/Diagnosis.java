/*
 * Persists one diagnosis code of a patient in the DIAGNOSIS table, linked many-to-one to a
 * PersonStudy. Each row holds a table-generated id, a code of at most 7 characters, and two
 * Boolean flags. firstIdent marks a first identification and professional marks a work-related
 * diagnosis. Because the flags use the Boolean wrapper, an unset flag is null, not false.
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
 * Основные диагнозы пациента, проходящего психиатрическое обследование.
 *
 */
@Entity
@Table(name = "DIAGNOSIS")
public class Diagnosis implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;
    /**
     * The foreign key to PersonStudy is stored in the column named DIAGNOSIS_ID. LAZY loading
     * means the study is fetched only when first accessed.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DIAGNOSIS_ID")
    private PersonStudy personStudy;
    /**
     * The 7-character column matches the KOD_DIAGNOSIS column of Examination, so a code longer
     * than 7 characters fails only when it is written to the database.
     */
    @Column(name = "DIAGNOSIS", length = 7)
    private String diagnosis;
    @Column(name = "FIRST_IDENT")
    private Boolean firstIdent;
    @Column(name = "PROFESSIONAL")
    private Boolean professional;

    /**
     * JPA needs a no-argument constructor to create instances when it loads rows.
     */
    public Diagnosis() {
    }

    public Integer getId() {
        return id;
    }

    /**
     * Установка поле профессиональное т.е. если диагноз является
     * профессиональным
     *
     * @param prof
     */
    public void setProfessional(Boolean prof) {
        this.professional = prof;
    }

    /**
     * Возвращает true если диагноз является профессиональным.
     *
     * @return
     */
    public Boolean getProfessional() {
        return professional;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public void setFirstIdent(Boolean firstIdent) {
        this.firstIdent = firstIdent;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public Boolean getFirstIdent() {
        return firstIdent;
    }

    public PersonStudy getPersonStudy() {
        return personStudy;
    }

    public void setPersonStudy(PersonStudy personStudy) {
        this.personStudy = personStudy;
    }
}
