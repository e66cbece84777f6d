/*
 * Builds a three-cell row for an examination job: job code, job name and a disability flag as
 * text. The row keeps the ExaminationJob and the flag as a boolean for callers.
 */
package dorsato.entities.forTable;

import dorsato.entities.ExaminationJob;

import ru.medsoftpro.util.table.TableRow;

public class JobDisabilityForTable extends TableRow {
	private Integer id;

	private ExaminationJob examJob = null;

	private boolean disability;
	
	public JobDisabilityForTable(ExaminationJob examJob, Boolean disabled) {
		id = examJob.getId();
		
		this.examJob = examJob;
		
		// The job is dereferenced without a check, so the ExaminationJob must have a job.
		addToList(examJob.getJob().getJobId()); //Код 
		addToList(examJob.getJob().getJobName()); //Название
		
		// A null flag counts as false in both the cell and the field. The cell holds the text
		// form, such as "false", while isDisability returns the boolean.
		if (disabled != null) {
			addToList(Boolean.toString(disabled)); 
			disability = disabled;
		} else {
			addToList(Boolean.toString(false));
			disability = false;
		}
		
	}
	
	public boolean isDisability() {
		return disability;
	}
	
	public ExaminationJob getExamJob() {
		return examJob;
	}

	@Override
	public Integer getId() {
		return id;
	}

}
