/*
 * Builds a two-cell row of job code and job name. The source is either an ExaminationJob, which
 * may lack a job, or a bare id and Job; only the latter form keeps the Job for getJob.
 */
package dorsato.entities.forTable;

import dorsato.entities.ExaminationJob;
import dorsato.entities.Job;

import ru.medsoftpro.util.table.TableRow;

public class ExaminationJobForTable extends TableRow {
	private Integer id;

	private Job job;
	
	public ExaminationJobForTable(ExaminationJob examJob) {
		id = examJob.getId();

		// A missing job gives two blank cells; the early return skips the lookups that would
		// dereference it.
		if (examJob.getJob() == null) {
			list.add("");
			list.add("");
			return;
		}
		
		list.add(examJob.getJob().getJobId());
		list.add(examJob.getJob().getJobName());
	}
	
	public ExaminationJobForTable(int id, Job job) {
		this.id = id;

		// Only this constructor keeps the Job, so getJob returns null for rows built from an
		// ExaminationJob.
		this.job = job;
		list.add(job.getJobId());
		list.add(job.getJobName());
	}
	
	public Job getJob(){
		return job;
	}

	@Override
	public Integer getId() {
		return id;
	}

}
