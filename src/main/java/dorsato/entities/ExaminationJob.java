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
 * Таблица для обозначения связи Работа которую проходит пациент при
 * обследовании и обследование на которое пациент ссылается
 *
 */
@Entity
@Table(name = "EXAMINATION_JOB")
public class ExaminationJob implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;
    /**
     * This is the owning side of Examination.jobs. setExamination is what stores the link in
     * EXAMINATION_TABLE_ID.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    //Ссылка на таблицу осмотра для пациента
    @JoinColumn(name = "EXAMINATION_TABLE_ID")
    private Examination examination;
    /**
     * Lazy, so reading the job needs an open session.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    //Ссылка на таблицу перечней работ обозначенные в требованиях
    @JoinColumn(name = "JOB_TABLE_ID")
    private Job job;
    /**
     * The two flags are independent Boolean wrappers. Both may be true, false or null, and nothing
     * here keeps them exclusive.
     */
    @Column(name = "TEMP_DISABLED")
    //работа временно противопоказана
    private Boolean tempDisabled;
    @Column(name = "PERMANENT_DISABLED")
    //работа постоянно противопоказана
    private Boolean permanentDisabled;

    public ExaminationJob() {
    }

    public Boolean getTempDisabled() {
        return tempDisabled;
    }

    public void setTempDisabled(Boolean tempDisabled) {
        this.tempDisabled = tempDisabled;
    }

    public Boolean getPermanentDisabled() {
        return permanentDisabled;
    }

    public void setPermanentDisabled(Boolean permanentDisabled) {
        this.permanentDisabled = permanentDisabled;
    }

    /**
     * Static accessor for the serialization constant; it is not a persisted column.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Integer getId() {
        return id;
    }

    /**
     * работа, которую проходит пациент из федеральных требований
     *
     * @return
     */
    public Job getJob() {
        return job;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    /**
     * Осмотр в рамках, которого указывается федеральное требование
     *
     * @return
     */
    public Examination getExamination() {
        return examination;
    }

    public void setExamination(Examination examination) {
        this.examination = examination;
    }
}
