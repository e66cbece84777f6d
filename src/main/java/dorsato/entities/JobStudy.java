/*
 * Maps a JOB_STUDY link row that joins one Job (JOB_TABLE_ID) to one Study (STUDY_ID). Both ends
 * load lazily. The class declares no accessors, so its fields are filled only through the
 * persistence mapping.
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
 * A study that a job requires. Job.studies and Study.listJobStudy are the inverse sides.
 */
@Entity
@Table(name = "JOB_STUDY")
public class JobStudy implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "JOB_TABLE_ID")
    private Job job;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "STUDY_ID")
    private Study study;

}
