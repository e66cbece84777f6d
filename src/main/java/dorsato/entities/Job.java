/*
 * Maps one row of the JOBS table to a serializable JPA entity holding a job's name and two short
 * codes, plus the inverse sides of its links to JobStudy and ExaminationJob rows. Both lists use
 * mappedBy, so the foreign keys live on the "job" fields of those classes, and the lists are
 * filled lazily on first access inside an open persistence context.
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
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "JOBS")
public class Job implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the entity is persisted; the provider then takes the value from a generator table
     * rather than an identity column.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * Adding to this list alone stores no link; the "job" field on each JobStudy must be set,
     * since that side owns the column.
     */
    @OneToMany(mappedBy = "job", fetch = FetchType.LAZY)
    private List<JobStudy> studies = new ArrayList<>();

    @OneToMany(mappedBy = "job", fetch = FetchType.LAZY)
    private List<ExaminationJob> listExaminationJob = new ArrayList<>();

    @Column(name = "JOB_NAME", columnDefinition = "TEXT")
    private String jobName;

    @Column(name = "JOB_ID", length = 5)
    private String jobId;
    
    @Column(name = "JOB_ID_29", length = 10)
    private String jobId29;

    public String getJobId29() {
        return jobId29;
    }

    public void setJobId29(String jobId29) {
        this.jobId29 = jobId29;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<JobStudy> getStudies() {
        return studies;
    }

    public void setStudies(List<JobStudy> studies) {
        this.studies = studies;
    }

    public List<ExaminationJob> getListExaminationJob() {
        return listExaminationJob;
    }

    public void setListExaminationJob(List<ExaminationJob> listExaminationJob) {
        this.listExaminationJob = listExaminationJob;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

}
