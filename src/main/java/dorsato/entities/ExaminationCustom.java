/*
 * Maps one EXAMINATION_CUSTOM row, a free-text job name in a TEXT column, and ties it lazily to
 * one Examination through EXAMINATION_TABLE_ID.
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
 * A job of an examination written as free text, for a job that is not in JOBS.
 */
@Entity
@Table(name = "EXAMINATION_CUSTOM")
public class ExaminationCustom implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * This side holds the foreign key, so setExamination decides which examination the row is
     * saved under. The class offers no getter for it.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EXAMINATION_TABLE_ID")
    private Examination examination;

    @Column(name = "JOB_NAME", columnDefinition = "TEXT")
    private String jobName;

    public Integer getId() {
        return id;
    }

    public void setExamination(Examination examination) {
        this.examination = examination;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

}
